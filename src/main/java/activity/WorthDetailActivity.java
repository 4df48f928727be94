/*
 * Shows one worth-buying article in a WebView and lets the user vote it up or down, favourite it,
 * comment on it, share it and open the related watch. onCreate reads the URL, the article id and
 * an optional item from the Intent, prepares and loads the page, wires the bottom bar and fetches
 * the article's vote and comment counts through WorthBuyBll. A vote goes to the server first. On
 * success, or on error code 50003, a WorthPraise row for the user and article is stored locally,
 * and isAlreadyPraise checks that row so each user votes once per article. The favourite state
 * lives in isFav: it is seeded from local storage at start and flipped only after the server
 * accepts the change.
 */
package activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import bll.Configuration;
import bll.SocialShare;
import bll.UserBll;
import bll.WorthBuyBll;

import com.j256.ormlite.dao.Dao;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.calvera.wb2014.R;

import data.DataBaseHelper;

import java.sql.SQLException;

import kl.toolkit.util.Tiffany;

import net.HttpUtils;
import net.ResponseMessage;
import net.WbwNetLazy;

import wb2014.bean.User;
import wb2014.bean.WorthArticleDetail;
import wb2014.bean.WorthItem;
import wb2014.bean.WorthPraise;

public class WorthDetailActivity extends ActivityBase2014 implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{

    /**
     * Request code for the login screen. onActivityResult tells it apart from REQUEST_COMMENT, and
     * any other code is handed to the share SSO handler.
     */
    private static final int REQUEST_LOGIN=612;
    private static final int NOT_LOGIN_ID=0;

    /**
     * Request code for the comment screen. A RESULT_OK reply from it reloads the counters.
     */
    private static final int REQUEST_COMMENT=9765;

    /**
     * Intent extra keys for the page URL, the parcelable WorthItem, the article id and a watch
     * name. The article id key is also reused when starting WorthCommentActivity.
     */
    public static final String AP_URL="ap_worth_url";

    public static final String  AP_WORTH_OBJECT="ap_worth_item";


    public static final String AP_ARTICLE_ID="ap_article_id";
    public static final String AP_WATCH_ID="ap_watch_id";
    /**
     * Share service created in onCreate. It also receives SSO results routed from
     * onActivityResult.
     */
    UMSocialService mController;

    private WebView mWebView;


    /**
     * Null when the caller passes no item. Sharing and the watch link are then skipped.
     */
    WorthItem mWorthItem;
    String mUrl;
    /**
     * Defaults to 0 when the extra is missing. Every network call, the favourite lookup and the
     * local vote record use it.
     */
    long mArticleId;
    String mWatchName;

    /**
     * Inflated lazily from a ViewStub by showNetworkFailed and then kept, because a stub can be
     * inflated only once.
     */
    View layoutNetFailed;

    View mViewWorthIt;
    View mViewComment;
    TextView  mViewBuy;
    TextView tvIconComment,tvIconWorth;

    /**
     * Vote buttons that fly out of and back into mViewWorthIt. Whether they are INVISIBLE is what
     * showPraiseKL treats as the panel's closed state.
     */
    View mViewUp,mViewDown;

    TextView tvPercent,tvPraiseNum,tvCommentNum,tvTreadNum;

    Typeface iconfont;

    /**
     * Last counts returned by getData, replaced on each successful fetch.
     */
    WorthArticleDetail mArticleDetail;

    /**
     * Assigned in onCreateOptionsMenu, so the favourite handlers assume the menu already exists.
     */
    MenuItem favItem;
    /**
     * True when the article is in the user's favourites. onPrepareOptionsMenu reads it to pick the
     * icon.
     */
    boolean isFav=false;

    SwipeRefreshLayout swipe;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs before
        // super.onCreate and setContentView. It enables the progress bar that MyWebChromeClient
        // drives.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worth_detail);
        mWebView=(WebView)findViewById(R.id.worth_detail_wv);
        mWebView.getSettings();
        mUrl=getIntent().getStringExtra(AP_URL);
        mArticleId=getIntent().getLongExtra(AP_ARTICLE_ID,0);
        mWorthItem=getIntent().getParcelableExtra(AP_WORTH_OBJECT);

        // Cookies and settings are applied before the first loadUrl so that the first request
        // already carries them.
        initWebview();
        mWebView.loadUrl(mUrl);


