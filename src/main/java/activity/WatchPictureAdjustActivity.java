/*
 * The photo's file name and the watch name arrive as intent extras. getWatch loads the WatchTry
 * record and asks the image cache for its picture. showWatch then places the watch once, while
 * OpenCV builds its shadow off the main thread. mWatch and mWatchShown are the shared state: they
 * make repeated callbacks harmless and gate the next button. The next button captures the whole
 * area into a new file before opening the filter screen.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import bll.Configuration;
import bll.TryInOpenCv;

import bolts.Continuation;
import bolts.Task;

import com.calvera.wb2014.R;

import component.Wb2014Application;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import kl.toolkit.net.HttpRequestGet;
import kl.toolkit.net.WbHttpHelper;
import kl.toolkit.util.Out;
import kl.toolkit.util.Tiffany;
import kl.toolkit.view.TryInView2;

import net.ResponseHandler2_KLLazy;
import net.WbwNetLazy;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

import wb2014.bean.WatchTry;

/**
 * Try-on step after cropping: the watch's try-on image, with a soft shadow under it, is laid on
 * the cropped photo, where the user moves, turns and sizes it. "next" saves the picture and
 * opens the filter screen with it and the watch.
 */
public class WatchPictureAdjustActivity extends Activity implements View.OnClickListener {
    /** File name of the cropped photo under Configuration.Dir. */
    public static final String AP_BITMAP_TRYIN_PATH = "BITMAP_TRYIN_PATH";
    /**
     * Name sent to the TRY_GETAWATCH request; an empty or missing value stops the screen at a
     * toast.
     */
    public static final String AP_WATCH_NAME = "WatchPictureAdjustActivity.WATCH_NAME";

