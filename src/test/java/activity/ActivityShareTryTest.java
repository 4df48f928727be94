package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import bll.Configuration;

import com.calvera.wb2014.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialServiceImpl;

import com.j256.ormlite.dao.Dao;

import data.DataBaseHelper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testing.StandIn;

import wb2014.bean.TryRecord;

@RunWith(RobolectricTestRunner.class)
public class ActivityShareTryTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** Writes a picture as the filter screen saves it, under filesDir/tryon; returns its name there. */
    static String picture(Context app, String name) throws Exception {
        File dir = new File(app.getFilesDir(), "tryon");
        dir.mkdirs();
        ImageIO.write(new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, name));
        return "tryon/" + name;
    }

    static ActivityShareTry open(Context app, String file, String watch) {
        return Robolectric.buildActivity(ActivityShareTry.class, new Intent(app, ActivityShareTry.class)
                .putExtra(ActivityShareTry.AP_TRY_FILE, file).putExtra(ActivityShareTry.AP_TRY_WATCH, watch))
                .setup().get();
    }

    @Test
    public void j26_releaseKeepsRecordSharesAndBindsMobileForTheEvent() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // the server's try_watch event is on (data.json); the app has read it
        StandIn.await("config", () -> Configuration.getConfig(app).try_watch.getActivity_open() == 1);
        ActivityShareTry share = open(app, picture(app, "j26.jpg"), "aurel-ao1001");
        StandIn.await("uploaded", () -> share.findViewById(R.id.try_share_ok).getVisibility() == View.VISIBLE);
        final long id = share.record.getUser_try_watch_id();
        final Dao<TryRecord, Long> records = DataBaseHelper.getHelper(app).getDao(TryRecord.class);
        StandIn.await("record kept", () -> records.queryForId(id) != null);
        TryRecord kept = records.queryForId(id);
        assertEquals(Configuration.Dir.getFilePath(app, "tryon/j26.jpg"), kept.getLocal_uri());
        assertEquals("aurel-ao1001", kept.getWatch_name());

        share.findViewById(R.id.try_share_sina).performClick();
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
        StandIn.await("bound", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(View.GONE, share.findViewById(R.id.try_share_event_layout).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.settle(50);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, UMSocialServiceImpl.lastShare.platforms.get(0));
    }
}
