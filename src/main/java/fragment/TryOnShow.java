/*
 * Shows a pull-to-refresh, paged list of try-on shows with an optional banner row on top, and
 * sends taps on each row to the watch detail screen, like or unlike, sharing, or the try-on flow.
 * onCreateView builds the views once and starts the first load. getData asks for a page using
 * mOffset, mLimit and the ids of the first and last loaded items, setData merges the reply into
 * showItems, and ShowListAdapter draws it, with position 0 kept for the banner once hasHeader is
 * set. A TryOnActivity presenter calls back through showFloatingImage and allReady. Results from
 * the guide screen, the event pop dialog and social sign-in all come back through
 * onActivityResult, told apart by request code.
 */
package fragment;

import activity.LoginActivity;
import activity.TryGuideActivity;
import activity.WatchDetailActivity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import bll.Configuration;
import bll.SocialShare;
import bll.TryOn;
import bll.TryOnActivity;
import bll.UserBll;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.calvera.wb2014.R;

import component.Wb2014Application;

import customView.ImageViewLoaderAutoFit;
import customView.RecyclerViewLoadMoreListener;

import java.util.LinkedList;
import java.util.List;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.fragment.INeedBackPress;
import kl.toolkit.util.Tiffany;
import kl.toolkit.view.ImageViewLoader;

import net.ResponseMessage;
import net.WbwNetLazy;

import wb2014.bean.Config;
import wb2014.bean.WatchTryShow;

public class TryOnShow extends BaseFragment2014 implements RecyclerViewLoadMoreListener.LoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener, INeedBackPress, TryOnActivity.TryOnActivityView {

    /**
     * Request codes that let onActivityResult tell the event pop dialog and the guide screen
     * apart; any other code goes to the social SSO handler.
     */
    public final static int POP_EVENT_REQUEST_CODE = 0x1234;
    public final static int TRY_GUIDE_REQUEST_CODE = 0x44d4;

