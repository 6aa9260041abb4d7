// Stand-in for the Baidu location SDK's LocationClientOption: the stand-in LocationClient reads
// Android's last known position, so of these settings only setIsNeedAddress changes what it reports
// (the address parts); the others are accepted and change nothing.
package com.baidu.location;

public class LocationClientOption {

    boolean needAddress;

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        needAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setAddrType(String addrType) {
    }
}
