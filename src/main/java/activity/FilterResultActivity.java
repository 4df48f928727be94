/*
 * Shows watches matching a filter string in a ResultFragment, with a two-tab toggle for sorting.
 * The filter comes from the launching intent, from the data URI's query parameter first and
 * otherwise from the extra FilterActivity sends, and the action bar title joins the non-empty term
 * titles. The fragment holds the sort attribute, direction and paging offset. A sort change resets
 * the offset and reloads through onRefresh, while load-more advances the offset by limit. The
 * right tab opens a cover with two price-order buttons, and the left tab sorts by attribute 1,
 * direction 0.
 */
package activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import bll.Location;
import bll.Watch;

import com.calvera.wb2014.R;

import customView.ToggleTab;

import fragment.WatchGrids;

import kl.toolkit.util.Tiffany;

import net.ResponseHandler2_KLLazy;
import net.ResponseMessage;
import net.WbwNetLazy;

import wb2014.bean.WatchBrief;

public class FilterResultActivity extends ActivityBase2014 {
	public static final String AP_FILTER_TERMS = "filters";
	public static final String AP_TITLES = "ap_filter_title";
	
	public static class ResultFragment extends WatchGrids {
		/**
		 * Saved in onSaveInstanceState and read back in onCreate, so a recreated fragment keeps
		 * its filter.
		 */
		String mFilter;
		/**
		 * These defaults equal the left tab's sort(1, 0), so choosing that tab first does not
		 * trigger a reload.
		 */
		protected int mSortAttr = 1;
		protected int mSorting = 0;
		protected int offset = 0;
		protected int limit = 10;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if(savedInstanceState!=null) {
				mFilter = savedInstanceState.getString("mFilter");
			}
		}
		