    /**
     * Square container whose drawing becomes the saved picture; its height, set in onCreate, is
     * also the size basis for the watch.
     */
    View mLayout;
    /**
     * Frame the user manipulates; its control indicator is hidden only for the moment the picture
     * is captured.
     */
    TryInView2 mWatchView;
    /**
     * Set by the first successful answer only, since later answers return early, and passed on to
     * the filter screen.
     */
    WatchTry mWatch;
    /**
     * Becomes true once the watch is on screen; it stops a second display and lets next proceed.
     */
    boolean mWatchShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_watch_picture_adjust);

        // the photo is square, so the picture area is as high as the screen is wide
        mLayout = findViewById(R.id.adjust_layout);
        ViewGroup.LayoutParams params = mLayout.getLayoutParams();
        // Height equals the display width, so a 1080 px wide screen gives a 1080 x 1080 area
        // matching the square photo.
        params.height = Tiffany.getDisplayRect(this).width();
        mLayout.setLayoutParams(params);

        String photo = getIntent().getStringExtra(AP_BITMAP_TRYIN_PATH);
        ((ImageView) findViewById(R.id.adjust_photo)).setImageBitmap(
                BitmapFactory.decodeFile(Configuration.Dir.getFilePath(this, photo)));

        mWatchView = (TryInView2) findViewById(R.id.adjust_watch);
        mWatchView.addControlIndicate();
        findViewById(R.id.adjust_back).setOnClickListener(this);
        findViewById(R.id.adjust_next).setOnClickListener(this);

        // Runs after all views are looked up, because its callbacks touch them.
        getWatch(getIntent().getStringExtra(AP_WATCH_NAME));
    }

    /**
     * Fetches the watch (the cached answer first) and then its try-on image.
     */
    void getWatch(String watchName) {
        // Without a name there is nothing to load, so the spinner is hidden and only the photo
        // stays.
        if (Tiffany.isStringEmpty(watchName)) {
            findViewById(R.id.adjust_pb).setVisibility(View.GONE);
            Toast.makeText(this, "没有要试戴的手表", Toast.LENGTH_LONG).show();
            return;
        }
        WbwNetLazy.requestWithCache(this, new HttpRequestGet("http", Configuration.NetApi.TRY_GETAWATCH,
                "watch_name=" + watchName), false, WatchTry.class, new ResponseHandler2_KLLazy.IResponseSuccess() {
            @Override
            public void onSuccess(Object data, int flag) {
                if (mWatch != null || isFinishing()) {
                    return;
                }
                mWatch = (WatchTry) data;
                // The picture is handled both as an immediate return and as a later callback; the
                // flag in showWatch lets only one of them take effect.
                Bitmap bitmap = ((Wb2014Application) getApplication()).getImgCache().getBitmap(-1, -1,
                        mWatch.getWatch_image(), new WbHttpHelper.onResponse() {
                            @Override
                            public void resultBack(Object result) {
                                // The second element of the result array carries the bitmap;
                                // anything else there is ignored, which leaves the spinner
                                // showing.
                                Object[] objs = (Object[]) result;
                                if (objs[1] instanceof Bitmap) {
                                    showWatch((Bitmap) objs[1]);
                                }
                            }
                        });
                if (bitmap != null) {
                    showWatch(bitmap);
                }
            }
        });
    }

    /**
     * Puts the watch, 45% of the picture wide, in the middle of the photo; its shadow is made in
     * the background and shown when ready.
     */
    void showWatch(Bitmap cached) {
        // isFinishing covers callbacks that arrive after the user has left.
        if (mWatchShown || isFinishing()) {
            return;
        }
        mWatchShown = true;
        findViewById(R.id.adjust_pb).setVisibility(View.GONE);
        // a copy of our own, since the cache recycles what it evicts
        final Bitmap watch = cached.copy(Bitmap.Config.ARGB_8888, false);
        ((ImageView) findViewById(R.id.adjust_watch_img)).setImageBitmap(watch);
        ViewGroup.LayoutParams params = mWatchView.getLayoutParams();
        // Width is 45% of the square's side, e.g. 1080 gives 486 px; height keeps the image
        // aspect, so a 400x600 image gives 486*600/400 = 729 px. Multiplying before dividing keeps
        // integer truncation to one step.
        params.width = mLayout.getLayoutParams().height * 45 / 100;
        params.height = params.width * watch.getHeight() / watch.getWidth();
        mWatchView.setLayoutParams(params);
        mWatchView.setVisibility(View.VISIBLE);

        final ImageView shadow = (ImageView) findViewById(R.id.adjust_shadow);
        shadow.setTranslationX(Tiffany.dp2px(3, this));
        shadow.setTranslationY(Tiffany.dp2px(4, this));
        // The shadow is made in the background, so the watch can be moved before it is ready.
        Tiffany.callInBackground(this, new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                try {
                    // Loading the native library here, off the main thread, means a missing
                    // library costs only the shadow: null reaches the continuation with no error,
                    // and the shadow image is set to null.
                    System.loadLibrary("opencv_java");
                } catch (UnsatisfiedLinkError e) {
                    // without OpenCV the watch goes on without a shadow
                    return null;
                }
                Mat mat = new Mat();
                Utils.bitmapToMat(watch, mat);
                return TryInOpenCv.createShadow(TryInOpenCv.extractShape(mat), 0, 0, 0);
            }
        }).continueWith(new Continuation<Bitmap, Void>() {
            @Override
            public Void then(Task<Bitmap> task) throws Exception {
                // Runs on the UI thread because it sets a view; an error from the OpenCV work is
                // reported without crashing, and the shadow stays empty.
                if (task.getError() == null) {
                    shadow.setImageBitmap(task.getResult());
                } else {
                    Out.reportNotCrash(WatchPictureAdjustActivity.this, task.getError());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.adjust_back) {
            finish();
        } else if (id == R.id.adjust_next) {
            // Until the watch is shown there is nothing to compose, and mWatch may still be null.
            if (!mWatchShown) {
                Toast.makeText(this, "手表图片还没有加载好", Toast.LENGTH_SHORT).show();
                return;
            }
            // the picture as shown, without the red handle
            mWatchView.hideControlIndicate();
            // An off-screen bitmap the size of the area receives the photo, shadow and watch in
            // their current positions.
            Bitmap bitmap = Bitmap.createBitmap(mLayout.getWidth(), mLayout.getHeight(), Bitmap.Config.ARGB_8888);
            mLayout.draw(new Canvas(bitmap));
            // Shown again right after drawing, so the user still has the handle if they return to
            // this screen.
            mWatchView.showControlIndicate();
            // each try-on keeps its own file, since the record of it points there
            String fileName = "try_" + System.currentTimeMillis() + ".jpg";
            try {
                Out.saveBitmap(new FileOutputStream(Configuration.Dir.getFilePath(this, fileName)), bitmap, 90);
            } catch (FileNotFoundException e) {
                Out.reportNotCrash(this, e);
                Toast.makeText(this, "保存图片失败", Toast.LENGTH_LONG).show();
                return;
            } finally {
                // The capture is recycled on both the success and the failure path; only the saved
                // file is used afterwards.
                bitmap.recycle();
            }
            Intent intent = new Intent(this, WatchImageFilterActivity.class);
            // The next screen gets the bare file name and the WatchTry record loaded here.
            intent.putExtra(WatchImageFilterActivity.AP_BITMAP_TRYIN_PATH, fileName);
            intent.putExtra(WatchImageFilterActivity.AP_TRYON_WATCH_BEAN, mWatch);
            startActivity(intent);
        }
    }
}
