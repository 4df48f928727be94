/*
 * Shows watches in the nearby-recommendation layout. They come from a WatchBrief array passed in
 * the intent or, when none is passed, from a network list filtered by city. Subclasses change only
 * the title and the endpoint, through getPageTitle and getListApi. The fragment casts its activity
 * to this class to read the endpoint, so it works only when hosted here or in a subclass.
 */
package activity;

import android.app.Fragment;
import android.content.Intent;

import bll.Configuration;
import bll.Location;

import kl.toolkit.net.HttpRequestGet;
import kl.toolkit.util.Tiffany;

import net.WbwNetLazy;

import wb2014.bean.WatchBrief;

/** 通过AP_WATCHPROTOMATION_ARRAY,传递 WatchBrief[]；没有传递时按城市从网络读取品牌推荐 */
public class RecommendActivity_AP_WatchArray extends NearbyRecActivity {

    @Override
    protected void onResume() {
        super.onResume();
        if (getActionBar() != null) {
            // The title text comes from the overridable getPageTitle, which is the only thing
            // subclasses such as the hot-sale screen change here.
            getActionBar().setTitle(getPageTitle());
        }
    }

    protected String getPageTitle() {
        return "品牌推荐";
    }

    /** The list read from the network when no watches were passed. */
    protected String getListApi() {
        return Configuration.NetApi.BanderPromotion;
    }

    @Override
    protected Fragment createFragment() {
        return new WatchArrayFragment();
    }

    public static class WatchArrayFragment extends NearbyRecFragment {

        @Override
        protected void getDataAsync() {
            RecommendActivity_AP_WatchArray activity = (RecommendActivity_AP_WatchArray) getActivity();
            Intent intent = activity.getIntent();
            WatchBrief[] arr = WatchBrief.parcel2WatchBriefs(
                    intent.getParcelableArrayExtra(NearbyRecActivity_AP_WatchArray.AP_WATCHPROTOMATION_ARRAY));
            // A non-empty passed array goes straight to the same handler the network result uses,
            // with order 0, and no request is made.
            if (arr != null && arr.length > 0) {
                watchesResponse.onSuccess(arr, 0);
                return;
            }
            // City comes from the intent's AP_CITY_NAME, else from the saved selection, which
            // falls back to a fixed default city when the user never chose one.
            String city = intent.getStringExtra(AP_CITY_NAME);
            if (Tiffany.isStringEmpty(city)) {
                city = Location.getSelectedCity(activity);
            }
            WbwNetLazy.requestWithCache(activity, new HttpRequestGet("http", activity.getListApi(), "city_name=" + city),
                    true, WatchBrief.class, watchesResponse);
        }
    }
}
