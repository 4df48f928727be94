/*
 * Callback that receives the previous and the newly chosen bottom-tab index.
 */
package kl.toolkit.activity;

/**
 * Told by the bottom tab bar when the selected tab changes.
 */
public interface MainFrameBottomTabListener {
    void onSelectedTabChange(int oldIndex, int selectedIndex);
}
