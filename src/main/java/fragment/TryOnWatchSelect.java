/*
 * Shows watches that can be tried on in a two-column grid, loaded page by page from
 * TryOn.getTryWatches, with pull-to-refresh and loading as the user scrolls. getData hands a
 * successful page to setData, which merges it into mWatches and redraws the adapter. On failure it
 * calls showNetworkFailed, which shows a retry panel only when nothing is listed. Tapping a watch
 * image opens its detail screen, and tapping its try button leads to login, to a guide activity,
 * or straight to a camera-or-album dialog. tmpWatchName carries the chosen watch across the guide
 * activity and saved state, so onActivityResult can open the dialog. A full-screen guide overlay
 * can be added through the window manager, and pausing or pressing back removes it.
 */
package fragment;

import activity.LoginActivity;
import activity.TryGuideActivity;
import activity.WatchDetailActivity;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import bll.TryOn;
import bll.UserBll;
import bll.Watch;

import com.calvera.wb2014.R;

import component.Wb2014Application;

import customView.RecyclerViewGridLoadMoreListener;

import java.util.LinkedList;
import java.util.List;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.fragment.INeedBackPress;
import kl.toolkit.util.Tiffany;
import kl.toolkit.view.ImageViewLoader;

import net.ResponseMessage;
import net.WbwNetLazy;

import wb2014.bean.WatchTry;

/**
 * 表库<br>
 * used in fragment TryTabFragment
 * 
 */
public class TryOnWatchSelect extends BaseFragment2014 implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewGridLoadMoreListener.LoadMoreListener, INeedBackPress{
	
	/**
	 * onActivityResult matches only this code. It then opens the dialog for tmpWatchName whatever
	 * the result code.
	 */
	public static final int TRY_GUIDE_REQUEST_CODE = 17561;
	private static final int COL_COUNT = 2;
	
	
	
	SwipeRefreshLayout mSwipeLayout;
	ProgressBar mPb;
	RecyclerView mWatchList;
	GridLayoutManager mLayoutManager;
	WatchListAdapter mAdapter;

	View layoutNetFailed;
	ViewStub stubNoResults;
	
	Typeface iconfont;
	
	/**
	 * Backing list of the adapter, in arrival order. setData skips any watch that equals one
	 * already here.
	 */
	List<WatchTry> mWatches=new LinkedList<WatchTry>();
	/**
	 * Offset of the latest page requested. onRefresh resets it to 0.
	 */
	int mOffset=0;
	int mLimit=10;


	/**
	 * Shared application image cache. Keys are built from the image URL and the mImgWidth by
	 * mImgHeight size read in onCreateView.
	 */
	ImgCache.BitmapInMemoryCache cache;
	int mImgWidth;
	int mImgHeight;
	LinearLayout mViewGuide;
	LazyCamOrAlbumDialog dialog;
	
