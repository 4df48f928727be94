/*
 * Stand-in for OpenCV 2.4's org.opencv.highgui.Highgui, which OpenCV 3 and later no longer have:
 * hands image reading and writing on to org.opencv.imgcodecs.Imgcodecs of the served OpenCV 4.9.
 */
package org.opencv.highgui;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class Highgui {
    public static final int IMREAD_UNCHANGED = Imgcodecs.IMREAD_UNCHANGED;

    public static Mat imdecode(Mat buf, int flags) {
        return Imgcodecs.imdecode(buf, flags);
    }

    public static boolean imwrite(String filename, Mat img) {
        return Imgcodecs.imwrite(filename, img);
    }
}
