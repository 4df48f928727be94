package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import activity.MainFrame;
import activity.WatchDetailActivity;
import activity.WebViewActivity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bll.Configuration;

import com.calvera.wb2014.R;

import customView.ViewSliderForBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class WorthBuyTest {
    MainFrame main;
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    void open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainFrame.class)
                .putExtra(MainFrame.AP_selectedIndex, 0);
        main = Robolectric.buildActivity(MainFrame.class, i).setup().get();
        list = (RecyclerView) main.findViewById(R.id.worthbuy_list);
    }

    /**
     * J03: with the server out of reach the failed view shows; its retry brings the newest ten
     * articles under the banner, each row with its labels, title and figures.
     */
    @Test
    public void listsArticles() throws Exception {
        Configuration.NetApi.PREFIX = "127.0.0.1:9/v1/";
        Configuration.NetApi.refresh();
        open();
        StandIn.await("failed view", () -> main.findViewById(R.id.btn) != null);
        StandIn.start();
        main.findViewById(R.id.btn).performClick();
        StandIn.await("articles", () -> list.getAdapter().getItemCount() == 11);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(" 女表 新品", text(row, R.id.item_worthbuy_title));
        assertEquals("AO1002女款海洋系列到货", text(row, R.id.item_worthbuy_content));
        assertEquals("74%", text(row, R.id.item_worthbuy_percent));
        assertEquals("￥35900", text(row, R.id.item_worthbuy_price));
        assertEquals("2小时前", text(row, R.id.item_worthbuy_time));
    }

    /** Paging: scrolling to the end asks for the articles after the last one; a pull starts again. */
    @Test
    public void loadsMoreAndRefreshes() throws Exception {
        open();
        StandIn.await("articles", () -> list.getAdapter().getItemCount() == 11);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollBy(0, 100000);
        StandIn.await("next page", () -> list.getAdapter().getItemCount() == 16);
        list.layout(0, 0, 480, 800);
        list.scrollBy(0, 100000);
        StandIn.settle(300);
        assertEquals(16, list.getAdapter().getItemCount());
        WorthBuy f = (WorthBuy) main.getFragmentManager().findFragmentByTag("promotion");
        f.onRefresh();
        StandIn.await("first page again", () -> list.getAdapter().getItemCount() == 11);
    }

    /** J04: each banner goes where Schema.jump sends it: a watch, the try-on tab, a web page. */
    @Test
    public void bannerTapsGoWhereTheirLinksSay() throws Exception {
        open();
        StandIn.await("articles", () -> list.getAdapter().getItemCount() == 11);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ViewSliderForBanner slider = (ViewSliderForBanner) list.findViewById(R.id.slider);
        StandIn.await("banners", () -> slider.mRadioGroup.getChildCount() == 3);

        slider.performClick();
        Intent watch = shadowOf(main).getNextStartedActivity();
        assertEquals(WatchDetailActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("aurel-ao1001", watch.getStringExtra("watchName"));

        slider.mViewFlipper.showNext();
        slider.performClick();
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(MainFrame.class.getName(), tab.getComponent().getClassName());
        assertEquals(2, tab.getIntExtra(MainFrame.AP_selectedIndex, -1));

        slider.mViewFlipper.showNext();
        slider.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/page/article/14"));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
