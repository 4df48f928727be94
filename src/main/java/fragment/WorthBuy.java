/*
 * Shows a pull-to-refresh list of WorthItem rows under a banner header, adding pages as the list
 * is scrolled. init sets up the list, the swipe layout and a scroll listener, then calls
 * getData(true). Every load goes through getData: the first load, a swipe refresh, a scroll
 * load-more and the retry button. getData sends the offset, the page size and the last shown
 * article id to WorthBuyBll. A successful reply goes to setData, which replaces or extends
 * mListWorth and notifies the adapter; a failure goes to showNetworkFailed. The adapter reads
 * mListWorth with every position shifted by one for the header.
 */
package fragment;

import activity.WorthDetailActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import bll.Configuration;
import bll.Schema;
import bll.WorthBuyBll;

import com.calvera.wb2014.R;

import component.Wb2014Application;

import customView.RecyclerViewLoadMoreListener;
import customView.ViewSliderForBanner;

import java.util.LinkedList;
import java.util.List;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.net.HttpRequestGet;
import kl.toolkit.net.HttpRequestKL;
import kl.toolkit.view.ImageViewLoader;

import net.ResponseHandler2_KLLazy;
import net.ResponseMessage;
import net.WbwNetLazy;

import wb2014.bean.Advertisement;
import wb2014.bean.WorthItem;

/**
 * Serves as both callbacks: the scroll listener set in init calls onLoadMore, and the swipe layout
 * calls onRefresh.
 */
