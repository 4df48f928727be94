/*
 * Variant of the nearby screen whose fragment first uses watches passed in the launching Intent
 * and falls back to the network request when none are given. onResume resets the action bar title
 * to the nearby-promotion string each time.
 */
package activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.calvera.wb2014.R;

import kl.toolkit.util.Tiffany;

import net.ResponseMessage;

import wb2014.bean.WatchBrief;

/** 通过AP_WATCHPROTOMATION_ARRAY,传递 WatchBrief[] */
public class NearbyRecActivity_AP_WatchArray extends NearbyRecActivity{
	
	public static final String AP_WATCHPROTOMATION_JSON = "AP_WATCHPROTOMATION_JSON";
	public static final String AP_WATCHPROTOMATION_ARRAY = "AP_WATCHPROTOMATION_ARRAY";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(getActionBar()!=null){
			getActionBar().setTitle(getString(R.string.nearby_promotion_txt));
		}
	}
	
	@Override
	protected Fragment createFragment() {
		return new NearbyRecFragment_AP_WatchArray();
	}

	public static class NearbyRecFragment_AP_WatchArray extends NearbyRecFragment{
		
		@Override
		protected void getDataAsync() {//获取数据
			Intent intent = getActivity().getIntent();
			if (intent!=null){
				String json = intent.getStringExtra(AP_WATCHPROTOMATION_JSON);
				if(!Tiffany.isStringEmpty(json)){
					try {
						Object obj = ResponseMessage.parseData(WatchBrief.class, true, json);
						if(obj!=null && obj instanceof WatchBrief[]){
							WatchBrief[] briefs = (WatchBrief[])obj;
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Parcelable[] watches = intent.getParcelableArrayExtra(AP_WATCHPROTOMATION_ARRAY);
				// A null or empty array from the parcel extra falls back to the city request in
				// the parent.
				WatchBrief[] arr = WatchBrief.parcel2WatchBriefs(watches);
				if (arr == null || arr.length == 0) {
					super.getDataAsync();
				}
				else{
					// Delivers the passed array as an initial load, so it fills the grid only
					// while mWatchList is empty.
					watchesResponse.onSuccess(arr, 0);
				}
			}
			else{
				super.getDataAsync();
			}
		}
	}
}
