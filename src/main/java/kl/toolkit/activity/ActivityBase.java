package kl.toolkit.activity;

import android.app.Activity;

/**
 * Base of the app's plain activities (the main frame and the version page).
 */
public class ActivityBase extends Activity {
}
