package kl.toolkit.fragment;

/**
 * A fragment that wants the host activity's back press first.
 */
public interface INeedBackPress {
    /**
     * @return true when the fragment consumed the back press
     */
    boolean onBackPressed();
}
