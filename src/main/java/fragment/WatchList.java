/*
 * Shows a list of watch briefs passed in the fragment arguments, lets each row be ticked for
 * comparison, and opens a detail screen when a row is tapped. onCreateView reads the list on a
 * background thread, then on the UI thread either updates or hides the compare button and calls
 * init, which builds the Adapter over the field ls. The fragment itself is the click listener for
 * every row and the checked-change listener for every checkbox. Each row's ViewHolder keeps its
 * current position so that onClick can look the item up. The list is written to saved state only
 * once the adapter exists.
 */
package fragment;

import activity.WatchDetailActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import bll.Watch;
import bll.WatchComparison;

import bolts.Continuation;
import bolts.Task;

import com.calvera.wb2014.R;

import customView.CmpToListBtn;
import customView.ViewUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.util.Tiffany;
import kl.toolkit.view.FlingDetector;
import kl.toolkit.view.ImageViewLoader;

import wb2014.bean.FlagableParcel;
import wb2014.bean.WatchBrief;

public class WatchList extends BaseFragment2014 implements AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
	/**
	 * Argument key under which callers put an ArrayList of WatchBrief; the background read in
	 * onCreateView looks it up.
	 */
	public static final String AP_WATCHBRIFARRAYLIST = "AP_WATCHBRIFARRAYLIST";
	public static final String TAG = "WatchList";

	/**
	 * Replaced on the background thread before init runs; the Adapter keeps this same list object,
	 * so saved state and the adapter see the same rows.
	 */
	ArrayList<FlagableParcel<WatchBrief>> ls = new ArrayList<>();
	ListView mListView;
	Adapter mAdapter;
	/**
	 * Hidden when the comparison count is zero or the read failed; otherwise it gets the count,
	 * and it gets onMoveStop each time a fling of the list ends.
	 */
	CmpToListBtn mCmpToListBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState)
	{
		root = createView(R.layout.fragment_watch_list);

		final Activity activity = getActivity();
		mCmpToListBtn = (CmpToListBtn) findViewById(R.id.cmp_tolist_btn);

    /* 后台读数据.先:设置ls;后:根据ls创建Adapter */
		Tiffany.callInBackground(getActivity(), new Callable<Integer>()
		{
			@SuppressWarnings("unchecked")
			@Override
			public Integer call() throws Exception
			{
				// Stays 0 when there are no arguments or no list in them, so the continuation
				// hides the compare button.
				int count = 0;
				/* 先取出参数传过来的watchlist */
				Bundle bundle = getArguments();
				if (bundle != null)
					if (bundle.getParcelableArrayList(AP_WATCHBRIFARRAYLIST) != null)
					{
						ArrayList<WatchBrief> arrayList = bundle
								.getParcelableArrayList(AP_WATCHBRIFARRAYLIST);
						// The stored comparison count is read only when a list was passed, and it
						// is cast to int; briefs are passed to setWatchIsCompare only when the
						// count is positive.
						count = (int) WatchComparison.getCmpWatchCount(activity);
						if (count > 0)
						{
							WatchComparison.setWatchIsCompare(activity, arrayList);
						}
						ls = FlagableParcel.toArrayList(arrayList);
					}

				/* The watchlist in savedInstanceState wins: it holds the rows left after deletions */
				if (savedInstanceState != null && savedInstanceState.containsKey("mData"))
					ls = savedInstanceState.getParcelableArrayList("mData");

				return count;
			}
		}).continueWith(new Continuation<Integer, Void>()
		{
			@Override
			public Void then(Task<Integer> task) throws Exception
			{
				// A failed background task counts as zero, so the button is hidden instead of the
				// error surfacing, and init still runs.
				int cmpcount = task.getError() == null ? task.getResult() : 0;
				if (cmpcount > 0)
				{
					mCmpToListBtn.updateCompareButtons(cmpcount);
				} else
				{
					mCmpToListBtn.setVisibility(View.GONE);
				}
				// init must run after ls is set, because the Adapter captures the list reference
				// at construction.
				init();
				return null;
			}

		}, Task.UI_THREAD_EXECUTOR);

		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// An empty list is saved too, so a restore after every row was deleted stays empty and the
		// no-result text shows. Before the rows are read (no adapter yet) nothing is saved, so the
		// restored list reads them again.
		if (ls != null && mAdapter != null)
			outState.putParcelableArrayList("mData", ls);
	}

	/** 通过已读入的ls创建Adater. */
	void init()
	{
		mAdapter = createAdapter();
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		FlingDetector flingDetector = new FlingDetector(mListView);
		flingDetector.setOnFlingListener(new FlingDetector.FlingListener()
		{

			@Override
			public void onFlingEnd()
			{
				mCmpToListBtn.onMoveStop();
			}
		});
	}

	/**
	 * Overridable factory; init calls it once per view creation.
	 */
	protected Adapter createAdapter()
	{
		return new Adapter(ls);
	}

	/**
	 * Overridable factory; getView calls it once for each newly inflated row view.
	 */
	protected ViewHolder createViewHolder()
	{
		return new ViewHolder();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// getItem returns the FlagableParcel wrapper; its data field holds the brief whose watch
		// name goes to WatchDetailActivity under the "watchName" extra.
		FlagableParcel<WatchBrief> fp = (FlagableParcel<WatchBrief>) mAdapter.getItem(position);
		WatchBrief bean = fp.data;
		Intent intent = new Intent(getActivity(), WatchDetailActivity.class);
		intent.putExtra("watchName", bean.getWatch_name());
		getActivity().startActivity(intent);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The tag is the brief that getView set, so on a recycled view the compare flag lands on
		// the row the view shows now.
		WatchBrief watchBrief = (WatchBrief) buttonView.getTag();
		watchBrief.setCompare(isChecked);
		WatchComparison.compareStateChange(isChecked, watchBrief, mCmpToListBtn);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v)
	{
    /* 列表项视图的点击事件*/
		ViewHolder holder = (ViewHolder) v.getTag();
		// holder.position is rewritten on every getView, so a recycled row view maps to the row it
		// currently shows.
		FlagableParcel<WatchBrief> fp = (FlagableParcel<WatchBrief>) mAdapter.getItem(holder.position);
		WatchBrief bean = fp.data;
		Intent intent = new Intent(getActivity(), WatchDetailActivity.class);
		intent.putExtra("watchName", bean.getWatch_name());
		getActivity().startActivity(intent);
	}

	class Adapter extends BaseAdapter
	{
		ImgCache.BitmapInMemoryCache mBitmapCache;
		ArrayList<FlagableParcel<WatchBrief>> ls;

		public Adapter(ArrayList<FlagableParcel<WatchBrief>> ls)
		{
			this.ls = ls;
			// Without an application the cache stays null and is handed to setSource as is.
			if (WatchList.this.getApplication() != null)
				mBitmapCache = WatchList.this.getApplication().getImgCache();
		}

		@Override
		public int getCount()
		{
			int count = 0;
			// getCount also toggles the no-result text, so it appears whenever the list is null or
			// empty, such as after every row was removed.
			if (ls == null || ls.size() == 0)
			{
				findViewById(R.id.tv_noresult).setVisibility(View.VISIBLE);
			} else
			{
				findViewById(R.id.tv_noresult).setVisibility(View.GONE);
				count = ls.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position)
		{
			// No range check is made here; an index outside ls throws IndexOutOfBoundsException.
			return ls == null ? null : ls.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = newView();
				holder = createViewHolder();
				holder.bindReference(convertView);
				holder.position = position;

				convertView.setOnClickListener(WatchList.this);
				ViewUtil.expandTouchArea(convertView.findViewById(R.id.ly), holder.cmp_checkbox,
						getResources().getDimensionPixelSize(R.dimen.cmp_expand_size));
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Runs for new and recycled views alike, so a row whose title does not split into four
			// parts shows blank titles rather than the previous row's text.
			holder.clear();

			FlagableParcel<WatchBrief> fp = (FlagableParcel<WatchBrief>) getItem(position);
			WatchBrief bean = fp.data;

			// Set before setChecked below, because a state change from setChecked fires
			// onCheckedChanged, which reads this tag; with the old tag the new state would be
			// written onto the previous row's brief.
			holder.cmp_checkbox.setTag(bean);
			holder.img.setSource(mBitmapCache,
					new ImgCache.ImgKey(bean.getImage_url(), holder.imgSize, holder.imgSize));
			if (!Tiffany.isStringEmpty(bean.getWatch_title()))
			{
				// The title is four semicolon-separated parts, e.g. "A;B;C;D" gives "A B" and "C
				// D"; any other part count leaves both lines blank.
				String[] title = bean.getWatch_title().split(";");
				if (title != null && title.length == 4)
				{
					holder.tv_title1.setText(title[0] + " " + title[1]);
					holder.tv_title2.setText(title[2] + " " + title[3]);
				}
			}

			holder.tv_price_local
					.setText(Watch.convertPrice2String(bean.getLocal_price()));
			holder.tv_price_market.setText(Watch.convertPrice2String(bean.getPrice()));
			Watch.setPrice(holder.tv_price_market, holder.tv_price_local, bean);
			holder.cmp_checkbox.setChecked(bean.isCompare());
			holder.position = position;

			return convertView;

		}

		protected View newView()
		{
			// Inflated with a null parent, so the row root's own layout params are not resolved
			// against the ListView.
			return ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_watch_list, null, false);
		}
	}

	class ViewHolder
	{
		ImageViewLoader img;
		CheckBox cmp_checkbox;
		TextView tv_title1, tv_title2;
		TextView tv_price_market, tv_price_local;

		int position;
		/**
		 * Filled by bindReference from the image view's layout height; getView uses it as both
		 * width and height of the cache key.
		 */
		int imgSize = -1;

		protected void bindReference(View convertView)
		{
			img = (ImageViewLoader) convertView.findViewById(R.id.img);
			cmp_checkbox = (CheckBox) convertView.findViewById(R.id.cmp_checkbox);
			// Every row's checkbox reports to the fragment's onCheckedChanged.
			cmp_checkbox.setOnCheckedChangeListener(WatchList.this);
			tv_title1 = (TextView) convertView.findViewById(R.id.tv_watchTitle1);
			tv_title2 = (TextView) convertView.findViewById(R.id.tv_watchTitle2);
			tv_price_local = (TextView) convertView.findViewById(R.id.tv_price_l);
			tv_price_market = (TextView) convertView.findViewById(R.id.tv_price_m);

			// Draws the market price struck through; setFlags replaces the paint's other flags
			// with this one.
			tv_price_market.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			imgSize = img.getLayoutParams().height;
		}

		void clear()
		{
			img.clearImg();
			img.setImageResource(R.drawable.placeholder);
			tv_title1.setText("");
			tv_title2.setText("");
			tv_price_local.setText("");
			tv_price_market.setText("");
		}
	}
}
