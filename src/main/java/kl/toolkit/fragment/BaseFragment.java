/*
 * Base for fragments: subclasses inflate their layout with createView, keep the result in root,
 * and look up views through findViewById.
 */
package kl.toolkit.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment base: keeps its root view in root and looks views up in it.
 */
public class BaseFragment extends Fragment {
    protected View root;

    /**
     * Inflates a layout for onCreateView, with the fragment's container as the parent of its
     * layout params when the container is known.
     */
    protected View createView(int layoutId) {
        Activity activity = getActivity();
        ViewGroup parent = null;
        // getId() is 0 when the fragment was added without a container, and the found view must
        // also be a ViewGroup to serve as a parent.
        if (getId() != 0 && activity.findViewById(getId()) instanceof ViewGroup) {
            parent = (ViewGroup) activity.findViewById(getId());
        }
        // Because attachToRoot is false, the container supplies layout params only; the fragment
        // manager attaches the view.
        return LayoutInflater.from(activity).inflate(layoutId, parent, false);
    }

    protected View findViewById(int id) {
        // root takes priority. getView() covers subclasses that do not set root, and null comes
        // back before any view exists.
        View v = root != null ? root : getView();
        return v == null ? null : v.findViewById(id);
    }

    protected void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
