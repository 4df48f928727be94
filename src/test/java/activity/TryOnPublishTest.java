/*
 * Tests publishing a try-on picture and the records built from it. picture writes a blank JPEG
 * where the filter screen would save one. release publishes it through TryOn and returns only once
 * the callback has fired and the row is in the TryRecord table. row scrolls a RecyclerView so a
 * holder exists, and shown reads the fragment's private record list. The three tests cover the
 * share screen with its event form, the "my try-ons" list with likes, the viewer and deletion, and
 * how local rows and server rows are merged and ordered.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bll.Configuration;
import bll.TryOn;

import com.calvera.wb2014.R;
import com.j256.ormlite.dao.Dao;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialServiceImpl;

import data.DataBaseHelper;

import fragment.TryOnRecordFragment2;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import net.ResponseMessage;
import net.WbwNetLazy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testing.StandIn;

import wb2014.bean.TryRecord;
import wb2014.bean.User;
import wb2014.bean.WatchTryShow;

@RunWith(RobolectricTestRunner.class)
public class TryOnPublishTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test; the prefix it returns is not needed here.
        StandIn.start();
    }

    /** Writes a picture as the filter screen saves it, under filesDir/tryon; returns its name there. */
    static String picture(Context app, String name) throws Exception {
        // mkdirs ignores an existing folder, so several pictures can share tryon.
        File dir = new File(app.getFilesDir(), "tryon");
        dir.mkdirs();
        // A 320x320 all-black RGB image, written as JPEG under the given name.
        ImageIO.write(new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, name));
        // Returns the path relative to filesDir, the form AP_TRY_FILE takes;
        // Configuration.Dir.getFilePath turns it into the full path the record keeps.
        return "tryon/" + name;
    }

    @Test
    public void j26_releaseKeepsRecordSharesAndBindsMobileForTheEvent() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // the server's try_watch event is on (data.json); the app has read it
        StandIn.await("config", () -> Configuration.getConfig(app).try_watch.getActivity_open() == 1);
        // opened as the filter screen opens it
        ActivityShareTry share = Robolectric.buildActivity(ActivityShareTry.class, new Intent(app, ActivityShareTry.class)
                .putExtra(ActivityShareTry.AP_TRY_FILE, picture(app, "j26.jpg"))
                .putExtra(ActivityShareTry.AP_TRY_WATCH, "aurel-ao1001")).setup().get();
        // try_share_ok turning visible is taken as the sign that the upload has finished.
        StandIn.await("uploaded", () -> share.findViewById(R.id.try_share_ok).getVisibility() == View.VISIBLE);
        // The record's id is assigned by the upload, so it is read only after the wait.
        final long id = share.record.getUser_try_watch_id();
        // The local row may be stored after the button shows, so it is polled.
        StandIn.await("record kept", () -> dao(app).queryForId(id) != null);
        TryRecord kept = dao(app).queryForId(id);
        // The record keeps the full path of the picture, not the "tryon/j26.jpg" name given in the
        // extra.
        assertEquals(Configuration.Dir.getFilePath(app, "tryon/j26.jpg"), kept.getLocal_uri());
        assertEquals("aurel-ao1001", kept.getWatch_name());

        share.findViewById(R.id.try_share_sina).performClick();
        // The last share request must list Sina first and carry content for it.
        assertEquals(SHARE_MEDIA.SINA, UMSocialServiceImpl.lastShare.platforms.get(0));
        assertNotNull(UMSocialServiceImpl.lastShare.contents.get(SHARE_MEDIA.SINA));

        // the contact form opened by itself; a wrong number is refused before any request
        assertEquals(View.VISIBLE, share.findViewById(R.id.try_share_event_layout).getVisibility());
        ((EditText) share.findViewById(R.id.share_event_name)).setText("张三");
        ((EditText) share.findViewById(R.id.share_event_phone)).setText("2380013800");
        share.findViewById(R.id.share_event_save).performClick();
        assertEquals(app.getString(R.string.not_a_phone), ShadowToast.getTextOfLatestToast());
        ((EditText) share.findViewById(R.id.share_event_phone)).setText("13800138000");
        share.findViewById(R.id.share_event_save).performClick();
        // A dialog appearing is the sign that binding the mobile got its answer.
        StandIn.await("bound", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(View.GONE, share.findViewById(R.id.try_share_event_layout).getVisibility());
        // Confirming the dialog leads to a second share, expected to go to WeChat Moments.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.settle(50);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, UMSocialServiceImpl.lastShare.platforms.get(0));
    }

    /** Publishes a picture as the share screen does; returns the record once it is kept locally. */
    static TryRecord release(Context app, String name, String watch) throws Exception {
        // A one-element array lets the anonymous callback hand the record to the lambda, which can
        // only capture effectively final locals.
        final TryRecord[] back = new TryRecord[1];
        // Passes the full path, as the share screen does, not the relative name picture returns.
        TryOn.release(app, Configuration.Dir.getFilePath(app, picture(app, name)), watch,
                new TryOn.ReleaseCallback() {
                    public void onReleaseBack(TryRecord rec) { back[0] = rec; }
                    // A failure leaves back[0] null, so the wait's condition stays false.
                    public void onFail() { }
                });
        // Returns only when both the callback has run and the row is readable through the DAO.
        StandIn.await("released", () -> back[0] != null && dao(app).queryForId(back[0].getUser_try_watch_id()) != null);
        return back[0];
    }

    static Dao<TryRecord, Long> dao(Context app) throws Exception {
        return DataBaseHelper.getHelper(app).getDao(TryRecord.class);
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int pos) throws Exception {
        // Scrolling and settling lay out the row; findViewHolderForAdapterPosition gives null for
        // a row that is not laid out.
        list.scrollToPosition(pos);
        StandIn.settle(50);
        return list.findViewHolderForAdapterPosition(pos);
    }

    @Test
    public void j27_myRecordsShowLikesOpenFullScreenAndDelete() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // Logs in with a code of this test's own, so its records are not mixed with another
        // user's.
        StandIn.login("code-j27");
        final TryRecord mine = release(app, "j27.jpg", "aurel-ao1002");
        WatchTryShow show = new WatchTryShow();
        show.setUser_try_watch_id(mine.getUser_try_watch_id());
        // The count is read from show, which the wait below expects at 1; the callback's value is
        // not used.
        TryOn.postLike(app, show, new TryOn.LikeCallback() {
            public void onLikeBack(int n) { }
        });
        StandIn.await("liked", () -> show.getPraise_num() == 1);

        MainFrame main = Robolectric.buildActivity(MainFrame.class, new Intent(app, MainFrame.class)
                .putExtra(MainFrame.AP_selectedIndex, 2)).setup().get();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_my_tryon, 0);
        TryRecordActivity records = StandIn.next(main, TryRecordActivity.class);
        final RecyclerView list = (RecyclerView) records.findViewById(R.id.try_record_list);
        // The fragment tagged "TryRecord" holds the merged list read through shown.
        final TryOnRecordFragment2 f = (TryOnRecordFragment2) records.getFragmentManager().findFragmentByTag("TryRecord");
        // the local record and the same one on the server make one row, its like count from the server
        StandIn.await("the record and its likes", () -> shown(f) != null && shown(f).contains(mine)
                && ((TextView) row(list, shown(f).indexOf(mine)).itemView.findViewById(R.id.try_my_praise_num))
                .getText().toString().equals("赞(1)"));
        // Lets any later load finish, so a duplicate row would already be in the list when it is
        // counted.
        StandIn.settle(300);
        int at = shown(f).indexOf(mine);
        // The first and last index match only when the record is listed once.
        assertEquals(at, shown(f).lastIndexOf(mine));
        row(list, at).itemView.findViewById(R.id.try_my_img).performClick();
        TryShowImgActivity img = StandIn.next(records, TryShowImgActivity.class);
        // The viewer is started with the record's local file, not a server URL.
        assertEquals(mine.getLocal_uri(), img.getIntent().getStringExtra(TryShowImgActivity.AP_LOCAL_FILE));
        assertNotNull(((ImageView) img.findViewById(R.id.img)).getDrawable());

        // Delete mode, then the row's delete toggle, then the delete button.
        shadowOf(records).getOptionsMenu().performIdentifierAction(R.id.action_del, 0);
        row(list, at).itemView.findViewById(R.id.try_record_del).performClick();
        records.findViewById(R.id.btn_del).performClick();
        // The row must leave both the list and the local table.
        StandIn.await("deleted here", () -> !shown(f).contains(mine)
                && dao(app).queryForId(mine.getUser_try_watch_id()) == null);
        final Object[] server = new Object[1];
        TryOn.getUserTryRecordsNet(app, new WbwNetLazy.IResponse() {
            // Only a flag of 1 keeps the data; any other flag leaves server[0] null and the wait
            // goes on.
            public void onSuccess(Object data, int flag) { server[0] = flag == 1 ? data : null; }
            public void onFailed(ResponseMessage msg) { }
        });
        StandIn.await("the server's records", () -> server[0] != null);
        // The server must hold no records for this user after the delete.
        assertEquals(0, ((TryRecord[]) server[0]).length);
    }

    @Test
    public void recordsMergeLocalAndServerRowsOnceNewestFirst() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        User me = StandIn.login("code-merge");
        // Kept both locally and on the server.
        TryRecord both = release(app, "m1.jpg", "aurel-ao1001");
        TryRecord serverOnly = release(app, "m2.jpg", "aurel-ao1002");
        // Removing the local row leaves this record on the server only.
        dao(app).deleteById(serverOnly.getUser_try_watch_id());
        // A local row with user 0, the oldest time.
        dao(app).createOrUpdate(local(900001, 0, "2001-01-01 10:00:00"));
        // A local row of another user, which the list must leave out.
        dao(app).createOrUpdate(local(900002, me.getUser_id() + 1, "2002-01-01 10:00:00"));
        // A local row of the logged-in user, the newest time.
        dao(app).createOrUpdate(local(900003, me.getUser_id(), "2003-01-01 10:00:00"));

        TryRecordActivity records = Robolectric.buildActivity(TryRecordActivity.class).setup().get();
        final TryOnRecordFragment2 f = (TryOnRecordFragment2) records.getFragmentManager().findFragmentByTag("TryRecord");
        // Waits for the server-only record to show, which happens only after the server's rows are
        // merged in.
        StandIn.await("merged", () -> shown(f) != null && shown(f).contains(serverOnly));
        StandIn.settle(300);
        // (the app's tables outlive a test here: rows of earlier tests may be listed too)
        List<TryRecord> shown = shown(f);
        // the server's copy of a local record is left out: the local file stays
        assertEquals(1, Collections.frequency(shown, both));
        // The row kept for it carries the local file, so the local copy wins over the server's.
        assertEquals(both.getLocal_uri(), shown.get(shown.indexOf(both)).getLocal_uri());
        // A server-only row carries the server's thumbnail.
        assertNotNull(shown.get(shown.indexOf(serverOnly)).getTry_thumb());
        // Rows of user 0 and of the logged-in user are listed, the other user's row is not.
        assertTrue(shown.contains(local(900001, 0, "")) && shown.contains(local(900003, 0, "")));
        assertFalse(shown.contains(local(900002, 0, "")));
        // add_time strings in "yyyy-MM-dd HH:mm:ss" compare in time order, so each row must be no
        // later than the row before it.
        for (int i = 1; i < shown.size(); i++) {
            assertTrue(shown.get(i - 1).getAdd_time().compareTo(shown.get(i).getAdd_time()) >= 0);
        }
    }

    static List<TryRecord> shown(TryOnRecordFragment2 f) {
        // Reads the fragment's private "records" field by reflection; null until the fragment has
        // a list.
        return ReflectionHelpers.getField(f, "records");
    }

    /**
     * A row as a local save would make it, with a fixed file path and watch and only the id, user
     * and time varying.
     */
    static TryRecord local(long id, long user, String time) {
        TryRecord r = new TryRecord();
        r.setUser_try_watch_id(id);
        r.setUser_id(user);
        r.setAdd_time(time);
        r.setLocal_uri("/none.jpg");
        r.setWatch_name("aurel-ao1001");
        return r;
    }
}