		public void setFilter(String filter) {
			mFilter = filter;
		}
		
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putCharSequence("mFilter", mFilter);
		}

		protected WbwNetLazy.IResponse response = new WbwNetLazy.IResponse() {
			@Override
			public void onSuccess(Object ret, int flag) {
				// A flag 1 result is always shown. A flag 0 result is shown only while the list is
				// empty. Here setData gets false, and the load-more callback passes true.
				if (flag==1 || (flag==0 && mWatchList.size()==0))
					setData((WatchBrief[])ret, false);
			}

			@Override
			public void onFailed(ResponseMessage msg) {
				showNetworkFailed();
			}};

		@Override
		protected void getDataAsync() {
			Watch.getWatchesFromFiltersTest(getActivity().getApplicationContext(), mFilter,mSortAttr, mSorting, offset, limit, Location.getSelectedCity(getActivity()), response);
		}

		@Override
		protected void onLoadMore() {
			Log.d("haha", "on load more");
			// The offset moves before the request is made. With limit 10, the first load-more asks
			// for offset 10 and the next for 20.
			offset += limit;
			Watch.getWatchesFromFilters(getActivity().getApplicationContext(), mFilter, mSortAttr, mSorting, offset, limit, Location.getSelectedCity(getActivity()), new ResponseHandler2_KLLazy.IResponseSuccess() {
				@Override
				public void onSuccess(Object ret, int flag) {
					if (flag==1 || (flag==0 && mWatchList.size()==0))
						setData((WatchBrief[])ret, true);
				}});
		}
		
		@Override
		protected void onRefresh() {
			// The offset returns to 0 before the parent refresh, so the reload starts from the
			// first page.
			offset = 0;
			super.onRefresh();
		};
		
		public void sort(int sortAttr, int sorting) {
			// Choosing the sort that is already active does nothing, so no request is sent.
			if (sortAttr!=mSortAttr || sorting!=mSorting) {
				mSortAttr = sortAttr;
				mSorting = sorting;
				onRefresh();
			}
		};
	}
	
	private String mFilter;
	private Button btnPriceAsc;
	private Button btnPriceDesc;
	private ToggleTab toggle;
	private View coverLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_result);
		coverLayout = findViewById(R.id.cover);
		btnPriceAsc = (Button) findViewById(R.id.price_asc);
		btnPriceDesc = (Button) findViewById(R.id.price_desc);
		toggle = (ToggleTab) findViewById(R.id.toggle_tab);
		
		FragmentManager fragmentManager = getFragmentManager();
		ResultFragment fragment;
		// After recreation the fragment manager already holds the fragment, so createResultFragment
		// and its intent parsing run only on first creation.
		if(fragmentManager.findFragmentByTag("ResultFragment") == null) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragment = createResultFragment();
			fragmentTransaction.add(R.id.content, fragment, "ResultFragment");
			fragmentTransaction.commit();
		} else
			fragment = (ResultFragment) fragmentManager.findFragmentByTag("ResultFragment");
		
		toggle.setTitles("人气", "价格");
		// All listeners below share this one fragment, whether it was created here or found by its
		// tag.
		final ResultFragment resultFragment = fragment;
		toggle.setOnSelectedListener(new ToggleTab.OnSelectedListener() {
			@Override
			public void onSelected(int leftOrRight) {
				// Tab 1 toggles the cover and slides in its sort panel, so tapping it twice hides
				// the panel. Tab 0 hides the cover and goes back to attribute 1, direction 0.
				if (leftOrRight == 1) {
					coverLayout.setVisibility(coverLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(FilterResultActivity.this, R.anim.abc_slide_in_top);
					coverLayout.findViewById(R.id.filter_result_sort).startAnimation(anim);
				} else {
					coverLayout.setVisibility(View.GONE);
					resultFragment.sort(1, 0);				
				}
			}
		});
		btnPriceAsc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ascending button sends direction 1 and the descending button sends 0, both
				// with attribute 0.
				resultFragment.sort(0, 1);
				coverLayout.setVisibility(View.GONE);
			}
		});
		btnPriceDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultFragment.sort(0, 0);
				coverLayout.setVisibility(View.GONE);
			}
		});
		
		coverLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so a tap on the cover only dismisses it.
				v.setVisibility(View.GONE);
				return true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.filter, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_filter:
				// Opens a new filter screen on top of this one; this activity is not finished.
				Intent i = new Intent(this, FilterActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.abc_slide_in_bottom,R.anim.abc_fade_out);
				break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Protected so subclasses can supply their own fragment. It runs only when no fragment is
	 * tagged "ResultFragment".
	 */
	protected ResultFragment createResultFragment() {
		Intent intent = getIntent();
		// The URI query parameter wins. The extra is used only when the parameter is missing or
		// empty.
		if(intent.getData()!=null)
    		mFilter = intent.getData().getQueryParameter(FilterResultActivity.AP_FILTER_TERMS);
		if(Tiffany.isStringEmpty(mFilter))
			mFilter = intent.getStringExtra(FilterResultActivity.AP_FILTER_TERMS);
		getActionBar().setTitle(getTitleFromIntent());
		
		ResultFragment f = new ResultFragment();
		f.setFilter(mFilter);
		return f;
	}
	
	/**
	 * Joins the non-empty titles with commas; for example, {"A", "", null, "B"} gives "A,B". The
	 * trailing comma is removed. A missing extra gives the default title, and an array of only
	 * empty titles gives "".
	 */
	private String getTitleFromIntent(){
		String ret;
		String[] filterTitles = getIntent().getStringArrayExtra(FilterResultActivity.AP_TITLES);
		if(filterTitles==null)
			ret = "筛选";
		else {
			StringBuilder sb = new StringBuilder();
			for(String str : filterTitles){
				if(str!=null && !str.equals(""))
					sb.append(str).append(",");
			}
			if(sb.length()>0 && sb.charAt(sb.length()-1)==',')
				sb.deleteCharAt(sb.length()-1);
			ret = sb.toString();
		}
		return ret;
	}
}