        mWatchName=getIntent().getStringExtra(AP_WATCH_ID);

        mViewWorthIt=findViewById(R.id.worth_detail_worth);
        mViewComment=findViewById(R.id.worth_detail_comment);
        mViewBuy=(TextView)findViewById(R.id.worth_detail_buy);
        mViewUp=findViewById(R.id.worth_detail_up);
        mViewDown=findViewById(R.id.worth_detail_down);

        tvIconComment=(TextView)findViewById(R.id.worth_detail_icon_comment);
        tvIconWorth=(TextView)findViewById(R.id.worth_detail_icon_worth);
        tvPercent=(TextView)findViewById(R.id.worth_detail_percent);
        tvCommentNum=(TextView)findViewById(R.id.worth_detail_comment_num);
        tvPraiseNum=(TextView)findViewById(R.id.worth_detail_praise_num);
        tvTreadNum=(TextView)findViewById(R.id.worth_detail_tread);
        swipe=(SwipeRefreshLayout)findViewById(R.id.refresh);
        swipe.setOnRefreshListener(this);

        mViewWorthIt.setOnClickListener(this);
        mViewComment.setOnClickListener(this);
        mViewUp.setOnClickListener(this);
        mViewDown.setOnClickListener(this);
        mViewBuy.setOnClickListener(this);

        // Text in the buy, comment, worth and eye labels is drawn as icons only with this font
        // applied.
        iconfont=Typeface.createFromAsset(getAssets(),"iconfont/iconfont.ttf");

        mViewBuy.setTypeface(iconfont);
        tvIconComment.setTypeface(iconfont);
        tvIconWorth.setTypeface(iconfont);
        ((TextView)findViewById(R.id.worth_detail_icon_eye)).setTypeface(iconfont);

        // The favourite flag is read from local storage only for a logged-in user. Otherwise it
        // stays false and the empty icon shows.
        if(UserBll.isLogin(this))
             isFav= WorthBuyBll.getFav(this,UserBll.getCurrentUser(this).getUser_id(),mArticleId);
        // Counts load alongside the page. A failed fetch shows the retry layout.
        getData();

