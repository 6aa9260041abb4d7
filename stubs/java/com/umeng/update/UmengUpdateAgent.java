// Stand-in for the Umeng update SDK's UmengUpdateAgent (an update server): a check answers
// "no update" (status 1), unless a test said through setLatestVersion that a version newer than
// the app's versionName is out; then it answers status 0 with that version. The answer is posted
// to the main thread, as a server's reply arrives later. No network is looked at.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static final int STATUS_YES = 0;
    private static final int STATUS_NO = 1;

    private static boolean autoPopup = true;
    private static UmengUpdateListener listener;
    private static String latestVersion;

    /** For tests: the version the "server" offers; null (the start) offers none. */
    public static void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** No network is looked at, so this changes nothing. */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(final Context context) {
        String offered = latestVersion;
        final UpdateResponse response;
        if (offered != null && isNewer(offered, appVersion(context))) {
            response = new UpdateResponse(offered);
        } else {
            response = null;
        }
        // Only status 0 or 1 comes out of this stub; Umeng's agent can also answer 2 (not on wifi,
        // with setUpdateOnlyWifi(true)) or 3 (timed out).
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(response != null ? STATUS_YES : STATUS_NO, response);
                }
                if (autoPopup && response != null) {
                    showUpdateDialog(context, response);
                }
            }
        });
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        // Umeng's own dialog offers to download the new version; this one only shows the version
        // number, and 确定 just closes it.
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("最新版本：" + response.version)
                .setPositiveButton("确定", null)
                .show();
    }

    private static String appVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /** Compares dotted versions number by number, e.g. "1.10" is newer than "1.9". */
    private static boolean isNewer(String offered, String current) {
        String[] a = offered.split("\\.");
        String[] b = current == null ? new String[0] : current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int number(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        if (digits.length() == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
