/*
 * Drives IdentifyingActivity against a loopback HttpServer whose handler records the request body,
 * signals its arrival and can hold back its answer until the test releases it. Each case must set
 * answer, and hold if the answer is to wait, before identify() launches a fresh activity over a
 * three-byte image. Only then can it await the upload, act on the screen and release the answer.
 * The first case backs out while the answer is held. The loop checks that an empty match list and
 * a nonzero error code each end in the failure dialog, with no identification stored.
 */
package welvoZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import bll.Configuration;
import bll.Location;
import bll.WatchIdentification;

import com.calvera.wb2014.R;
import com.j256.ormlite.table.TableUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import data.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.StandIn;

import wb2014.bean.WatchIdentificationInfo;

/**
 * The upload as sent and the outcomes other than a match, from a server that can hold its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentifyingActivityTest {
    Application app;
    HttpServer server;
    /**
     * The server's handler thread writes asked and the test thread reads it; answer goes the other
     * way, so both are volatile.
     */
    volatile String answer, asked;
    /**
     * Has a count of one, so it marks only the first request's arrival; requests after that leave
     * it at zero.
     */
    final CountDownLatch arrived = new CountDownLatch(1);
    /**
     * At a count of zero the handler answers at once. A case that swaps in a latch of one keeps
     * the answer back until it counts that latch down, or until 10 seconds pass.
     */
    volatile CountDownLatch hold = new CountDownLatch(0);

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // The database helper is shared by the tests of one run: start from no records.
        TableUtils.clearTable(DataBaseHelper.getHelper(app).getConnectionSource(), WatchIdentificationInfo.class);
        // Port 0 takes a free port on the loopback address; a backlog of 0 leaves the queue length
        // to the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // request body as one token.
            asked = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            arrived.countDown();
            try {
                // The await's result is ignored: once the timeout passes, the handler answers
                // anyway.
                hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The length sent is the UTF-8 byte count, which differs from answer.length() once the
            // text is not ASCII, as in the 40005 message.
            byte[] body = answer.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        // The port is known only once the server is bound, so the address is set after create and
        // start.
        Configuration.NetApi.WatchIdentification = "127.0.0.1:" + server.getAddress().getPort() + "/v1/watch/identification";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Starts a fresh activity for a new identification record; the answer and hold in place at
     * that moment decide how its request is met.
     */
    IdentifyingActivity identify() throws Exception {
        WatchIdentificationInfo info = new WatchIdentificationInfo();
        // The image goes where the record's relative path points under the files directory, so the
        // upload has a file to send; its content is never checked.
        File upload = new File(app.getFilesDir() + info.getImg400_300RelativePath());
        upload.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(upload)) {
            os.write(new byte[]{1, 2, 3});
        }
        return Robolectric.buildActivity(IdentifyingActivity.class, new Intent(app, IdentifyingActivity.class)
                .putExtra(IdentifyingActivity.AP_PREVIEW_PATH, app.getCacheDir() + "/preview.jpg")
                .putExtra(IdentifyingActivity.AP_WatchIdentificationInfo, info)).setup().get();
    }

    /**
     * userMessage and data are spliced in unescaped, so they must already be valid JSON text;
     * envelope(40005, "m", "null") gives
     * {"error_code":40005,"error_message":"","user_message":"m","data":null}.
     */
    static String envelope(int code, String userMessage, String data) {
        return "{\"error_code\":" + code + ",\"error_message\":\"\",\"user_message\":\"" + userMessage
                + "\",\"data\":" + data + "}";
    }

    @Test
    public void backCancelsAndFailuresShowTheDialog() throws Exception {
        // The city goes as UTF-8 text. Back while the upload runs: a match that comes after is
        // neither kept nor shown.
        hold = new CountDownLatch(1);
        answer = envelope(0, "", "[{\"watch_name\":\"aurel-ac2001\",\"watch_title\":\"a;b;c;d\",\"image_url\":\"x\"}]");
        IdentifyingActivity identifying = identify();
        StandIn.await("the upload", () -> arrived.getCount() == 0);
        // In a multipart body a part's value follows the blank line (CRLF CRLF) after its headers
        // and ends at the CRLF before the next boundary, so this finds the city as the whole value
        // of one part. asked is also the message shown if this fails.
        assertTrue(asked, asked.contains("\r\n\r\n" + Location.getSelectedCity(app) + "\r\n"));
        identifying.onBackPressed();
        // The answer is released only after the back press, so the match reaches a screen that is
        // already finishing.
        hold.countDown();
        StandIn.settle(300);
        assertTrue(identifying.isFinishing());
        assertNull(shadowOf(identifying).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(WatchIdentification.queryAll(app).isEmpty());

        // No match, and a failed upload: the dialog tells so, and its button closes the screen.
        for (String failure : new String[]{envelope(0, "", "[]"), envelope(40005, "图片无法识别，请重新拍摄", "null")}) {
            // hold was counted down above and stays at zero, so these answers go out at once.
            answer = failure;
            final IdentifyingActivity failed = identify();
            StandIn.await("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.identify_fail_title), shadowOf(dialog).getTitle().toString());
            // The positive button is what must close the screen; the await below then waits for
            // the finish.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StandIn.await("the screen closed", () -> failed.isFinishing());
            assertTrue(WatchIdentification.queryAll(app).isEmpty());
            // Without this reset the next round's await would find this dialog and pass at once.
            ShadowAlertDialog.reset();
        }
    }
}
