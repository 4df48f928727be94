/*
 * Tests the screens that no tab reaches, started directly with the extras they read. shown waits
 * for a watch grid and lists each watch as "name price"; briefs builds the WatchBrief array that
 * the *_AP_WatchArray screens take. The grid tests compare those strings with the server's answer
 * for a city or a filter. identificationLog fills the record table and the preview images that the
 * log rows read, and the two tests after it check the rows, including one reused while a read is
 * still under way. The last tests draw the OpenCv clip view and load a picture URL.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bll.Location;
import bll.WatchIdentification;

import com.calvera.wb2014.R;
import com.j256.ormlite.table.TableUtils;

import data.DataBaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testing.StandIn;

import wb2014.bean.WatchBrief;
import wb2014.bean.WatchIdentificationInfo;

/** The screens no tab reaches, started directly with the extras their code reads. */
@RunWith(RobolectricTestRunner.class)
public class UnlinkedScreensTest {
    /**
     * The application context used for files, the database and intents.
     */
    Context ctx;
    /**
     * The prefix StandIn.start returns, used to build the image URL in tryShowImgLoadsTheUrl.
     */
    String prefix;

    @Before
    public void setUp() throws Exception {
        // The prefix is kept for building image URLs.
        prefix = StandIn.start();
        ctx = RuntimeEnvironment.getApplication();
    }

    <T extends Activity> T open(Class<T> c, Intent i) {
        // setClass changes the given intent and returns it, so the extras set by the caller are
        // kept.
        return Robolectric.buildActivity(c, i.setClass(ctx, c)).setup().get();
    }

    /** Waits for the watch grid and gives the watches it shows, with the local price of each. */
    static List<String> shown(Activity a) throws Exception {
        final GridView grid = (GridView) a.findViewById(R.id.watch_grids);
        // Polls until the grid's adapter holds at least one watch; the count read after that is
        // what the test compares.
        StandIn.await("watches", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            WatchBrief w = (WatchBrief) grid.getAdapter().getItem(i);
            // A watch "seiran-xg10" with local price 3300 gives "seiran-xg10 3300".
            names.add(w.getWatch_name() + " " + w.getLocal_price());
        }
        return names;
    }

    static Parcelable[] briefs(String... nameAndTitle) {
        // The arguments are name and title pairs; with an odd count the last name is dropped by
        // the integer division.
        Parcelable[] arr = new Parcelable[nameAndTitle.length / 2];
        for (int i = 0; i < arr.length; i++) {
            WatchBrief w = new WatchBrief();
            w.setWatch_name(nameAndTitle[2 * i]);
            w.setWatch_title(nameAndTitle[2 * i + 1]);
            arr[i] = w;
        }
        return arr;
    }

    @Test
    public void nearbyDealsOfTheCity() throws Exception {
        List<String> shown = shown(open(NearbyRecActivity.class, new Intent().putExtra(NearbyRecActivity.AP_CITY_NAME, "上海")));
        // without the city the server knows no local price, so nothing would show
        assertEquals(10, shown.size());
        assertEquals(Arrays.asList("seiran-xg10 3300", "seiran-xd20 4700"), shown.subList(0, 2));
    }

    @Test
    public void nearbyDealsPassedAsArray() throws Exception {
        List<String> shown = shown(open(NearbyRecActivity_AP_WatchArray.class, new Intent()
                .putExtra(NearbyRecActivity.AP_CITY_NAME, "上海")
                .putExtra(NearbyRecActivity_AP_WatchArray.AP_WATCHPROTOMATION_ARRAY,
                        briefs("tianma-tk88", "天马;天骏系列;TK88;机械男表"))));
        // A watch passed in the array carries no local price, so it shows as 0.
        assertEquals(Arrays.asList("tianma-tk88 0"), shown);
    }

    @Test
    public void recommendedForTheSelectedCity() throws Exception {
        // This screen takes its city from the selected city, not from an extra.
        Location.setSelectedCity(ctx, "上海");
        List<String> shown = shown(open(RecommendActivity_AP_URL.class, new Intent()));
        // Six watches, in the server's order with prices falling from 48900 to 4200.
        assertEquals(Arrays.asList("aurel-ao1001 48900", "helvet-hp3001 42600", "belmont-bs201 24100",
                "dorian-dl02 20500", "seiran-xd20 4700", "tianma-tz66 4200"), shown);
    }

    @Test
    public void recommendedPassedAsArray() throws Exception {
        List<String> shown = shown(open(RecommendActivity_AP_WatchArray.class, new Intent()
                .putExtra(NearbyRecActivity.AP_CITY_NAME, "上海")
                .putExtra(NearbyRecActivity_AP_WatchArray.AP_WATCHPROTOMATION_ARRAY,
                        briefs("dorian-dl01", "朵里安;丽影系列;DL01;石英女表", "chronex-kx502", "克罗尼;竞速系列;KX502;计时男表"))));
        // Both passed watches are shown in the given order, each with price 0.
        assertEquals(Arrays.asList("dorian-dl01 0", "chronex-kx502 0"), shown);
    }

    @Test
    public void hotsaleOfTheCityWhenNonePassed() throws Exception {
        List<String> shown = shown(open(HotsaleActivity_AP_WatchArray.class, new Intent()
                .putExtra(NearbyRecActivity.AP_CITY_NAME, "上海")));
        // With no array passed, the screen loads the city's best sellers itself, one page of 10.
        assertEquals(10, shown.size());
        assertEquals(Arrays.asList("meridian-mc30 1600", "meridian-mc31 1300"), shown.subList(0, 2));
    }

