/*
 * Robolectric shadow that turns GPUImage filtering into a bitmap copy.
 */
package testing;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for GPUImage's off-screen OpenGL ES drawing, which Robolectric does not do (declared
 * for every run in robolectric.properties): the filtered picture is a plain copy of the picture
 * given, so filter previews and a chosen filter show the unfiltered picture here.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {
    @Implementation
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        // copy returns a separate, immutable ARGB_8888 bitmap, not the input object itself.
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
