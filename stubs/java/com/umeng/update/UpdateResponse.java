// Stand-in for the Umeng update SDK's UpdateResponse: the newer version on offer.
package com.umeng.update;

public class UpdateResponse {

    public final String version;

    UpdateResponse(String version) {
        this.version = version;
    }
}
