/*
 * Runs the watch-identification camera tab. It opens the camera with a centred focus area and
 * sizes the preview and cover plate from the FourZone geometry. On a shutter tap it turns one
 * preview frame into two JPEGs: a cropped display image under imgshow and a 600x800 image under
 * img43. A photo picked from the gallery through the options menu is cropped, scaled and saved the
 * same way. Both routes end in upload_img, which posts the file at getImg400_300RelativePath with
 * the selected city and opens IdentificationResult when the server returns at least one result.
 * fromActivityResult carries the gallery state from onActivityResult to onResume and is cleared
 * once the upload finishes.
 */
package ixleZo;

import activity.IdentificationResult;
import activity.MainFrame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import bll.Configuration;
import bll.Location;
import bll.WatchIdentification;

import bolts.Continuation;
import bolts.Task;

import com.umeng.analytics.MobclickAgent;
import com.calvera.wb2014.R;

import fragment.TabFragment2014;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kl.toolkit.annotation.WaitForImporovement;
import kl.toolkit.util.Out;
import kl.toolkit.util.Tiffany;

import net.ResponseMessage;
import net.WbwNetLazy;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import wb2014.bean.WatchIdentificationInfo;

/**
 * Tab fragment that also listens for picture captures, for clicks on the shutter button and
 * preview, and for clicks on the activity's album menu item; camera state lives in mCameraMgr and
 * mZone, which getCameraInstance rebuilds together on each open.
 */
public class CameraFragment extends TabFragment2014 implements IPictureCapture, View.OnClickListener, MenuItem.OnMenuItemClickListener {

    //region 相机方面
    boolean fromActivityResult=false;
    static final boolean debug=false;
    /**
     * Null until the first open and after a failed open; a released manager is kept rather than
     * cleared, so callers check both null and hasReleased before using it.
     */
    CameraEasyManager mCameraMgr;
    /**
     * Replaced by update4Zone on every camera open; supplies the preview size, clip rects and
     * middleRect used for layout and for cropping the captured frame.
     */
    public FourZone mZone;
    CameraPreview mPreview;
    View mPreview_ly;
    CoverPlate coverPlate;
    Button btn;
    AnimationDrawable animation;
    /**
     * Indicator whose background is the AnimationDrawable held in animation; it is shown in place
     * of btn while a capture or upload is in progress.
     */
    View view_identifying;
    //endregion

    boolean isShowing=false;

    /**
     * Info for the latest shutter capture, created on the background thread in onPictureCapture;
     * the gallery path builds its own local object instead.
     */
    WatchIdentificationInfo watchIdentificationInfo;

    /**
     * Inflates the layout and wires views only; the camera is opened later in onResume or
     * onReShow. setHasOptionsMenu lets onCreateOptionsMenu and onPrepareOptionsMenu run for this
     * fragment.
     */
    @Override
    @WaitForImporovement(description = "为了适应不满屏，暂时性策略" )
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        root= createView(R.layout.fragment_watchcamera2);
        //region 相机方面
        mPreview=(CameraPreview) findViewById(R.id.preview);
        mPreview.setOnClickListener(this);
        mPreview_ly=findViewById(R.id.preview_ly);
        coverPlate=(CoverPlate) findViewById(R.id.coverPlate);
        view_identifying=findViewById(R.id.identifying);
        // The indicator's background must be an AnimationDrawable in the layout, or this cast
        // fails.
        animation=(AnimationDrawable)view_identifying.getBackground();
        //endregion
        btn=(Button)findViewById(R.id.btn_takephoto);
        btn.setOnClickListener(this);

