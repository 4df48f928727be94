/*
 * Declares an Activity subclass that adds no members and overrides nothing.
 */
package com.calvera.watchidentification;

import android.app.Activity;

public class CameraActivity extends Activity {
}
