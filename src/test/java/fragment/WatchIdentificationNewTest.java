/*
 * Tests the identification tab of MainFrame, tab index 3, with a picture from the camera and one
 * from the album. The camera test sets up a back camera and gives the tab a surface and JPEG bytes
 * by hand. It then follows IdentifyingActivity to IdentificationResult and checks the record kept
 * through WatchIdentification. The album test uses pick to return a picture of a chosen size and
 * kept to decode the files written for it, checking how each size is cut and scaled. setUp finds
 * the tab by its fragment tag identification.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.IdentificationResult;
import activity.MainFrame;
import activity.WatchDetailActivity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.net.Uri;
import android.util.Size;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import bll.WatchIdentification;

import com.calvera.wb2014.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import testing.StandIn;

import wb2014.bean.WatchBrief;
import wb2014.bean.WatchIdentificationInfo;

import welvoZo.IdentifyingActivity;

@RunWith(RobolectricTestRunner.class)
public class WatchIdentificationNewTest {
    Application app;
    MainFrame main;
    WatchIdentificationNew tab;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainFrame.class, new Intent(app, MainFrame.class)
                .putExtra(MainFrame.AP_selectedIndex, 3)).setup().get();
        tab = (WatchIdentificationNew) main.getFragmentManager().findFragmentByTag("identification");
    }

    @Test
    public void identifiesAShotFromTheCamera() throws Exception {
        // One back camera, as Robolectric's camera shadows allow (0x21 JPEG, 0x22 preview).
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadowCamera = Shadow.extract(camera);
        shadowCamera.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowCamera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder
                .newBuilder().addOutputSize(0x21, new Size(1600, 1200)).addOutputSize(0x22, new Size(1600, 1200)).build());
        ((ShadowCameraManager) Shadow.extract(app.getSystemService(Context.CAMERA_SERVICE))).addCamera("0", camera);
        // Robolectric's TextureView gets no surface: give it one and tell the tab, as the view would.
        ViewGroup root = (ViewGroup) tab.getView();
        // The TextureView is the root's first child and the shutter Button its third; the test
        // depends on this order in the tab's view.
        TextureView preview = (TextureView) root.getChildAt(0);
        SurfaceTexture texture = new SurfaceTexture(0);
        preview.setSurfaceTexture(texture);
        tab.onSurfaceTextureAvailable(texture, preview.getWidth(), preview.getHeight());
        // The pause lets the camera open and the preview start before the shutter is pressed.
        StandIn.settle(100);
        ((Button) root.getChildAt(2)).performClick();
        // Robolectric's capture session makes no image: hand a JPEG as the ImageReader would.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 1200x1600 image is encoded to JPEG bytes and passed to onPictureTaken, which
        // carries on as after a capture.
        ImageIO.write(new BufferedImage(1200, 1600, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        tab.onPictureTaken(jpeg.toByteArray());

        // IdentifyingActivity must finish once the identification is answered and start
        // IdentificationResult.
        final IdentifyingActivity identifying = StandIn.next(main, IdentifyingActivity.class);
        StandIn.await("the identification", () -> identifying.isFinishing());
        final IdentificationResult result = StandIn.next(identifying, IdentificationResult.class);
        // The title gives the number of similar watches; 10 matches both the ten rows and the
        // count kept.
        assertEquals("10个相似", result.getTitle().toString());
        final ListView list = (ListView) result.findViewById(R.id.listview);
        StandIn.await("the similar watches", () -> list.getAdapter() != null && list.getCount() == 10);

        // Kept, and parsed back to the same watches; the first picture is stored for the records.
        final WatchIdentificationInfo kept = WatchIdentification.queryAll(app).get(0);
        assertEquals(10, kept.getCount());
        // The stored result string is parsed back with WatchBrief.prase into the same watches.
        WatchBrief[] briefs = WatchBrief.prase(kept.getResult());
        // The first picture URL is stored after the record is saved, so it is awaited rather than
        // asserted at once.
        StandIn.await("the first picture kept", () -> briefs[0].getImage_url().equals(
                WatchIdentification.queryAll(app).get(0).getFirst_img_url()));
        // The 400x300 upload image must exist under the app's files directory at the record's
        // relative path.
        assertTrue(new java.io.File(app.getFilesDir() + kept.getImg400_300RelativePath()).length() > 0);

        // Clicking the first result must open the detail screen named by that watch's watch_name.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(result).getNextStartedActivity();
        assertEquals(WatchDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(briefs[0].getWatch_name(), detail.getStringExtra("watchName"));
    }

    /**
     * The gallery hands a w x h picture back for the album request. Robolectric's MediaStore gives
     * a blank bitmap of the size hinted, so the cut is seen by its sizes.
     */
    Intent pick(int w, int h) throws Exception {
        // The size is put in the URI so each pick has its own URI, to which the bitmap size hint
        // is tied.
        Uri picked = Uri.parse("content://media/external/images/media/" + w + "x" + h);
        ShadowBitmapFactory.provideWidthAndHeightHints(picked, w, h);
        // The album action on MainFrame's toolbar must start an ACTION_PICK request for a result.
        main.getToolBar().getMenu().performIdentifierAction(R.id.action_album, 0);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        // The result is delivered by hand; the pictures are written and IdentifyingActivity is
        // started with the record.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent identifying = shadowOf(main).getNextStartedActivity();
        assertEquals(IdentifyingActivity.class.getName(), identifying.getComponent().getClassName());
        return identifying;
    }

    Bitmap kept(Intent identifying, boolean upload) {
        // The record arrives as a Parcelable extra whose paths are relative to the app's files
        // directory.
        WatchIdentificationInfo info = identifying.getParcelableExtra(IdentifyingActivity.AP_WatchIdentificationInfo);
        // upload chooses the 400x300 image, otherwise the image kept for show.
        return BitmapFactory.decodeFile(app.getFilesDir() + (upload ? info.getImg400_300RelativePath()
                : info.getImgShowRelativePath()));
    }

    @Test
    public void albumPictureIsCutToTheBandAndScaledForUpload() throws Exception {
        // Landscape 1600x1200: the band from 24% to 88% across (1024 wide) is turned upright for
        // show; the upload is the picture at 400x300.
        Intent landscape = pick(1600, 1200);
        Bitmap show = kept(landscape, false);
        // The band is 1600 x 0.64 = 1024 wide and 1200 high; turned upright it becomes 1200 wide
        // and 1024 high.
        assertEquals(1200, show.getWidth());
        assertEquals(1024, show.getHeight());
        Bitmap upload = kept(landscape, true);
        assertEquals(400, upload.getWidth());
        assertEquals(300, upload.getHeight());
        assertTrue(landscape.getBooleanExtra(IdentifyingActivity.AP_FROMALBUM, false));

        // Portrait 1200x1600: the band down (1024 high), upload 300x400.
        Intent portrait = pick(1200, 1600);
        // Here the band runs down the picture: 1600 x 0.64 = 1024 high.
        assertEquals(1024, kept(portrait, false).getHeight());
        // The upload keeps the portrait orientation, 300 wide and 400 high.
        assertEquals(300, kept(portrait, true).getWidth());
        assertEquals(400, kept(portrait, true).getHeight());

        // Small 300x200: uploaded as it is.
        Intent small = pick(300, 200);
        // Smaller than 400x300, the picture is not scaled up.
        assertEquals(300, kept(small, true).getWidth());
        assertEquals(200, kept(small, true).getHeight());

        // The upload from the album is identified like a shot.
        final IdentifyingActivity identifying = Robolectric.buildActivity(IdentifyingActivity.class, landscape)
                .setup().get();
        // The landscape intent is built into the activity here, since the started intent was only
        // recorded, not run.
        StandIn.await("the identification", () -> identifying.isFinishing());
        StandIn.next(identifying, IdentificationResult.class);
        // The record this identification made holds 10 watches, as in the camera case.
        assertEquals(10, WatchIdentification.queryAll(app).get(0).getCount());
    }
}
