/*
 * Hosts a WatchGrids fragment that shows recommended watches near a city passed in the
 * AP_CITY_NAME extra. onCreate titles the action bar with the city or a default text. It adds the
 * fragment to the content view only when no fragment with its tag exists, so a recreated activity
 * keeps the restored one. The fragment keeps the city in its saved state, and getDataAsync passes
 * it to Watch.getNearbyRecWatches, whose results watchesResponse writes into mWatchList.
 */
package activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import bll.Watch;

import com.calvera.wb2014.R;

import fragment.WatchGrids;

import net.ResponseHandler2_KLLazy;

import wb2014.bean.WatchBrief;

/** 附近超值 */
public class NearbyRecActivity extends ActivityBase2014{
	
	private String mCityName;
	public static final String AP_CITY_NAME ="ap_city";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCityName = getIntent().getStringExtra(AP_CITY_NAME);
		
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setTitle(mCityName!=null?mCityName:"附近超值");
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		FragmentManager fragmentManager = getFragmentManager();
		// The tag is always NearbyRecFragment's simple name, even when a subclass's createFragment
		// returns a different fragment type.
		Fragment fragment = fragmentManager.findFragmentByTag(NearbyRecFragment.class.getSimpleName());

		if (fragment == null) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragment = createFragment();
			fragmentTransaction.add(android.R.id.content, fragment,NearbyRecFragment.class.getSimpleName());
			fragmentTransaction.commit();
		}
		
		setTitle(R.string.nearby_promotion_txt);
	}

	/**
	 * Subclasses override this to supply their own fragment; only this version passes the city on.
	 */
	protected Fragment createFragment() {
		NearbyRecFragment fragment = new NearbyRecFragment();
		fragment.setCityName(mCityName);
		return fragment;
	}
	
	public static class NearbyRecFragment extends WatchGrids{
		
		String mCityName;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A fragment recreated by the system gets no setCityName call, so the city comes back
			// from the saved bundle.
			if(savedInstanceState!=null){
				mCityName = savedInstanceState.getString("mCityName");
			}
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Stored as a CharSequence but read back with getString, which works because a String
			// is stored.
			outState.putCharSequence("mCityName", mCityName);
		}
		
		public void setCityName(String cityName){
			this.mCityName = cityName;
		}

		/**
		 * Flag 0 is an initial load that fills the list only while it is empty, so a repeated
		 * delivery adds no duplicates. Flag 1 clears the list and replaces it. Any other flag
		 * changes no data, but the refresh spinner and progress bar are still reset.
		 */
		protected ResponseHandler2_KLLazy.IResponseSuccess watchesResponse = new ResponseHandler2_KLLazy.IResponseSuccess() {
			@Override
			public void onSuccess(Object data, int flag) {

				switch (flag) {
				case 0:
					if (mWatchList.size() == 0) {
						WatchBrief[] watches = (WatchBrief[]) data;
						for (WatchBrief w : watches) {
							mWatchList.add(w);
						}
						mAdapter = new GridViewAdapter();
						mGvWatches.setAdapter(mAdapter);
					}

					break;

				case 1:
					mAdapter = new GridViewAdapter();

					mWatchList.clear();
					WatchBrief[] watches = (WatchBrief[]) data;
					for (WatchBrief w : watches) {
						mWatchList.add(w);
					}
					mGvWatches.setAdapter(mAdapter);
					break;
				}
				// 设置已经刷新的标识
				mSwipeContainer.setRefreshing(false);
				// 隐藏进度条
				pb.setVisibility(View.GONE);
			}
		};

		@Override
		protected void getDataAsync() {
			// Uses the application context and the city that setCityName or the saved state
			// supplied.
			Watch.getNearbyRecWatches(getActivity().getApplicationContext(), mCityName, watchesResponse);
		}
	}
}