    ProgressBar mPb;
    ShowListAdapter mAdapter;
    RecyclerView mShowList;
    /**
     * Backing list for the adapter's normal rows; a refresh clears it and a load more appends to
     * it.
     */
    List<WatchTryShow> showItems = new LinkedList<>();
    Typeface iconfont;
    /**
     * Paging window sent with each request; onLoadMore, onRefresh and a failed load more move
     * mOffset, and mLimit stays at one page.
     */
    int mOffset = 0;
    int mLimit = 10;
    SwipeRefreshLayout mSwipeLayout;
    LinearLayoutManager mLayoutManager;
    /**
     * Kept across taps so later try-on taps reuse one dialog instance instead of creating a new
     * one.
     */
    LazyCamOrAlbumDialog dialog;
    UMSocialService mController;
    /**
     * Watch name held while the guide screen is open, so onActivityResult can open the dialog for
     * it; saved in the instance state so it survives recreation.
     */
    String tmpWatchName;
    ViewStub stubNoResults;
    /**
     * Set only when the network-failed stub is first inflated; stays null until a load fails with
     * nothing to show.
     */
    View layoutNetFailed;
    ImgCache.BitmapInMemoryCache cache;
    /**
     * Guide overlay currently added to the window, or null when none is showing; closeGuide uses
     * it to tell whether there is anything to remove.
     */
    LinearLayout mViewGuide;
    TryOnActivity presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and all setup are kept on the fragment, so a second call returns the cached
        // root without reloading data or building a new presenter.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_tryon_show, container, false);
            mSwipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.tryon_show_refresh_layout);
            mPb = (ProgressBar) root.findViewById(R.id.pb);
            stubNoResults = (ViewStub) root.findViewById(R.id.no_result);
            mShowList = (RecyclerView) root.findViewById(R.id.tryon_show_list);
            mAdapter = new ShowListAdapter();
            // A view cache of 2 keeps just a couple of off-screen rows ready to reuse as the list
            // scrolls.
            mShowList.setItemViewCacheSize(2);
            mShowList.setAdapter(mAdapter);
            mLayoutManager = new LinearLayoutManager(getActivity());
            mShowList.setLayoutManager(mLayoutManager);
            mController = UMServiceFactory.getUMSocialService("com.umeng.share");
            SocialShare.setupShare(getActivity(), mController);
            // The scroll listener calls onLoadMore near the end of the list, and the refresh
            // layout calls onRefresh; both end in getData.
            mShowList.setOnScrollListener(new RecyclerViewLoadMoreListener(mLayoutManager, this));
            mSwipeLayout.setOnRefreshListener(this);
            cache = ((Wb2014Application)getActivity().getApplicationContext()).getImgCache();
            presenter = new TryOnActivity(this, cache);
            // The config returned here is used right away, and the callback passes any config
            // delivered later to the same presenter method, so the presenter gets one either way.
            Config.TryWatchConfig config = Configuration.getConfig(getApplication(), new Configuration.onConfigBack() {
                @Override
                public void back(Config config) {
                    presenter.readyOrWhenReadyCallback(config.try_watch);
                }
            }).try_watch;
            TryOnActivity.pullUrlResource(cache, config);
            presenter.readyOrWhenReadyCallback(config);
            // Restores the pending watch name, so a guide result that arrives after the fragment
            // was recreated can still open the dialog.
            if (savedInstanceState != null) {
                tmpWatchName = savedInstanceState.getString("tmp_watch_name");
            }
            // The first load is a refresh: mOffset is 0 and no first or last id is sent.
            getData(true);
            iconfont = Typeface.createFromAsset(getActivity().getAssets(), "iconfont/iconfont.ttf");
            TryOn.preloadEvent(getActivity());
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tmp_watch_name", tmpWatchName);
    }

    @Override
    public void onLoadMore() {
        Log.d("haha", "onLoadMore");
        // The offset advances by one page before the request and goes back if it fails. With a
        // limit of 10 the requests use 0, 10, 20 and so on.
        mOffset += mLimit;
        getData(false);
    }

    @Override
    public void onRefresh() {
        // A pull to refresh restarts paging from the top; setData then clears the list before
        // adding the new page.
        mOffset = 0;
        getData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the guide screen, even a cancel, goes on to the camera or album dialog
        // for the remembered watch name; showDialog does nothing if that name is empty.
        if (requestCode == TRY_GUIDE_REQUEST_CODE) {
            showDialog(tmpWatchName);
        }else if(requestCode == POP_EVENT_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            presenter.closePop(getActivity());
        } else {
            // Other request codes may belong to a social sign-in started from the share panel, so
            // they are passed to the matching SSO handler if there is one.
            UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null)
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when a guide overlay was open and has just been removed; otherwise
        // the host handles it.
        return closeGuide();
    }

    @Override
    public void onPause() {
        // The guide lives in a window of its own rather than in the fragment's layout, so it is
        // removed here and does not stay on screen after the fragment leaves.
        closeGuide();
        super.onPause();
    }

    @Override
    public void showFloatingImage(String url) {
        // The dialog's target is this fragment with POP_EVENT_REQUEST_CODE, so its result reaches
        // onActivityResult and can close the pop.
        PopEventDialog dialog = new PopEventDialog();
        dialog.setTargetFragment(this, POP_EVENT_REQUEST_CODE);
        Bundle b = new Bundle();
        b.putString(PopEventDialog.ARG_BG_URL, url);
        dialog.setArguments(b);
        FragmentManager manager = getFragmentManager();
        dialog.show(manager, "event_pop");
    }

    @Override
    public void allReady(TryOnActivity tryOnActivity) {
        Log.i("TryOnActivity", "all ready in TryOnShow");
        presenter.popActivityIfHas(getActivity());
        setHasHeader(true);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Maps list positions to the header and to showItems: with a header, position 0 is the banner
     * and position p shows showItems[p - 1].
     */
    private class ShowListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        static final int TYPE_HEADER = 0;
        static final int TYPE_NORMAL = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == TYPE_HEADER) {
                ImageViewLoader ivl = new ImageViewLoaderAutoFit(getActivity());
                ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ivl.setLayoutParams(param);
                holder = new ViewHolder_Header(ivl);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_try_show, parent, false);
                holder = new ViewHolder_Normal(v);
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // For example, with the header on and 3 shows, positions 0 to 3 give header, normal,
            // normal, normal.
            return hasHeader() && position == 0 ? TYPE_HEADER : TYPE_NORMAL;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
            int type = getItemViewType(position);
            if (type == TYPE_HEADER) {
                // The banner image comes from the presenter each time the row is bound, so a
                // redraw after allReady picks up the current URL.
                String bannerUrl = presenter.getBannerBitmapUrl();
                ViewHolder_Header holder = (ViewHolder_Header) holder0;
                ImageViewLoader ivl = ((ImageViewLoader) holder.itemView);
                ivl.setSource(cache, new ImgCache.ImgKey(bannerUrl, -1, -1));
            } else {
                ViewHolder_Normal holder = (ViewHolder_Normal) holder0;
                // A recycled row still holds the previous show's image, so it is reset to the
                // placeholder before the new source is set.
                holder.clear();
                // Removes the header offset: with the header on, position 1 reads showItems[0].
                int i = hasHeader ? position - 1 : position;
                WatchTryShow item = showItems.get(i);
                holder.show = item;
                holder.imgLoader.setSource(cache, new ImgCache.ImgKey(TryOn.stripKengDieImgUrl(item.getTry_thumb()), -1, -1));
                holder.tvLike.setText("赞(" + item.getPraise_num() + ")");
                // Both the text color and the icon are set in each branch, so a reused row never
                // keeps the other state's look.
                if (item.isLike()) {
                    holder.tvLike.setTextColor(getResources().getColor(R.color.gold_main));
                    holder.likeIc.setImageResource(R.drawable.ic_try_show_liked);
                } else {
                    holder.tvLike.setTextColor(getResources().getColor(R.color.text_grey));
                    holder.likeIc.setImageResource(R.drawable.try_show_like);
                }
            }
        }

        @Override
        public int getItemCount() {
            int headerCount = 0;
            if (hasHeader()) {
                headerCount = 1;
            }
            // The header counts only when hasHeader is true, so an empty list with the header on
            // still shows one row.
            return showItems == null ? headerCount : showItems.size() + headerCount;
        }

        /**
         * Row for one show; the bound item is stored in show at bind time, and a single listener
         * routes taps by view id.
         */
        public class ViewHolder_Normal extends RecyclerView.ViewHolder implements View.OnClickListener {
            View root;
            WatchTryShow show;
            ImageViewLoader imgLoader;
            View viewShare;
            View viewLike;
            TextView iconView;
            View viewTry;
            TextView tvLike;
            ImageView likeIc;

            /**
             * The icon font is loaded in onCreateView before the first load is started, so it is
             * normally set before any row is created.
             */
            public ViewHolder_Normal(View itemView) {
                super(itemView);
                root = itemView;
                imgLoader = (ImageViewLoader) itemView.findViewById(R.id.try_show_img);
                viewShare = itemView.findViewById(R.id.try_show_share);
                viewLike = itemView.findViewById(R.id.try_show_like);
                iconView = (TextView) itemView.findViewById(R.id.try_show_icon);
                iconView.setTypeface(iconfont);
                viewTry = itemView.findViewById(R.id.try_show_try);
                tvLike = (TextView) itemView.findViewById(R.id.tv_like);
                likeIc = (ImageView) itemView.findViewById(R.id.ic_like);
                imgLoader.setOnClickListener(this);
                viewShare.setOnClickListener(this);
                viewLike.setOnClickListener(this);
                viewTry.setOnClickListener(this);
            }

            public void clear() {
                imgLoader.clearImg();
                imgLoader.setImageResource(R.drawable.place);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.try_show_img:
                        Intent i = new Intent(getActivity(), WatchDetailActivity.class);
                        i.putExtra("watchName", show.getWatch_name());
                        getActivity().startActivity(i);
                        break;
                    case R.id.try_show_like:
                        // The request is chosen from the item's current like state, and each
                        // callback redraws every row so the label and icon are read again from the
                        // item.
                        if (show.isLike()) {
                            TryOn.postUnLike(getActivity(), show, new TryOn.LikeCallback() {
                                @Override
                                public void onLikeBack(int likeCount) {
                                    notifyDataSetChanged();
                                }
                            });
                        } else {
                            TryOn.postLike(getActivity(), show, new TryOn.LikeCallback() {
                                @Override
                                public void onLikeBack(int likeCount) {
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onAlreadLiked() {
                                    notifyDataSetChanged();
                                }
                            });
                        }
                        break;
                    case R.id.try_show_share:
                        SocialShare.setShareContent(getActivity(), mController, show.getShare_content(),
                                show.getShare_title(), show.getShare_url(), show.getTry_thumb());
                        openShare();
                        break;
                    case R.id.try_show_try:
                        // When the try-watch activity is open (value 1), guests are sent to login
                        // and the try-on flow stops there.
                        if (Configuration.getConfig(getApplication()).try_watch.getActivity_open() == 1 &&
                                !UserBll.isLogin(getActivity())) {
                            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(loginIntent);
                            return;
                        }
                        // When the guide should be shown, the name is kept in tmpWatchName,
                        // because the dialog is only opened after the guide screen returns.
                        if (TryOn.shouldShowTryOnGuide(getActivity())) {
                            tmpWatchName = show.getWatch_name();
                            toGuide();
                        } else {
                            showDialog(show.getWatch_name());
                        }
                        break;
                }
            }
        }

        public class ViewHolder_Header extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ViewHolder_Header(View itemView) {
                super(itemView);
                // The whole banner view is the tap target and opens the event web page.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                TryOn.toEventWebview(getActivity());
            }
        }
    }

    /**
     * Loads one page. A refresh sends -1 for both ids; a load more sends the ids of the first and
     * last loaded items, for example 51 and 42 when the list runs from id 51 down to id 42.
     */
    private void getData(final boolean isRefresh) {
        long firstId = -1;
        long lastId = -1;
        if (!isRefresh && showItems != null && showItems.size() != 0) {
            firstId = showItems.get(0).getUser_try_watch_id();
            lastId = showItems.get(showItems.size() - 1).getUser_try_watch_id();
        }
        TryOn.getTryShows(getActivity(), new WbwNetLazy.IResponse() {
            @Override
            public void onSuccess(Object data, int flag) {
                // flag 1: fresh data; flag 0: cached data, used only while the list is still empty
                if (flag == 1 || flag == 0 && showItems.size() == 0) {
                    setData((WatchTryShow[]) data, isRefresh);
                }
            }

            @Override
            public void onFailed(ResponseMessage msg) {
                showNetworkFailed();
                // A failed load more is asked for again by the next one.
                if (!isRefresh) mOffset -= mLimit;
            }
        }, mOffset, mLimit, firstId, lastId);

    }

    /**
     * Merges one page into showItems and resets the loading indicators; it is reached only from
     * getData's success callback.
     */
    private void setData(WatchTryShow[] data, boolean isRefresh) {
        if (isRefresh) showItems.clear();
        TryOn.setLiked(getActivity(), data);
        // The no-results view shows only when a refresh returns nothing; an empty load-more page
        // keeps the current list on screen.
        if (data.length == 0 && isRefresh) {
            stubNoResults.setVisibility(View.VISIBLE);
        } else {
            stubNoResults.setVisibility(View.GONE);
            if (layoutNetFailed != null)
                layoutNetFailed.setVisibility(View.GONE);
        }
        // Items already in the list are skipped, matched by WatchTryShow equality, so pages that
        // overlap do not add duplicate rows.
        for (WatchTryShow show : data) {
            if (!showItems.contains(show))
                showItems.add(show);
        }
        mAdapter.notifyDataSetChanged();
        mSwipeLayout.setRefreshing(false);
        mPb.setVisibility(View.GONE);
    }

    /**
     * Always stops both spinners, but shows the failure layout only when there is nothing to show
     * or the no-results view is not GONE, so a failed load more leaves the loaded list in place.
     */
    protected void showNetworkFailed() {
        mPb.setVisibility(View.GONE);
        mSwipeLayout.setRefreshing(false);
        if (showItems == null || showItems.size() <= 0 || stubNoResults.getVisibility() != View.GONE) {
            // A ViewStub can be inflated only once, so the inflated layout and its retry button
            // are kept in layoutNetFailed and only shown again later.
            if (layoutNetFailed == null) {
                ViewStub stub = (ViewStub) root.findViewById(R.id.network_failed);
                layoutNetFailed = stub.inflate();
                Button btnRefresh = (Button) layoutNetFailed.findViewById(R.id.btn);
                btnRefresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry shows the progress bar and reloads from the start of the list.
                        mPb.setVisibility(View.VISIBLE);
                        getData(true);
                        layoutNetFailed.setVisibility(View.GONE);
                    }
                });
            }
            layoutNetFailed.setVisibility(View.VISIBLE);
        }
    }

    private void openShare() {
        mController.openShare(getActivity(), false);
    }

    /**
     * Stays false until allReady sets it; the adapter reads it to decide whether position 0 is the
     * banner.
     */
    private boolean hasHeader = false;

    public boolean hasHeader() {
        return hasHeader;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }



    public void toGuide() {
        Intent i = new Intent(getActivity(), TryGuideActivity.class);
        // Started for a result, so its return comes back to onActivityResult as
        // TRY_GUIDE_REQUEST_CODE.
        startActivityForResult(i, TRY_GUIDE_REQUEST_CODE);
    }

    public void showDialog(String watchName) {
        // An empty or missing name does nothing, which covers a guide result with no stored name.
        if (Tiffany.isStringEmpty(watchName)) {
            return;
        }
        FragmentManager manager = getFragmentManager();
        // The first call creates the dialog; later calls also set the name on the existing
        // instance, and both paths then put the name in fresh arguments before showing.
        if (dialog == null) {
            dialog = new LazyCamOrAlbumDialog();
        } else {
            dialog.setWatchName(watchName);
        }
        Bundle b = new Bundle();
        b.putString(LazyCamOrAlbumDialog.ARG_WATCHNAME, watchName);
        dialog.setArguments(b);

        dialog.show(manager, "dialog");
    }

    /**
     * Adds a full-screen guide image as a separate window over the app, and opens the dialog only
     * when the user taps inside one fixed box on the image.
     */
    private void showGuide(final String watchName) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        WindowManager windowManager = (WindowManager) getActivity()
                .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        mViewGuide = (LinearLayout) ((LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_cover, null);


        ImageView ivGuide = (ImageView) mViewGuide.findViewById(R.id.try_guide_0);
        ivGuide.setImageResource(R.drawable.guide_try_0);
        // The view is added through the application's window manager, so closeGuide removes it
        // through that same service.
        windowManager.addView(mViewGuide, params);

        // tap target on the guide image, scaled from a 720x1280 design
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Scales the 720x1280 box to the screen: on a 1080x1920 screen both ratios are 1.5, giving
        // x 405 to 675 and y 960 to 1095.
        float ratioX = screenWidth / 720f;
        float ratioY = screenHeight / 1280f;
        final int startX = (int) (ratioX * 270f);
        final int startY = (int) (ratioY * 640f);
        final int endX = (int) (ratioX * 450f);
        final int endY = (int) (ratioY * 730f);
        mViewGuide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The bounds are exclusive, and taps outside the box are still consumed by
                // returning true, so they do nothing.
                if (event.getX() > startX && event.getX() < endX && event.getY() > startY && event.getY() < endY) {
                    closeGuide();
                    showDialog(watchName);
                }
                return true;
            }
        });
    }

    /**
     * Returns true only when an overlay was showing and has now been removed, which is the value
     * onBackPressed hands back.
     */
    private boolean closeGuide() {
        boolean closed = false;
        if (mViewGuide != null) {
            // Closing the overlay by any route records the guide as read through
            // TryOn.setReadGuide.
            TryOn.setReadGuide(getActivity(), 0, true);
            WindowManager windowManager = (WindowManager) getActivity().getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(mViewGuide);
            ImageView iv = (ImageView) mViewGuide.findViewById(R.id.try_guide_0);
            ((BitmapDrawable) iv.getDrawable()).getBitmap().recycle();
            iv.setImageBitmap(null);
            // Clearing the field makes later calls, such as onPause after a back press, return
            // false without touching the window.
            mViewGuide = null;
            closed = true;
        }
        return closed;
    }

    public void refresh() {
        // Does nothing before onCreateView has built the views; otherwise it shows the refresh
        // spinner and reloads from offset 0.
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(true);
            onRefresh();
        }
    }
}
