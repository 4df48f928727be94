package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvera.wb2014.R;

import customView.LazyViewPager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class WatchDetailActivityTest {
    MainFrame main;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // the app's tables outlive a test (the helper is static)
        data.DataBaseHelper.getHelper(RuntimeEnvironment.getApplication()).clearAllTable();
    }

    /** From the brands tab: the hot brand 赫尔维, then the detail of its first watch (HP3001). */
    WatchDetailActivity hp3001() throws Exception {
        main = Robolectric.buildActivity(MainFrame.class, new Intent(RuntimeEnvironment.getApplication(), MainFrame.class)
                .putExtra(MainFrame.AP_selectedIndex, 1)).setup().get();
        final ExpandableListView brands = (ExpandableListView) main.findViewById(R.id.brand_list);
        StandIn.await("brands", () -> brands.getExpandableListAdapter().getGroupCount() == 9);
        StandIn.settle(100);
        fragment.WatchSelectTest.find(brands.getChildAt(1), "赫尔维").performClick();
        FilterResultActivity result = StandIn.next(main, FilterResultActivity.class);
        final GridView grid = (GridView) result.findViewById(R.id.watch_grids);
        StandIn.await("watches", () -> grid.getChildCount() == 3);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        final WatchDetailActivity detail = StandIn.next(result, WatchDetailActivity.class);
        StandIn.await("detail", () -> detail.findViewById(R.id.btn_fav).isEnabled());
        return detail;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void detail() throws Exception {
        final WatchDetailActivity d = hp3001();
        assertEquals("赫尔维 领航系列", text(d.getWindow().getDecorView(), R.id.title));
        assertEquals("HP3001 计时男表", text(d.getWindow().getDecorView(), R.id.series));
        assertEquals(3, ((LazyViewPager) d.findViewById(R.id.test_vp)).getCount());
        assertEquals("￥45,800", text(d.getWindow().getDecorView(), R.id.price_local));
        assertEquals("HK$41,200", text(d.getWindow().getDecorView(), R.id.price_hk));
        assertEquals("自动机械", ((TextView) d.findViewById(R.id.vp).findViewWithTag("attr_machine")).getText());
        // shops in the selected city
        assertEquals("北京", text(d.getWindow().getDecorView(), R.id.city_name));
        final ViewGroup shops = (ViewGroup) d.findViewById(R.id.shops_container);
        StandIn.await("shops", () -> shops.getChildCount() == 1);
        assertEquals("朝阳区建国门外大街1号国贸商城B1层", text(shops.getChildAt(0), R.id.shop_name));
        assertEquals("￥43,500", text(shops.getChildAt(0), R.id.shop_price));
        // the three strips; a watch of the same brand opens its own detail
        for (int id : new int[]{R.id.container_similar_styles, R.id.container_same_prices, R.id.container_same_brands}) {
            final RecyclerView strip = (RecyclerView) d.findViewById(id);
            StandIn.await("strip", () -> strip.getChildCount() > 1);
        }
        ((RecyclerView) d.findViewById(R.id.container_same_brands)).getChildAt(0).performClick();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals("helvet-he3002", next.getStringExtra(WatchDetailActivity.AP_WATCH_NAME));
        // the album over the slider; back closes it
        View slider = d.findViewById(R.id.test_vp);
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        ViewGroup content = (ViewGroup) d.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        d.onBackPressed();
        assertEquals(1, content.getChildCount());
        // another city: its shops
        d.findViewById(R.id.change_city).performClick();
        Intent pick = shadowOf(d).getNextStartedActivity();
        assertEquals(SelectCity.class.getName(), pick.getComponent().getClassName());
        shadowOf(d).receiveResult(pick, SelectCity.RESULT_CODE_OK, new Intent().putExtra(SelectCity.RESULT_PARAM_CITY, "上海"));
        assertEquals("上海", text(d.getWindow().getDecorView(), R.id.city_name));
        StandIn.await("shops there", () -> shops.getChildCount() == 2);
    }

    @Test
    public void collection() throws Exception {
        WatchDetailActivity d = hp3001();
        d.findViewById(R.id.btn_fav).performClick();
        MainFrame me = Robolectric.buildActivity(MainFrame.class, new Intent(d, MainFrame.class)
                .putExtra(MainFrame.AP_selectedIndex, 4)).setup().get();
        me.findViewById(R.id.me2_watch_collect).performClick();
        final WatchCollection coll = StandIn.next(me, WatchCollection.class);
        StandIn.await("collection", () -> coll.findViewById(R.id.listview) != null
                && ((ListView) coll.findViewById(R.id.listview)).getChildCount() == 1);
        ListView list = (ListView) coll.findViewById(R.id.listview);
        assertEquals("赫尔维 领航系列", text(list.getChildAt(0), R.id.tv_watchTitle1));
        assertEquals("￥45,800", text(list.getChildAt(0), R.id.tv_price_l));
        // delete mode: tick the row, delete
        shadowOf(coll).getOptionsMenu().performIdentifierAction(R.id.action_del, 0);
        StandIn.settle(100);
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.ly)).getChildAt(1).performClick();
        coll.findViewById(R.id.btn_del).performClick();
        StandIn.await("deleted", () -> bll.Watch.getAllCollection(coll).isEmpty());
        StandIn.settle(100);
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, coll.findViewById(R.id.tv_noresult).getVisibility());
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
        // the map library places the shop's info window
        View mapView = map.findViewById(R.id.map);
        View info = (View) fragment.WatchSelectTest.find(mapView, "名表汇(国贸店)").getParent();
        assertEquals("朝阳区建国门外大街1号国贸商城B1层", ((TextView) ((ViewGroup) info).getChildAt(1)).getText());
        // a tap on it offers the navigation apps
        float x = info.getLeft() + info.getWidth() / 2f, y = info.getTop() + info.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView apps = dialog.getListView();
        assertEquals(2, apps.getAdapter().getCount());
        assertEquals("高德地图", text(apps.getAdapter().getView(0, null, apps), R.id.app_name));
        // the first one navigates to the shop
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        Intent nav = shadowOf(map).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", nav.getPackage());
        assertTrue(nav.getDataString().contains("lat=39.9087&lon=116.4605"));
    }
}
