package activity;

import bll.Location;
import bll.Watch;

public class FilterResultActivityFromPush extends FilterResultActivity {
	public static final String AP_FILTER_URL = "AP_FILTER_URL";
	
	/**
	 * Loads by the filter string from the intent, kept as the filter (so it is saved with the
	 * fragment and load-more pages by it); the first load ignores the sort and paging fields.
	 */
	public static class PushResultFragment extends ResultFragment {
		@Override
		protected void getDataAsync() {
			Watch.getWatchesFromFiltersTest(getActivity().getApplicationContext(), mFilter, Location.getSelectedCity(getApplication()), response);
		}
	}
	
	/**
	 * Unlike the base version, this sets the filter from AP_FILTER_URL and no action bar title.
	 */
	@Override
	protected ResultFragment createResultFragment() {
		PushResultFragment f = new PushResultFragment();
		if(getIntent()!=null)
			f.setFilter(getIntent().getStringExtra(AP_FILTER_URL));
		return f;
	}
}
