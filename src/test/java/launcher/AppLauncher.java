/*
 * Each screen goes through show, which lets the main looper settle and prints the activity, its
 * visible fragments and the texts collectTexts gathers from shown views. It then draws the decor
 * view into a PNG named by the running screens count. start follows a first launch: the splash,
 * then the welcome pager's last page and any of its buttons that have click listeners, when the
 * pager exists, and then the MainFrame that StandIn.next reports. The tab property is read only
 * after that, to build a second MainFrame from an index or a URI path.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import activity.MainFrame;
import activity.WelcomeActivity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvera.wb2014.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import testing.StandIn;

/**
 * Starts the app the way a phone does, with Robolectric as its host: the stand-in API server on
 * 127.0.0.1, then the launcher activity, the splash, the guide and MainFrame. For each screen it
 * prints the activity, the fragments shown and the texts, and writes a picture to target/screens.
 * Run by the README's start command; -Dtab=NAME (a MainFrame URI path such as watchfilter, or a
 * tab index) opens that tab afterwards, as a link to MainFrame would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    /**
     * Numbers the pictures in the order show is called, starting at 1.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        System.out.println("stand-in API server: " + StandIn.start());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(welcome, "splash");

        // Two seconds of main-looper time let the splash's delayed work run before the code looks
        // for the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewPager guide = (ViewPager) welcome.findViewById(R.id.welcome_vp);
        Activity main;
        // Without the pager, the guide steps are skipped and the welcome screen goes straight on.
        if (guide != null) {
            show(welcome, "guide");
            // Jumping to the last page without animation and then idling lays that page out.
            guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < guide.getChildCount(); i++) {
                // Every page child must hold welcome_test_btn; only a button with a click listener
                // is clicked, and the guide-last picture is taken just before the click.
                View button = guide.getChildAt(i).findViewById(R.id.welcome_test_btn);
                if (button.hasOnClickListeners()) {
                    show(welcome, "guide-last");
                    button.performClick();
                }
            }
        }
        main = StandIn.next(welcome, MainFrame.class);
        show(main, "mainframe");

        String tab = System.getProperty("tab", "");
        if (!tab.isEmpty()) {
            Intent intent = new Intent(welcome, MainFrame.class);
            if (tab.matches("\\d+")) {
                intent.putExtra(MainFrame.AP_selectedIndex, Integer.parseInt(tab));
            } else {
                intent.setData(Uri.parse("dabiaoge://homepage/" + tab));
            }
            show(Robolectric.buildActivity(MainFrame.class, intent).setup().get(), "tab-" + tab);
        }
    }

    private void show(Activity activity, String name) throws Exception {
        // Four seconds of settling let replies and animations finish before the screen is read.
        StandIn.settle(4000);
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        StringBuilder fragments = new StringBuilder();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f.isVisible()) {
                fragments.append(' ').append(f.getClass().getName());
            }
        }
        System.out.println("== " + activity.getClass().getName() + " (" + name + ")");
        System.out.println("   fragments:" + fragments);
        System.out.println("   texts: " + texts);

        // The decor view must already have a non-zero size for the bitmap to be created.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // ++screens numbers from 1 with two digits, so the first call writes
        // target/screens/01-splash.png.
        File file = new File("target/screens", String.format("%02d-%s.png", ++screens, name));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   picture: " + file.getPath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not shown is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        // Empty texts add nothing, and every other text follows a " | " separator.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
