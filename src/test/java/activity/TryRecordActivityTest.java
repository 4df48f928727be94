package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import bll.Configuration;
import bll.TryOn;
import bll.UserBll;

import com.calvera.wb2014.R;
import com.j256.ormlite.dao.Dao;

import data.DataBaseHelper;

import fragment.TryOnRecordFragment2;

import java.util.List;

import net.ResponseMessage;
import net.WbwNetLazy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import testing.StandIn;

import wb2014.bean.TryRecord;
import wb2014.bean.User;
import wb2014.bean.WatchTryShow;

@RunWith(RobolectricTestRunner.class)
public class TryRecordActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** Logs in through the app's WeChat code exchange with the given code. */
    public static User login(String code) throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        final User[] user = new User[1];
        // the app's start-up user check (no session yet) answers first, as it does before a user
        // can log in; answered later it would log this user out again
        StandIn.settle(500);
        UserBll.weixinCodeToServer(app, code, new WbwNetLazy.IResponse() {
            public void onSuccess(Object data, int flag) {
                user[0] = (User) data;
                UserBll.setCurrentUser(app, user[0]);
            }
            public void onFailed(ResponseMessage msg) { }
        });
        StandIn.await("login", () -> user[0] != null);
        return user[0];
    }

    /** Publishes a picture as the share screen does; returns the record once it is kept locally. */
    static TryRecord release(Context app, String name, String watch) throws Exception {
        final TryRecord[] back = new TryRecord[1];
        TryOn.release(app, Configuration.Dir.getFilePath(app, ActivityShareTryTest.picture(app, name)), watch,
                new TryOn.ReleaseCallback() {
                    public void onReleaseBack(TryRecord rec) { back[0] = rec; }
                    public void onFail() { }
                });
        StandIn.await("released", () -> back[0] != null && dao(app).queryForId(back[0].getUser_try_watch_id()) != null);
        return back[0];
    }

    static Dao<TryRecord, Long> dao(Context app) throws Exception {
        return DataBaseHelper.getHelper(app).getDao(TryRecord.class);
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int pos) throws Exception {
        list.scrollToPosition(pos);
        StandIn.settle(50);
        return list.findViewHolderForAdapterPosition(pos);
    }

    @Test
    public void j27_myRecordsShowLikesOpenFullScreenAndDelete() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        login("code-j27");
        final TryRecord mine = release(app, "j27.jpg", "aurel-ao1002");
        WatchTryShow show = new WatchTryShow();
        show.setUser_try_watch_id(mine.getUser_try_watch_id());
        TryOn.postLike(app, show, new TryOn.LikeCallback() {
            public void onLikeBack(int n) { }
        });
        StandIn.await("liked", () -> show.getPraise_num() == 1);

        MainFrame main = Robolectric.buildActivity(MainFrame.class, new Intent(app, MainFrame.class)
                .putExtra(MainFrame.AP_selectedIndex, 2)).setup().get();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_my_tryon, 0);
        TryRecordActivity records = StandIn.next(main, TryRecordActivity.class);
        final RecyclerView list = (RecyclerView) records.findViewById(R.id.try_record_list);
        // the local record and the same one on the server make one row, its like count from the server
        StandIn.await("the record and its likes", () -> list.getAdapter().getItemCount() == 1
                && ((TextView) row(list, 0).itemView.findViewById(R.id.try_my_praise_num)).getText().toString().equals("赞(1)"));
        StandIn.settle(300);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).itemView.findViewById(R.id.try_my_img).performClick();
        TryShowImgActivity img = StandIn.next(records, TryShowImgActivity.class);
        assertEquals(mine.getLocal_uri(), img.getIntent().getStringExtra(TryShowImgActivity.AP_LOCAL_FILE));
        assertNotNull(((ImageView) img.findViewById(R.id.img)).getDrawable());

        shadowOf(records).getOptionsMenu().performIdentifierAction(R.id.action_del, 0);
        row(list, 0).itemView.findViewById(R.id.try_record_del).performClick();
        records.findViewById(R.id.btn_del).performClick();
        StandIn.await("deleted here", () -> list.getAdapter().getItemCount() == 0
                && dao(app).queryForId(mine.getUser_try_watch_id()) == null);
        final Object[] server = new Object[1];
        TryOn.getUserTryRecordsNet(app, new WbwNetLazy.IResponse() {
            public void onSuccess(Object data, int flag) { server[0] = flag == 1 ? data : null; }
            public void onFailed(ResponseMessage msg) { }
        });
        StandIn.await("the server's records", () -> server[0] != null);
        assertEquals(0, ((TryRecord[]) server[0]).length);
    }

    @Test
    public void recordsMergeLocalAndServerRowsOnceNewestFirst() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        User me = login("code-merge");
        TryRecord both = release(app, "m1.jpg", "aurel-ao1001");
        TryRecord serverOnly = release(app, "m2.jpg", "aurel-ao1002");
        dao(app).deleteById(serverOnly.getUser_try_watch_id());
        dao(app).create(local(900001, 0, "2001-01-01 10:00:00"));
        dao(app).create(local(900002, me.getUser_id() + 1, "2002-01-01 10:00:00"));
        dao(app).create(local(900003, me.getUser_id(), "2003-01-01 10:00:00"));

        TryRecordActivity records = Robolectric.buildActivity(TryRecordActivity.class).setup().get();
        final TryOnRecordFragment2 f = (TryOnRecordFragment2) records.getFragmentManager().findFragmentByTag("TryRecord");
        StandIn.await("merged", () -> shown(f) != null && shown(f).size() == 4);
        StandIn.settle(300);
        List<TryRecord> shown = shown(f);
        assertEquals(4, shown.size());
        // the server's copy of a local record is left out: the local file stays
        assertEquals(both.getLocal_uri(), shown.get(shown.indexOf(both)).getLocal_uri());
        assertNotNull(shown.get(shown.indexOf(serverOnly)).getTry_thumb());
        assertEquals(900003, shown.get(2).getUser_try_watch_id());
        assertEquals(900001, shown.get(3).getUser_try_watch_id());
    }

    static List<TryRecord> shown(TryOnRecordFragment2 f) {
        return ReflectionHelpers.getField(f, "records");
    }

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
