// Stand-in for the Baidu push SDK's PushMessageReceiver: turns the push broadcasts into onBind and
// onMessage calls on the app's subclass.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PushConstants.ACTION_RECEIVE.equals(action)) {
            onBind(context,
                    intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0),
                    intent.getStringExtra(PushConstants.EXTRA_APP_ID),
                    intent.getStringExtra(PushConstants.EXTRA_USER_ID),
                    intent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID),
                    intent.getStringExtra(PushConstants.EXTRA_REQUEST_ID));
        } else if (PushConstants.ACTION_MESSAGE.equals(action)) {
            onMessage(context,
                    intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING),
                    intent.getStringExtra(PushConstants.EXTRA_EXTRA));
        }
    }

    /**
     * Only bind and message broadcasts are dispatched here; the real receiver also has abstract
     * callbacks such as onUnbind and onNotificationClicked.
     */
    public abstract void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);
}
