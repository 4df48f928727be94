/*
 * Tests the request signature against fixed digests, the mobile-number check, and liking a try-on
 * show through the server, where a like counts once per device. like blocks on a one-slot array
 * that the callback fills: -1 while waiting, -2 when the show is already liked, otherwise the
 * praise count from the server. likedHere reads back the local liked mark for a show id.
 */
package bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import net.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.StandIn;

import wb2014.bean.WatchTryShow;

@RunWith(RobolectricTestRunner.class)
public class TryOnTest {

    @Test
    public void signIsLowercaseHexMd5OfTheOrderedParams() {
        // The two inputs differ only in the offset and give different digests, so the whole
        // parameter string is signed.
        assertEquals("d91839fef6fa663d633be8e167756364", HttpUtils.sign("limit=10&offset=0"));
        assertEquals("2a690e86d1efa63032ef0c5eaee4a1bd", HttpUtils.sign("limit=10&offset=30"));
    }

    @Test
    public void mobileIsElevenDigitsStartingWithOne() {
        assertTrue(TryOn.isMobileNum("13800138000"));
        assertTrue(TryOn.isMobileNum("19912345678"));
        // Ten or twelve digits fail, as do a leading 2, a letter, a country prefix and the empty
        // string.
        assertFalse(TryOn.isMobileNum("1380013800"));
        assertFalse(TryOn.isMobileNum("138001380001"));
        assertFalse(TryOn.isMobileNum("23800138000"));
        assertFalse(TryOn.isMobileNum("1380013800a"));
        assertFalse(TryOn.isMobileNum("+8613800138000"));
        assertFalse(TryOn.isMobileNum(""));
    }

    /**
     * A single slot that the callback writes and the await lambda reads; an array is used because
     * neither lambdas nor anonymous classes can assign a captured local.
     */
    static final int[] count = new int[1];

    static void like(Context app, WatchTryShow show, boolean like) throws Exception {
        // Reset so the await cannot see the previous call's answer.
        count[0] = -1;
        TryOn.LikeCallback back = new TryOn.LikeCallback() {
            public void onLikeBack(int n) { count[0] = n; }
            public void onAlreadLiked() { count[0] = -2; }
        };
        if (like) {
            TryOn.postLike(app, show, back);
        } else {
            TryOn.postUnLike(app, show, back);
        }
        StandIn.await("like answered", () -> count[0] != -1);
    }

    static boolean likedHere(Context app, long id) {
        WatchTryShow show = new WatchTryShow();
        show.setUser_try_watch_id(id);
        // setLiked marks the shows that this device has liked, and isLike reads the mark back.
        TryOn.setLiked(app, new WatchTryShow[]{show});
        return show.isLike();
    }

    @Test
    public void oneLikePerDeviceCountedByTheServer() throws Exception {
        StandIn.start();
        Context app = RuntimeEnvironment.getApplication();
        WatchTryShow show = new WatchTryShow();
        show.setUser_try_watch_id(4);
        like(app, show, true);
        int first = count[0];
        assertTrue(likedHere(app, 4));
        // the same device again: the server refuses, the like stays
        like(app, show, true);
        assertEquals(-2, count[0]);
        // The refused like leaves the show's praise count at the first answer.
        assertEquals(first, show.getPraise_num());
        assertTrue(likedHere(app, 4));
        // another device may like it too
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("device_id", "another-device").commit();
        like(app, show, true);
        assertEquals(first + 1, count[0]);
        like(app, show, false);
        assertEquals(first, count[0]);
        // Unliking brings the count back to first and clears the local liked mark.
        assertFalse(likedHere(app, 4));
    }
}
