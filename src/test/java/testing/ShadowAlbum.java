/*
 * Robolectric shadow of MediaStore.Images.Media together with a helper that sets up a gallery
 * pick. pickHalfWhite draws a PNG with java.awt, registers its bytes with the shadow
 * ContentResolver under a fixed content Uri, and returns an Intent carrying that Uri. getBitmap
 * then decodes whatever stream the resolver holds for the Uri, so the code that handles the pick
 * reads back that exact picture.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A gallery that hands back the picture itself: Robolectric's MediaStore gives a blank bitmap of
 * the size hinted, this one decodes the stream registered for the picked Uri. Declared per test
 * with {@code @Config(shadows = ShadowAlbum.class)}.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowAlbum {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        return BitmapFactory.decodeStream(cr.openInputStream(url));
    }

    /**
     * The gallery's answer to a pick: a 1600x1200 picture, black on its left half and white on its
     * right.
     */
    public static Intent pickHalfWhite() throws IOException {
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // TYPE_INT_RGB starts with every pixel black. Only the right half needs painting: x 800 to
        // 1599.
        BufferedImage picture = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        Graphics right = picture.getGraphics();
        right.setColor(Color.WHITE);
        right.fillRect(800, 0, 800, 1200);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the decoded pixels match the drawn ones exactly.
        ImageIO.write(picture, "png", png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        return new Intent().setData(uri);
    }
}
