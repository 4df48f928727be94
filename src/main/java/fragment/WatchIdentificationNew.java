/*
 * Turns either a camera capture or an image picked from the album into two saved images and then
 * opens IdentifyingActivity. The display image goes under imgshow, the img43 image goes under
 * img43, and a new WatchIdentificationInfo names both files. onPictureTaken uses OpenCV to decode
 * the JPEG, resize it to the texture view, crop it to the display zone and then crop it again to a
 * shrunk guide rectangle. onMenuItemClick starts an image pick with request code 0, and
 * onActivityResult crops a central band of the picked bitmap, rotates landscape images, and scales
 * them so the side that was longer is at most 400 pixels.
 */
package fragment;

import activity.MainFrame;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import bll.WatchIdentification;

import com.example.klam.watchidentificationnew.Camera2BasicFragment;

import java.io.FileNotFoundException;

import kl.toolkit.util.Out;
import kl.toolkit.util.Tiffany;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

import welvoZo.IdentifyingActivity;

import wb2014.bean.WatchIdentificationInfo;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class WatchIdentificationNew extends Camera2BasicFragment implements MenuItem.OnMenuItemClickListener {
    public static final boolean DEBUG = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The cast assumes the host activity is MainFrame; when its album item exists, that item's
        // clicks go to onMenuItemClick.
        if (getActivity() != null && ((MainFrame) getActivity()).item_2Album != null)
            ((MainFrame) getActivity()).item_2Album.setOnMenuItemClickListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPictureTaken(byte[] bytes) {
        try {
            // The OpenCV native library must be loaded before any Mat is created; if an Exception
            // is thrown here, the capture is dropped and nothing is saved.
            System.loadLibrary("opencv_java");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        WatchIdentificationInfo bean = new WatchIdentificationInfo();

        MatOfByte mat_jpg = new MatOfByte(bytes);
        // Decodes the JPEG bytes into an OpenCV matrix with BGR channel order.
        Mat mat = Highgui.imdecode(mat_jpg, Highgui.IMREAD_UNCHANGED);
        mat_jpg.release();

        //scale mat to textureView Width & Height
        Imgproc.resize(mat,mat,new Size(mTextureView.getWidth(),mTextureView.getHeight()),0,0,Imgproc.INTER_CUBIC);

        Rect rectDisplayZone;
        // Without fragmentDisplayRect, the whole resized image is the display zone.
        if (fragmentDisplayRect != null) {
            rectDisplayZone = new Rect(fragmentDisplayRect.left, fragmentDisplayRect.top,
                    fragmentDisplayRect.width(), fragmentDisplayRect.height());
        } else {
            // The image was resized to the view, so the whole view starts at the image's origin.
            rectDisplayZone = new Rect(0, 0, mTextureView.getWidth(), mTextureView.getHeight());
        }

        // A submatrix of the resized image, written to the cache dir and later passed to the next
        // screen by its path.
        Mat mat_preview = new Mat(mat, rectDisplayZone);
        String previewPath = getActivity().getCacheDir() + "/preview.jpg";
        Highgui.imwrite(previewPath, mat_preview);

        Tiffany.makeDirIfNotExit(getActivity().getFilesDir().getAbsolutePath()+"/img43/");
        Tiffany.makeDirIfNotExit(getActivity().getFilesDir().getAbsolutePath()+"/imgshow/");

        Rect roi_43;
        Rect roi_show;

        // Shrinks a copy of the guide rectangle. Each compound assignment truncates to int and
        // uses the width or height after the previous step. For a 0..1000 square, left becomes 30,
        // right becomes (int)(1000-970*0.03)=970, top becomes 75 and bottom becomes
        // (int)(1000-925*0.21)=805.
        android.graphics.Rect rect_clip = new android.graphics.Rect(mRectGuide);
        //在此调整取景框大小...
        rect_clip.left += rect_clip.width() * 0.03;
        rect_clip.right -= rect_clip.width() * 0.03;
        rect_clip.top += rect_clip.height() * 0.075;
        rect_clip.bottom -= rect_clip.height() * 0.21;

        roi_43 = new Rect(rect_clip.left, rect_clip.top, rect_clip.width(), rect_clip.height());
        //同上调整
        roi_show = new Rect(0, roi_43.y, rectDisplayZone.width, roi_43.height);


        Highgui.imwrite(getActivity().getFilesDir() + bean.getImgShowRelativePath(), new Mat(mat_preview,roi_show));
        Mat mat_43 = new Mat(mat_preview, roi_43);
        // matToBitmap reads three-channel data as RGB, so the BGR matrix is converted first.
        Imgproc.cvtColor(mat_43, mat_43, Imgproc.COLOR_BGR2RGB);

        Bitmap bitmap = Bitmap.createBitmap(mat_43.width(), mat_43.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat_43, bitmap);
        try {
            Out.saveBitmap(Tiffany.getFileOutputStream(getActivity().getFilesDir().getAbsolutePath() + "/img43/", bean.getImg400_300()), bitmap, 90);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Camera path: the preview is passed as a file path string, not a Uri.
        Intent intent = new Intent(getActivity(), IdentifyingActivity.class);
        intent.putExtra("AP_PREVIEW_PATH", previewPath);
        intent.putExtra("AP_WatchIdentificationInfo", bean);
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked; any RESULT_OK result is treated as a picked image.
        if (resultCode == Activity.RESULT_OK) {
            WatchIdentificationInfo info = new WatchIdentificationInfo();
            Uri uri = data.getData();

            Bitmap bitmap = WatchIdentification.getBitmapFromUri(getActivity(), uri);

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float ratio = (float) width / (float) height;

            // Keeps the band from 24% to 88% along the long axis. For example, a 4000x3000
            // landscape image becomes 2560x3000 and then 3000x2560 after rotation, and its img43
            // size becomes 400x(int)(400/1.333)=300.
            float start = 0.24f;
            float length = 0.64f;

            Bitmap bitmapShow;
            if (width > height) {
                bitmapShow = Bitmap.createBitmap(bitmap, (int) (width * start), 0,
                        (int) (width * length), height);
                Matrix matrix = new Matrix();
                matrix.setRotate(90);
                bitmapShow = Bitmap.createBitmap(bitmapShow, 0, 0, bitmapShow.getWidth(),
                        bitmapShow.getHeight(), matrix, true);
                // Landscape images narrower than 400 keep their size, and so does the img43
                // output.
                if (width >= 400) {
                    width = 400;
                    height = (int) (width / ratio);
                }
            } else {
                // For portrait or square images there is no rotation; 3000x4000 gives a 3000x2560
                // display image and an img43 size of 300x400.
                bitmapShow = Bitmap.createBitmap(bitmap, 0, (int) (height * start),
                        width, (int) (height * length));
                if (height >= 400) {
                    height = 400;
                    width = (int) (height * ratio);
                }
            }

            try {
                Out.saveBitmap(Tiffany.getFileOutputStream(
                        getActivity().getFilesDir() + "/imgshow", info.getImgShow()), bitmapShow);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            bitmapShow.recycle();

            // When no downscale was needed, the original bitmap is saved as-is rather than copied.
            if (bitmap.getHeight() == height && bitmap.getWidth() == width) {
                try {
                    Out.saveBitmap(Tiffany.getFileOutputStream(
                            getActivity().getFilesDir() + "/img43", info.getImg400_300()), bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                bitmap.recycle();
            } else {
                // The original is recycled only after the scaled copy exists.
                Bitmap bitmap43 = Bitmap.createScaledBitmap(bitmap, width, height, true);
                bitmap.recycle();

                try {
                    Out.saveBitmap(Tiffany.getFileOutputStream(
                            getActivity().getFilesDir() + "/img43", info.getImg400_300()), bitmap43);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                bitmap43.recycle();
            }

            Intent intent = new Intent(getActivity(), IdentifyingActivity.class);
            intent.putExtra("AP_FROMALBUM", true);
            // Album path: AP_PREVIEW_PATH carries the Uri, and AP_FROMALBUM marks this case for
            // the receiving activity.
            intent.putExtra("AP_PREVIEW_PATH", uri);
            intent.putExtra("AP_WatchIdentificationInfo", info);
            startActivity(intent);
        }
    }

    /**
     * to album
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 0; the result returns in onActivityResult.
        startActivityForResult(intent, 0);
        return false;
    }
}
