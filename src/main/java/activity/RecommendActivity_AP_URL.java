/*
 * Screen variant whose fragment always loads its watches over the network for the selected city,
 * without reading Intent data. getDataAsync sends a GET to Configuration.NetApi.BanderPromotion
 * with the city as city_name and passes the result to watchesResponse.
 */
package activity;

import android.app.Fragment;
import android.os.Bundle;

import bll.Configuration;
import bll.Location;

import kl.toolkit.net.HttpRequestGet;
import kl.toolkit.net.HttpRequestKL;

import net.ResponseHandler2_KLLazy;
import net.WbwNetLazy;

import wb2014.bean.WatchBrief;

/** 从网络读取，不传递数据 */
public class RecommendActivity_AP_URL extends RecommendActivity_AP_WatchArray{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		return new NearbyRecFragment_AP_URL();
	}
	
	public static class NearbyRecFragment_AP_URL extends NearbyRecActivity.NearbyRecFragment{

		@Override
		protected void getDataAsync() {
			// The city comes from Location.getSelectedCity at request time, not from the
			// AP_CITY_NAME extra.
			HttpRequestKL request = new HttpRequestGet("http", Configuration.NetApi.BanderPromotion, "city_name="+Location.getSelectedCity(getActivity()));
			WbwNetLazy.requestWithCache(getActivity(), request, true, WatchBrief.class,new ResponseHandler2_KLLazy.IResponseSuccess() {
				@Override
				public void onSuccess(Object data, int flag) {
					WatchBrief[] array = (WatchBrief[]) data;
					// Flag 0 fills the grid only while mWatchList is empty, so a second successful
					// callback leaves the first result in place.
					watchesResponse.onSuccess(array, 0);
				}
			});
		}	
	}

}
