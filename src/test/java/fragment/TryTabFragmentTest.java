/*
 * Exercises the try-on tab of MainFrame. It covers the shows list with its event banner and
 * pop-up, and liking, sharing and opening a watch from a show. It covers the watch library's
 * paging, including a failed page that is asked for again, and switching from the library to the
 * shows by a new intent. It follows the whole try-on path from a watch through guide, album, crop,
 * adjustment and filters to the share screen. Tests open MainFrame through open on tab index 2 and
 * the wanted sub-tab. The helpers row, likes and loadMore scroll the RecyclerView so rows exist
 * before they are read. setUp calls StandIn.start before each test.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.ActivityShareTry;
import activity.MainFrame;
import activity.TryGuideActivity;
import activity.TryInClipActivity;
import activity.WatchDetailActivity;
import activity.WatchImageFilterActivity;
import activity.WatchPictureAdjustActivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bll.Configuration;
import bll.TryOn;

import com.calvera.wb2014.R;
import com.umeng.socialize.controller.UMSocialServiceImpl;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import testing.StandIn;

import wb2014.bean.WatchTry;

@RunWith(RobolectricTestRunner.class)
public class TryTabFragmentTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    static MainFrame open(int subTab) {
        // AP_selectedIndex 2 is the try-on tab, and AP_TRYTAB_INDEX picks its sub-tab: here 1
        // gives the watch library, while -1 and 0 give the shows list.
        return Robolectric.buildActivity(MainFrame.class, new Intent(RuntimeEnvironment.getApplication(), MainFrame.class)
                .putExtra(MainFrame.AP_selectedIndex, 2).putExtra(MainFrame.AP_TRYTAB_INDEX, subTab)).setup().get();
    }

    /** The row views of the list at adapter position pos, laid out. */
    static View row(RecyclerView list, int pos) throws Exception {
        // A RecyclerView only makes views for positions on screen, so the list is scrolled there
        // and given time to lay out before the holder is asked for; without this,
        // findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(pos);
        StandIn.settle(50);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String likes(RecyclerView list, int pos) throws Exception {
        // The row is looked up again on every call, because after a like its view may have been
        // rebound.
        return ((TextView) row(list, pos).findViewById(R.id.tv_like)).getText().toString();
    }

    /** Scrolls down until the list holds more than n items. */
    static void loadMore(final RecyclerView list, final int n) throws Exception {
        // Each check scrolls 3000 pixels further down, which keeps reaching the end of the list
        // until the next page arrives and the item count passes n.
        StandIn.await("the next page", () -> {
            list.scrollBy(0, 3000);
            return list.getAdapter().getItemCount() > n;
        });
    }

    @Test
    public void j23_showsPageLikeShareOpenWatchAndEventPopupOnce() throws Exception {
        MainFrame main = open(-1);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.tryon_show_list);
        // the event is on in the server's config: banner header and pop-up once loaded
        StandIn.await("shows, banner and pop-up", () -> list.getAdapter().getItemCount() == 11
                && main.getFragmentManager().findFragmentByTag("event_pop") != null);
        // The banner header takes position 0 as view type 0, and it is counted among the 11 items.
        assertEquals(0, list.getAdapter().getItemViewType(0));
        // The next page is awaited with the header included, so the item count must pass 11.
        loadMore(list, 11);

        String before = likes(list, 1);
        // The count is the label with every non-digit removed: a label ending in (12) gives 12,
        // and a like must then show 13.
        int count = Integer.parseInt(before.replaceAll("\\D", ""));
        row(list, 1).findViewById(R.id.try_show_like).performClick();
        // Like and unlike are answered asynchronously, so the label is awaited; the second click
        // must bring back exactly the text from before.
        StandIn.await("liked", () -> likes(list, 1).equals("赞(" + (count + 1) + ")"));
        row(list, 1).findViewById(R.id.try_show_like).performClick();
        StandIn.await("unliked", () -> likes(list, 1).equals(before));

        // lastShare is cleared so the assertion below sees only the share this click starts.
        UMSocialServiceImpl.lastShare = null;
        row(list, 1).findViewById(R.id.try_show_share).performClick();
        assertTrue(UMSocialServiceImpl.lastShare.contents.size() > 0);
        row(list, 1).findViewById(R.id.try_show_img).performClick();
        // The show's image opens the watch's detail screen, which must name the watch in its
        // watchName extra.
        Intent watch = shadowOf(main).getNextStartedActivity();
        assertEquals(WatchDetailActivity.class.getName(), watch.getComponent().getClassName());
        assertNotNull(watch.getStringExtra("watchName"));

        // closing the pop-up is kept for this event: a new visit shows the banner only
        DialogFragment pop = (DialogFragment) main.getFragmentManager().findFragmentByTag("event_pop");
        // Closing goes through the dialog's own close view, which is what stores the choice in
        // preferences.
        pop.getDialog().findViewById(R.id.event_close).performClick();
        StandIn.settle(100);
        // The value is compared whole, and a new MainFrame reading it leaves the pop-up out while
        // still showing the banner.
        assertEquals("3,closed", PreferenceManager.getDefaultSharedPreferences(main)
                .getString("TRYON_ACTIVITY_POP_CLOSE", null));
        MainFrame again = open(-1);
        RecyclerView list2 = (RecyclerView) again.findViewById(R.id.tryon_show_list);
        StandIn.await("banner", () -> list2.getAdapter().getItemViewType(0) == 0);
        assertNull(again.getFragmentManager().findFragmentByTag("event_pop"));
    }

    @Test
    public void j24_watchLibraryPagesSignedWithoutRepeats() throws Exception {
        // Sub-tab 1 is the watch library, whose first page holds ten watches.
        MainFrame main = open(1);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.tryon_watches_list);
        StandIn.await("first page", () -> list.getAdapter().getItemCount() == 10);
        loadMore(list, 10);
        // One more scroll after the second page must add nothing, so the total stays at 15.
        list.scrollBy(0, 3000);
        StandIn.settle(300);
        TryOnWatchSelect select = (TryOnWatchSelect) main.getFragmentManager()
                .findFragmentByTag(TryOnWatchSelect.class.getName());
        assertEquals(15, select.mWatches.size());
        // A HashSet of the same size means no watch came twice, which asking for a page twice
        // would break.
        assertEquals(15, new java.util.HashSet<>(select.mWatches).size());
        View row = row(list, 0);
        // The price label is ¥ followed by the price cut to a whole number; for example 1299.5
        // shows as ¥1299.
        assertEquals("¥" + (int) select.mWatches.get(0).getPrice(),
                ((TextView) row.findViewById(R.id.try_watch_price)).getText().toString());
        row.findViewById(R.id.try_watch_img).performClick();
        assertEquals(select.mWatches.get(0).getWatch_name(),
                shadowOf(main).getNextStartedActivity().getStringExtra("watchName"));
    }

    /** A load-more that fails is asked for again by the next one. */
    @Test
    public void j24_failedPageComesWithTheNextLoad() throws Exception {
        MainFrame main = open(1);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.tryon_watches_list);
        StandIn.await("first page", () -> list.getAdapter().getItemCount() == 10);
        TryOnWatchSelect select = (TryOnWatchSelect) main.getFragmentManager()
                .findFragmentByTag(TryOnWatchSelect.class.getName());
        // The helper is given onLoadMore as a method reference; after it, the second page must
        // still arrive, bringing the list to 15 watches.
        WorthBuyTest.loadMoreFailingFirst(select::onLoadMore);
        StandIn.await("the second page", () -> select.mWatches.size() == 15);
    }

    /** Opened on the watch library, a link to the shows switches there and loads them. */
    @Test
    public void refreshShowFromTheWatchLibrary() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Started on the watch library, the shows list has not been loaded yet.
        ActivityController<MainFrame> c = Robolectric.buildActivity(MainFrame.class, new Intent(app, MainFrame.class)
                .putExtra(MainFrame.AP_selectedIndex, 2).putExtra(MainFrame.AP_TRYTAB_INDEX, 1)).setup();
        // newIntent hands the request to the existing MainFrame, as a link would, instead of
        // creating a new one.
        c.newIntent(new Intent(app, MainFrame.class).putExtra(MainFrame.AP_selectedIndex, 2)
                .putExtra(MainFrame.AP_TRYTAB_INDEX, 0));
        StandIn.await("shows", () -> c.get().findViewById(R.id.tryon_show_list) != null && ((RecyclerView) c.get()
                .findViewById(R.id.tryon_show_list)).getAdapter().getItemCount() > 10);
    }

    @Test
    public void j25_tryWatchFromGuideThroughAlbumCropAdjustAndFilters() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StandIn.login("code-j25");
        // the host declares OpenGL ES 2.0, which GPUImage asks for (its drawing: testing.ShadowGPUImage)
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // the picture the gallery hands back
        File picture = new File(app.getCacheDir(), "album.jpg");
        // A blank 480x360 JPEG in the cache directory is the file the album pick returns below.
        ImageIO.write(new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB), "jpg", picture);

        MainFrame main = open(1);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.tryon_watches_list);
        StandIn.await("watches", () -> list.getAdapter().getItemCount() > 0);
        TryOnWatchSelect select = (TryOnWatchSelect) main.getFragmentManager()
                .findFragmentByTag(TryOnWatchSelect.class.getName());
        // The watch name is read first, so the adjust and share screens can be checked to carry
        // the same watch.
        String watchName = select.mWatches.get(0).getWatch_name();
        row(list, 0).findViewById(R.id.try_watch_try).performClick();

        // the guide, and its "don't suggest again"
        TryGuideActivity guide = StandIn.next(main, TryGuideActivity.class);
        // The "don't suggest again" view must both finish the guide and clear the flag
        // TryOn.shouldShowTryOnGuide reports.
        guide.findViewById(R.id.nosuggestion).performClick();
        assertTrue(guide.isFinishing());
        assertFalse(TryOn.shouldShowTryOnGuide(app));
        // The guide's cancelled result is handed to MainFrame by hand; after it, the
        // camera-or-album dialog is expected under the tag dialog.
        shadowOf(main).receiveResult(guide.getIntent(), Activity.RESULT_CANCELED, null);
        StandIn.settle(100);

        // the album, then the square crop
        LazyCamOrAlbumDialog dialog = (LazyCamOrAlbumDialog) main.getFragmentManager().findFragmentByTag("dialog");
        ListView items = (ListView) dialog.getView().findViewById(R.id.list);
        // Item 1 of the dialog's list is the album choice, and it must start an ACTION_PICK
        // request.
        items.performItemClick(items.getChildAt(1), 1, 1);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file's URI comes back as the gallery's answer, which must start the square
        // crop screen.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TryInClipActivity clip = StandIn.next(main, TryInClipActivity.class);
        // The pause gives the crop screen time to load the picture before its next view is
        // clicked.
        StandIn.settle(200);
        clip.findViewById(R.id.tv_next).performClick();

        // the watch laid on the photo
        WatchPictureAdjustActivity adjust = StandIn.next(clip, WatchPictureAdjustActivity.class);
        // The watch chosen in the library must reach the adjust screen's extra after passing
        // through the crop.
        assertEquals(watchName, adjust.getIntent().getStringExtra(WatchPictureAdjustActivity.AP_WATCH_NAME));
        // The progress bar is gone once the watch is drawn on the photo, and next is pressed only
        // then.
        StandIn.await("the watch", () -> adjust.findViewById(R.id.adjust_pb).getVisibility() == View.GONE);
        adjust.findViewById(R.id.adjust_next).performClick();

        // filters and tags, then the saved picture goes to the share screen
        WatchImageFilterActivity filter = StandIn.next(adjust, WatchImageFilterActivity.class);
        final RecyclerView filters = (RecyclerView) filter.findViewById(R.id.rv_filter);
        // The adapter is set only after loading, so it is checked for null before eight filters
        // are expected.
        StandIn.await("filters", () -> filters.getAdapter() != null && filters.getAdapter().getItemCount() == 8);
        // The shown bitmap is kept so that applying filter 1 can be seen as a different bitmap
        // object on the image view.
        Bitmap shown = ((BitmapDrawable) ((ImageView) filter.findViewById(R.id.img)).getDrawable()).getBitmap();
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        StandIn.await("a filter applied", () -> ((BitmapDrawable) ((ImageView) filter.findViewById(R.id.img))
                .getDrawable()).getBitmap() != shown);
        WatchTry bean = (WatchTry) filter.getIntent().getParcelableExtra(WatchImageFilterActivity.AP_TRYON_WATCH_BEAN);
        // The brand tag's text is read from its field text through reflection and must match the
        // brand title of the bean the filter screen was given.
        assertEquals(bean.getBrand_chs_title(),
                ReflectionHelpers.getField(filter.findViewById(R.id.tag_brand), "text").toString());
        filter.findViewById(R.id.tv_tag).performClick();
        ((CheckBox) filter.findViewById(R.id.cb_price)).setChecked(true);
        assertEquals(View.VISIBLE, filter.findViewById(R.id.tag_price).getVisibility());
        filter.findViewById(R.id.btn_next).performClick();
        Intent share = shadowOf(filter).getNextStartedActivity();
        assertEquals(ActivityShareTry.class.getName(), share.getComponent().getClassName());
        // The share screen must get the same watch name and a file path under tryon/, relative to
        // the app's storage.
        assertEquals(watchName, share.getStringExtra(ActivityShareTry.AP_TRY_WATCH));
        // the picture saved with its filter and tags, not the one the filter screen was given
        String saved = share.getStringExtra(ActivityShareTry.AP_TRY_FILE);
        assertTrue(saved.startsWith("tryon/"));
        // The path is resolved through Configuration.Dir.getFilePath, and a non-empty file shows
        // the filtered picture was written before the share screen started.
        assertTrue(new File(Configuration.Dir.getFilePath(app, saved)).length() > 0);
    }
}
