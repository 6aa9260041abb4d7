/*
 * Receives callbacks from the Baidu push SDK. A successful bind marks the device as bound and
 * hands the returned ids to PushUtil. Each message triggers a vibration and an app-wide broadcast,
 * and the message itself is not parsed.
 */
package com.mirafen.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.mirafen.util.Constant;
import com.mirafen.util.PushUtil;
import com.mirafen.util.VibratorUtil;

/**
 * 百度推送的接收器：绑定成功时保存推送的各个 id（并把 channelId 告诉服务端）；
 * 收到消息时振动，并发出 RING_ACTION 广播通知界面（CourierHomeFragment）。
 */
public class PushReceiver extends PushMessageReceiver {

    private static final String TAG = "PushReceiver";

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId) {
        Log.i(TAG, "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId
                + " channelId=" + channelId + " requestId=" + requestId);
        // Only errorCode 0 counts as success; any other code leaves the bind flag and the stored
        // ids untouched.
        if (errorCode == 0) {
            PushUtil.setBind(context, true);
            PushUtil.updateContent(context, appid, userId, channelId, requestId);
        }
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        Log.i(TAG, "onMessage message=" + message + " customContentString=" + customContentString);
        VibratorUtil.Vibrate(context, 1000);
        // The broadcast carries only the action, so listeners learn that a message arrived but not
        // its content.
        context.sendBroadcast(new Intent(Constant.RING_ACTION));
    }
}
