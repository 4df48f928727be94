/*
 * Stand-in for OpenCV for Android's org.opencv.android.Utils, which the served desktop OpenCV 4.9
 * lacks: copies pixels between an android.graphics.Bitmap and an RGBA Mat (CV_8UC4).
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {

    /**
     * Fills mat with the bitmap's pixels as an RGBA CV_8UC4 Mat of the same size.
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        // getPixels gives unpremultiplied colours, so translucent pixels differ from OpenCV's
        // bitmapToMat(bmp, mat), which copies ARGB_8888 pixels as stored, premultiplied.
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] data = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            data[i * 4] = (byte) (c >> 16);
            data[i * 4 + 1] = (byte) (c >> 8);
            data[i * 4 + 2] = (byte) c;
            data[i * 4 + 3] = (byte) (c >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, data);
    }

    /**
     * Writes an 8-bit gray, RGB or RGBA Mat into a bitmap of the same size.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (mat.cols() != w || mat.rows() != h || mat.depth() != CvType.CV_8U) {
            // OpenCV's matToBitmap reports a size or type mismatch as CvException, not
            // IllegalArgumentException.
            throw new IllegalArgumentException("Mat " + mat + " does not fit a " + w + "x" + h + " bitmap");
        }
        Mat rgba = new Mat();
        switch (mat.channels()) {
            case 1:
                Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
                break;
            case 3:
                Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
                break;
            case 4:
                mat.copyTo(rgba);
                break;
            default:
                throw new IllegalArgumentException("Mat " + mat + " has " + mat.channels() + " channels");
        }
        byte[] data = new byte[w * h * 4];
        rgba.get(0, 0, data);
        rgba.release();
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (data[i * 4 + 3] & 0xff) << 24 | (data[i * 4] & 0xff) << 16
                    | (data[i * 4 + 1] & 0xff) << 8 | (data[i * 4 + 2] & 0xff);
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
