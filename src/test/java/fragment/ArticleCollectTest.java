/*
 * Tests the favourite-articles screen opened from MainFrame's me tab (selected index 4): listing,
 * opening, deleting, paging after a failed load-more, and the empty state. A test logs in through
 * the me tab's login button and the shared WorthDetailActivityTest.logIn. It then favours articles
 * directly through WorthBuyBll and opens ArticleCollectActivity from the me tab. Results are
 * checked against both the local favourites and serverFavs.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import activity.ArticleCollectActivity;
import activity.MainFrame;
import activity.WorthDetailActivity;
import activity.WorthDetailActivityTest;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import bll.UserBll;
import bll.WorthBuyBll;

import com.calvera.wb2014.R;

import net.HttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ArticleCollectTest {
    MainFrame main;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainFrame.class)
                .putExtra(MainFrame.AP_selectedIndex, 4);
        // A new MainFrame for each test, on the tab that holds the login and favourites buttons.
        main = Robolectric.buildActivity(MainFrame.class, i).setup().get();
    }

    void logIn(String code) throws Exception {
        // Opens LoginActivity, which logIn then takes from main.
        main.findViewById(R.id.me2_login).performClick();
        WorthDetailActivityTest.logIn(main, code);
    }

    /** Favours the articles at the server and keeps them locally, as the detail screen does. */
    void favour(long... ids) throws Exception {
        // A counter the callbacks can raise, since a captured local cannot be assigned.
        final int[] done = {0};
        for (long id : ids) {
            // All posts go out before the wait and may finish in any order; an id is saved locally
            // only on the server's success, so the two lists stay in step.
            WorthBuyBll.postFav(main, new HttpUtils.IPostResponseListener() {
                @Override
                public void onSuccess(String message) {
                    WorthBuyBll.saveFavLocally(main, id);
                    done[0]++;
                }
            }, id);
        }
        StandIn.await("favourites", () -> done[0] == ids.length);
    }

    ArticleCollectActivity openFavourites() {
        main.findViewById(R.id.me2_article_collect).performClick();
        return StandIn.next(main, ArticleCollectActivity.class);
    }

    /** J10: my favourites are listed and open; delete mode removes one on the server and locally. */
    @Test
    public void listsOpensAndDeletes() throws Exception {
        logIn("j10");
        // Articles 3 and 4; article 4 is at position 0, as the opened intent below checks.
        favour(3, 4);
        ArticleCollectActivity favs = openFavourites();
        RecyclerView list = (RecyclerView) favs.findViewById(R.id.article_list);
        StandIn.await("list", () -> list.getAdapter().getItemCount() == 2);
        WorthBuyTest.lay(list, 2000);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(favs).getNextStartedActivity();
        assertEquals(WorthDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(4, open.getLongExtra(WorthDetailActivity.AP_ARTICLE_ID, 0));

        // A long click on row 0 (article 4) enters delete mode, and btn_del then removes article
        // 4, as the checks below show.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        favs.findViewById(R.id.btn_del).performClick();
        StandIn.await("deleted", () -> list.getAdapter().getItemCount() == 1);
        long user = UserBll.getCurrentUser(main).getUser_id();
        assertFalse(WorthBuyBll.getFav(main, user, 4));
        // split gives one more piece than there are matches, so subtracting 1 counts the
        // article_id keys: one is left on the server.
        assertEquals(1, WorthDetailActivityTest.serverFavs().split("\"article_id\"").length - 1);
    }

    /** A load-more that fails is asked for again by the next one. */
    @Test
    public void failedPageComesWithTheNextLoad() throws Exception {
        logIn("j10-many");
        // Eleven favourites with a first page of 10 leave exactly one for the second page.
        favour(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
        ArticleCollectActivity favs = openFavourites();
        RecyclerView list = (RecyclerView) favs.findViewById(R.id.article_list);
        StandIn.await("first page", () -> list.getAdapter().getItemCount() == 10);
        // The fragment is found by its TAG through the activity's fragment manager.
        ArticleCollect f = (ArticleCollect) favs.getFragmentManager().findFragmentByTag(ArticleCollect.TAG);
        WorthBuyTest.loadMoreFailingFirst(f::onLoadMore);
        // The eleventh row arriving shows the failed page was asked for again, not skipped.
        StandIn.await("the second page", () -> list.getAdapter().getItemCount() == 11);
    }

    /**
     * Login required and 50002: logged out the list shows its empty view and a pull says to log
     * in; a user with no favourites gets 50002 from the server, and the empty view, not the failed one.
     */
    @Test
    public void emptyWhenLoggedOutOrNothingFavoured() throws Exception {
        // No login yet, so the list has nothing to load.
        ArticleCollectActivity favs = openFavourites();
        View empty = favs.findViewById(R.id.no_result);
        assertEquals(View.VISIBLE, empty.getVisibility());
        ArticleCollect f = (ArticleCollect) favs.getFragmentManager().findFragmentByTag(ArticleCollect.TAG);
        // A pull while logged out only toasts the login prompt.
        f.onRefresh();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Finished so that the next openFavourites builds a new screen that loads with the login.
        favs.finish();

        logIn("j10-none");
        ArticleCollectActivity mine = openFavourites();
        View none = mine.findViewById(R.id.no_result);
        StandIn.await("empty view", () -> none.getVisibility() == View.VISIBLE);
        // R.id.btn is not found, so the failed view's button is not showing.
        assertNull(mine.findViewById(R.id.btn));
    }
}
