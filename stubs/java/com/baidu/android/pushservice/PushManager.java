// Stand-in for the Baidu push SDK's PushManager (a push server): startWork answers at once with a
// successful bind, broadcast to the app's own receiver. The ids are stable strings made from the
// api key and the package name.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {

    private static int requestCount;

    public static void startWork(Context context, int loginType, String apiKey) {
        String pkg = context.getPackageName();
        String key = apiKey == null ? "" : apiKey;
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.setPackage(pkg);
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushConstants.EXTRA_APP_ID, "app" + hash(key));
        intent.putExtra(PushConstants.EXTRA_USER_ID, "user" + hash(pkg + "/" + key));
        intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, "channel" + hash(key + "/" + pkg));
        intent.putExtra(PushConstants.EXTRA_REQUEST_ID, "request" + nextRequest());
        context.sendBroadcast(intent);
    }

    private static synchronized int nextRequest() {
        requestCount++;
        return requestCount;
    }

    private static String hash(String s) {
        return Integer.toHexString(s.hashCode());
    }
}