	/**
	 * Name of the watch whose try button opened the guide activity. It is saved with the instance
	 * state so the dialog can still open after the activity is recreated.
	 */
	String tmpWatchName;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are built once and root is reused. The first page is therefore fetched only on the
		// first inflate, not each time the view is shown again.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_tryon_watches, container,
					false);
			mSwipeLayout=(SwipeRefreshLayout) root.findViewById(R.id.tryon_watches_refresh_layout);
			mPb=(ProgressBar)root.findViewById(R.id.pb);
			stubNoResults=(ViewStub)root.findViewById(R.id.no_result);
			mWatchList=(RecyclerView) root.findViewById(R.id.tryon_watches_list);
			mAdapter=new WatchListAdapter();
			mWatchList.setAdapter(mAdapter);
			
			mLayoutManager=new GridLayoutManager(getActivity(), COL_COUNT);
			mWatchList.setLayoutManager(mLayoutManager);
			
			mImgWidth=getActivity().getResources().getDimensionPixelSize(R.dimen.item_watch_grid_img_width);
			mImgHeight=getActivity().getResources().getDimensionPixelSize(R.dimen.item_watch_grid_img_height);
			
			// Reaching the end of the grid calls onLoadMore through this listener.
			mWatchList.setOnScrollListener(new RecyclerViewGridLoadMoreListener(mLayoutManager, this));
			
			mSwipeLayout.setOnRefreshListener(this);
			
			cache=((Wb2014Application)(getActivity().getApplicationContext())).getImgCache();
			// Restored here so a guide result that arrives after recreation still has the watch
			// name.
			if(savedInstanceState!=null)
				tmpWatchName=savedInstanceState.getString("tmp_watch_name");
			getData(true);
			iconfont = Typeface.createFromAsset(getActivity().getAssets(),
					"iconfont/iconfont.ttf");
		}
		return root;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tmp_watch_name", tmpWatchName);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so any return from the guide tries to open the dialog.
		// showDialog itself ignores an empty name.
		if(requestCode==TRY_GUIDE_REQUEST_CODE){
			showDialog(tmpWatchName);
		}
	}
	@Override
	public void onLoadMore() {
		// Pages advance by mLimit: offsets run 0, 10, 20 with a limit of 10. onFailed moves a failed
		// page back.
		mOffset += mLimit;
		getData(false);
	}

	@Override
	public void onRefresh() {
		mOffset = 0;
		getData(true);
	}
	@Override
    public void onPause() {
		// The guide overlay is added to the window manager, not to this fragment's layout, so it
		// is removed here rather than along with the views.
		super.onPause();
		//close the guide view if it is not null
		closeGuide();
    }
	@Override
	public boolean onBackPressed() {
		//close the guide screen if it is not null
		return closeGuide();
	}
	/**
	 * Requests the page at the current mOffset. isRefresh decides whether setData clears the list
	 * and whether a failure rolls the offset back.
	 */
	private void getData(final boolean isRefresh){
		TryOn.getTryWatches(getActivity(), new WbwNetLazy.IResponse() {

			@Override
			public void onSuccess(Object data, int flag) {
				// A page is applied when flag is 1, or when flag is 0 and the list is still empty.
				// Any other response is dropped, and the spinners are left as they are.
				if(flag==1 || (flag==0 && mWatches.size()==0) ){
					setData((WatchTry[])data, isRefresh);
				}
			}

			@Override
			public void onFailed(ResponseMessage msg) {
				showNetworkFailed();
				// a failed load more is asked for again by the next one
				if(!isRefresh) mOffset -= mLimit;
			}
		}, mOffset, mLimit);
	}
	/**
	 * With clear set, the list is replaced; otherwise the page is appended. For example, a refresh
	 * returning 0 items shows the no-results stub, while a load more returning 0 items just hides
	 * it.
	 */
	private void setData(WatchTry[] data, boolean clear){
		Log.d("haha", "data size "+data.length);
		
		if(clear)
			mWatches.clear();
		if(data.length==0 && clear){
			stubNoResults.setVisibility(View.VISIBLE);
		}else{
			stubNoResults.setVisibility(View.GONE);
			if(layoutNetFailed!=null)
				layoutNetFailed.setVisibility(View.GONE);
		}
		
		// contains scans the LinkedList, so merging n new items costs about n times the current
		// list size.
		for(WatchTry watch:data){
			//重复的不加入
			if(!mWatches.contains(watch))
				mWatches.add(watch);
		}
		
		mAdapter.notifyDataSetChanged();
		
		// Both loading indicators stop on every applied page, whether it came from a refresh or
		// from loading more.
		mSwipeLayout.setRefreshing(false);
		mPb.setVisibility(View.GONE);
	}
	/**
	 * Hides both indicators first. The retry panel is skipped when watches are already listed and
	 * the no-results stub is hidden.
	 */
	protected void showNetworkFailed(){
		mPb.setVisibility(View.GONE);
		mSwipeLayout.setRefreshing(false);
		
		if(mWatches!=null && mWatches.size()>0 && stubNoResults.getVisibility()==View.GONE)
			return;//已加载少量表
		// The failure panel is inflated from its stub on the first failure only and reused after
		// that.
		if(layoutNetFailed==null){
			ViewStub stub=(ViewStub)root.findViewById(R.id.network_failed);
			layoutNetFailed=stub.inflate();
			Button btnRefresh=(Button)layoutNetFailed.findViewById(R.id.btn); 
			btnRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retry reloads the first page with the progress bar shown and hides the
					// panel.
					mPb.setVisibility(View.VISIBLE);
					getData(true);
					layoutNetFailed.setVisibility(View.GONE);
				}
			});
		}
		layoutNetFailed.setVisibility(View.VISIBLE);
	}
	
	public void toGuide() {
		Intent i=new Intent(getActivity(), TryGuideActivity.class);
		startActivityForResult(i, TRY_GUIDE_REQUEST_CODE);
	}

	/**
	 * Keeps one dialog instance for the fragment. A new instance gets the name only from its
	 * arguments, while a reused one also gets setWatchName, and both get fresh arguments before
	 * show.
	 */
	public void showDialog(String watchName) {
		//弹出直接层前检查watchName是否空。为空说明事件来源有误，不应当出现
		if(Tiffany.isStringEmpty(watchName))
			return;
		FragmentManager fm = getFragmentManager();
		if (dialog == null) {
			dialog = new LazyCamOrAlbumDialog();
		}else
			dialog.setWatchName(watchName);
		Bundle b=new Bundle();
		b.putString(LazyCamOrAlbumDialog.ARG_WATCHNAME, watchName);
		dialog.setArguments(b);
		dialog.show(fm, "dialog");
	}
	
	private class WatchListAdapter extends RecyclerView.Adapter<WatchListAdapter.ViewHolder>{
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_try_watch, parent, false);
			return new ViewHolder(v);
		}

		
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			WatchTry watch=mWatches.get(position);
			// Clearing first drops the image of the row this holder showed before. The placeholder
			// is then set, and the new source loads through the cache.
			holder.clear();
			holder.watch=watch;
			holder.textName.setText(Watch.getMainTitle(watch.getWatch_title()));
			holder.img.setImageResource(R.drawable.place);
			holder.img.setSource(cache, new ImgCache.ImgKey(holder.watch.getWatch_image(), mImgWidth, mImgHeight));
			// The cast truncates the price; for example, 1999.9 is shown as "¥1999".
			holder.textPrice.setText("¥"+(int)watch.getPrice());
		}

		@Override
		public int getItemCount() {
			return mWatches==null?0:mWatches.size();
		}
		
		public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
			WatchTry watch;
			
			View root;
			ImageViewLoader img;
			TextView textName, textPrice;
			View viewTry;

			public ViewHolder(View itemView) {
				super(itemView);
				root=itemView;
				
				img=(ImageViewLoader)itemView.findViewById(R.id.try_watch_img);
				textName=(TextView)itemView.findViewById(R.id.try_watch_name);
				textPrice=(TextView)itemView.findViewById(R.id.try_watch_price);
				viewTry=itemView.findViewById(R.id.try_watch_try);
				// The image and the try view share this holder's onClick, which tells them apart
				// by view id.
				img.setOnClickListener(this);
				viewTry.setOnClickListener(this);
				
				TextView viewIcon=(TextView)itemView.findViewById(R.id.try_watch_btn_icon);
				viewIcon.setTypeface(iconfont);
			}
			void clear(){
				img.clearImg();
			}

			@Override
			public void onClick(View v) {
				int id=v.getId();
				switch(id){
				case R.id.try_watch_img:
					Intent i = new Intent(getActivity(),
							WatchDetailActivity.class); 
					i.putExtra("watchName", watch.getWatch_name());
					getActivity().startActivity(i);
					break;
				case R.id.try_watch_try:
					
					//try activity open, but user not login
					if(Configuration.getConfig(getApplication()).try_watch.getActivity_open()==1 && !UserBll.isLogin(getActivity())){
						Intent loginIntent = new Intent(getActivity(),LoginActivity.class);
						startActivity(loginIntent);
						return;
					}
					
					// The name is stored before the guide activity starts, because the dialog is
					// opened only later from onActivityResult.
					if(TryOn.shouldShowTryOnGuide(getActivity())){
						tmpWatchName=watch.getWatch_name();
						toGuide();
					}else
						showDialog(watch.getWatch_name());
					
					break;
				}
			}
		}
	}
	/**
	 * Adds a translucent full-screen TYPE_PHONE window that takes no focus and lets touches
	 * outside it pass through. It shows the layout_cover guide image.
	 */
	private void showGuide(final String watchName){
		WindowManager.LayoutParams params=new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getActivity()
				.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
		mViewGuide=(LinearLayout)((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.layout_cover, null);
		((ImageView)mViewGuide.findViewById(R.id.try_guide_0)).setImageResource(R.drawable.guide_try_0);
		windowManager.addView(mViewGuide, params);

		//the close area is laid out on a 720x1280 design, scale it to the screen
		DisplayMetrics dm=getActivity().getResources().getDisplayMetrics();
		int screenWidth=dm.widthPixels;
		int screenHeight=dm.heightPixels;
		// For example, on a 1080x1920 screen both ratios are 1.5, so the close area runs from x
		// 405 to 675 and from y 960 to 1095.
		float ratioX=screenWidth/720f;
		float ratioY=screenHeight/1280f;
		final int startX=(int) (270*ratioX);
		final int startY=(int) (640*ratioY);
		final int endX=(int) (450*ratioX);
		final int endY=(int) (730*ratioY);

		mViewGuide.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The bounds are strict, and returning true consumes every touch on the overlay. A
				// touch inside the area closes the guide and opens the dialog when a name was
				// given.
				if(event.getX()>startX && event.getX()<endX
						&& event.getY()>startY && event.getY()<endY){
					closeGuide();
					if(watchName!=null)
						showDialog(watchName);
				}
				return true;
			}
		});
	}
	/**
	 * Marks the guide as read, removes the window and recycles its bitmap. It then nulls
	 * mViewGuide, so a second call returns false and does nothing.
	 */
	private boolean closeGuide(){
		if (mViewGuide != null) {
			TryOn.setReadGuide(getActivity(), 0, true);
			WindowManager windowManager = (WindowManager) getActivity()
					.getApplicationContext().getSystemService(
							Context.WINDOW_SERVICE);
			windowManager.removeView(mViewGuide);
			ImageView iv = (ImageView)mViewGuide.findViewById(R.id.try_guide_0);
			((BitmapDrawable)iv.getDrawable()).getBitmap().recycle();
			iv.setImageBitmap(null);
			mViewGuide = null;
			return true;
		}
		return false;
	}
}
