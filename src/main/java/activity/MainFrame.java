/*
 * Hosts the five bottom-tab screens in one activity and switches between them by hiding and
 * showing fragments inside the container view, never by replacing them. onCreate picks the first
 * tab from saved state, then from a deep-link URI path, then from an int extra. It reuses
 * fragments the FragmentManager restored by tag and creates only the selected one; other tabs are
 * created lazily in onSelectedTabChange. One tab index keys the parallel arrays tabClasses, icons,
 * titles, tabStrings, bundles and tabFragments, so these must keep the same order and length.
 * Toolbar menu items are shown per tab class, and their visibility is carried across saved state.
 */
package activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.calvera.wb2014.R;

import customView.BottomTabs;

import fragment.Me2;
import fragment.TryTabFragment;
import fragment.WatchIdentificationNew;
import fragment.WatchSelect;
import fragment.WorthBuy;

import kl.toolkit.activity.ActivityBase;
import kl.toolkit.activity.MainFrameBottomTabListener;
import kl.toolkit.bll.Configuration;
import kl.toolkit.fragment.INeedBackPress;
import kl.toolkit.fragment.TabFragment;
import kl.toolkit.util.Tiffany;

import welvoZo.CameraFragment;

public class MainFrame extends ActivityBase implements MainFrameBottomTabListener, ToolBarAsAppBar {

    /**
     * Intent extra choosing the try-on tab's sub-view: 0 calls refreshShow, 1 calls toWatchSelect,
     * and any other value does neither.
     */
    public static final String AP_TRYTAB_INDEX = "AP_try_tab_index";
    /**
     * Intent extra holding the tab index; onCreate reads it only when the saved state and the URI
     * path give no tab, and onNewIntent always reads it.
     */
    public static final String AP_selectedIndex = "AP_selectedIndex";
    /**
     * Array position is the tab index. Slot 3 is fixed once at class load, from the running SDK
     * level.
     */
    private static final Class[] tabClasses = {WorthBuy.class, WatchSelect.class, TryTabFragment.class, isPreLOLLIPOP() ? CameraFragment.class : WatchIdentificationNew.class, Me2.class};
    private static final int[] icons_selected = {R.drawable.starts, R.drawable.filters, R.drawable.ic_tryon, R.drawable.ic_identification, R.drawable.mens};
    /**
     * Saved-state key for the index returned by bottomTabsView.getSelected(), read back in
     * onCreate.
     */
    private static final String SI_selectedIndex = "SI_selectedIndex";
    private String[] titles;
    private int[] icons_unselected = {R.drawable.starn, R.drawable.filtern, R.drawable.ic_tryon_un, R.drawable.ic_identification_un, R.drawable.men};
    /**
     * A null slot means that tab's fragment was neither restored nor created yet; slots are filled
     * on first selection.
     */
    private TabFragment[] tabFragments = new TabFragment[tabClasses.length];


    private BottomTabs bottomTabsView;
    /**
     * Used both as fragment tags and as deep-link path names; for example, URI path "/tryon"
     * becomes "tryon", which matches index 2.
     */
    private String[] tabStrings = {"promotion", "watchfilter", "tryon", "identification", "me"};
    /**
     * Per-tab arguments passed to Fragment.instantiate; only bundle 3 gets an entry, in onCreate.
     */
    private Bundle[] bundles = {new Bundle(), new Bundle(), new Bundle(), new Bundle(), new Bundle()};
    public MenuItem item_2Album;
    public MenuItem item_2MyTryon;
    public MenuItem item_2Search;
    public MenuItem item_2records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("debug_actionbar", "MainFrame onCreate");
        titles = new String[]{getString(R.string.tab_promotion), getString(R.string.tab_selectwatch), getString(R.string.tab_tryon), getString(R.string.tab_identification), getString(R.string.tab_me)};


        // The identification tab receives the computed display rectangle as its
        // "AP_FragmentDisplayRect" argument.
        bundles[3].putParcelable("AP_FragmentDisplayRect", getFragmentDisplayRect());

