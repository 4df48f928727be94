/*
 * Shows recommended watches as a grid with pull-to-refresh, an empty-result placeholder, a
 * network-error page and a compare toggle on each item. onCreateView inflates the layout once and
 * calls init, which wires the views, adapter and listeners and then requests data. The response
 * callback passes the returned array to setData, which fills mWatchList, the single list the
 * adapter and the click handler both index. Each WatchBrief carries its compare flag. That flag is
 * re-read from WatchComparison storage on resume and after each load, is written back when the
 * user toggles an item, and drives the count on btnCmp.
 */
package fragment;

import activity.WatchDetailActivity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import bll.Watch;
import bll.WatchComparison;

import com.calvera.wb2014.R;

import component.Wb2014Application;

import customView.CmpToListBtn;
import customView.GridViewLoadMore;
import customView.ScrollMoveDetector;
import customView.ViewUtil;

import java.util.LinkedList;
import java.util.List;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.view.FlingDetector;
import kl.toolkit.view.ImageViewLoader;

import net.ResponseHandler2_KLLazy;

import wb2014.bean.WatchBrief;

/**
 * 网格状态显示手表列表
 */
public class WatchGrids extends BaseFragment2014 {
    /**
     * Inflated layout kept across onCreateView calls, so the view tree, its listeners and the
     * loaded list survive when the fragment's view is recreated.
     */
    View root;

    protected CmpToListBtn btnCmp;
    protected ProgressBar pb;
    protected GridViewLoadMore mGvWatches;
    protected GridViewAdapter mAdapter;

    protected List<WatchBrief> mWatchList = new LinkedList<WatchBrief>();
    protected View layoutNetFailed;
    protected SwipeRefreshLayout mSwipeContainer;
    protected ViewStub stub;

    ImgCache.BitmapInMemoryCache mBitmapCache;

    LayoutInflater mInflater;

    int mImgWidth, mImgHeight;

