/*
 * Robolectric tests that drive the watch screens end to end. Each test builds MainFrame, or a
 * screen from an intent, clicks through views, and waits on StandIn until the answers it serves
 * have filled the lists. The helpers chain: tab builds MainFrame on a chosen tab, helvet opens one
 * brand's watch grid and keeps it in grid, and hp3001 builds on helvet to open the first watch's
 * detail. setUp starts StandIn and empties the database first, so the compare badge, search
 * history and collection all start from nothing. Checks are made on rendered text, adapter
 * contents and the intents the screens start.
 */
package activity;

import static fragment.WatchSelectTest.find;
import static fragment.WatchSelectTest.models;
import static fragment.WatchSelectTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import bll.Location;

import com.calvera.wb2014.R;

import customView.LazyViewPager;
import customView.PinnedHeaderAdapter;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import kl.toolkit.view.IndexsView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testing.StandIn;

/** Jobs J14 to J22, each driven from MainFrame (or from a link) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChooseWatchTest {
    /**
     * Set by helvet and read afterwards by searchByWord for its toolbar; tests that build their
     * own screens leave it null.
     */
    MainFrame main;
    /**
     * Set by helvet; markForComparison and compareTwo click its cells after helvet returns.
     */
    GridView grid;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one talks to a freshly started StandIn.
        StandIn.start();
        // the app's tables outlive a test (its helper is static)
        data.DataBaseHelper.getHelper(RuntimeEnvironment.getApplication()).clearAllTable();
    }

    /**
     * setup() runs create, start and resume. AP_selectedIndex picks the tab: these tests use 1 for
     * the brands tab and 4 for the Me tab.
     */
    static MainFrame tab(int index) {
        return Robolectric.buildActivity(MainFrame.class, new Intent(RuntimeEnvironment.getApplication(), MainFrame.class)
                .putExtra(MainFrame.AP_selectedIndex, index)).setup().get();
    }

    /** From the brands tab, the watches of the recommended brand 赫尔维 (HP3001 HE3002 HP3003). */
    FilterResultActivity helvet() throws Exception {
        main = tab(1);
        final ExpandableListView brands = (ExpandableListView) main.findViewById(R.id.brand_list);
        // Nine groups means the brand answer has been bound. The settle then lets the list lay out
        // its children before one is clicked.
        StandIn.await("brands", () -> brands.getExpandableListAdapter().getGroupCount() == 9);
        StandIn.settle(100);
        // The recommended brands sit in the list's child at position 1; find looks up the view
        // showing the brand's name inside it.
        find(brands.getChildAt(1), "赫尔维").performClick();
        FilterResultActivity result = StandIn.next(main, FilterResultActivity.class);
        grid = (GridView) result.findViewById(R.id.watch_grids);
        // Waiting for three laid-out children makes getChildAt(0), (1) and (2) valid for the
        // clicks made by later tests.
        StandIn.await("watches", () -> grid.getChildCount() == 3);
        return result;
    }

    /** The detail of HP3001, opened from its brand's list. */
    WatchDetailActivity hp3001() throws Exception {
        FilterResultActivity result = helvet();
        // Cell 0 is HP3001, the first of the brand's three watches.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        final WatchDetailActivity detail = StandIn.next(result, WatchDetailActivity.class);
        // The favourite button turning enabled is taken as the sign that the detail has arrived.
        StandIn.await("detail", () -> detail.findViewById(R.id.btn_fav).isEnabled());
        return detail;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What the floating compare button shows. */
    static String count(View button) {
        // Returns "hidden" unless the button is VISIBLE; otherwise it returns the badge text, so
        // one ticked watch reads "1".
        return button.getVisibility() != View.VISIBLE ? "hidden" : text(button, R.id.cmp_indicator);
    }

    @Test
    public void filteredListFromLink() throws Exception {
        // The filter is a JSON object, URL-encoded into the filters parameter of the app's own
        // link scheme.
        Uri uri = Uri.parse("dabiaoge://watchselect?filters=" + URLEncoder.encode("{\"attr_crowd\":\"男士\"}", "UTF-8"));
        FilterResultActivity a = Robolectric.buildActivity(FilterResultActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        final GridView grid = (GridView) a.findViewById(R.id.watch_grids);
        StandIn.await("first page", () -> grid.getAdapter().getCount() == 10);
        assertEquals("筛选", a.getActionBar().getTitle());
        // by sales, then the next page at the end of the list
        assertEquals("MC30 XG10 XD20 BM101 KX501 HP3001 BS201 AO1001 KX502 HP3003", models(grid));
        // Flinging to the end asks for page two. Only two more watches arrive (12 in all), so page
        // two ends the list.
        fragment.WatchSelectTest.flingUp(grid);
        StandIn.await("next page", () -> grid.getAdapter().getCount() == 12);
        assertTrue(models(grid).endsWith("HP3003 AC2001 TK88"));
        // by price, from the first page again
        a.findViewById(R.id.toggle_tab).findViewById(R.id.right_tab).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.cover).getVisibility());
        a.findViewById(R.id.price_desc).performClick();
        StandIn.await("by price", () -> models(grid).startsWith("AC2001 TK88 HP3003 AO1001 HP3001"));
        // A new order reloads from the first page, so the count falls from 12 back to 10.
        assertEquals(10, grid.getAdapter().getCount());
        a.findViewById(R.id.price_asc).performClick();
        StandIn.await("by price", () -> models(grid).startsWith("MC30 XG10 XD20 KX501 BM101"));
    }

    @Test
    public void searchByWord() throws Exception {
        helvet(); // the brands are kept for the suggestions
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        final SearchActivity search = StandIn.next(main, SearchActivity.class);
        final ListView list = (ListView) search.findViewById(R.id.listview);
        final EditText box = (EditText) search.mSearchView.getChildAt(0);
        box.setText("赫");
        // One character yields exactly one suggestion, the brand loaded by helvet.
        StandIn.await("suggestion", () -> list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0).equals("赫尔维"));
        // Each word is waited on until it is the newest history entry before the next is searched,
        // so the history order is fixed.
        for (final String word : new String[]{"海洋", "领航", "城市", "竞速", "表"}) {
            box.setText(word);
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            StandIn.await("history", () -> !bll.Watch.getLast4(search).isEmpty()
                    && word.equals(bll.Watch.getLast4(search).get(0).input));
        }
        // Taken after the loop, this is the results screen of the last word searched.
        SearchResultActivity result = StandIn.next(search, SearchResultActivity.class);
        // the last four, newest first, when the search screen opens again
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        ListView again = (ListView) StandIn.next(main, SearchActivity.class).findViewById(R.id.listview);
        // Only four entries are kept. After 海洋 领航 城市 竞速 表 the list reads 表 竞速 城市 领航: 海洋 is dropped
        // and 领航 sits at index 3.
        assertEquals(4, again.getAdapter().getCount());
        assertEquals("表", again.getAdapter().getItem(0));
        assertEquals("领航", again.getAdapter().getItem(3));
        // the results of the last search, then the next page
        final GridView found = (GridView) result.findViewById(R.id.watch_grids);
        StandIn.await("first page", () -> found.getAdapter().getCount() == 10);
        fragment.WatchSelectTest.flingUp(found);
        // This search fills its second page, so the count goes from 10 to 20.
        StandIn.await("next page", () -> found.getAdapter().getCount() == 20);
    }

    @Test
    public void markForComparison() throws Exception {
        FilterResultActivity result = helvet();
        View listButton = result.findViewById(R.id.compare_btn);
        // The tables were emptied in setUp, so nothing is marked yet and the button is hidden.
        assertEquals("hidden", count(listButton));
        // The tick on a grid cell toggles that watch in the comparison list.
        grid.getChildAt(0).findViewById(R.id.btn_compare).performClick();
        assertEquals("1", count(listButton));
        // the detail of the second watch: its own tick adds it
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        final WatchDetailActivity detail = StandIn.next(result, WatchDetailActivity.class);
        final CheckBox tick = (CheckBox) detail.findViewById(R.id.btn_compare);
        StandIn.await("detail", () -> tick.isEnabled());
        tick.performClick();
        // The detail shows its own compare button, carrying the same count of 2.
        assertEquals("2", count(detail.findViewById(R.id.cmp_tolist_btn)));
        // the list's tick takes the first one off again
        grid.getChildAt(0).findViewById(R.id.btn_compare).performClick();
        assertEquals("1", count(listButton));
        // queryAll reads the stored comparison list, so this checks the database and not just the
        // badge.
        assertEquals("helvet-he3002", bll.WatchComparison.queryAll(detail).get(0).getWatch_name());
    }

    @Test
    public void compareTwo() throws Exception {
        FilterResultActivity result = helvet();
        grid.getChildAt(0).findViewById(R.id.btn_compare).performClick();
        grid.getChildAt(1).findViewById(R.id.btn_compare).performClick();
        // With two watches marked, the list's compare button opens the comparison list.
        result.findViewById(R.id.compare_btn).performClick();
        CompareListActivity list = StandIn.next(result, CompareListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.cmp_list);
        assertEquals(2, rows.getAdapter().getCount());
        // one selected is a mistake: a hint, nothing opens
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        list.findViewById(R.id.cmp_compare).performClick();
        assertEquals("最多只能选两款对比", ShadowToast.getTextOfLatestToast());
        // Selecting the second row makes two, and only now does the compare button open
        // CompareActivity.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        list.findViewById(R.id.cmp_compare).performClick();
        CompareActivity compare = StandIn.next(list, CompareActivity.class);
        final ListView table = (ListView) compare.findViewById(R.id.cmp_list);
        // Waits for the table adapter, which is not set when the screen opens.
        StandIn.await("table", () -> table.getAdapter() != null);
        ViewGroup heads = (ViewGroup) compare.findViewById(R.id.cmp_brief_container);
        // The heads read HE3002 then HP3001, the reverse of the order the two were ticked in the
        // grid.
        assertEquals("HE3002", text(heads.getChildAt(0), R.id.brief_model));
        assertEquals("HP3001", text(heads.getChildAt(1), R.id.brief_model));
        // the rows: prices formatted, the local row named after the city, HK$, differences flagged
        PinnedHeaderAdapter adapter = (PinnedHeaderAdapter) table.getAdapter();
        assertEquals("价格", adapter.getItem(0).header);
        List<PinnedHeaderAdapter.RowData> prices = adapter.getItem(1).rows;
        // Each price row differs between the two watches, so isDiff is true. The brand and origin
        // rows match, so it is false there.
        assertEquals("公价 [￥32,800, ￥45,800] true", row(prices.get(0)));
        assertEquals("北京 [￥31,200, ￥43,500] true", row(prices.get(1)));
        assertEquals("网购价 [￥30,500, 暂无] true", row(prices.get(2)));
        assertEquals("香港价 [HK$29,600, HK$41,200] true", row(prices.get(3)));
        assertEquals("品牌 [赫尔维, 赫尔维] false", row(prices.get(4)));
        assertEquals("产地 [瑞士, 瑞士] false", row(adapter.getItem(3).rows.get(2)));
    }

    /**
     * Flattens a row to its fixed name, the column list in List.toString form, and isDiff, as in
     * "品牌 [赫尔维, 赫尔维] false".
     */
    static String row(PinnedHeaderAdapter.RowData r) {
        return r.fixedRowName + " " + r.cols + " " + r.isDiff;
    }

    @Test
    public void watchDetail() throws Exception {
        WatchDetailActivity d = hp3001();
        View screen = d.getWindow().getDecorView();
        assertEquals("赫尔维 领航系列", text(screen, R.id.title));
        // The image slider of HP3001 has three pages.
        assertEquals(3, ((LazyViewPager) d.findViewById(R.id.test_vp)).getCount());
        assertEquals("￥45,800", text(screen, R.id.price_local));
        assertEquals("HK$41,200", text(screen, R.id.price_hk));
        // Attribute values in the vp pager are found by tag, here attr_machine.
        assertEquals("自动机械", ((TextView) d.findViewById(R.id.vp).findViewWithTag("attr_machine")).getText());
        // shops in the selected city
        assertEquals("北京", text(screen, R.id.city_name));
        final ViewGroup shops = (ViewGroup) d.findViewById(R.id.shops_container);
        // One shop in 北京, checked for its address and its local price.
        StandIn.await("shops", () -> shops.getChildCount() == 1);
        assertEquals("朝阳区建国门外大街1号国贸商城B1层", text(shops.getChildAt(0), R.id.shop_name));
        assertEquals("￥43,500", text(shops.getChildAt(0), R.id.shop_price));
        // the three strips; one of the same brand opens its own detail
        for (int id : new int[]{R.id.container_similar_styles, R.id.container_same_prices, R.id.container_same_brands}) {
            final RecyclerView strip = (RecyclerView) d.findViewById(id);
            StandIn.await("strip", () -> strip.getChildCount() > 1);
        }
        ((RecyclerView) d.findViewById(R.id.container_same_brands)).getChildAt(0).performClick();
        // The started intent is only read here, not run, so this checks the watch name the
        // same-brand item hands on.
        assertEquals("helvet-he3002", shadowOf(d).getNextStartedActivity().getStringExtra(WatchDetailActivity.AP_WATCH_NAME));
        // the album over the slider; back closes it
        tap(d.findViewById(R.id.test_vp), 20, 20);
        ViewGroup content = (ViewGroup) d.findViewById(android.R.id.content);
        // The album is added as a second child of the content frame, and back removes it again.
        assertEquals(2, content.getChildCount());
        d.onBackPressed();
        assertEquals(1, content.getChildCount());
        // another city, and its shops
        d.findViewById(R.id.change_city).performClick();
        // The city pick is checked as an intent to SelectCity; its result, 上海, is then fed back by
        // hand.
        Intent pick = shadowOf(d).getNextStartedActivity();
        assertEquals(SelectCity.class.getName(), pick.getComponent().getClassName());
        shadowOf(d).receiveResult(pick, SelectCity.RESULT_CODE_OK, new Intent().putExtra(SelectCity.RESULT_PARAM_CITY, "上海"));
        assertEquals("上海", text(screen, R.id.city_name));
        // The new city answers with two shops in place of the single one in 北京.
        StandIn.await("shops there", () -> shops.getChildCount() == 2);
    }

    /** Turned before any answer came: the saved state holds no detail, so it is fetched then. */
    @Test
    public void detailTurnedBeforeTheAnswers() throws Exception {
        // Passing a Bundle to setup makes onCreate see saved state, as after a turn, although no
        // detail was ever saved.
        final WatchDetailActivity d = Robolectric.buildActivity(WatchDetailActivity.class, new Intent()
                .putExtra(WatchDetailActivity.AP_WATCH_NAME, "helvet-hp3001")).setup(new Bundle()).get();
        StandIn.await("detail", () -> d.findViewById(R.id.btn_fav).isEnabled());
        assertEquals("赫尔维 领航系列", text(d.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void collection() throws Exception {
        // Favouriting HP3001 stores it, so the collection later holds exactly one row.
        hp3001().findViewById(R.id.btn_fav).performClick();
        MainFrame me = tab(4);
        me.findViewById(R.id.me2_watch_collect).performClick();
        final WatchCollection coll = StandIn.next(me, WatchCollection.class);
        // The list view may not exist yet when the screen opens, so both its presence and its
        // single row are waited on.
        StandIn.await("collection", () -> coll.findViewById(R.id.listview) != null
                && ((ListView) coll.findViewById(R.id.listview)).getChildCount() == 1);
        ListView list = (ListView) coll.findViewById(R.id.listview);
        assertEquals("赫尔维 领航系列", text(list.getChildAt(0), R.id.tv_watchTitle1));
        // delete mode: tick the row, delete
        shadowOf(coll).getOptionsMenu().performIdentifierAction(R.id.action_del, 0);
        StandIn.settle(100);
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.ly)).getChildAt(1).performClick();
        coll.findViewById(R.id.btn_del).performClick();
        // Waits on the stored collection rather than the screen before checking the empty-result
        // view.
        StandIn.await("deleted", () -> bll.Watch.getAllCollection(coll).isEmpty());
        StandIn.settle(100);
        assertEquals(View.VISIBLE, coll.findViewById(R.id.tv_noresult).getVisibility());
    }

    /** The collection is read while the screen is away (state saved), then the screen turns. */
    @Test
    public void collectionReadWhileAwayThenTurned() throws Exception {
        hp3001().findViewById(R.id.btn_fav).performClick();
        final ActivityController<WatchCollection> c;
        synchronized (data.DataBaseHelper.class) { // the reading waits for the database helper
            // Built, paused, stopped and its state saved while the lock is held, so the collection
            // read cannot finish before the screen has gone away.
            c = Robolectric.buildActivity(WatchCollection.class).setup().pause().stop().saveInstanceState(new Bundle());
        }
        // the list comes while the test holds the database, so the screen turns before its rows are read
        boolean turned = false;
        // Tries for up to 10 s. Each pass holds the lock while it runs pending main-thread work
        // and looks for the fragment tagged WatchCollection.
        for (long end = System.currentTimeMillis() + 10000; !turned && System.currentTimeMillis() < end; ) {
            synchronized (data.DataBaseHelper.class) {
                shadowOf(Looper.getMainLooper()).idle();
                if (c.get().getFragmentManager().findFragmentByTag("WatchCollection") != null) {
                    // Recreating while still holding the lock turns the screen before the read can
                    // deliver any rows.
                    c.recreate();
                    turned = true;
                }
            }
            // Sleeping outside the lock lets the waiting read take the helper between passes.
            Thread.sleep(20);
        }
        // Fails if the fragment never appeared within the 10 s.
        assertTrue("the list", turned);
        // The controller was stopped before the turn, so it is started and resumed here; the new
        // screen must then show the one favourite.
        c.start().resume();
        StandIn.await("the list again", () -> c.get().findViewById(R.id.listview) != null
                && ((ListView) c.get().findViewById(R.id.listview)).getChildCount() == 1);
    }

    @Test
    public void chooseCity() throws Exception {
        MainFrame me = tab(4);
        me.findViewById(R.id.me2_config).performClick();
        ConfigActivity config = StandIn.next(me, ConfigActivity.class);
        config.findViewById(R.id.city).performClick();
        final SelectCity select = StandIn.next(config, SelectCity.class);
        final GridView cities = (GridView) select.findViewById(R.id.gridView);
        // More than ten cells are needed so that index 9 exists.
        StandIn.await("cities", () -> cities.getChildCount() > 10);
        // the located cell without a fix, then the hot cities
        assertEquals("定位中...", text(cities.getChildAt(3), R.id.tv));
        assertEquals("北京", text(cities.getChildAt(9), R.id.tv));
        // the letter bar: N is in the middle of B C G H N S T W X
        ViewGroup parent = (ViewGroup) cities.getParent();
        View bar = fragment.WatchSelectTest.child(parent, IndexsView2.class);
        // x = 5 keeps the tap inside the bar. Half its height lands on N, the fifth of the nine
        // letters.
        tap(bar, 5, bar.getHeight() / 2f);
        // The last child of the grid's parent is the overlay that shows the tapped letter.
        assertEquals("N", ((TextView) parent.getChildAt(parent.getChildCount() - 1)).getText());
        StandIn.settle(100);
        // The grid has jumped, so cell 3 now shows the first city under N.
        assertEquals("南京", text(cities.getChildAt(3), R.id.tv));
        // a city of the list: kept, handed back, and the settings hear of it
        cities.performItemClick(cities.getChildAt(9), cities.getFirstVisiblePosition() + 9, 0);
        assertTrue(select.isFinishing());
        assertEquals(SelectCity.RESULT_CODE_OK, shadowOf(select).getResultCode());
        assertEquals("上海", shadowOf(select).getResultIntent().getStringExtra(SelectCity.RESULT_PARAM_CITY));
        // The choice is stored, so Location reads it back, and the ConfigActivity still open
        // underneath shows it.
        assertEquals("上海", Location.getSelectedCity(select));
        assertEquals("上海", text(config.getWindow().getDecorView(), R.id.tv_city));
    }

    @Test
    public void shopOnMap() throws Exception {
        // two navigation apps on the phone
        for (String[] app : new String[][]{{"com.autonavi.minimap", "高德地图"}, {"com.baidu.BaiduMap", "百度地图"}}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app[0];
            info.applicationInfo.nonLocalizedLabel = app[1];
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        WatchDetailActivity d = hp3001();
        final ViewGroup shops = (ViewGroup) d.findViewById(R.id.shops_container);
        StandIn.await("shops", () -> shops.getChildCount() == 1);
        shops.getChildAt(0).performClick();
        MapActivity map = StandIn.next(d, MapActivity.class);
        // the map library shows the shop's info window; a tap on it offers the navigation apps
        View mapView = map.findViewById(R.id.map);
        // The info window is found by the shop's name; its parent holds the address at child 1.
        ViewGroup info = (ViewGroup) find(mapView, "名表汇(国贸店)").getParent();
        assertEquals("朝阳区建国门外大街1号国贸商城B1层", ((TextView) info.getChildAt(1)).getText());
        // A tap at the window's centre, followed by 500 ms of main-looper time, brings up the
        // dialog of apps.
        tap(mapView, info.getLeft() + info.getWidth() / 2f, info.getTop() + info.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView apps = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        assertEquals(2, apps.getAdapter().getCount());
        // The first entry is the first package registered above.
        assertEquals("高德地图", text(apps.getAdapter().getView(0, null, apps), R.id.app_name));
        // the first one navigates to the shop
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        Intent nav = shadowOf(map).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", nav.getPackage());
        // The navigation intent targets that package and carries the shop's coordinates in its
        // data.
        assertTrue(nav.getDataString().contains("lat=39.9087&lon=116.4605"));
    }

    @Test
    public void webPages() throws Exception {
        WatchDetailActivity d = hp3001();
        d.findViewById(R.id.to_detail_web).performClick();
        WebViewActivity web = StandIn.next(d, WebViewActivity.class);
        WebView view = (WebView) web.findViewById(R.id.webview);
        // The expected URL is built from the string StandIn.start() returns, with its /v1/ path
        // replaced by the page path of HP3001.
        String page = "http://" + StandIn.start().replace("/v1/", "/page/watch/helvet-hp3001");
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        // The web screen takes the detail's title.
        assertEquals(d.getTitle(), web.getActionBar().getTitle());
        // The user agent must end with DBG_17_ followed by the platform release.
        assertTrue(view.getSettings().getUserAgentString().endsWith(" DBG_17_" + Build.VERSION.RELEASE));
        // the same page from a link
        WebViewActivity link = Robolectric.buildActivity(WebViewActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("dabiaoge://web?url=" + URLEncoder.encode(page, "UTF-8")))).setup().get();
        assertEquals(page, shadowOf((WebView) link.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** A page that finished, then another started 58 s on: the first page's 60 s timer leaves it loading. */
    @Test
    public void webPageTimerOfAnEarlierPage() {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra(WebViewActivity.AP_URL, "http://a.example/")).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        // The client's callbacks are called directly, so no page really loads.
        web.myWebViewClient.onPageStarted(view, "http://a.example/", null);
        web.myWebViewClient.onPageFinished(view, "http://a.example/");
        // The second page starts 58 s in, 2 s before the first page's 60 s timer runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        web.myWebViewClient.onPageStarted(view, "http://a.example/next", null);
        // At 63 s the first timer has fired, but the second page's timer, due at 118 s, has not,
        // so the view must still be visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
