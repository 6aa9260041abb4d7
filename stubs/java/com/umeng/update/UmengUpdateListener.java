// Stand-in for the Umeng update SDK's UmengUpdateListener: told the outcome of a check
// (0 an update, 1 none, 2 not on wifi, 3 timed out) and, with 0, what the update is.
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
