/*
 * Base class for the tab fragments. It gives typed access to Wb2014Application and sends titles to
 * the MainFrame toolbar.
 */
package fragment;

import activity.MainFrame;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

import component.Wb2014Application;

import kl.toolkit.fragment.TabFragment;

public class TabFragment2014 extends TabFragment {
	/**
	 * Returns null while detached, so callers must check.
	 */
	protected Wb2014Application getApplication() {
		return getActivity() != null ? (Wb2014Application) getActivity()
				.getApplication() : null;
	}
	@Override
	protected void setTitle(CharSequence title) {
		Activity mainFrame = getActivity();
		if (mainFrame instanceof MainFrame) {
			Toolbar tb = ((MainFrame) mainFrame).getToolBar();
			if(tb!=null)
				tb.setTitle(title);
			else
				super.setTitle(title);
		}
	}
}
