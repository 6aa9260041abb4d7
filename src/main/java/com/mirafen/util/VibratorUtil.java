/*
 * Vibrates the device through the system Vibrator service, either once for a given time or by an
 * on/off pattern; the app needs the vibrate permission.
 */
package com.mirafen.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

    /**
     * @param context      当前环境
     * @param milliseconds 单位毫秒
     */
    public static void Vibrate(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * @param context   当前环境
     * @param pattern   [OFF,ON,OFF,ON]
     * @param isRepeat  是否从下标1处重复振动
     */
    public static void Vibrate(Context context, long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat index of 1 makes the pattern loop from its second entry, skipping the first
        // delay, until it is cancelled; -1 plays it once.
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }
}
