/*
 * Shows the signed-in user's collected articles in a pull-to-refresh RecyclerView, pages them from
 * the server ten at a time, and lets rows be picked for removal. onResume and onRefresh call
 * getData(true), and the scroll listener calls onLoadMore, which calls getData(false). The network
 * callback passes results to setData, or on failure to showNoResults or showNetworkFailed. The
 * articles list backs the adapter; delArticles and selectMode hold the deletion selection, which
 * the row click handlers toggle and delete() consumes. The hosting activity is cast to
 * ActivityDelable and, when select mode is left, to ArticleCollectActivity.
 */
package fragment;

import activity.ActivityDelable;
import activity.ArticleCollectActivity;
import activity.WorthDetailActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bll.UserBll;
import bll.WorthBuyBll;

import com.calvera.wb2014.R;

import component.Wb2014Application;

import customView.RecyclerViewLoadMoreListener;
import customView.TtfDrawable0;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.util.Tiffany;
import kl.toolkit.view.ImageViewLoader;

import net.HttpUtils;
import net.ResponseMessage;
import net.WbwNetLazy;

import wb2014.bean.WorthItem;

public class ArticleCollect extends BaseFragment2014
        implements SwipeRefreshLayout.OnRefreshListener,RecyclerViewLoadMoreListener.LoadMoreListener{
    public static String TAG = "ArticleCollect";

    RecyclerView mArticleView;
    ArticleListAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    ProgressBar mPb;
    SwipeRefreshLayout mSwipeContainer;
    ImgCache.BitmapInMemoryCache cache;
    /**
     * Backing list of the adapter: a refresh clears it, a load more appends to it, and items leave
     * it one by one as their delete requests succeed.
     */
    List<WorthItem> articles = new LinkedList<WorthItem>();
    //空提示
    View mViewNoRecords;
    //网络失败
    View layoutNetFailed;

    //选中的要删除的item
    Set<WorthItem> delArticles = new HashSet<WorthItem>();
    //是否是可删除模式
    boolean selectMode = false;

    /**
     * Start index of the next page request, moved by getData as described there.
     */
    int offset = 0;
    /**
     * Page size, which is also the step offset moves by on each request.
     */
    int limit = 10;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root is kept between onCreateView calls, so the views, adapter and listeners are built
        // once and the same tree is returned when the view is created again.
        if(root == null){
            cache = ((Wb2014Application)getActivity().getApplicationContext()).getImgCache();
            root = inflater.inflate(R.layout.fragment_article_collect, container,false);
            mPb = (ProgressBar) root.findViewById(R.id.pb);
            mArticleView = (RecyclerView) root.findViewById(R.id.article_list);
            mSwipeContainer = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
            mSwipeContainer.setOnRefreshListener(this);
            mAdapter = new ArticleListAdapter();
            mArticleView.setAdapter(mAdapter);
            mLayoutManager = new LinearLayoutManager(getActivity());
            mArticleView.setLayoutManager(mLayoutManager);
            // The scroll listener calls onLoadMore on this fragment to fetch the next page.
            mArticleView.setOnScrollListener(new RecyclerViewLoadMoreListener(mLayoutManager,this));

            // The empty view's icon is a font glyph drawable tinted grey.
            mViewNoRecords = findViewById(R.id.no_result);
            ImageView icon = (ImageView) mViewNoRecords.findViewById(R.id.sofa);
            TtfDrawable0 iconDrawable = new TtfDrawable0(getResources(), R.string.icon_no_article);
            iconDrawable.setColor(getResources().getColor(R.color.text_grey));
            icon.setImageDrawable(iconDrawable);
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page on every resume when logged in; otherwise only the empty
        // view is shown.
        if(UserBll.isLogin(getActivity())){
            getData(true);
        }else{
            showNoResults();
        }
    }

    public void getData(final boolean isRefresh){
        if(isRefresh){
            offset = 0;
        }
        WorthBuyBll.getArticleCollect(getActivity(), new WbwNetLazy.IResponse() {
            @Override
            public void onSuccess(Object data, int flag) {
                // A flag 1 result is always applied, and a flag 0 result only while the list is
                // still empty, so it never replaces rows already shown; results with any other
                // flag are dropped.
                if (flag == 1 || (flag == 0 && articles.size() == 0)) {
                    setData((WorthItem[]) data,isRefresh);
                }
            }

            @Override
            public void onFailed(ResponseMessage msg) {
                // Error code 50002 shows the empty view; a null message or any other code shows
                // the network-failure view.
                if(msg != null && msg.getHeader().getError_code() == 50002){
                    showNoResults();
                }else {
                    showNetworkFailed();
                }
                // A failed load more is asked for again by the next one.
                if(!isRefresh){
                    offset -= limit;
                }
            }
        }, offset, limit);
        // The offset advances as soon as the request is sent and goes back if a load more fails:
        // after a refresh the next load more asks for offset 10.
        offset += limit;
    }

    /**
     * 显示网络故障界面
     */
    private void showNetworkFailed(){
        mPb.setVisibility(View.GONE);
        mSwipeContainer.setRefreshing(false);
        mViewNoRecords.setVisibility(View.GONE);

        // If rows are already on screen, the failure page is skipped and the list stays visible;
        // only an empty list gets the failure page.
        if (articles != null && articles.size() > 0 && mViewNoRecords.getVisibility() == View.GONE) {
            //列表中有结果，然后再刷新的时候就不提示了，直接显示列表
            return;
        }
        // The failure layout is inflated from its ViewStub on first use and then kept; its retry
        // button shows the spinner, reloads from the first page and hides the failure layout.
        if (layoutNetFailed == null) {
            ViewStub stub = (ViewStub) root.findViewById(R.id.network_failed);
            layoutNetFailed = stub.inflate();
            Button btnRefresh = (Button) layoutNetFailed.findViewById(R.id.btn);
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPb.setVisibility(View.VISIBLE);
                    getData(true);
                    layoutNetFailed.setVisibility(View.GONE);
                }
            });
        }
        layoutNetFailed.setVisibility(View.VISIBLE);
    }

    /**
     * 显示空界面
     */
    private void showNoResults(){
        mPb.setVisibility(View.GONE);
        mSwipeContainer.setRefreshing(false);
        mViewNoRecords.setVisibility(View.VISIBLE);
    }

    /**
     * 设置数据
     */
    private void setData(WorthItem[] data,boolean isRefresh){
        // Both loading indicators stop whatever the data holds.
        mSwipeContainer.setRefreshing(false);
        mPb.setVisibility(View.GONE);
        if(isRefresh){
            articles.clear();
        }
        //empty
        if(data.length == 0 && isRefresh){
            showNoResults();
        }else{
            mViewNoRecords.setVisibility(View.GONE);
            for(WorthItem worthItem:data){
                articles.add(worthItem);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    //以下是删除相关代码
    /**
     * 设置被选状态
     */
    public void setSelectedMode(boolean selected){
        // Does nothing if the mode is unchanged, or if the view has not been created yet, since
        // the adapter is made in onCreateView.
        if(selectMode == selected){
            return;
        }
        if(mAdapter == null)
            return;
        this.selectMode = selected;
        // Leaving select mode drops the selection and resets the activity's delete count to 0;
        // redrawing every row then clears the highlights.
        if(!selected){
            this.delArticles.clear();
            ((ArticleCollectActivity)getActivity()).setDelBtnNum(0);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 删除功能
     */
    public void delete(){
        // With nothing selected, no request is sent and select mode is kept.
        if(delArticles.size() == 0){
            return;
        }
        // One unfavourite request is sent per selected item; each callback holds its own final
        // article, so clearing delArticles below does not affect the pending responses.
        for(final WorthItem article : delArticles){
            //异步删除，一次只删除一个数据
            WorthBuyBll.postUnFav(getActivity(), new HttpUtils.IPostResponseListener() {
                @Override
                public void onSuccess(String message) {
                    // On success the item is also removed from local favourites and from the list;
                    // the empty view appears once the last row is gone.
                    WorthBuyBll.removeFavLocally(getActivity(),article.getArticle_id());
                    articles.remove(article);
                    if(articles.size()==0){
                        showNoResults();
                    }
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onNetFail(HttpUtils.ResponseMsg msg) {
                    // A failure only shows a toast, using the server's user message when there is
                    // one, and the item stays in the list.
                    if(msg != null){
                        Toast.makeText(getActivity(),msg.user_message,Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(getActivity(),R.string.network_fail_toast,Toast.LENGTH_LONG).show();

                    }
                }
            },article.getArticle_id());
        }

        // The selection is cleared and select mode left as soon as the requests are sent, not when
        // they finish.
        delArticles.clear();
        setSelectedMode(false);
    }
    //以上是删除相关代码

    @Override
    public void onRefresh() {
        // Without a login there is nothing to load, so the empty view is shown along with a toast.
        if (!UserBll.isLogin(getActivity())) {
            showNoResults();
            Toast.makeText(getActivity(),R.string.me2_not_login,Toast.LENGTH_LONG).show();
        }else{
            getData(true);
        }
    }

    @Override
    public void onLoadMore() {
        getData(false);
    }

    /**
     * RecyclerView的adapter
     */
    private class ArticleListAdapter extends RecyclerView.Adapter<ArticleListAdapter.VHItem>{

        @Override
        public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_worthbuy,parent,false);
            return new VHItem(v);
        }

        @Override
        public void onBindViewHolder(VHItem holder, int position) {
            holder.article = articles.get(position);
            final ArticleListAdapter.VHItem itemHolder = holder;
            itemHolder.article = articles.get(position);
            itemHolder.imgLoader.setSource(cache, new ImgCache.ImgKey(itemHolder.article.getThumb_url(), -1, -1));
            // Labels are joined with a space before each one, so [a, b] becomes " a b"; with no
            // labels the title is empty.
            String labels = "";
            if(itemHolder.article.getLabels()!=null){
                for(String label:itemHolder.article.getLabels()){
                    labels=labels + " " + label;
                }
            }
            itemHolder.tvTitle.setText(labels);
            itemHolder.tvContent.setText((articles.get(position)).getTitle());

            // The percentage is stored as a fraction: 0.356 shows as 36%.
            String percentage = String.format("%.0f%%", itemHolder.article.getPercentage() * 100);
            itemHolder.tvPercent.setText(percentage);
            // A zero price hides the field with INVISIBLE, which keeps its space in the row; 129.6
            // shows as ￥130.
            if (itemHolder.article.getOnline_price() != 0) {
                itemHolder.tvPrice.setVisibility(View.VISIBLE);
                String price = String.format("￥%.0f", itemHolder.article.getOnline_price());
                itemHolder.tvPrice.setText(price);
            } else {
                itemHolder.tvPrice.setVisibility(View.INVISIBLE);
            }
            String addTime = itemHolder.article.getAdd_time();
            //只显示第一个空格前的日期部分
            if (!Tiffany.isStringEmpty(addTime)) {
                // Only the text before the first space is shown; if there is no space, or the
                // space comes first, the time text is not set.
                int index = addTime.indexOf(" ");
                if (index > 0)
                    itemHolder.tvTime.setText(addTime.substring(0, index));
            }

            // A row is highlighted only in select mode and only if its item is in delArticles;
            // every other bind clears the highlight, since rows are recycled.
            if(selectMode){
                if(delArticles.contains(holder.article)){
                    holder.setSelected(true);
                }else{
                    holder.setSelected(false);
                }
            }else{
                holder.setSelected(false);
            }
        }

        @Override
        public int getItemCount() {
            return articles == null?0:articles.size();
        }

        public class VHItem extends RecyclerView.ViewHolder
                implements View.OnClickListener,View.OnLongClickListener{

            /**
             * Item bound to this row, set in onBindViewHolder and used by both click handlers.
             */
            WorthItem article;
            View root;
            TextView tvTitle;
            TextView tvContent;
            TextView tvPrice;
            TextView tvTime;
            TextView tvPercent;
            ImageViewLoader imgLoader;
            public VHItem(View itemView) {
                super(itemView);
                this.root = itemView;
                tvTitle = (TextView) root.findViewById(R.id.item_worthbuy_title);
                tvContent = (TextView) root.findViewById(R.id.item_worthbuy_content);
                tvPrice = (TextView) root.findViewById(R.id.item_worthbuy_price);
                tvTime = (TextView) root.findViewById(R.id.item_worthbuy_time);
                tvPercent = (TextView) root.findViewById(R.id.item_worthbuy_percent);
                imgLoader = (ImageViewLoader) itemView.findViewById(R.id.item_worthbuy_img);

                root.setOnClickListener(this);
                root.setOnLongClickListener(this);
            }

            @Override
            public boolean onLongClick(View v) {
                ActivityDelable parentActivity = (ActivityDelable)getActivity();
                // When showBar returns false, the long press is not consumed and nothing is
                // selected.
                if(!parentActivity.showBar()){
                    return false;
                }
                // Toggles this row's item in the selection and its highlight.
                if(delArticles.contains(article)){
                    delArticles.remove(article);
                    setSelected(false);
                }else{
                    delArticles.add(article);
                    setSelected(true);
                }
                Activity activity = getActivity();
                if(activity instanceof ActivityDelable){
                    int delSize = delArticles.size();
                    // The delete button is enabled only while at least one item is selected; the
                    // count is passed either way.
                    if(delSize > 0) {
                        parentActivity.setDeleteBtnClickable(true);
                        parentActivity.setDelBtnNum(delSize);
                    }else{
                        parentActivity.setDeleteBtnClickable(false);
                        parentActivity.setDelBtnNum(delSize);
                    }
                }
                return true;
            }

            @Override
            public void onClick(View v) {
                // In select mode a tap toggles the row the same way a long press does; otherwise
                // it opens the detail screen.
                if(selectMode){
                    if(delArticles.contains(article)){
                        delArticles.remove(article);
                        setSelected(false);
                    }else{
                        delArticles.add(article);
                        setSelected(true);
                    }
                    Activity activity = getActivity();
                    if(activity instanceof ActivityDelable){
                        ActivityDelable activityDelable = (ActivityDelable) activity;
                        int delSize = delArticles.size();
                        if(delSize > 0) {
                            activityDelable.setDeleteBtnClickable(true);
                            activityDelable.setDelBtnNum(delSize);
                        }else{
                            activityDelable.setDeleteBtnClickable(false);
                            activityDelable.setDelBtnNum(delSize);
                        }
                    }
                    return;
                }

                // The item itself goes into the intent, so WorthItem has to be Serializable or
                // Parcelable for this putExtra overload.
                Intent i = new Intent(getActivity(), WorthDetailActivity.class);
                i.putExtra("ap_worth_url", article.getHref_url());
                i.putExtra("ap_article_id", article.getArticle_id());
                i.putExtra("ap_watch_id", article.getWatch_name());
                i.putExtra("ap_worth_item", article);
                getActivity().startActivity(i);
            }
            private void setSelected(boolean isSelected){
                // Selected rows take the divider colour as background and others a transparent
                // one.
                if(isSelected){
                    root.setBackgroundColor(getResources().getColor(R.color.divier));
                }else{
                    root.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
            }
        }

    }

}
