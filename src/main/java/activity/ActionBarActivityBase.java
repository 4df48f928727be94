/*
 * Plain subclass of Activity that adds no members or behaviour.
 */
package activity;

import android.app.Activity;

public class ActionBarActivityBase extends Activity {
}
