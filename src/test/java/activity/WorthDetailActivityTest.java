/*
 * Drives the article detail screen end to end under Robolectric, checking counts, votes, comments,
 * favourites and sharing against what the server answers. Most tests open MainFrame on tab 0, wait
 * for the article list, tap a row and take the WorthDetailActivity it starts. Server replies
 * arrive asynchronously, so each step waits with StandIn.await on a labelled condition before it
 * asserts. logIn and serverFavs are static, so ArticleCollectTest reuses the same login path and
 * the same read of the server's favourites list.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import bll.Configuration;
import bll.UserBll;
import bll.WorthBuyBll;

import com.calvera.wb2014.R;
import com.j256.ormlite.dao.Dao;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialServiceImpl;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import data.DataBaseHelper;

import fragment.WorthBuyTest;

import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testing.StandIn;

import wb2014.bean.WorthPraise;

@RunWith(RobolectricTestRunner.class)
public class WorthDetailActivityTest {
    /**
     * Set anew by every openArticle call, so screens started from MainFrame can be reached after
     * the helper returns.
     */
    MainFrame main;

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each one starts from the same StandIn state.
        StandIn.start();
    }

    /** Opens the worth-buy tab and taps the article row at the given position (1 = newest). */
    WorthDetailActivity openArticle(int position) throws Exception {
        // AP_selectedIndex 0 selects the tab that holds R.id.worthbuy_list.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainFrame.class)
                .putExtra(MainFrame.AP_selectedIndex, 0);
        main = Robolectric.buildActivity(MainFrame.class, i).setup().get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.worthbuy_list);
        // The list counts as ready only once all 11 rows are in; tapping earlier could find no
        // holder at the position.
        StandIn.await("articles", () -> list.getAdapter().getItemCount() == 11);
        // Without a layout pass, findViewHolderForAdapterPosition returns null, so the list is
        // laid out before any row is tapped.
        WorthBuyTest.lay(list, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // StandIn.next takes the activity that main started and returns it as the given class.
        return StandIn.next(main, WorthDetailActivity.class);
    }

    /**
     * Logs in the app's way from the LoginActivity that the given screen started: the WeChat
     * button, then WeChat's code through UserBll.LoginHandler; the result goes back to the screen.
     * The screens' calls are let answer first, so a late "not logged in" (a user check) cannot
     * undo the login.
     */
    public static void logIn(Activity from, String code) throws Exception {
        StandIn.answered();
        LoginActivity login = StandIn.next(from, LoginActivity.class);
        // Without this, the WeChat client counts as absent for the login button.
        UMWXHandler.setClientInstalled(true);
        login.findViewById(R.id.login_weixin).performClick();
        UserBll.LoginHandler.notifyAuth(code);
        // LoginActivity finishes only after the login answer, and its result code is read only
        // after that point.
        StandIn.await("login", () -> login.isFinishing());
        // Robolectric does not pass results between activities by itself, so the login's result is
        // delivered to the caller here, matched by the login's own intent.
        shadowOf(from).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
    }

    /**
     * Looks the id up anywhere in the activity's window by reading from the decor view.
     */
    static String text(Activity a, int id) {
        return WorthBuyTest.text(a.getWindow().getDecorView(), id);
    }

    /** J05: the article's counts come from the server; "buy" opens its watch. */
    @Test
    public void showsCountsAndBuysTheWatch() throws Exception {
        WorthDetailActivity detail = openArticle(1);
        // The counts load asynchronously; the test waits on one of them and then asserts the rest,
        // which assumes they arrive together.
        StandIn.await("counts", () -> text(detail, R.id.worth_detail_comment_num).equals("3"));
        // 35 praise against 12 tread is 35 of 47 votes, 74.47%, which shows as 74%.
        assertEquals("74%", text(detail, R.id.worth_detail_percent));
        assertEquals("35", text(detail, R.id.worth_detail_praise_num));
        assertEquals("12", text(detail, R.id.worth_detail_tread));
        detail.findViewById(R.id.worth_detail_buy).performClick();
        WatchDetailActivity watch = StandIn.next(detail, WatchDetailActivity.class);
        // The watch reaches its screen by name, in the watchName extra.
        assertEquals("aurel-ao1002", watch.getIntent().getStringExtra("watchName"));
    }

    /** Started with no article object: "buy" knows no watch, and opens nothing (no crash). */
    @Test
    public void buyWithoutTheArticleObject() {
        // Only AP_ARTICLE_ID is set, so the screen has an id but no article object to take a watch
        // from.
        WorthDetailActivity detail = Robolectric.buildActivity(WorthDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), WorthDetailActivity.class)
                .putExtra(WorthDetailActivity.AP_ARTICLE_ID, 11L)).setup().get();
        detail.findViewById(R.id.worth_detail_buy).performClick();
        // null means the buy tap never called startActivity.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    /** J06: a worth vote raises the counts; a second vote, either way, is refused on the device. */
    @Test
    public void votesOnce() throws Exception {
        WorthDetailActivity detail = openArticle(2);
        // 88 praise before the vote; the server's answer to the up vote raises this to 89.
        StandIn.await("counts", () -> text(detail, R.id.worth_detail_praise_num).equals("88"));
        detail.findViewById(R.id.worth_detail_up).performClick();
        StandIn.await("vote", () -> text(detail, R.id.worth_detail_praise_num).equals("89"));
        // 89 praise against 1 tread is 89 of 90, 98.9%, shown as 99%, so the percent is rounded
        // and not cut off.
        assertEquals("99%", text(detail, R.id.worth_detail_percent));
        // A second vote the other way; this device already voted on the article, so only the toast
        // appears.
        detail.findViewById(R.id.worth_detail_down).performClick();
        // There is no change to wait for here, so a fixed wait gives any reply time to arrive
        // before the test checks that the count did not move.
        StandIn.settle(300);
        assertEquals("1", text(detail, R.id.worth_detail_tread));
        assertEquals("你已经评价过了", ShadowToast.getTextOfLatestToast());
    }

    /** J07: the comments are listed; sending one asks for a login first, then the list shows it. */
    @Test
    public void commentsAfterLogin() throws Exception {
        WorthDetailActivity detail = openArticle(3);
        // Article 3 starts with one comment, which matches the single row awaited in the comment
        // list.
        StandIn.await("counts", () -> text(detail, R.id.worth_detail_comment_num).equals("1"));
        detail.findViewById(R.id.worth_detail_comment).performClick();
        WorthCommentActivity comments = StandIn.next(detail, WorthCommentActivity.class);
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.worth_comment_list);
        StandIn.await("comments", () -> list.getAdapter().getItemCount() == 1);

        ((EditText) comments.findViewById(R.id.worth_comment_input)).setText("出差必备");
        // With nobody logged in, this first send opens LoginActivity, which logIn then picks up.
        comments.findViewById(R.id.worth_comment_send).performClick();
        logIn(comments, "j07");
        // Sent again after the login; the text typed before the login is still in the input.
        comments.findViewById(R.id.worth_comment_send).performClick();
        StandIn.await("my comment", () -> list.getAdapter().getItemCount() == 2);
        WorthBuyTest.lay(list, 2000);
        // The new comment is at position 0, so the list shows the newest first.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("出差必备", WorthBuyTest.text(row, R.id.comment_content));

        // After the comment screen's result reaches the detail screen, the detail screen shows the
        // new count of 2.
        shadowOf(detail).receiveResult(comments.getIntent(), shadowOf(comments).getResultCode(), null);
        StandIn.await("count", () -> text(detail, R.id.worth_detail_comment_num).equals("2"));
    }

    /**
     * 50003: after a login the device's earlier vote is not in the user's rows, so the tap goes to
     * the server, which refuses it; the refusal is kept, so the next tap asks nobody.
     */
    @Test
    public void serverRefusesTheDevicesSecondVote() throws Exception {
        // Row 6 is article 10, the id checked in the vote table below; row 5 is article 11, as the
        // share test's link shows.
        WorthDetailActivity detail = openArticle(6);
        StandIn.await("counts", () -> text(detail, R.id.worth_detail_tread).equals("8"));
        detail.findViewById(R.id.worth_detail_down).performClick();
        StandIn.await("vote", () -> text(detail, R.id.worth_detail_tread).equals("9"));
        // A favour tap while logged out opens LoginActivity, and that is how this test gets to log
        // in.
        shadowOf(detail).clickMenuItem(R.id.action_fav);
        logIn(detail, "j06");
        long user = UserBll.getCurrentUser(detail).getUser_id();
        Dao<WorthPraise, String> votes = DataBaseHelper.getHelper(detail).getDao(WorthPraise.class);
        // The down vote was stored before the login, so no row exists under this user's key for
        // article 10.
        assertFalse(votes.idExists(WorthPraise.genId(user, 10)));

        detail.findViewById(R.id.worth_detail_up).performClick();
        // The server's refusal is stored as a row under the user's key, and the next tap finds
        // that row locally.
        StandIn.await("refusal", () -> votes.idExists(WorthPraise.genId(user, 10)));
        assertEquals("你已经评价过了", ShadowToast.getTextOfLatestToast());
        // The refused up vote leaves praise unchanged at 30.
        assertEquals("30", text(detail, R.id.worth_detail_praise_num));
    }

    /** J08: favouring needs a login; the favourite is kept on the server and in FavArticle. */
    @Test
    public void favoursAndUnfavours() throws Exception {
        WorthDetailActivity detail = openArticle(4);
        shadowOf(detail).clickMenuItem(R.id.action_fav);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        logIn(detail, "j08");
        long user = UserBll.getCurrentUser(detail).getUser_id();

        shadowOf(detail).clickMenuItem(R.id.action_fav);
        // getFav reads the local record for this user and article 12.
        StandIn.await("fav", () -> WorthBuyBll.getFav(detail, user, 12));
        assertTrue(serverFavs().contains("\"article_id\":12"));

        // The same menu item, tapped again, takes the favourite back.
        shadowOf(detail).clickMenuItem(R.id.action_fav);
        StandIn.await("unfav", () -> !WorthBuyBll.getFav(detail, user, 12));
        // Once article 12 is gone the user has no favourites left, and the server answers that
        // list with error 50002 rather than an empty list.
        assertTrue(serverFavs().contains("\"error_code\":50002"));
    }

    /** J09: the share gets the article's labels, title, link and thumbnail. */
    @Test
    public void sharesTheArticle() throws Exception {
        WorthDetailActivity detail = openArticle(5);
        shadowOf(detail).clickMenuItem(R.id.action_share);
        // lastShare keeps the content of the last share call per platform; the WeChat entry is
        // checked here.
        BaseShareContent wx = UMSocialServiceImpl.lastShare.contents.get(SHARE_MEDIA.WEIXIN);
        // Each label is preceded by a space, which gives the leading space.
        assertEquals(" 正装 深度", wx.getShareContent());
        assertEquals("经典AC2001：手动上链的仪式感", wx.getTitle());
        assertTrue(wx.getTargetUrl().endsWith("/page/article/11"));
        assertTrue(wx.getShareImage().getUrl().endsWith("/img/w03a.png"));
    }

    /** The user's favourites as the server keeps them (the app's session cookie is sent). */
    public static String serverFavs() throws Exception {
        URL url = new URL("http://" + Configuration.NetApi.WORTH_BUY_FAV_ARTICLES);
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body would make next() throw.
            return in.useDelimiter("\\A").next();
        }
    }
}
