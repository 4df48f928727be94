package testing;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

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
}
