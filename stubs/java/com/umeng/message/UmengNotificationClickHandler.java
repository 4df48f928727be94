/*
 * Stand-in for the Umeng push SDK's UmengNotificationClickHandler, which no registry serves: by
 * default a click on a push notification launches the app.
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    /**
     * msg is ignored, whereas the SDK acts on the message's after_open choice (app, link, activity
     * or custom).
     */
    public void handleMessage(Context context, UMessage msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
