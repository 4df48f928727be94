/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent, which no registry serves: no update server
 * is asked; it counts how often an update check was asked for.
 */
package com.umeng.update;

import android.app.Activity;
import android.content.Context;

public class UmengUpdateAgent {
    /**
     * How many times update (the silent check at launch) was called in this process.
     */
    public static volatile int updateCount;
    /**
     * How many times forceUpdate (the check the user asks for) was called in this process.
     */
    public static volatile int forceUpdateCount;

    public static void update(Activity activity) {
        updateCount++;
    }

    public static void forceUpdate(Context context) {
        forceUpdateCount++;
    }
}
