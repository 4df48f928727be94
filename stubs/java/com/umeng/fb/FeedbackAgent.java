/*
 * Stand-in for the Umeng feedback SDK's FeedbackAgent, which no registry serves: the feedback
 * screen is not rebuilt; it counts how often it was asked to open it.
 */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
    /**
     * How many times startFeedbackActivity was called in this process.
     */
    public static volatile int startCount;

    public FeedbackAgent(Context context) {
    }

    public void startFeedbackActivity() {
        startCount++;
    }
}