public class WorthBuy extends TabFragment2014 implements RecyclerViewLoadMoreListener.LoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView mRcyList;
    /**
     * Backs the adapter: adapter position p > 0 shows element p - 1. setData clears it on a
     * refresh and otherwise appends to it.
     */
    private List<WorthItem> mListWorth = new LinkedList<WorthItem>();
    /**
     * Image cache taken from the application object in init and passed to every item's thumbnail
     * loader.
     */
    ImgCache.BitmapInMemoryCache cache;
    private RecyclerAdapter adapter;
    private SwipeRefreshLayout mSwipeLayout;
    Intent bannerIntent;

    ProgressBar mPb;
    View layoutNetFailed;
    /**
     * Shown by setData only when a refresh returns zero items, and hidden again by any later load
     * or failure.
     */
    ViewStub stubNoResults;

    /**
     * Offset of the next page to request. It advances by mLimit each time a request is sent, goes
     * back when a load-more fails and is reset to 0 by every refresh.
     */
    int mOffset = 0;
    /**
     * Page size. With 10, successive requests ask for offsets 0, 10, 20 and so on, each for 10
     * items.
     */
    int mLimit = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root must be set before init runs, because init looks up every view through it.
        root = createView(R.layout.fragment_worthbuy);
        init();
        return root;
    }

    private void init() {
        cache = ((Wb2014Application) getActivity().getApplicationContext()).getImgCache();

        mRcyList = (RecyclerView) findViewById(R.id.worthbuy_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRcyList.setLayoutManager(layoutManager);
        adapter = new RecyclerAdapter();
        mRcyList.setAdapter(adapter);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.worthbuy_refresh_layout);
        mSwipeLayout.setOnRefreshListener(this);
        // RecyclerViewLoadMoreListener gets the layout manager to track scroll position and calls
        // back into onLoadMore here.
        mRcyList.setOnScrollListener(new RecyclerViewLoadMoreListener(layoutManager, this));

        mPb = (ProgressBar) root.findViewById(R.id.pb);
        stubNoResults = (ViewStub) root.findViewById(R.id.no_result);
        // The first load is a refresh, so the list starts from the first page, also when the view
        // is made again after pages were loaded.
        mOffset = 0;
        getData(true);
    }


    @Override
    public void onLoadMore() {
        // Not a refresh, so the reply is appended after the rows already shown, starting at the
        // current mOffset.
        getData(false);
    }

    @Override
    public void onRefresh() {
        // Starts again from the first page; setData clears the old rows once the reply arrives.
        mOffset = 0;
        getData(true);
    }

    /**
     * lastId stays -1 unless this is a load-more with rows already shown and mOffset past zero; it
     * is then the article id of the last row. Example: after a first page of 10, mOffset is 10, so
     * a load-more sends offset 10 with the id of element 9, and mOffset becomes 20.
     */
    private void getData(final boolean isRefresh) {
        long lastId = -1;
        if (mListWorth.size() != 0 && mOffset != 0 && !isRefresh)
            lastId = mListWorth.get(mListWorth.size() - 1).getArticle_id();

        WorthBuyBll.getWorthItems(getActivity(),
                new WbwNetLazy.IResponse() {

                    @Override
                    public void onSuccess(Object obj, int handlerType) {
                        // && binds tighter than ||, so a result with handlerType 1 is always
                        // applied, a result with handlerType 0 only while the list is still empty,
                        // and any other value is dropped.
                        if (handlerType == 1 || handlerType == 0 && mListWorth.size() == 0) {
                            setData((WorthItem[]) obj, isRefresh);
                        }
                    }

                    @Override
                    public void onFailed(ResponseMessage message) {
                        showNetworkFailed();
                        // A failed load-more is asked for again by the next one.
                        if (!isRefresh) mOffset -= mLimit;
                    }

                }, mOffset, mLimit, lastId);
        // The offset moves forward as soon as the request is sent, not when it succeeds, so two
        // quick load-more calls ask for consecutive pages; a failed load-more moves it back.
        mOffset += mLimit;
    }

    /**
     * Stops both loading indicators and hides the no-results view. Because that view has just been
     * set to GONE, the last test is always false here, so the failure layout appears only when no
     * rows are shown; otherwise the rows already on screen stay visible.
     */
    private void showNetworkFailed() {
        mPb.setVisibility(View.GONE);
        mSwipeLayout.setRefreshing(false);
        stubNoResults.setVisibility(View.GONE);
        if (mListWorth == null || mListWorth.size() <= 0 || stubNoResults.getVisibility() != View.GONE) {
            // ViewStub.inflate takes the stub out of the hierarchy, so it can run only once; the
            // inflated view is kept in layoutNetFailed and reused on later failures.
            if (layoutNetFailed == null) {
                ViewStub stub = (ViewStub) root.findViewById(R.id.network_failed);
                layoutNetFailed = stub.inflate();
                Button btnRefresh = (Button) layoutNetFailed.findViewById(R.id.btn);
                btnRefresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry shows the progress bar, resets to the first page and hides the
                        // failure layout while the new request runs.
                        mPb.setVisibility(View.VISIBLE);
                        mOffset = 0;
                        getData(true);
                        layoutNetFailed.setVisibility(View.GONE);
                    }
                });
            }
            layoutNetFailed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on each accepted reply. Example: a refresh with zero items clears the list and shows
     * the no-results view; a load-more with zero items keeps the rows, hides both the no-results
     * and failure views, and adds nothing.
     */
    private void setData(final WorthItem[] data, boolean isRefresh) {
        mSwipeLayout.setRefreshing(false);
        mPb.setVisibility(View.GONE);

        if (isRefresh) {
            mListWorth.clear();
        }

        if (data.length == 0 && isRefresh) stubNoResults.setVisibility(View.VISIBLE);
        else {
            stubNoResults.setVisibility(View.GONE);
            if (layoutNetFailed != null) layoutNetFailed.setVisibility(View.GONE);
        }

        for (WorthItem item : data) {
            mListWorth.add(item);
        }

        // The full reload also rebinds the header, whose binding does nothing, so the banner is
        // not rebuilt.
        adapter.notifyDataSetChanged();
    }

    /**
     * Row 0 is always the banner header, and rows 1 and up are the items. getItemCount,
     * getItemViewType and the shift in onBindViewHolder must all keep this one-row offset.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null only for a view type other than the two that getItemViewType returns.
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_worthbuy, parent, false);
                holder = new VHItem(v);
            } else if (viewType == TYPE_HEADER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_worthbuy_header, parent, false);
                // Each new header holder starts its own banner request through setupBanner.
                setupBanner(v);
                holder = new VHHeader(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof VHItem) {
                // Removes the header's row. Example: position 1 shows element 0, and the last
                // position shows the last element.
                position = position - 1;
                VHItem itemHolder = (VHItem) holder;
                itemHolder.worthItem = mListWorth.get(position);
                itemHolder.imgLoader.setSource(cache,
                        new ImgCache.ImgKey(itemHolder.worthItem.getThumb_url(), -1, -1));

                // Joins the labels with a leading space before each one, so {"a", "b"} gives " a
                // b". Null labels give an empty title.
                String label = "";
                if (itemHolder.worthItem.getLabels() != null)
                    for (String s : itemHolder.worthItem.getLabels()) {
                        label += " " + s;
                    }
                itemHolder.tvTitle.setText(label);
                itemHolder.tvContent.setText(mListWorth.get(position).getTitle());

                // Multiplies the fraction by 100 and rounds to no decimals before adding a percent
                // sign, so 0.856 gives "86%".
                String percentage = String.format("%.0f%%", itemHolder.worthItem.getPercentage() * 100);
                itemHolder.tvPercent.setText(percentage);

                // A price of exactly 0 hides the view with INVISIBLE, which keeps its space in the
                // row layout. Any other price is rounded to a whole number, so 1299.4 gives
                // "￥1299".
                if (itemHolder.worthItem.getOnline_price() != 0) {
                    itemHolder.tvPrice.setVisibility(View.VISIBLE);
                    String price = String.format("￥%.0f", itemHolder.worthItem.getOnline_price());
                    itemHolder.tvPrice.setText(price);
                } else itemHolder.tvPrice.setVisibility(View.INVISIBLE);

                itemHolder.tvTime.setText(itemHolder.worthItem.getAdd_time_title());//time
            } else if (holder instanceof VHHeader) {

            }
        }

        @Override
        public int getItemCount() {
            // The added 1 is the header, so an empty list still yields one row.
            return (mListWorth == null ? 0 : mListWorth.size()) + 1;// header
        }

        @Override
        public int getItemViewType(int position) {
            return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        /**
         * Binds one item row. worthItem is set on every bind, so a click always opens the item the
         * row is showing at that moment.
         */
        public class VHItem extends RecyclerView.ViewHolder implements View.OnClickListener {
            WorthItem worthItem;
            View root;
            TextView tvTitle;
            TextView tvContent;
            TextView tvPrice;
            TextView tvTime;
            ImageViewLoader imgLoader;
            TextView tvPercent;

            public VHItem(View itemView) {
                super(itemView);
                root = itemView;
                tvTitle = (TextView) root.findViewById(R.id.item_worthbuy_title);
                tvContent = (TextView) root.findViewById(R.id.item_worthbuy_content);
                tvPrice = (TextView) root.findViewById(R.id.item_worthbuy_price);
                tvTime = (TextView) root.findViewById(R.id.item_worthbuy_time);
                tvPercent = (TextView) root.findViewById(R.id.item_worthbuy_percent);
                imgLoader = (ImageViewLoader) itemView.findViewById(R.id.item_worthbuy_img);

                root.setOnClickListener(this);
            }

            /**
             * Drops any loaded image and shows the placeholder drawable.
             */
            public void clear() {
                imgLoader.clearImg();
                imgLoader.setImageResource(R.drawable.place);
            }

            @Override
            public void onClick(View v) {
                // Opens the detail screen with the item's link, article id and watch name as
                // extras, plus the whole item under its own key.
                Intent i = new Intent(getActivity(), WorthDetailActivity.class);
                i.putExtra("ap_worth_url", worthItem.getHref_url());
                i.putExtra("ap_article_id", worthItem.getArticle_id());
                i.putExtra("ap_watch_id", worthItem.getWatch_name());
                i.putExtra("ap_worth_item", worthItem);
                getActivity().startActivity(i);
            }
        }

        /**
         * Only holds the header view; the banner inside it is set up when the holder is created,
         * not when it is bound.
         */
        class VHHeader extends RecyclerView.ViewHolder {
            View root;

            public VHHeader(View itemView) {
                super(itemView);
                root = itemView;
            }
        }
    }

    /**
     * Sizes the slider to the full screen width at a 32:15 ratio and shows a placeholder page
     * until banner data arrives. It then requests the banner list, with caching, and rebuilds the
     * slider from each reply. Example: a screen 1080 pixels wide gives a height of (int) 506.25,
     * that is 506.
     */
    private ViewSliderForBanner setupBanner(View root) {
        final ViewSliderForBanner slider = (ViewSliderForBanner) root.findViewById(R.id.slider);
        ViewGroup.LayoutParams lp = slider.getLayoutParams();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int height = (int) (screenWidth * 15f / 32f);
        // A view not yet attached to a parent may have no layout params, so new ones are made at
        // full width and the computed height.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp.height = height;
            lp.width = screenWidth;
        }
        slider.setLayoutParams(lp);
        slider.setViewFlipperWH(ViewGroup.LayoutParams.MATCH_PARENT, height);
        View placeholder = new View(getActivity());
        placeholder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        placeholder.setBackgroundResource(R.drawable.placeholder);
        slider.addViewInSlider(placeholder);
        final HttpRequestKL requestKL = new HttpRequestGet("http", Configuration.NetApi.GetBanner);
        WbwNetLazy.requestWithCache(getActivity(), requestKL, true, Advertisement.class, new ResponseHandler2_KLLazy.IResponseSuccess() {
            boolean hasSetAutoSlide = false;

            @Override
            public void onSuccess(Object obj, int handlerType) {
                Advertisement[] data = (Advertisement[]) obj;
                // A reply without a list keeps what the slider shows.
                if (data == null) return;
                Log.i("Promotion", "banner: counts:" + data.length);

                // Empties both of the slider's child groups, so the new ads replace what was shown
                // instead of following it.
                slider.mRadioGroup.removeAllViews();
                slider.mViewFlipper.removeAllViews();
                for (final Advertisement ad : data) {
                    slider.addViewInSlider(newADImageViewLoader(ad, screenWidth, height));
                }

                // Selects the first indicator when at least one ad arrived; an empty array leaves
                // the slider with no pages.
                if (slider.mRadioGroup.getChildCount() > 0) {
                    ((RadioButton) slider.mRadioGroup.getChildAt(0)).setChecked(true);
                }
            }
        });

        return slider;
    }

    /**
     * Builds one banner page that fills the slider and loads the ad image through a cache key with
     * the given width and height. A tap opens the ad's URL through Schema.jump, but only while the
     * fragment is still attached, since getActivity returns null after it is detached.
     */
    ImageViewLoader newADImageViewLoader(final Advertisement bean, int width, int height) {
        ImageViewLoader image = new ImageViewLoader(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        image.setSource(getApplication().getImgCache(), new ImgCache.ImgKey(bean.getImage_url(), width, height));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Schema.jump(getActivity(), bean.getUrl());
                }
            }
        });
        return image;
    }

}
