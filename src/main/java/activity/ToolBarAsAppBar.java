/*
 * Exposes the Toolbar an activity uses as its app bar.
 */
package activity;

import android.support.v7.widget.Toolbar;

public interface ToolBarAsAppBar {

    public Toolbar getToolBar();
}