    GestureDetector mDetector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and runs init; later calls return the same root, so
        // listeners are never registered twice.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_watch_grids, container, false);
            mInflater = inflater;
            init();
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the compare flags are recomputed from stored comparisons and the grid is
        // redrawn, so each icon matches the stored set at that moment.
        if (mWatchList != null && mAdapter != null ) {
            WatchComparison.setWatchIsCompare(getActivity(),mWatchList);
            mAdapter.notifyDataSetChanged();
        }
        updateCompareButtons();
    }

    private void init() {
        // Bitmap cache shared through the application object; getView hands it to each item's
        // image loader.
        mBitmapCache = ((Wb2014Application) getActivity().getApplication()).getImgCache();
        mSwipeContainer = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        mGvWatches = (GridViewLoadMore) root.findViewById(R.id.watch_grids);
        pb = (ProgressBar) root.findViewById(R.id.pb);
        btnCmp = (CmpToListBtn) root.findViewById(R.id.compare_btn);
        stub = (ViewStub) root.findViewById(R.id.no_result);

        // Pixel size of the item image, used in getView as part of the cache key so each image is
        // loaded at this size.
        mImgWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.item_watch_grid_img_width);
        mImgHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.item_watch_grid_img_height);

        mAdapter = new GridViewAdapter();
        mGvWatches.setAdapter(mAdapter);
        // The request starts before the listeners below are attached; its result arrives later
        // through responseSuccess.
        getDataAsync();

        mGvWatches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mWatchList directly, which works because the adapter reads the
                // same list in the same order.
                Intent i = new Intent(getActivity(), WatchDetailActivity.class);
                //将点击手表名传回
                i.putExtra("watchName", mWatchList.get(position).getWatch_name());
                startActivity(i);
            }
        });
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                WatchGrids.this.onRefresh();
            }
        });
        // Overscrolling past the bottom calls onLoadMore, which does nothing in this class.
        mGvWatches.setOnDownOverscroll(new GridViewLoadMore.OnDownOverScrolled() {

            @Override
            public void run(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
                onLoadMore();
            }
        });

        // When a fling ends, the compare button is told to stop moving.
        FlingDetector flingDetector = new FlingDetector(mGvWatches);
        flingDetector.setOnFlingListener(new FlingDetector.FlingListener() {

            @Override
            public void onFlingEnd() {
                btnCmp.onMoveStop();
            }
        });
        // The gesture detector gets both the fling detector and the compare button, so scrolling
        // the grid can move the button.
        mDetector = new ScrollMoveDetector(getActivity(),flingDetector,btnCmp).mDetector;
        mGvWatches.setOnTouchEventListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDetector.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the grid still scrolls and item
                // clicks still fire.
                return false;
            }
        });
    }

    /**
     * 获取手表列表
     */
    protected void getDataAsync() {
        Watch.getRecWatches(getActivity().getApplicationContext(), responseSuccess);
    }

    /**
     * 获取到手表列表后进行显示,
     * @param isAppend 用于标识是否refresh
     */
    protected void setData(WatchBrief[] watchBrieves, boolean isAppend) {
        // A refresh (isAppend false) empties the list first. The empty placeholder appears only
        // when a refresh returns zero items. For example, a refresh with 0 items leaves an empty
        // grid with the stub visible, while an append with 0 items hides the stub and keeps the
        // current items.
        if (!isAppend) mWatchList.clear();
        if (watchBrieves.length == 0 && !isAppend) {
            stub.setVisibility(View.VISIBLE);
        }else {
            stub.setVisibility(View.GONE);
            if (layoutNetFailed != null) layoutNetFailed.setVisibility(View.GONE);
        }
        for (WatchBrief w : watchBrieves) mWatchList.add(w);

        mAdapter.notifyDataSetChanged();
        // Sets each brief's compare flag from stored comparisons, including briefs just added.
        WatchComparison.setWatchIsCompare(getActivity(),mWatchList);
        // Ends both loading indicators, the swipe spinner and the initial progress bar.
        mSwipeContainer.setRefreshing(false);
        pb.setVisibility(View.GONE);
    }


    protected void onRefresh() {
        mSwipeContainer.setRefreshing(true);
        getDataAsync();
    }

    protected void onLoadMore() {

    }

    protected void showNetworkFailed() {
        //在有本地数据时进行查询不再显示网络出错页面
        if (mWatchList != null && mWatchList.size() > 0 && stub.getVisibility() == View.GONE) return;

        pb.setVisibility(View.GONE);
        mSwipeContainer.setRefreshing(false);
        // The error layout is inflated from its ViewStub on the first failure only; later failures
        // just make it visible again.
        if (layoutNetFailed == null) {
            ViewStub stub = (ViewStub) root.findViewById(R.id.network_failed);
            layoutNetFailed = stub.inflate();
            Button btnRefresh = (Button) layoutNetFailed.findViewById(R.id.btn);
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry shows the progress bar, requests again and hides the error page until
                    // the next result or failure.
                    pb.setVisibility(View.VISIBLE);
                    getDataAsync();
                    layoutNetFailed.setVisibility(View.GONE);
                }
            });
        } else layoutNetFailed.setVisibility(View.VISIBLE);

    }


    public ResponseHandler2_KLLazy.IResponseSuccess responseSuccess = new ResponseHandler2_KLLazy.IResponseSuccess() {
        @Override
        public void onSuccess(Object obj, int flag) {
            // A response with flag 1 always replaces the list. A response with flag 0 is used only
            // when the list is still empty; for example, with 20 items shown, a flag 0 response is
            // ignored.
            if (flag == 1 ||
                    flag == 0 && mWatchList.size() == 0) {
                setData(WatchBrief[].class.cast(obj), false);
            }
        }
    };

    // ----------------------------------------------------------------------------------------------

    private class ViewHolder {
        /**
         * Image loader for the item's thumbnail, reset by clear before each new source is set.
         */
        ImageViewLoader ivl;
        ImageView chkCompare;
        TextView tvName, tvSeries, orgPrice, localPrice;

        void clear() {
            // A recycled item view would otherwise keep showing the previous watch's image until
            // the new one loads.
            ivl.clearImg();
            ivl.setImageResource(R.drawable.placeholder);
        }
    }

    public class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mWatchList.size();
        }

        @Override
        public WatchBrief getItem(int position) {
            return mWatchList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New item views are inflated once and their child views cached in a holder stored as
            // the tag; recycled views reuse that holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_watch, parent, false);
                holder = new ViewHolder();
                holder.ivl = (ImageViewLoader) convertView.findViewById(R.id.watch_img);
                holder.chkCompare = (ImageView) convertView.findViewById(R.id.btn_compare);
                holder.tvName = (TextView) convertView.findViewById(R.id.watch_name);
                holder.tvSeries = (TextView) convertView.findViewById(R.id.watch_series);
                holder.orgPrice = (TextView) convertView.findViewById(R.id.origin_price);
                holder.localPrice = (TextView) convertView.findViewById(R.id.local_price);
                // Adds strike-through to the original price text, once per inflated view.
                holder.orgPrice.setPaintFlags(holder.orgPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                // Enlarges the compare icon's touch area inside the item view by the
                // cmp_expand_size dimension.
                ViewUtil.expandTouchArea(
                        convertView,
                        holder.chkCompare,
                        getResources().getDimensionPixelSize(R.dimen.cmp_expand_size));

                convertView.setTag(holder);
            } else holder = (ViewHolder) convertView.getTag();

            // Price, titles, image and compare icon are set again on every call, because the view
            // may have shown another position before.
            final WatchBrief watchBrief = getItem(position);
            Watch.setPrice(holder.orgPrice, holder.localPrice, watchBrief);

            //当试图复用时，清空原有图片资源，等待更新
            holder.clear();
            //设置缩略图
            holder.ivl.setSource(mBitmapCache, new ImgCache.ImgKey(
                    watchBrief.getImage_url(), mImgWidth, mImgHeight
            ));

            holder.tvName.setText(Watch.getMainTitle(watchBrief.getWatch_title()));
            holder.tvSeries.setText(Watch.getModel(watchBrief.getWatch_title()));

            setImgChecked(holder.chkCompare, watchBrief.isCompare());
            // The listener is replaced on each bind and captures this position's brief, so a
            // recycled view never toggles the watch it showed earlier.
            holder.chkCompare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A toggle flips the brief's flag, redraws the icon, saves or deletes the
                    // matching stored comparison, then refreshes the button count.
                    boolean isSelected = !watchBrief.isCompare();
                    watchBrief.setCompare(isSelected);
                    setImgChecked((ImageView) v, isSelected);
                    //对比功能数据更新
                    if (isSelected)
                        WatchComparison.save(getActivity(), new
                                wb2014.bean.WatchComparison(watchBrief));
                    else
                        WatchComparison.delete(getActivity(), new
                                wb2014.bean.WatchComparison(watchBrief));
                    updateCompareButtons();
                }
            });
            return convertView;
        }

        /**
         * The selection state is shown only through the background drawable, not through a checked
         * state.
         */
        private void setImgChecked(ImageView v, boolean checked) {
            v.setBackgroundResource(checked ? R.drawable.cmp_selected : R.drawable.cmp_unselected);
        }
    }

    /**
     * Refreshes the count on btnCmp; called on resume and after each toggle.
     */
    void updateCompareButtons() {
        btnCmp.updateCount();
    }
}
