/*
 * A fragment used as one tab of the main frame; it puts its title on the activity when it is
 * shown.
 */
package kl.toolkit.fragment;

import android.app.Activity;

/**
 * A fragment shown as one tab of the main frame. The main frame sets isSelected and calls
 * onReShow / onHiden when the user switches tabs; the tab's title is shown when it comes up.
 */
public class TabFragment extends BaseFragment {
    public boolean isSelected = false;
    public int tabIndex;

    public CharSequence getTitle() {
        Activity activity = getActivity();
        // Returns the activity's own title unless a subclass overrides it, so the base class alone
        // never changes the title.
        return activity == null ? "" : activity.getTitle();
    }

    protected void setTitle(CharSequence title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the selected tab sets the title, so hidden tabs that resume do not overwrite it.
        if (isSelected) {
            setTitle(getTitle());
        }
    }

    /**
     * The tab was shown again after another tab.
     */
    public void onReShow() {
        setTitle(getTitle());
    }

    /**
     * The tab was hidden because another tab was selected.
     */
    public void onHiden() {
    }
}
