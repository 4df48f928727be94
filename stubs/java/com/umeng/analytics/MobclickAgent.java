/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (the 5.x API that the code calls, which no
 * registry serves): no statistics service is reached from here, so the calls send nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void openActivityDurationTrack(boolean track) {
        // nothing is sent
    }

    public static void onResume(Context context) {
        // nothing is sent
    }

    public static void onPause(Context context) {
        // nothing is sent
    }

    public static void onPageStart(String page) {
        // nothing is sent
    }

    public static void onPageEnd(String page) {
        // nothing is sent
    }

    public static void updateOnlineConfig(Context context) {
        // no online settings to fetch
    }
}