        return root;
    }

    /**
     * Handles the gallery pick started by onMenuItemClick with request code 0; resultCode is not
     * checked, only that data is present. The picked bitmap is cropped for display, sized for
     * upload, and both are written before upload_img runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==0){
            if(data!=null){
                // Makes the onResume that follows this callback release the camera and show the
                // indicator instead of restarting the preview.
                fromActivityResult=true;
                WatchIdentificationInfo watchIdentificationInfo= new WatchIdentificationInfo();

                Uri uri = data.getData();
                Bitmap ibm=WatchIdentification.getBitmapFromUri(getActivity(), uri);
                //保存为imgshow
                //保存为img43
                //上传

                final float startRatio=0.24f;
                final float widthRatio=0.64f;
                int init_width=ibm.getWidth();
                int init_height=ibm.getHeight();
                float ratio_width2history= (float)init_width/init_height;
                int show_width=0;
                int show_height=0;
                Bitmap bitmapShow;
                // Landscape picks keep 64% of the width starting at 24% and are rotated upright;
                // 1600x1200 gives x 384, a 1024x1200 band, then 1200x1024 after rotating. The
                // upload size keeps the picked aspect with a 400 px width: 1600/1200 = 1.333, so
                // 400x300.
                if(ibm.getWidth()>ibm.getHeight()) {
                    //先裁剪，再旋转图片
                    bitmapShow = Bitmap.createBitmap(ibm, (int) (init_width * startRatio), 0, (int) (init_width * widthRatio), init_height);
                    //旋转
                    Matrix matrix = new Matrix();
                    matrix.setRotate(90);
                    bitmapShow = Bitmap.createBitmap(bitmapShow, 0, 0, bitmapShow.getWidth(), bitmapShow.getHeight(), matrix, true);

                    if(init_width>=400){
                        show_width=400;
                        show_height=(int)(show_width/ratio_width2history);
                    }else{
                        show_width=init_width;
                        show_height=init_height;
                    }

                } else {
                    // Portrait picks keep a horizontal band at the same ratios with no rotation;
                    // 1200x1600 gives y 384 and a 1200x1024 band, and the upload size becomes
                    // 300x400 because 400 * 0.75 = 300.
                    bitmapShow = Bitmap.createBitmap(ibm, 0, (int) (init_height * startRatio), init_width, (int) (init_height * widthRatio));
                    if(init_height>=400){
                        show_height=400;
                        show_width=(int)(show_height*ratio_width2history);
                    }else{
                        show_width=init_width;
                        show_height=init_height;
                    }
                }

                FileOutputStream output_show=null;
                try {
                    output_show=Tiffany.getFileOutputStream(getActivity().getFilesDir() + "/imgshow", watchIdentificationInfo.getImgShow());
                    Out.saveBitmap(output_show, bitmapShow);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Only the display copy is freed here; ibm is still needed for the upload image.
                bitmapShow.recycle();


            /* 下面开始根据 4：3的比例截图上传服务器
             */
                if(ibm.getHeight()==show_height && ibm.getWidth()==show_width){
                    //无需resize
                    FileOutputStream output_43=null;
                    try {
                        // The source already has the target size, so it is written unscaled.
                        output_43=Tiffany.getFileOutputStream(getActivity().getFilesDir() + "/img43", watchIdentificationInfo.getImg400_300());
                        Out.saveBitmap(output_43, ibm);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    ibm.recycle();
                }else {
                    //需要resize
                    Bitmap bitmap43= Bitmap.createScaledBitmap(ibm,show_width,show_height,true);
                    // bitmap43 was scaled from ibm just above, so ibm is no longer needed and is
                    // freed before encoding to keep memory down.
                    ibm.recycle();//反正临时图像，释放内存
                    FileOutputStream original_43=null;
                    try {
                        original_43=Tiffany.getFileOutputStream(getActivity().getFilesDir() + "/img43", watchIdentificationInfo.getImg400_300());
                        Out.saveBitmap(original_43, bitmap43);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    bitmap43.recycle();
                }

                // Runs as a background task; its continuation clears fromActivityResult once the
                // server answers or the request fails.
                upload_img(watchIdentificationInfo);
            }

        }
    }



    /**
     * With a gallery result pending it only holds the camera back and shows the indicator;
     * otherwise, when this tab is selected and no live camera is held, it reopens the camera.
     */
    @Override
    public void onResume() {
        super.onResume();
        isShowing=true;
        Log.i("debugC", "CameraFragment onResume");
        Log.i("debug_actionbar", "CameraFragment onResume");

        if(fromActivityResult){
            try{
                // The camera is let go while a picked photo is being identified, so no preview
                // runs behind the indicator.
                if(mCameraMgr!=null && !mCameraMgr.hasReleased())mCameraMgr.release();

                btn.setVisibility(View.GONE);
                view_identifying.setVisibility(View.VISIBLE);
                if(animation!=null)animation.start();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // isSelected keeps a tab that is not selected from opening the camera.
        if(!fromActivityResult && isSelected) {//切换回来
                if(mCameraMgr==null || mCameraMgr.hasReleased()) {
                    mCameraMgr = getCameraInstance();//照相机激活

                    mPreview.init(mCameraMgr, this);
                    if (mCameraMgr != null) {
                        ViewGroup.LayoutParams params = mPreview.getLayoutParams();
                        // Preview sizes are landscape while the display is rotated 90 degrees, so
                        // the size's width becomes the view height; a 1280x720 size at ratio 1.0
                        // gives a view 720 wide and 1280 tall.
                        params.height = (int) (mZone.size_preview.width * mZone.getClipRectShowRatio());
                        params.width = (int) (mZone.size_preview.height * mZone.getClipRectShowRatio());
                        mPreview.setLayoutParams(params);
                        Log.i("debugC","reLayout");
                        // The cover plate is resized and given showClipRect only when the ratio is
                        // above 1, with 1.0001 allowing for float rounding; otherwise it keeps its
                        // layout and uses clipRect.
                        if (mZone.getClipRectShowRatio() > 1.0001) {
                            params = coverPlate.getLayoutParams();
                            params.height = (int) (mZone.size_preview.width * mZone.getClipRectShowRatio());
                            params.width = (int) (mZone.size_preview.height * mZone.getClipRectShowRatio());
                            coverPlate.setLayoutParams(params);
                            coverPlate.setClipRect(mZone.showClipRect.getRotate());
                        } else {
                            coverPlate.setClipRect(mZone.clipRect.getRotate());
                        }

                        mPreview.tryStartPreview();

                        try{
                            // Any exception from this direct start is swallowed; the toast below
                            // is shown only when the open itself returned null.
                            mCameraMgr.mCamera.startPreview();
                        } catch (Exception e) {

                        }

                    } else {
                        Toast.makeText(getActivity(), "打开相机失败，请检查相机是否可用", Toast.LENGTH_LONG).show();
                    }
                }
            }
    }

    /**
     * Called when the tab is shown again: starts analytics page tracking, then either opens a
     * fresh camera with the same layout steps as onResume or restarts the preview on the one still
     * held. Unlike onResume it does not check isSelected or fromActivityResult.
     */
    @Override
    public void onReShow() {

        super.onReShow();
        MobclickAgent.onPageStart(this.getClass().getName());
        Log.i("debugC","onReShow");
        if(mCameraMgr==null || mCameraMgr.hasReleased()){
            mCameraMgr=getCameraInstance();//照相机激活
            if(mCameraMgr!=null ){
                mPreview.init(mCameraMgr,this);

                ViewGroup.LayoutParams params=mPreview.getLayoutParams();
                params.height=(int)(mZone.size_preview.width*mZone.getClipRectShowRatio());
                params.width=(int)(mZone.size_preview.height*mZone.getClipRectShowRatio());
                mPreview.setLayoutParams(params);
                Log.i("debugC","reLayout");

                if(mZone.getClipRectShowRatio()>1.0001){
                    params=coverPlate.getLayoutParams();
                    params.height=(int)(mZone.size_preview.width*mZone.getClipRectShowRatio());
                    params.width=(int)(mZone.size_preview.height*mZone.getClipRectShowRatio());
                    coverPlate.setLayoutParams(params);
                    coverPlate.setClipRect(mZone.showClipRect.getRotate());
                }else {
                    coverPlate.setClipRect(mZone.clipRect.getRotate());
                }

                mPreview.tryStartPreview();

                try{
                    mCameraMgr.mCamera.startPreview();
                }catch (Exception e){

                }

            }else{
                Toast.makeText(getActivity(), "打开相机失败，请检查相机是否可用", Toast.LENGTH_LONG).show();
            }

        }else{
            Log.i("debugC","else reStartCamera");
            // The camera is still held, so only the preview and the shutter button are restored.
            reStartCamera();
        }
    }

    /**
     * Routes the activity's album item to onMenuItemClick; the item is a MainFrame field, so it is
     * null-checked before use.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Log.i("debug_actionbar","CameraFragment onCreateOptionsMenu");

        if (getActivity() != null && ((MainFrame) getActivity()).item_2Album != null) {
            ((MainFrame) getActivity()).item_2Album.setOnMenuItemClickListener(this);
        }

    }


    /**
     * Shows the album and records items each time the menu is prepared; the instanceof check skips
     * any host that is not MainFrame.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.i("debug_actionbar", "CameraFragment onPrepareOptionsMenu");
        Activity activity=getActivity();
        if(activity instanceof MainFrame){
            MainFrame mainActivity=(MainFrame)activity;
            if(mainActivity.item_2Album!=null){
                mainActivity.item_2Album.setVisible(true);
            }

            if(mainActivity.item_2records!=null){
                mainActivity.item_2records.setVisible(true);
            }
        }

    }

    /**
     * Releases the camera only when this tab is selected, and resets the shutter and indicator so
     * the screen is ready on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        isShowing=false;
        Log.i("debugC","onPause");
        if(isSelected && mCameraMgr!=null && !mCameraMgr.hasReleased()){
            mCameraMgr.release();
        }
        btn.setVisibility(View.VISIBLE);
        view_identifying.setVisibility(View.GONE);
    }

    //切换之后
    @Override
    public void onHiden() {
        // Ends the analytics page started in onReShow and releases the camera whether or not the
        // tab is selected, then restores the shutter button.
        super.onHiden();
        MobclickAgent.onPageEnd(this.getClass().getName());
        Log.i("debugC","onHiden");
        if(mCameraMgr!=null && !mCameraMgr.hasReleased()){
            mCameraMgr.release();
        }
        btn.setVisibility(View.VISIBLE);
        view_identifying.setVisibility(View.GONE);
    }

    /**
     * Restarts the preview on the manager already held, if any, and puts back the shutter button;
     * used by onReShow and by the retry button in onFail.
     */
    void reStartCamera(){
        //关掉拍照确认界面。重新预览

        if(mCameraMgr!=null){
            mCameraMgr.reStartPreview();
        }
        btn.setVisibility(View.VISIBLE);
        view_identifying.setVisibility(View.GONE);
        mPreview.tryStartPreview();
    }


    //得到 相机 管理类的对象
    public CameraEasyManager getCameraInstance(){
        // Returns a configured manager, or null when open returns null or any step throws, and
        // callers show a toast on null. Each call builds a new manager, and callers only call it
        // when the current one is null or released.
        CameraEasyManager cm=new CameraEasyManager();
        try{

            Camera c=cm.open();
            if(c!=null){

                //region camera
                c.setDisplayOrientation(90);

                Camera.Parameters parameters=cm.parameters;
                // Starts in continuous focus where the camera has it. autoFocusCallback switches to
                // "auto" after the first successful tap-to-focus.
                if(parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);


                // Focus areas use the camera's -1000..1000 coordinate space, so this rectangle
                // covers the central half of each axis with the largest weight, 1000.
                Camera.Area centreArea=new Camera.Area(new Rect(-500,-500,500,500),1000);
                List<Camera.Area> focusAreas=new ArrayList<Camera.Area>();
                focusAreas.add(centreArea);
                // Focus areas are set only where the camera reports at least one supported area.
                if(parameters.getMaxNumFocusAreas()>0)parameters.setFocusAreas(focusAreas);

                 c.setParameters(parameters);

                // Runs after the focus settings are applied, because update4Zone reads the
                // parameters back from the camera and sets them again with the preview size.
                update4Zone(c);
                //endregion

                return cm;
            }

        }catch (Exception e){
            //处理错误
            Out.reportNotCrash(getActivity(), e);
            Log.e("debugC", e.getMessage());
            e.printStackTrace();

        }

        return null;
    }
    /**
     * Builds a new mZone from the fragment's display area and chooses the preview size; width is
     * forced to the long side to match the landscape orientation of camera sizes.
     */
    public void update4Zone(Camera c){
        //初始化camera.zone对象
        Camera.Parameters parameters=c.getParameters();
        Window window=getActivity().getWindow();

        Rect rect=new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int titleBarHeight=rect.top;

        Rect fRect = ((MainFrame) getActivity()).getFragmentDisplayRect();
        int height = fRect.bottom - fRect.top;
        int width = fRect.right - fRect.left;

        if (width < height) {//保证width为长边
            int temp = width;
            width = height;
            height = temp;
        }

        mZone = new FourZone(c);
        Rect displayRect = ((MainFrame) getActivity()).getDisplayRect();
        // The starting size takes bottom as width and right as height, so a portrait display rect
        // yields a landscape size; refreshClipRect is then given the swapped width and height.
        mZone.size_preview = c.new Size(displayRect.bottom, displayRect.right);

        mZone.refreshClipRect(getActivity(), width, height);

        Log.i("debugC", "window:" + width + "*" + height);

        Camera.Size displaySize = mZone.size_preview;
        Log.i("debugC", "preview:" + displaySize.width + "*" + displaySize.height);

        // This size is replaced in the catch block before any setParameters call, so it never
        // reaches the camera.
        parameters.setPreviewSize(displaySize.width, displaySize.height);

        try{
            //总是抛出，改用下面计算出的最佳预览尺寸
            throw new Exception("kl throw it for test");
        }catch (Exception e){
            // The best size is computed from the long side, the short side and the long side less
            // 150 px; a 1920x1080 fragment passes 1920, 1080 and 1770.
            mZone.caculateBestSize(getActivity(), width, height, width - 150);

            Camera.Size bestSize = mZone.size_preview;
            Log.i("debugC", "preview:" + bestSize.width + "*" + bestSize.height);

            parameters.setPreviewSize(bestSize.width, bestSize.height);

            c.setParameters(parameters);//这里照样要set

            return;
        }
    }

    /*
    用户按下拍照按钮后，根据焦点选中区，将Preview上bitmap裁剪至原始图像。用户在屏幕中选择一定区域，
     */
    @Override
    public void onPictureCapture(final byte[] data) {

        // Runs the whole conversion off the UI thread; data is read as a frame of
        // mZone.size_preview, so that size must match what the camera delivered.
        Tiffany.callInBackground(getActivity(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                //先看相机格式
                Camera camera=mCameraMgr.mCamera;
                // YuvImage accepts only NV21 and YUY2, so any other format stops here with the
                // camera released and nothing uploaded.
                if(camera.getParameters().getPreviewFormat()!= ImageFormat.YUY2 && camera.getParameters().getPreviewFormat()!= ImageFormat.NV21){
                    Toast.makeText(getActivity(),"抱歉，你的手机不支持YUY2或NV21格式",Toast.LENGTH_LONG).show();
                    mCameraMgr.release();
                }else {
                        watchIdentificationInfo = new WatchIdentificationInfo();
                        // The id is the capture time in milliseconds.
                        watchIdentificationInfo.setId(System.currentTimeMillis());



                        YuvImage yuvImage = new YuvImage(data, camera.getParameters().getPreviewFormat(), mZone.size_preview.width, mZone.size_preview.height, null);
                        FileOutputStream fos= null;
                        try {
                            //region 用于展示的数据
                            fos=Tiffany.getFileOutputStream(getActivity().getFilesDir().getPath() + "/imgshow", watchIdentificationInfo.getImgShow());
                            BufferedOutputStream bos = new BufferedOutputStream(fos, 16384);
                            // Only middleRect of the frame is encoded; if compression fails the
                            // task returns without stopping the preview or uploading.
                            if (!yuvImage.compressToJpeg(mZone.middleRect, 100, bos)) {
                                return null;
                            }
                            bos.flush();
                            bos.close();
                            fos.close();
                            Log.i("cp", "tmp11.jpg fos close");

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            String filename=watchIdentificationInfo.getImgShow();


                            // Reads back the JPEG just written, so the block above must have
                            // closed its streams first; the same file is then overwritten with the
                            // rotated, cropped version.
                            File img_original = new File(getActivity().getFilesDir() + "/imgshow", filename);

                            FileInputStream fis = new FileInputStream(img_original);
                            Bitmap bitmap_clipped = BitmapFactory.decodeStream(fis);
                            fis.close();

                            //rotate
                            Matrix matrix = new Matrix();
                            matrix.setRotate(90);
                            // Rotates by 90 degrees with filtering; a 600x900 image becomes
                            // 900x600.
                            Bitmap bitmap_rotate = Bitmap.createBitmap(bitmap_clipped, 0, 0, bitmap_clipped.getWidth(), bitmap_clipped.getHeight(), matrix, true);

                            final float startRatio=0.24f;
                            final float heightRatio=0.4f;
                            int start=(int)(bitmap_rotate.getHeight()*startRatio);
                            int showHeight=(int)(bitmap_rotate.getHeight()*heightRatio);
                            // The display image is a full-width band starting at 24% of the height
                            // and 40% tall; for 900x600 that is y 144 and height 240, giving
                            // 900x240.
                            Bitmap bitmapShow=Bitmap.createBitmap(bitmap_rotate, 0,start,bitmap_rotate.getWidth(), showHeight);

                            FileOutputStream output=Tiffany.getFileOutputStream(getActivity().getFilesDir() + "/imgshow", watchIdentificationInfo.getImgShow());
                            Out.saveBitmap(output,bitmapShow);
                            bitmapShow.recycle();
                            //endregion

                            //region 供上传服务器的数据
                            //获取图像的核心区域，3：4
                            int width3=bitmap_rotate.getHeight()*3/4;
                            int left=(bitmap_rotate.getWidth()-width3)>>2;
                            Bitmap bitmap43 = Bitmap.createBitmap(bitmap_rotate, left, 0, width3, bitmap_rotate.getHeight());
                            bitmap_rotate.recycle();

                            //resize
                            // Always scaled to 600x800 portrait, whatever the capture size.
                            Bitmap bitmap = Bitmap.createScaledBitmap(bitmap43, 600, 800, true);
                            bitmap43.recycle();
                            //保存图像
                            fos=Tiffany.getFileOutputStream(getActivity().getFilesDir().getPath() + "/img43", watchIdentificationInfo.getImg400_300());
                            BufferedOutputStream bos = new BufferedOutputStream(fos, 16384);
                            // A failed compression is only logged; the streams are still closed
                            // and the upload goes ahead.
                            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                                Log.i("debugC","bos success");
                            } else {
                                Log.i("debugC","bos failes");
                            }
                            bos.flush();
                            bos.close();
                            fos.close();
                            bitmap.recycle();
                            Log.i("cp", "tmp.jpg fos close");
                            //endregion
                        } catch (FileNotFoundException e) {
                            // Errors while cropping are printed, and the upload below still runs
                            // with whatever file is on disk.
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    // The preview is stopped before the upload; the retry in onFail brings it back
                    // through reStartCamera.
                    mCameraMgr.releasePreview();
                    upload_img(watchIdentificationInfo);
                    }
                return null;
            }
        });


    }
    /**
     * Posts the image to the identification service on a background task and reacts on the UI
     * thread; any exception thrown inside, including the two below, ends up as the task error.
     */
    public void upload_img(final WatchIdentificationInfo watchIdentificationInfo) {
        Task.callInBackground(new Callable<Object>() {
            public Object call() throws Exception {
                HttpClient httpClient = new DefaultHttpClient();
                String url= "http://"+Configuration.NetApi.WatchIdentification;
                HttpPost httpPost = new HttpPost(url);
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                //从磁盘文件加载
                File img= new File(getActivity().getFilesDir().getPath()+watchIdentificationInfo.getImg400_300RelativePath()) ;
                Log.i("debugC","-------------------------------"+img.length());

                builder.addBinaryBody("image", img);

                // city_name is sent only while the fragment is still attached; offset and limit
                // are fixed at 0 and 10.
                if(getActivity()!=null )builder.addTextBody("city_name", Location.getSelectedCity(getActivity()));
                builder.addTextBody("offset", "0");
                builder.addTextBody("limit", "10");
                HttpEntity httpEntity = builder.build();
                httpPost.setEntity(httpEntity);
                Log.i("cp", "http post...");
                HttpResponse httpResponse = httpClient.execute(httpPost);
                Log.i("cp", "http response");
                HttpEntity resEntity = httpResponse.getEntity();
                String s = EntityUtils.toString(resEntity);
                Log.i("debugC",s);

                WbwNetLazy.ResponseHeader header=ResponseMessage.parseHeader(s);
                // Success needs a parsed header with error_code 0 and a data array of at least one
                // entry; a count of zero is turned into a failure.
                if(header!=null && header.getError_code()==0){
                    //将数据 保存在info
                    watchIdentificationInfo.setResult(ResponseMessage.extractDataString(s));
                    final int count=ResponseMessage.paraseArrayLength(watchIdentificationInfo.getResult());
                    watchIdentificationInfo.setCount(count);
                    if(count<=0){//返回0也判断为失败
                        throw new Exception("服务器返回 0 只表");
                    }else{
                        // The info is saved and passed to IdentificationResult only on this path.
                        WatchIdentification.save(getActivity(),watchIdentificationInfo);

                        //跳转到结果页
                        Log.i("cp", "jump");
                        Intent intent=new Intent(getActivity(), IdentificationResult.class);
                        intent.putExtra("IdentificationResult_AP_WatchIdentificationInfo",watchIdentificationInfo);
                        startActivity(intent);
                    }
                }else {
                    // The message is the server's user_message when present, else a fixed text; it
                    // reaches the continuation only as the task error, which logs it.
                    throw new Exception(header==null || Tiffany.isStringEmpty(header.getUser_message()) ? "识别失败" : header.getUser_message());
                }

                Log.v("debugC", s);
                return null;
            }
        }).continueWith(new Continuation<Object, Void>() {
            // Runs on the UI thread: failure goes to onFail, success restores the shutter button,
            // and fromActivityResult is cleared either way so the next onResume reopens the
            // camera.
            public Void then(Task<Object> task) throws Exception {
                if(task.getError()!=null){
                    Log.e("watch identify", task.getError().getMessage());
                    onFail();
                }else {
                    btn.setVisibility(View.VISIBLE);
                    view_identifying.setVisibility(View.GONE);

                }
                fromActivityResult=false;
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * Hides the indicator and informs the user: a toast when the tab is not selected or not
     * showing, otherwise a dialog whose retry restarts the preview. The shutter button comes back
     * only through that retry or a later onPause or onHiden.
     */
    void onFail(){
        view_identifying.setVisibility(View.GONE);
        if ((!isSelected || !isShowing) && getActivity() != null) {
            Toast.makeText(getActivity(), "识别失败", Toast.LENGTH_SHORT).show();
        } else {
           if(getActivity()!=null){
               // The null check keeps a dialog from being built after the fragment has detached.
               new AlertDialog.Builder(getActivity())
                       .setTitle(R.string.identify_fail_title)
                       .setPositiveButton(R.string.identify_try_again, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               //重新识别的时候
                               reStartCamera();

                           }
                       })
                       .show();
           }

        }
    }




    /**
     * A shutter tap captures from the live preview; a preview tap runs one autofocus pass reported
     * to autoFocusCallback.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_takephoto:
                Log.i("debugC","mCameraMgr is null:"+String.valueOf(mCameraMgr==null));
                if(mCameraMgr!=null) Log.i("debugC"," has released ? " + mCameraMgr.hasReleased()) ;
                // Ignored unless a live camera is held; the button is hidden and the indicator
                // started before the capture is requested.
                if(mCameraMgr!=null && !mCameraMgr.hasReleased()){
                    /*
                    异步执行拍照过程
                     */
                    btn.setVisibility(View.GONE);
                    view_identifying.setVisibility(View.VISIBLE);
                    animation.start();

                    mCameraMgr.takePictureFromPreview();// release happen in the callback when take complete
                }

                break;
            case R.id.preview:
                if(mCameraMgr!=null && !mCameraMgr.hasReleased() && mCameraMgr.mCamera!=null){
                    mCameraMgr.mCamera.autoFocus(autoFocusCallback);
                }
                break;
        }
    }

    /**
     * The toast appears after every successful focus, while the mode switch happens only once
     * because of the FOCUS_MODE_AUTO check.
     */
    Camera.AutoFocusCallback autoFocusCallback=new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // After a successful focus the mode is left at "auto" where the camera has it, so later
            // focusing happens on taps.
            if(success){
                Toast.makeText(getActivity(),"切换到 点击屏幕 对焦模式",Toast.LENGTH_LONG).show();
                Camera.Parameters parameters=camera.getParameters();
                if(!Camera.Parameters.FOCUS_MODE_AUTO.equals(parameters.getFocusMode()) && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    camera.setParameters(parameters);
                }
            }
        }
    };

    @Override
    public CharSequence getTitle() {
        return "识表功能";
    }


    /**
     * Opens the system image picker with request code 0, which onActivityResult matches; returning
     * false leaves the click unconsumed for other handlers.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");//选择图片

        startActivityForResult(intent, 0);//取得相片后返回图片的路径

        return false;
    }
}