        int selectedIndex = -1;
        int defaultIndex = 2;
        if (savedInstanceState != null) {
            // A missing key yields 0, not -1, so any saved state skips the intent parsing below
            // and the saved tab wins.
            selectedIndex = savedInstanceState.getInt(SI_selectedIndex, 0);
        }
        // Pick the initial tab from the intent's URI path, falling back to the index extra
        if (-1 == selectedIndex && getIntent() != null) {
            Intent intent = getIntent();
            Uri uri = intent.getData();
            if (uri != null) {
                String path = uri.getPath();
                if (path != null && path.startsWith("/")) {
                    // Drops the leading slash so that "/me" compares equal to the tag "me".
                    path = path.substring(1);
                }

                if (path != null) {
                    // The loop has no break, so a later match would win; the tags are distinct, so
                    // at most one matches.
                    for (int i = 0; i != tabStrings.length; i++) {
                        if (tabStrings[i].equals(path)) {
                            selectedIndex = i;
                        }
                    }
                }
            }
            if (-1 == selectedIndex) {
                // When no path matches, the extra is used, defaulting to tab 2.
                selectedIndex = getIntent().getIntExtra(AP_selectedIndex, defaultIndex);
            }
        }

        // Clamps every out-of-range value, for example an extra of 7 or -1, back to tab 2.
        if (selectedIndex < 0 || selectedIndex > tabClasses.length - 1) {
            selectedIndex = defaultIndex;
        }

        setContentView(R.layout.activity_mainframe);

        bottomTabsView = (BottomTabs) findViewById(R.id.bottomtab);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        // Clearing before inflateMenu keeps items from an earlier inflate from being added twice.
        if (null != menu) {
            menu.clear();
        }
        toolbar.inflateMenu(R.menu.main);
        // initMenuItem must run before hideAllMenuItem, because the latter dereferences the four
        // fields it assigns.
        initMenuItem();
        hideAllMenuItem();

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        {
            for (int i = 0; i != tabClasses.length; i++) {
                bottomTabsView.addTab(titles[i], icons_selected[i], icons_unselected[i]);

                // After recreation the FragmentManager has already re-added fragments under their
                // tags; reusing them avoids a duplicate fragment per tab.
                tabFragments[i] = (TabFragment) fragmentManager.findFragmentByTag(tabStrings[i]);

                if (tabFragments[i] != null) {
                    if (selectedIndex == i) {
                        tabFragments[i].isSelected = true;
                    } else {
                        // Restored fragments that are not selected are hidden together in one
                        // transaction, committed even if state was already saved.
                        ft.hide(tabFragments[i]);
                        tabFragments[i].isSelected = false;
                    }
                }
            }

        }
        ft.commitAllowingStateLoss();

        if (tabFragments[selectedIndex] == null) {
            tabFragments[selectedIndex] = (TabFragment) Fragment.instantiate(this, tabClasses[selectedIndex].getName(), bundles[selectedIndex]);
            fragmentManager.beginTransaction().add(R.id.container, tabFragments[selectedIndex], tabStrings[selectedIndex]).commit();
        }

        bottomTabsView.setTabClickListener(this);
        final int fSelectIndex = selectedIndex;
        if (savedInstanceState == null) {
            // On a fresh start the selection is posted to run after the view's queued work. On
            // restore, only setSelectedIndex is called.
            bottomTabsView.post(new Runnable() {
                @Override
                public void run() {
                    bottomTabsView.select(fSelectIndex);
                }
            });
        } else {
            bottomTabsView.setSelectedIndex(selectedIndex);
        }