        ActionBar bar=getActionBar();
        if(bar!=null){
            bar.setTitle(R.string.worth_buy_title);
        }
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        SocialShare.setupShare(this, mController);

    }

    @Override
    public void onRefresh() {
        // The spinner is hidden at once, and the window progress bar shows the reload instead.
        swipe.setRefreshing(false);
        // Switches to LOAD_NO_CACHE for this reload so the page is fetched again, then back to
        // LOAD_DEFAULT so later navigation can use the cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.reload();
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView's history first and leaves the activity only when there is no
        // earlier page.
        if(mWebView.canGoBack()){
            mWebView.goBack();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.worth_detail, menu);
        // Kept so the favourite handlers can disable it during a request and onPrepareOptionsMenu
        // can swap its icon.
        favItem=menu.findItem(R.id.action_fav);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu call, which is how a change to isFav reaches
        // the icon.
        if(isFav){
            favItem.setIcon(R.drawable.ic_action_favved);
        }else {
            favItem.setIcon(R.drawable.ic_action_fav);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
       boolean handled;
       switch (item.getItemId()){
           case R.id.action_fav:
               // Without a login the tap only opens LoginActivity and the favourite is not set, so
               // the user has to tap again after logging in.
               if(!UserBll.isLogin(WorthDetailActivity.this)){
                   Toast.makeText(WorthDetailActivity.this,R.string.me2_not_login,Toast.LENGTH_LONG).show();
                   Intent i=new Intent(this, LoginActivity.class);
                   startActivityForResult(i,REQUEST_LOGIN);
                   handled=true;
                   break;
               }
               // Chooses the request from the current flag. The flag itself changes only in the
               // success callbacks.
               if(!isFav){
                   setFavArticle();
               }else {
                   setUnFavArticle();
               }
               handled=true;
               break;
           case R.id.action_share:
               if(mWorthItem!=null) {
                   String title = mWorthItem.getTitle();

                   // Share text is the labels, each with a leading space; labels "steel" and
                   // "gold" give " steel gold". With no labels the text stays empty.
                   String content="";
                   if(mWorthItem.getLabels()!=null) {
                       for (String label : mWorthItem.getLabels()) {
                           content += " " + label;
                       }
                   }
                   String fileName = mWorthItem.getThumb_url();

                   // The title, page URL and thumbnail URL go with the text. The share panel opens
                   // only when an item was passed in.
                   SocialShare.setShareContent3(this, mController, content,title,mUrl,fileName);
                   mController.openShare(this, false);
               }
               handled=true;
               break;
           default:
               handled = super.onOptionsItemSelected(item);
               break;
       }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_LOGIN:
                // A successful login only shows a toast; isFav is not reloaded here.
                if(resultCode== Activity.RESULT_OK){
                    Toast.makeText(this,getResources().getString(R.string.login_success),Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_COMMENT:
                if(resultCode==Activity.RESULT_OK){
                    // Reloads the counts so the comment number reflects what happened on the
                    // comment screen.
                    getData();
                }
                break;
            default:
                // Any other request code is passed to the share SSO handler registered for that
                // code, when there is one.
                UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
                if(ssoHandler != null){
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }

        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.worth_detail_worth:
                    // Opens or closes the vote panel.
                    showPraiseKL();
                break;
            case R.id.worth_detail_comment:
                Intent i=new Intent(this,WorthCommentActivity.class);
                i.putExtra(AP_ARTICLE_ID,mArticleId);
                startActivityForResult(i,REQUEST_COMMENT);
                break;
            case R.id.worth_detail_buy:
                // Opens the watch page only when an item was passed and its watch name is not
                // empty according to Tiffany.isStringEmpty.
                if(mWorthItem!=null && !Tiffany.isStringEmpty(mWorthItem.getWatch_name())){
                    Intent intent = new Intent(this, WatchDetailActivity.class);
                    intent.putExtra(WatchDetailActivity.AP_WATCH_NAME,mWorthItem.getWatch_name());
                    startActivity(intent);
                }
                break;
            case R.id.worth_detail_up:
                // The local record decides the outcome. A repeated vote never reaches the server;
                // instead the open panel closes and a toast explains why.
                if(!isAlreadyPraise())
                    praise();
                else {
                    showPraiseKL();
                    Toast.makeText(this,R.string.already_done_that,Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.worth_detail_down:
                // Up and down votes are stored under the same user and article record, so voting
                // one way also blocks voting the other way.
                if(!isAlreadyPraise())
                    tread();
                else {
                    showPraiseKL();
                    Toast.makeText(this,R.string.already_done_that,Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    /**
     * Asks WorthBuyBll for the article's counts and writes them to the bottom bar when they
     * arrive.
     */
    private void getData(){
       WorthBuyBll.getArticleDetail(this, new WbwNetLazy.IResponse() {
           @Override
           public void onSuccess(Object data, int flag) {
               mArticleDetail=(WorthArticleDetail)data;
               // The percentage is a fraction from 0 to 1 shown without decimals; 0.456 becomes
               // "46%".
               String percentage=String.format("%.0f%%", mArticleDetail.getPercentage()*100.0);
               tvPercent.setText(percentage);
               tvCommentNum.setText(String.valueOf(mArticleDetail.getComment_num()));
               tvPraiseNum.setText(String.valueOf(mArticleDetail.getPraise_num()));
               tvTreadNum.setText(String.valueOf(mArticleDetail.getTread_num()));
           }

           @Override
           public void onFailed(ResponseMessage msg) {
               showNetworkFailed();
           }
       },mArticleId);
    }

    private void showNetworkFailed(){
        // The stub is inflated and the retry button wired only on the first failure. Later
        // failures just show the kept layout again.
        if(layoutNetFailed == null){
            ViewStub stub=(ViewStub)findViewById(R.id.network_failed);
            layoutNetFailed=stub.inflate();
            Button btnRefresh=(Button)layoutNetFailed.findViewById(R.id.btn);
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry refetches and hides the layout. If the fetch fails again, onFailed
                    // shows the layout again.
                    getData();
                    layoutNetFailed.setVisibility(View.GONE);
                }
            });
        }
        layoutNetFailed.setVisibility(View.VISIBLE);
    }


    /**
     * Up vote. Both outcomes go through the shared handlers with isPraise true, so only the praise
     * counter animates.
     */
    private void praise(){
        WorthBuyBll.praise(this, new WbwNetLazy.IResponse() {
            @Override
            public void onSuccess(Object data, int flag) {
               handlePraiseSuccess(data,flag,true);
            }

            @Override
            public void onFailed(ResponseMessage msg) {
                handlePraiseFail(msg);
            }
        },mArticleId);
    }

    /**
     * Down vote. It uses the same handlers as praise, with isPraise false.
     */
    private  void tread(){
        WorthBuyBll.tread(this, new WbwNetLazy.IResponse() {
            @Override
            public void onSuccess(Object data,int flag) {
                handlePraiseSuccess(data,flag,false);
            }

            @Override
            public void onFailed(ResponseMessage msg) {
                handlePraiseFail(msg);
            }
        },mArticleId);
    }

    private void handlePraiseFail(ResponseMessage msg){
        // Only error code 50003 is acted on: the article is stored as voted locally without
        // counts, so isAlreadyPraise blocks further taps. Other failures show nothing.
        if(msg!=null && msg.getHeader().getError_code()==50003){
            WorthPraise p=new WorthPraise();
            p.setArticle_id(mArticleId);
            savePraise(p);
            Toast.makeText(WorthDetailActivity.this,R.string.already_done_that,Toast.LENGTH_LONG).show();
        }
    }

    private void handlePraiseSuccess(Object data,int flag,boolean isPraise){
        // The response carries new totals for both counters and the percentage, so all three are
        // refreshed, not just the one that was voted.
        WorthPraise praiseBean=(WorthPraise) data;
        tvPraiseNum.setText(String.valueOf(praiseBean.getPraise_num()));
        tvTreadNum.setText(String.valueOf(praiseBean.getTread_num()));
        String percentage=String.format("%.0f%%", praiseBean.getPercentage()*100.0);
        tvPercent.setText(percentage);

        // Only the counter for the chosen vote plays the show-up animation. When it ends, the
        // panel closes through showPraiseKL.
        View view=isPraise?tvPraiseNum:tvTreadNum;
        Animation showUp = AnimationUtils
                .loadAnimation(WorthDetailActivity.this, R.anim.compare_button_showup);
        view.startAnimation(showUp);
        showUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showPraiseKL();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The stored row keeps the returned counts and is stamped with the user and article by
        // savePraise.
        savePraise(praiseBean);
    }

    /**
     * Stamps the user and article ids before the insert. Without a logged-in user the id is 0, so
     * all anonymous votes on one article share a single record.
     */
    private void savePraise(WorthPraise praiseBean){
        User user=UserBll.getCurrentUser(this);
        long userId=user==null?0:user.getUser_id();
        praiseBean.setUser_id(userId);
        praiseBean.setArticle_id(mArticleId);

        DataBaseHelper helper=DataBaseHelper.getHelper(this);
        try {
            Dao<WorthPraise,Long> dao=helper.getDao(WorthPraise.class);
            // createIfNotExists inserts only when no row with the same id exists, so saving the
            // same vote a second time keeps the first row.
            dao.createIfNotExists(praiseBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the row whose id WorthPraise.genId builds from the current user id (0 when logged
     * out) and the article id. This is the same pair that savePraise stamps.
     */
    private boolean isAlreadyPraise(){
       User user=UserBll.getCurrentUser(this);
       long userId=user==null?0:user.getUser_id();
       DataBaseHelper helper=DataBaseHelper.getHelper(this);
       boolean isAlready=false;
        try {
            Dao<WorthPraise,String> dao=helper.getDao(WorthPraise.class);
            isAlready=dao.idExists(WorthPraise.genId(userId,mArticleId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isAlready;
    }


    /**
     * Toggles the vote buttons between GONE and VISIBLE, slides them in from or out to the bottom,
     * and recolours the worth icon to match.
     */
    private void showPraise(){
        int visible=mViewUp.getVisibility()==View.GONE?View.VISIBLE:View.GONE;
        mViewUp.setVisibility(visible);
        mViewDown.setVisibility(visible);
        Animation slide;
        if(visible==View.VISIBLE){
            tvIconWorth.setTextColor(getResources().getColor(R.color.red));
             slide = AnimationUtils
                    .loadAnimation(WorthDetailActivity.this, R.anim.abc_slide_in_bottom);
            mViewUp.startAnimation(slide);
            mViewDown.startAnimation(slide);
        }else {
            tvIconWorth.setTextColor(getResources().getColor(R.color.text_grey));
            slide = AnimationUtils
                    .loadAnimation(WorthDetailActivity.this,R.anim.abc_slide_out_bottom);
            mViewUp.startAnimation(slide);
            mViewDown.startAnimation(slide);

        }
    }

    /**
     * Toggles the vote panel by animating the up and down buttons out of, or back into, the worth
     * button. Only INVISIBLE counts as closed; any other visibility takes the closing branch.
     */
    private void showPraiseKL(){

        final int visible=mViewUp.getVisibility();
        int[] uxy=new int[2];
       final int[] dxy=new int[2];
        int[] axy=new int[2];

        // Window coordinates are taken for all three views so that the offsets share one frame
        // regardless of the views' parents.
        mViewUp.getLocationInWindow(uxy);
        mViewDown.getLocationInWindow(dxy);
        mViewWorthIt.getLocationInWindow(axy);
        // offsets that move the centers of the up/down buttons onto the center of the worth button
        final int  uY=axy[1]+mViewWorthIt.getHeight()/2-uxy[1]-mViewUp.getHeight()/2;
        // Example: with the worth button at x 100 and width 60 its center is 130, and with the up
        // button at x 200 and width 40 its center is 220, so uX = 100+30-200-20 = -90, which moves
        // the button 90 px left.
        final int  uX=axy[0]+mViewWorthIt.getWidth()/2-uxy[0]-mViewUp.getWidth()/2;
        final int  dY=axy[1]+mViewWorthIt.getHeight()/2-dxy[1]-mViewDown.getHeight()/2;
        final int  dX=axy[0]+mViewWorthIt.getWidth()/2-dxy[0]-mViewDown.getWidth()/2;
        // Opening branch. The buttons start at the worth button's center at 30% scale and alpha,
        // then grow and move to their layout positions.
        if(visible==View.INVISIBLE){
            tvIconWorth.setTextColor(getResources().getColor(R.color.red));
            ValueAnimator animator=ValueAnimator.ofFloat(0.0f,1.0f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // f falls from 1 to 0, so the translation goes from the full offset to zero.
                    // The reassigned f, 1 - 0.7f, rises from 0.3 to 1 and drives scale and alpha
                    // together.
                    float f=1.0f-animation.getAnimatedFraction();
                    mViewDown.setTranslationX(dX*f);
                    mViewDown.setTranslationY(dY*f);
                    mViewUp.setTranslationX(uX*f);
                    mViewUp.setTranslationY(uY*f);
                    f=(1.0f-f*0.7f);
                    mViewDown.setScaleY(f);
                    mViewDown.setScaleX(f);
                    mViewUp.setScaleY(f);
                    mViewUp.setScaleX(f);
                    mViewDown.setAlpha(f);
                    mViewUp.setAlpha(f);

                }
            });
            animator.setDuration(500);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible at start so the shrunken buttons appear already sitting over
                    // the worth button.
                    mViewUp.setVisibility(View.VISIBLE);
                    mViewDown.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                        // Only translation is reset here, because at the end f is 0 and scale and
                        // alpha are already 1.
                        mViewDown.setTranslationX(0);
                        mViewDown.setTranslationY(0);
                        mViewUp.setTranslationX(0);
                        mViewUp.setTranslationY(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            OvershootInterpolator interpolator=new OvershootInterpolator();
            animator.setInterpolator(interpolator);
            animator.start();


        }else {
            // Closing branch. It runs the reverse path and is shorter, at 400 ms.
            tvIconWorth.setTextColor(getResources().getColor(R.color.text_grey));
            ValueAnimator animator=ValueAnimator.ofFloat(0.0f,1.0f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Example: a fraction of 0.5 puts each button halfway to the worth button, at
                    // scale and alpha 0.65.
                    float f=animation.getAnimatedFraction();
                    mViewDown.setTranslationX(dX*f);
                    mViewDown.setTranslationY(dY*f);
                    mViewUp.setTranslationX(uX*f);
                    mViewUp.setTranslationY(uY*f);
                    f=(1.0f-f*0.7f);
                    mViewDown.setScaleY(f);
                    mViewDown.setScaleX(f);
                    mViewUp.setScaleY(f);
                    mViewUp.setScaleX(f);
                    mViewDown.setAlpha(f);
                    mViewUp.setAlpha(f);

                }
            });
            animator.setDuration(400);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides the buttons and restores translation, scale and alpha so the next
                    // opening starts from the layout state.
                    mViewUp.setVisibility(View.INVISIBLE);
                    mViewDown.setVisibility(View.INVISIBLE);
                    mViewDown.setTranslationX(0);
                    mViewDown.setTranslationY(0);
                    mViewUp.setTranslationX(0);
                    mViewUp.setTranslationY(0);
                    mViewDown.setScaleY(1.0f);
                    mViewDown.setScaleX(1.0f);
                    mViewUp.setScaleY(1.0f);
                    mViewUp.setScaleX(1.0f);
                    mViewDown.setAlpha(1f);
                    mViewUp.setAlpha(1f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setInterpolator(new FastOutSlowInInterpolator());
            animator.start();

        }
    }


    private void setFavArticle(){
        // Disabled until the request finishes so another tap cannot send a second request. Both
        // callbacks enable it again.
        favItem.setEnabled(false);
        WorthBuyBll.postFav(this, new HttpUtils.IPostResponseListener() {
            @Override
            public void onSuccess(String message) {
                // The local store and the flag change only after the server accepts. The menu is
                // then rebuilt to show the filled icon.
                WorthBuyBll.saveFavLocally(WorthDetailActivity.this,mArticleId);
                isFav=true;
                favItem.setEnabled(true);
                invalidateOptionsMenu();
            }

            @Override
            public void onNetFail(HttpUtils.ResponseMsg msg) {
                super.onNetFail(msg);
                favItem.setEnabled(true);

                // The server's user message is shown when present. Otherwise the failure is
                // silent, and isFav stays unchanged.
                if (msg != null && msg.user_message != null) {
                    Toast.makeText(WorthDetailActivity.this,msg.user_message,Toast.LENGTH_LONG).show();
                }
            }
        },mArticleId);
    }

    private void setUnFavArticle(){
        favItem.setEnabled(false);
        WorthBuyBll.postUnFav(this, new HttpUtils.IPostResponseListener() {
            @Override
            public void onSuccess(String message) {
                // Mirrors setFavArticle: the local removal and the flag change happen only on
                // success.
                WorthBuyBll.removeFavLocally(WorthDetailActivity.this,mArticleId);
                isFav=false;
                favItem.setEnabled(true);
                invalidateOptionsMenu();
            }

            @Override
            public void onNetFail(HttpUtils.ResponseMsg msg) {
                super.onNetFail(msg);
                favItem.setEnabled(true);
                if (msg != null && msg.user_message != null) {
                    Toast.makeText(WorthDetailActivity.this,msg.user_message,Toast.LENGTH_LONG).show();
                }
            }
        },mArticleId);
    }

    private void initWebview(){

        try{

            // Cookies for the store site carry the app source and the analytics channel. A failure
            // here is logged and the page still loads.
            CookieManager cm = CookieManager.getInstance();
            cm.setCookie("http://m.store.example", "app-source=dbg");
            cm.setCookie("http://m.store.example", "app-market="+ AnalyticsConfig.getChannel(this));
        } catch(Exception ex){
            ex.printStackTrace();
        }
        WebSettings webSettings = mWebView.getSettings();
        // The user agent is set through Configuration before any page loads.
        Configuration.setUserAgent(this, webSettings);
        // JavaScript is enabled for the page. Wide viewport with overview mode fits pages laid out
        // for wide screens to the device width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebView.setWebChromeClient(new MyWebChromeClient());
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        mWebView.setWebViewClient(new MyWebViewClient());
    }

    /**
     * Feeds page-load progress to the window progress bar and shows a loading title until the page
     * finishes.
     */
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView reports progress as 0 to 100 while the window bar takes 0 to 10000, so 45
            // becomes 4500.
            setProgress(newProgress*100);
            if (newProgress == 100) {
                getActionBar().setTitle(R.string.worth_buy_title);
            } else {
                getActionBar().setTitle(R.string.loading);
            }
        }

    }
    /**
     * Adds no overrides. Setting any WebViewClient keeps clicked links inside this WebView instead
     * of handing them to another app.
     */
    class MyWebViewClient extends WebViewClient {


    }
}
