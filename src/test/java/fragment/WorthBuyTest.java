/*
 * Tests the first tab's article list, a RecyclerView that holds the banner slider at position 0
 * and article rows after it. setUp only starts StandIn, and each test calls open itself, so a test
 * can change an endpoint in Configuration.NetApi first and the frame's first loads use it.
 * firstPage waits for the first page and lays the list out by hand before any row is read or
 * scrolled. The banner checks go through the slider's radio group and view flipper, and the
 * started intents are read from the activity's shadow.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import bll.Schema;

import com.calvera.wb2014.R;
import com.sun.net.httpserver.HttpServer;

import customView.ViewSliderForBanner;

import java.net.InetSocketAddress;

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
    /**
     * Both fields are set by open; list is the article RecyclerView inside main.
     */
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    void open() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainFrame.class)
                .putExtra(MainFrame.AP_selectedIndex, 0);
        main = Robolectric.buildActivity(MainFrame.class, i).setup().get();
        list = (RecyclerView) main.findViewById(R.id.worthbuy_list);
    }

    /** Waits for the first page (ten rows under the banner) and lays the list out. */
    void firstPage() throws Exception {
        // Eleven items are the banner at position 0 and ten article rows.
        StandIn.await("articles", () -> list.getAdapter().getItemCount() == 11);
        // Measuring and laying out at 480 by 800 gives the list its children, so view holders
        // exist and scrolling has a size to work with.
        lay(list, 800);
    }

    public static void lay(View v, int height) {
        // The width is fixed at 480 and the height is the caller's, both EXACTLY, and layout
        // places v at the origin.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, height);
    }

    public static String text(View v, int id) {
        // The view under id must be a TextView; its text comes back as a String.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Loads more with the server out of reach, then again with it back. */
    static void loadMoreFailingFirst(Runnable loadMore) throws Exception {
        // Port 9 on the loopback address keeps the first load-more from reaching StandIn; refresh
        // follows the prefix change, just as it does in listsArticles.
        Configuration.NetApi.PREFIX = "127.0.0.1:9/v1/";
        Configuration.NetApi.refresh();
        loadMore.run();
        // StandIn.start runs again before the second try, as it does before the retry in
        // listsArticles, and the settle gives the first attempt time to end.
        StandIn.start();
        StandIn.settle(500);
        loadMore.run();
    }

    /** J03: out of reach, the failed view shows; its retry brings the newest articles, rows filled. */
    @Test
    public void listsArticles() throws Exception {
        // The prefix changes before open, so the frame's first load fails and the failed view with
        // its btn appears.
        Configuration.NetApi.PREFIX = "127.0.0.1:9/v1/";
        Configuration.NetApi.refresh();
        open();
        StandIn.await("failed view", () -> main.findViewById(R.id.btn) != null);
        // StandIn starts again only after the failure has shown, so the retry click is what loads
        // the page.
        StandIn.start();
        main.findViewById(R.id.btn).performClick();
        firstPage();
        // Position 1 is the newest article, the first row after the banner.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(" 女表 新品", text(row, R.id.item_worthbuy_title));
        assertEquals("AO1002女款海洋系列到货", text(row, R.id.item_worthbuy_content));
        assertEquals("74%", text(row, R.id.item_worthbuy_percent));
        assertEquals("￥35900", text(row, R.id.item_worthbuy_price));
        assertEquals("2小时前", text(row, R.id.item_worthbuy_time));
    }

    /** Paging: scrolling to the end brings the articles after the last one; a pull starts again. */
    @Test
    public void loadsMoreAndRefreshes() throws Exception {
        open();
        firstPage();
        // A scroll far past the end reaches the last row and brings the next page, five more
        // articles for 16 items in all.
        list.scrollBy(0, 100000);
        StandIn.await("next page", () -> list.getAdapter().getItemCount() == 16);
        // The new rows are laid out before the second scroll to the end.
        lay(list, 800);
        list.scrollBy(0, 100000);
        StandIn.settle(300);
        // The count is still 16 after the settle, so the second scroll brought no further page.
        assertEquals(16, list.getAdapter().getItemCount());
        ((WorthBuy) main.getFragmentManager().findFragmentByTag("promotion")).onRefresh();
        StandIn.await("first page again", () -> list.getAdapter().getItemCount() == 11);
    }

    /** J04: each banner goes where Schema.jump sends it: a watch, the try-on tab, a web page. */
    @Test
    public void bannerTapsGoWhereTheirLinksSay() throws Exception {
        open();
        firstPage();
        ViewSliderForBanner slider = (ViewSliderForBanner) list.findViewById(R.id.slider);
        // Three radio buttons mean the three banners have loaded.
        StandIn.await("banners", () -> slider.mRadioGroup.getChildCount() == 3);
        Intent[] to = new Intent[3];
        for (int i = 0; i < 3; i++) {
            // Each pass clicks the slider, takes the intent it started, then shows the next
            // banner, so to[i] belongs to banner i.
            slider.performClick();
            to[i] = shadowOf(main).getNextStartedActivity();
            slider.mViewFlipper.showNext();
        }
        assertEquals(WatchDetailActivity.class.getName(), to[0].getComponent().getClassName());
        assertEquals("aurel-ao1001", to[0].getStringExtra("watchName"));
        assertEquals(MainFrame.class.getName(), to[1].getComponent().getClassName());
        // The try-on banner opens MainFrame again with AP_selectedIndex 2.
        assertEquals(2, to[1].getIntExtra(MainFrame.AP_selectedIndex, -1));
        assertEquals(WebViewActivity.class.getName(), to[2].getComponent().getClassName());
        assertTrue(to[2].getStringExtra("url").endsWith("/page/article/14"));
        // a try-on link without its tab number opens the try-on tab as well
        Schema.jump(main, "wb2014://TryWatch");
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra(MainFrame.AP_selectedIndex, -1));
        // and a banner without a link opens nothing
        Schema.jump(main, "");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A banner reply that succeeds without a list keeps the placeholder. */
    @Test
    public void bannerReplyWithoutAListKeepsThePlaceholder() throws Exception {
        // Port 0 takes any free port; this server answers every path with status 200, error_code 0
        // and a null data field.
        HttpServer banners = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        banners.createContext("/", ex -> {
            byte[] body = "{\"error_code\":0,\"data\":null}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        banners.start();
        // GetBanner points at this server before open, so the banner request goes here while the
        // articles still come from StandIn.
        Configuration.NetApi.GetBanner = "127.0.0.1:" + banners.getAddress().getPort() + "/v1/banner/list";
        open();
        firstPage();
        // The settle leaves time for the banner reply to be handled before the server stops.
        StandIn.settle(300);
        banners.stop(0);
        // A single flipper child means the placeholder stayed and no banner pages were added.
        assertEquals(1, ((ViewSliderForBanner) list.findViewById(R.id.slider)).mViewFlipper.getChildCount());
    }
}
