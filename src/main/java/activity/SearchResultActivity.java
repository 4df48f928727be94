/*
 * Shows search results for a keyword passed in the launching Intent, reusing
 * FilterResultActivity's result screen with a fragment that queries Watch.search.
 * createResultFragment reads AP_KEYWORDS and hands it to SearchResultFragment, which keeps it
 * across recreation and pages through results by offset and limit.
 */
package activity;

import android.os.Bundle;
import android.view.WindowManager;

import bll.Watch;

import net.ResponseHandler2_KLLazy;

import wb2014.bean.WatchBrief;

/**
 * 如果使用FilterResultActivity，就可以更换ResultFragment方法，以实现不同搜索结果的切换
 */
public class SearchResultActivity extends FilterResultActivity {
	public static final String AP_KEYWORDS = "ap_keywords";
	String keywords = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected ResultFragment createResultFragment() {
		// Requires the launching Intent to carry extras with AP_KEYWORDS, as
		// SearchActivity.jumpToResult supplies.
		keywords = getIntent().getExtras().getString(AP_KEYWORDS);
		SearchResultFragment f = new SearchResultFragment();
		f.setKeywords(keywords);
		return f;
	}

	/**
	 * 搜索Fragment
	 *
	 */
	public static class SearchResultFragment extends ResultFragment {
		String keywords = null;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Restores keywords after recreation, since setKeywords is called only when the
			// activity first builds the fragment.
			if (savedInstanceState != null) {
				keywords = savedInstanceState.getString("keywords");
			}
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putCharSequence("keywords", keywords);
		}

		public void setKeywords(String keywords) {
			this.keywords = keywords;
		}
		@Override
		protected void getDataAsync(){
			Watch.search(this.getActivity(), keywords, mSortAttr, mSorting, offset, limit,new ResponseHandler2_KLLazy.IResponseSuccess() {
				@Override
				public void onSuccess(Object data, int flag) {
					// A response with flag 1 always replaces the list; flag 0 is used only while
					// no results are shown yet.
					if(flag==1||(flag==0&&mWatchList.size()==0))
						setData((WatchBrief[]) data , false);
				}
			});
		}
		@Override
		protected void onLoadMore() {
			// offset advances before the request, e.g. 0 to 20 with limit 20, and the returned
			// page is appended.
			offset += limit;
			Watch.search(getActivity(), keywords, mSortAttr, mSorting, offset, limit,new ResponseHandler2_KLLazy.IResponseSuccess() {
				@Override
				public void onSuccess(Object data, int flag) {
					setData((WatchBrief[]) data, true);
				}
			});
		}

	}

}
