// Stand-in for the Baidu map SDK's MyLocationConfiguration: the app only names its LocationMode type
// (a field it never sets), so the enum has no values here.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
    }
}
