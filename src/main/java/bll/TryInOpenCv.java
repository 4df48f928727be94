/*
 * Builds black overlay layers for a transparent picture with OpenCV on Android. Each layer is a
 * four-channel image whose colour channels are zero and whose fourth channel carries the effect: a
 * blurred drop shadow, an edge band or a brightness mask. extractShape turns the picture's alpha
 * channel into a mask that is 0 over the shape and 255 elsewhere. createShadowAndBrightMask calls
 * it and then blurs, diffs and inverts that mask, while createShadow and createBrightness are
 * written for a single-channel mask of that kind. adjustBrightness darkens an image under the
 * source's opaque pixels, and the two resize helpers scale a Mat by a factor or a Bitmap to a
 * given size.
 */
package bll;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class TryInOpenCv {

    /**
     * 调整明度
     * @param origin 原图
     * @param shadowed 已加过阴影的图，要处理的图
     * @param alpha 叠加不透明黑色层的权重
     * @return 返回效果图
     */
    public static Mat adjustBrightness(Mat origin, Mat shadowed, double alpha){
        // Both layers start all zero, so blackLayer stays transparent black wherever the source
        // pixel has zero alpha, and there the blend only scales shadowed by 1 - alpha.
        Mat result = Mat.zeros(origin.rows(), origin.cols(), CvType.CV_8UC4);
        Mat blackLayer = Mat.zeros(origin.rows(), origin.cols(), CvType.CV_8UC4);
        for (int i = 0; i < origin.rows(); i++) {
            for (int j = 0; j < origin.cols(); j++) {
                // Reads the fourth channel, so origin needs at least four channels and the same
                // size as shadowed; pixels are read and written one at a time.
                if(origin.get(i, j)[3] > 0){
                    byte[] data = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 255};
                    blackLayer.put(i, j, data);
                }
            }
        }
        // shadowed must match blackLayer in size and type (CV_8UC4). With alpha 0.3, a colour value
        // of 200 under an opaque pixel becomes 140.
        Core.addWeighted(shadowed, (1 - alpha), blackLayer, alpha, 0.0, result);
        return result;
    }

    /**
     * 从4通道的透明图中复制元素
     * @param origin 原图
     * @return 只有0,255的二值图
     */
    public static Mat extractShape(Mat origin) {
        Mat tmp = new Mat();
        List<Mat> channels = new LinkedList<Mat>();
        // Index 3 of the split list is the alpha channel, so the input must have four channels.
        Core.split(origin, channels);
        // Extract shape to mask
        Imgproc.threshold(channels.get(3), tmp, 10, 255, Imgproc.THRESH_BINARY_INV);
        // An alpha above 10 maps to 0 and anything at or below 10 maps to 255, so opaque parts of
        // the shape are black in the mask.
        return tmp;
    }

    /**
     * 创建阴影
     * @param shape 原图
     * @param offset_x x轴偏移挪动
     * @param ks 高斯核大小
     * @param dx 高斯方差
     * @return 4通道的阴影图Bitmap
     */
    public static Bitmap createShadow(Mat shape, int offset_x, double ks, double dx){
        // A ks of at most 0.0001 falls back to a 27-pixel kernel, and a dx below 0.0001 falls back
        // to sigma 20.
        if(ks <= 0.0001){
            ks = 27;
        }
        if(dx < 0.0001){
            dx = 20;
        }
        // With the default 27 and offset_x 4 the kernel is 31; with offset_x 3 it is 30, which the
        // next line raises to 31.
        ks += offset_x;
        if(ks % 2 == 0) ks += 1.0; //ksize.width and ksize.height must be positive and odd

        // offset_x / 2 is integer division, so offset_x 5 raises the sigma by 2, not 2.5.
        dx += offset_x / 2;

        List<Long> timestamps = new LinkedList<>();
        timestamps.add(System.currentTimeMillis());
        //产生高斯模糊图
        Mat mask = new Mat(shape.rows(), shape.cols(), CvType.CV_8UC1);
        Imgproc.GaussianBlur(shape, mask, new Size(ks, ks), dx, 0.1);

        timestamps.add(System.currentTimeMillis());
        //图像反相
        Mat mat_diff = new Mat(mask.rows(), mask.cols(), CvType.CV_8UC1);
        // Inverting a mask that is 0 over the shape makes the shape bright and the background
        // dark; the subtraction saturates at 0, so an inverted 255 ends as 235 and an inverted 10
        // as 0.
        Core.bitwise_not(mask, mat_diff);
        Core.subtract(mat_diff, new Scalar(20), mat_diff);

        Mat blurred = new Mat(shape.rows(), shape.cols(), CvType.CV_8UC4);
        List<Mat> ls_channels = new ArrayList<>(4);
        ls_channels.add(Mat.zeros(shape.rows(), shape.cols(), CvType.CV_8UC1));
        ls_channels.add(Mat.zeros(shape.rows(), shape.cols(), CvType.CV_8UC1));
        ls_channels.add(Mat.zeros(shape.rows(), shape.cols(), CvType.CV_8UC1));
        ls_channels.add(mat_diff);
        // The three zero channels give black colour and mat_diff becomes the fourth channel, which
        // matToBitmap reads as alpha for ARGB_8888.
        Core.merge(ls_channels, blurred);

        timestamps.add(System.currentTimeMillis());
        // createBitmap takes width then height, so cols comes first; the bitmap must match the
        // Mat's size for matToBitmap.
        Bitmap bitmap = Bitmap.createBitmap(shape.cols(), shape.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(blurred, bitmap);
        // The last timestamp is taken before the bitmap conversion, so the logged time covers the
        // blur through the merge only.
        Log.i("kllllll", "createShadow-------------------" + (timestamps.get(timestamps.size() - 1) - timestamps.get(0)));
        return bitmap;
    }

    public static Bitmap createBrightness(Mat shape){
        List<Mat> ls_channels = new ArrayList<>(4);
        ls_channels.add(Mat.zeros(shape.rows(), shape.cols(), CvType.CV_8UC1));
        ls_channels.add(Mat.zeros(shape.rows(), shape.cols(), CvType.CV_8UC1));
        ls_channels.add(Mat.zeros(shape.rows(), shape.cols(), CvType.CV_8UC1));
        Mat tmp = new Mat();
        // Inverting puts alpha 255 where the mask is 0, so with an extractShape mask the shape is
        // covered by opaque black and the background stays transparent.
        Core.bitwise_not(shape, tmp);
        ls_channels.add(tmp);
        Mat brightness = new Mat(shape.rows(), shape.cols(), CvType.CV_8UC4);
        Core.merge(ls_channels, brightness);

        Bitmap bitmap = Bitmap.createBitmap(shape.cols(), shape.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(brightness, bitmap);
        return bitmap;
    }

    public static Bitmap[] createShadowAndBrightMask(Mat origin, double ks, double dx){
        List<Long> timestamps = new LinkedList<>();
        if(ks <= 0.0001){
            ks = 27;
        }
        if(dx < 0.0001){
            dx = 20;
        }
        timestamps.add(System.currentTimeMillis());
        Mat tmp = TryInOpenCv.extractShape(origin);  //这里拥有称为mask的二值图

        timestamps.add(System.currentTimeMillis());
        //产生高斯模糊图
        Mat mask = new Mat(origin.rows(), origin.cols(), CvType.CV_8UC1);
        // GaussianBlur needs an odd kernel; the default 27 is odd, but a caller-supplied ks is
        // passed through unchanged, and the vertical sigma follows dx.
        Imgproc.GaussianBlur(tmp, mask, new Size(ks, ks), dx);

        timestamps.add(System.currentTimeMillis());
        //模糊图与二值图求差
        Mat mat_diff = new Mat(mask.rows(), mask.cols(), CvType.CV_8UC1);
        Core.absdiff(mask, tmp, mat_diff);
        // Differences above 10 become 250 and the rest 0, dropping the faint blur tail along the
        // edge.
        Imgproc.threshold(mat_diff, mat_diff, 10, 250, Imgproc.THRESH_BINARY);  //除去图形边缘过度
        // The subtraction saturates at 0. Inside the shape, a blurred 100 gives absdiff 100, then
        // 250 after the threshold, then 150. Outside, a blurred 200 gives 55, then 250, then 50.
        // Deep inside, a blurred 5 gives 5 and ends as 0.
        Core.subtract(mat_diff, mask, mat_diff);  //减去mask可得到图形边缘未过度的部分

        Mat blurred = new Mat(origin.rows(), origin.cols(), CvType.CV_8UC4);
        List<Mat> ls_channels = new ArrayList<>(4);
        ls_channels.add(Mat.zeros(origin.rows(), origin.cols(), CvType.CV_8UC1));
        ls_channels.add(Mat.zeros(origin.rows(), origin.cols(), CvType.CV_8UC1));
        ls_channels.add(Mat.zeros(origin.rows(), origin.cols(), CvType.CV_8UC1));
        ls_channels.add(mat_diff);
        Core.merge(ls_channels, blurred);

        timestamps.add(System.currentTimeMillis());
        // merge has already written its output into blurred, so the list can be refilled for the
        // second layer.
        ls_channels.clear();
        ls_channels.add(Mat.zeros(origin.rows(), origin.cols(), CvType.CV_8UC1));
        ls_channels.add(Mat.zeros(origin.rows(), origin.cols(), CvType.CV_8UC1));
        ls_channels.add(Mat.zeros(origin.rows(), origin.cols(), CvType.CV_8UC1));
        // Inverted in place, so this must follow absdiff and subtract, which still need the
        // original mask; afterwards tmp is 255 over the shape.
        Core.bitwise_not(tmp, tmp);
        ls_channels.add(tmp);
        Mat brightness = new Mat(origin.rows(), origin.cols(), CvType.CV_8UC4);
        Core.merge(ls_channels, brightness);

        // Index 0 holds the edge band and index 1 the brightness mask.
        Bitmap[] bitmaps = new Bitmap[2];
        bitmaps[0] = Bitmap.createBitmap(origin.cols(), origin.rows(), Bitmap.Config.ARGB_8888);
        bitmaps[1] = Bitmap.createBitmap(origin.cols(), origin.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(blurred, bitmaps[0]);
        Utils.matToBitmap(brightness, bitmaps[1]);

        // The logged time runs from before extractShape to after the first merge.
        Log.i("kllllll", "-------------------" + (timestamps.get(timestamps.size() - 1) - timestamps.get(0)));
        return bitmaps;
    }

    /**
     * 按倍数缩放图像
     * @param origin 原图
     * @param f  图像缩放倍数
     * @return 缩放后的图
     */
    public static Mat reSize(Mat origin, double f) {
        Mat m = new Mat();
        // With f 0.5, a 640 by 480 image becomes 320 by 240; Size takes width first.
        Size size = new Size(origin.width()*f, origin.height()*f);
        // With no interpolation flag, resize uses bilinear interpolation.
        Imgproc.resize(origin, m, size);
        return m;
    }

    public static Bitmap reSizeBitmap(Bitmap bitmap, int w, int h){
        Mat m = new Mat();
        // An ARGB_8888 bitmap converts to a four-channel RGBA Mat. The output bitmap keeps the
        // input's config, and Size(w, h) matches createBitmap's width-then-height order.
        Utils.bitmapToMat(bitmap, m);
        Mat dstM = new Mat();
        Imgproc.resize(m, dstM, new Size(w, h));
        Bitmap resized = Bitmap.createBitmap(w, h, bitmap.getConfig());
        Utils.matToBitmap(dstM, resized);
        return resized;
    }
}
