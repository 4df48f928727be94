/*
 * Turns the action bar's home icon into an up arrow and sends its tap through the back handling,
 * so up leaves the current screen.
 */
package activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base of the app's secondary screens: the action bar shows an up arrow that goes back.
 */
public class ActivityBase2014 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar = getActionBar();
        // getActionBar returns null when the theme has no action bar, so the arrow is enabled only
        // when there is one.
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