    @Test
    public void filterFromPushUsesTheFilterString() throws Exception {
        List<String> shown = shown(open(FilterResultActivityFromPush.class, new Intent()
                .putExtra(FilterResultActivityFromPush.AP_FILTER_URL, "{\"brand_name\":\"aurel\"}")));
        assertEquals(3, shown.size());
        for (String s : shown) {
            // substring(0, 6) would throw for a name shorter than six characters, so this also
            // checks that every name has the full prefix.
            assertEquals("aurel-", s.substring(0, 6));
        }
    }

    /** Turned, then scrolled to the end: the list and its next page keep the filter (12 men's watches). */
    @Test
    public void filterFromPushKeepsItWhenTurnedAndPaging() throws Exception {
        ActivityController<FilterResultActivityFromPush> c = Robolectric.buildActivity(FilterResultActivityFromPush.class,
                new Intent(ctx, FilterResultActivityFromPush.class)
                        .putExtra(FilterResultActivityFromPush.AP_FILTER_URL, "{\"attr_crowd\":\"男士\"}")).setup();
        // The screen is rebuilt before anything is read, so the filter must survive the turn.
        c.recreate();
        assertEquals(10, shown(c.get()).size());
        // the first page shows from the cache, then the server's answer replaces it: the next page comes after
        StandIn.answered();
        ((FilterResultActivity.ResultFragment) c.get().getFragmentManager().findFragmentByTag("ResultFragment")).onLoadMore();
        final GridView grid = (GridView) c.get().findViewById(R.id.watch_grids);
        // Waits for the second page to arrive, then settles so a wrongly loaded extra page would
        // also show.
        StandIn.await("the next page", () -> grid.getAdapter().getCount() > 10);
        StandIn.settle(200);
        // With the filter kept, 12 men's watches in all: 10 on the first page, 2 on the next.
        assertEquals(12, grid.getAdapter().getCount());
    }

    /** The identification log of two records, the newer with its preview image. */
    ListView identificationLog() throws Exception {
        // The helper is shared across tests, so the table is emptied before the two records are
        // saved.
        TableUtils.clearTable(DataBaseHelper.getHelper(ctx).getConnectionSource(), WatchIdentificationInfo.class);
        for (long id = 1; id <= 2; id++) {
            WatchIdentificationInfo info = new WatchIdentificationInfo();
            info.setId(id);
            // An empty result, so each row shows "0款相似".
            info.setResult("[]");
            WatchIdentification.save(ctx, info);
        }
        // each row has its preview image, the newer one 40 wide, the older 60
        File dir = new File(ctx.getFilesDir(), "imgshow");
        dir.mkdirs();
        for (int id = 1; id <= 2; id++) {
            FileOutputStream out = new FileOutputStream(new File(dir, id + ".jpg"));
            // A width of 80 - 20 * id makes record 1 60 wide and record 2 40 wide, so the image
            // shown tells which record a row holds.
            Bitmap.createBitmap(80 - 20 * id, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }

        final ListView list = (ListView) open(IdentificationLog.class, new Intent()).findViewById(R.id.listview);
        // Waits until both records are in the adapter.
        StandIn.await("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return list;
    }

    @Test
    public void identificationLogListsTheRowsWithTheirImages() throws Exception {
        ListView list = identificationLog();
        // A fresh row for position 0, the newest record, which is record 2.
        final ImageView newest = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.img);
        StandIn.await("preview", () -> newest.getDrawable() != null);
        // Width 40 marks record 2's picture.
        assertEquals(40, ((BitmapDrawable) newest.getDrawable()).getBitmap().getWidth());
    }

    /** A row reused while the picture of its former record is still read shows its new record only. */
    @Test
    public void identificationLogRowReusedWhileReading() throws Exception {
        ListView list = identificationLog();
        IdentificationLog.Adapter adapter = (IdentificationLog.Adapter) list.getAdapter();
        final CountDownLatch newest = new CountDownLatch(1);
        // Replaces the adapter's list with a copy whose get(0) waits up to 5 seconds on the latch;
        // await with 0 returns at once for other positions.
        adapter.ls = new ArrayList<WatchIdentificationInfo>(adapter.ls) {
            public WatchIdentificationInfo get(int i) {
                try { // the newest record's reading waits
                    newest.await(i == 0 ? 5 : 0, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                return super.get(i);
            }
        };
        // The row is made for position 0, whose read is held back, and then reused for position 1.
        View row = adapter.getView(0, null, list);
        adapter.getView(1, row, list);
        final TextView text = (TextView) row.findViewById(R.id.tv);
        // Waits until the older record's text has reached the row.
        StandIn.await("the older record", () -> text.getText().length() > 0);
        // Lets the stalled read of the newest record finish.
        newest.countDown();
        StandIn.settle(300);
        // After that read finishes, the row must still show the older record's text and its
        // 60-wide picture.
        assertEquals("0款相似", text.getText().toString());
        assertEquals(60, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void openCvClipViewDraws() {
        // The clip view is looked up by id in the started screen.
        View vcv = open(OpenCvActivity.class, new Intent()).findViewById(R.id.vcv);
        // the clip, min and max rects are set, so drawing does not fail
        vcv.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void tryShowImgLoadsTheUrl() throws Exception {
        // The image URL is built from the same prefix as the server address.
        String img = "http://" + prefix.replace("/v1/", "") + "/img/s01.png";
        // The full image and the thumbnail get different query strings on the same picture.
        final ImageView iv = (ImageView) open(TryShowImgActivity.class, new Intent()
                .putExtra(TryShowImgActivity.AP_URL, img + "?v=1")
                .putExtra(TryShowImgActivity.AP_THUMB, img + "?size=400x400")).findViewById(R.id.try_show_img);
        // Waits until the picture loaded from the URL has been set on the view.
        StandIn.await("image", () -> iv.getDrawable() != null);
        assertNotNull(iv.getDrawable());
    }
}