        // For the try-on tab, the sub-tab extra defaults to -1 here, so without it neither
        // refreshShow nor toWatchSelect runs.
        if (selectedIndex == 2) {
            TryTabFragment f = (TryTabFragment) tabFragments[selectedIndex];
            int subTab = getIntent().getIntExtra(AP_TRYTAB_INDEX, -1);
            if (subTab == 0) {
                f.refreshShow();
            } else if (subTab == 1) {
                f.toWatchSelect();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        Log.i("debug_actionbar", "MainFrame onResume");

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("debug", "MainFrame onNewIntent");
        setIntent(intent);

        // Unlike onCreate, a missing tab extra here defaults to tab 0, and the URI path is not
        // consulted.
        int selectedIndex = intent.getIntExtra(AP_selectedIndex, 0);
        bottomTabsView.select(selectedIndex);

        if (selectedIndex == 2) {
            TryTabFragment f = (TryTabFragment) tabFragments[selectedIndex];
            // A missing sub-tab extra defaults to 0 here, so refreshShow runs.
            int subTab = intent.getIntExtra(AP_TRYTAB_INDEX, 0);
            if (subTab == 0) {
                f.refreshShow();
            } else if (subTab == 1) {
                f.toWatchSelect();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built on the toolbar in onCreate, so nothing is inflated here.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("debug_actionbar", "MainFrame onSaveInstanceState");

        if (bottomTabsView != null) {
            // Stored under SI_selectedIndex; on recreation this value takes priority over the
            // intent when choosing the first tab.
            outState.putInt(SI_selectedIndex, bottomTabsView.getSelected());
        }
        if (item_2Album != null) {
            outState.putBoolean("item_2Album", item_2Album.isVisible());
        }
        if (item_2records != null) {
            outState.putBoolean("item_2records", item_2records.isVisible());
        }
        if (item_2Search != null) {
            outState.putBoolean("item_2Search", item_2Search.isVisible());
        }
        if (item_2MyTryon != null) {
            // The my-try-on item is stored under the key "item_2Tryon", which
            // onRestoreInstanceState reads with the same spelling.
            outState.putBoolean("item_2Tryon", item_2MyTryon.isVisible());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Log.i("debug_actionbar", "MainFrame onRestoreInstanceState");
        // Runs after onCreate, so these values override hideAllMenuItem; a missing key reads as
        // false and hides the item.
        if (item_2Album != null) {
            item_2Album.setVisible(savedInstanceState.getBoolean("item_2Album"));
        }
        if (item_2records != null) {
            item_2records.setVisible(savedInstanceState.getBoolean("item_2records"));
        }
        if (item_2Search != null) {
            item_2Search.setVisible(savedInstanceState.getBoolean("item_2Search"));
        }
        if (item_2MyTryon != null) {
            item_2MyTryon.setVisible(savedInstanceState.getBoolean("item_2Tryon"));
        }
    }

    @Override
    public void onBackPressed() {

        int currentSelected = bottomTabsView.getSelected();

        // Back goes to the selected tab first if it implements INeedBackPress; the activity's
        // default back runs only when the tab returns false, or when the tab doesn't implement it.
        if (tabFragments[currentSelected] instanceof INeedBackPress) {
            if (!((INeedBackPress) tabFragments[currentSelected]).onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Looks up the four toolbar items and attaches click listeners that open the records, search
     * and try-record screens; the album item gets no listener here. Returns early without a
     * toolbar, leaving the fields unset.
     */
    protected void initMenuItem() {
        {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (null == toolbar) {
                return;
            }
            Menu menu = toolbar.getMenu();

            item_2Album = menu.findItem(R.id.action_album);
            item_2records = menu.findItem(R.id.action_records);
            item_2records.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(MainFrame.this, Identification_records.class);
                    startActivity(intent);
                    return false;
                }
            });
            item_2Search = menu.findItem(R.id.action_search);
            item_2Search.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent i = new Intent(MainFrame.this, SearchActivity.class);
                    startActivity(i);
                    return false;
                }
            });

            item_2MyTryon = menu.findItem(R.id.action_my_tryon);
            item_2MyTryon.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // 我的试戴
                    Intent i = new Intent(MainFrame.this, TryRecordActivity.class);
                    startActivity(i);
                    return false;
                }
            });
        }

    }

    /**
     * Hides all four items; each tab later re-shows its own items through onSelectedTabChange.
     */
    public void hideAllMenuItem() {
        item_2Album.setVisible(false);
        item_2records.setVisible(false);
        item_2Search.setVisible(false);
        item_2MyTryon.setVisible(false);
    }

    @Override
    public void onSelectedTabChange(int oldIndex, int selectedIndex) {

        if (oldIndex == selectedIndex) {
            return;
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Class clz;
        boolean hasInit = true;
        // An index outside 0 to length-1, or an uncreated fragment, skips the hide step entirely.
        if (oldIndex < tabClasses.length && oldIndex >= 0 && tabFragments[oldIndex] != null) {
            tabFragments[oldIndex].isSelected = false;
            ft.hide(tabFragments[oldIndex]);
            // onHiden is called before the transaction commits, so the fragment is still visible
            // when it runs.
            tabFragments[oldIndex].onHiden();


            clz = tabFragments[oldIndex].getClass();
            if (clz.equals(CameraFragment.class) || clz.equals(WatchIdentificationNew.class)) {
                item_2Album.setVisible(false);
                item_2records.setVisible(false);
            } else if (clz.equals(WatchSelect.class)) {
                item_2Search.setVisible(false);
            } else if (clz.equals(TryTabFragment.class)) {
                item_2MyTryon.setVisible(false);
            }


            if (!isPreLOLLIPOP() && oldIndex == 3) {
                View container = findViewById(R.id.container);
                ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).setMargins(0, Tiffany.dp2px(48, this), 0, 0);
                container.setLayoutParams(container.getLayoutParams());

                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                toolbar.setBackgroundColor(getResources().getColor(R.color.windowBackground));
            }
        }

        if (selectedIndex < tabClasses.length && selectedIndex >= 0) {
            if (tabFragments[selectedIndex] == null) {
                hasInit = false;
                // The first selection creates the fragment with its tab bundle and adds it under
                // its tag.
                tabFragments[selectedIndex] = (TabFragment) Fragment.instantiate(this, tabClasses[selectedIndex].getName(), bundles[selectedIndex]);
                // Only fragments created here get tabIndex set.
                tabFragments[selectedIndex].tabIndex = selectedIndex;

                ft.add(R.id.container, tabFragments[selectedIndex], tabStrings[selectedIndex]);
            }

            tabFragments[selectedIndex].isSelected = true;
            ft.show(tabFragments[selectedIndex]);

            clz = tabFragments[selectedIndex].getClass();
            if (clz.equals(CameraFragment.class) || clz.equals(WatchIdentificationNew.class)) {
                item_2Album.setVisible(true);
                item_2records.setVisible(true);
            } else if (clz.equals(WatchSelect.class)) {
                item_2Search.setVisible(true);
            } else if (clz.equals(TryTabFragment.class)) {
                item_2MyTryon.setVisible(true);
            }


            if (!isPreLOLLIPOP() && selectedIndex == 3) {
                View container = findViewById(R.id.container);
                ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).setMargins(0, 0, 0, 0);
                container.setLayoutParams(container.getLayoutParams());

                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                toolbar.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        ft.commitAllowingStateLoss();

        // onReShow runs only for a fragment that already existed, after the commit; a newly
        // created fragment skips it.
        if (selectedIndex < tabClasses.length && selectedIndex >= 0 && hasInit) {
            tabFragments[selectedIndex].onReShow();
        }

    }

    public void goBackMainTag() {
        // Selects the first tab, index 0.
        bottomTabsView.select(0);
    }

    public void showActionBar() {
        if (getActionBar() != null) {
            getActionBar().show();
        }
    }

    public void hideActionBar() {
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    public BottomTabs getBottomTabsView() {
        return bottomTabsView;
    }

    /**
     * Starts from the window's visible frame and subtracts the bottom tab bar height. The top
     * moves down by the action bar height only when getActionBar() is non-null and the theme
     * resolves actionBarSize. For example, a frame from 0 to 1920 with a 150px tab bar and a 168px
     * action bar gives top 168 and bottom 1770.
     */
    public Rect getFragmentDisplayRect() {
        Window window = getWindow();
        Rect rect = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        rect.bottom -= getResources().getDimensionPixelSize(R.dimen.tabbagHeight);
        TypedValue tv = new TypedValue();
        if (null != getActionBar() && getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            rect.top += actionBarHeight;
        }


        return rect;
    }

    /**
     * Same frame as above, with no tab-bar or action-bar subtraction.
     */
    public Rect getDisplayRect() {
        Window window = getWindow();
        Rect rect = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public Toolbar getToolBar() {
        // Looks the toolbar up on each call; it returns null if the layout has no toolbar id.
        return (Toolbar) findViewById(R.id.toolbar);
    }

    public static boolean isPreLOLLIPOP() {
        // This also decides which identification fragment fills tab 3.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Meant for the launch activity. It runs the update check, sets the analytics channel from
     * Configuration, refreshes online config, then enables push and reports the app start, in that
     * order.
     */
    public static void UmengInitInLaunchActivity(Activity launchActivity) {
        UmengUpdateAgent.update(launchActivity);
        AnalyticsConfig.setChannel(Configuration.getChannel(launchActivity));
        MobclickAgent.updateOnlineConfig(launchActivity);

        PushAgent pushAgent = PushAgent.getInstance(launchActivity);
        pushAgent.enable();
        pushAgent.onAppStart();
    }
}
