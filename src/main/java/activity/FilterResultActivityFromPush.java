package activity;

import bll.Location;
import bll.Watch;

public class FilterResultActivityFromPush extends FilterResultActivity {
	public static final String AP_FILTER_URL = "AP_FILTER_URL";
	
	/**
	 * Loads by a URL from the intent and ignores the filter, sort and paging fields.
	 */
	public static class ResultFragment1 extends ResultFragment {
		String url;
		
		@Override
		protected void getDataAsync() {
			Watch.getWatchesFromFiltersTest(getActivity().getApplicationContext(), url, Location.getSelectedCity(getApplication()), response);
		}
	}
	
	/**
	 * Unlike the base version, this sets neither the filter nor the action bar title.
	 */
	@Override
	protected ResultFragment setFragment() {
		ResultFragment1 f = new ResultFragment1();
		if(getIntent()!=null)
			f.url = getIntent().getStringExtra(AP_FILTER_URL);
		return f;
	}
}
