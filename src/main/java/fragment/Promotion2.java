/*
 * Builds a city-based watch promotion screen: a banner slider on top, then horizontal lists of
 * brand, hotsale and nearby watches. init() sizes the slider and sends one request per section.
 * Each success callback stores its WatchBrief array in a field and pushes it into that section's
 * adapter, and onClick later hands the stored array to a list activity. The city is read once at
 * start-up and changes through onCityChanged, which arrives because onAttach registers the
 * fragment with the application and onDestroy removes it. The nearby list sits in a ViewStub that
 * is inflated only once a city is known.
 */
package fragment;

import activity.HotsaleActivity_AP_WatchArray;
import activity.MainFrame;
import activity.NearbyRecActivity_AP_WatchArray;
import activity.RecommendActivity_AP_WatchArray;
import activity.WatchDetailActivity;
import activity.WebViewActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.RadioButton;

import bll.Configuration;
import bll.ICityChange;
import bll.Location;
import bll.Schema;

import com.calvera.wb2014.R;

import component.Wb2014Application;

import customView.ViewSliderForBanner;
import customView.WatchPromotionAdapterForRecylerView;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.net.HttpRequestGet;
import kl.toolkit.net.HttpRequestKL;
import kl.toolkit.util.Tiffany;
import kl.toolkit.view.ImageViewLoader;

import net.ResponseHandler2_KLLazy;
import net.WbwNetLazy;

import wb2014.bean.Advertisement;
import wb2014.bean.WatchBrief;

public class Promotion2 extends TabFragment2014 implements ICityChange, View.OnClickListener {
	
    /**
     * Selected city name. Null or empty means none has been chosen, which drives the title
     * fallback and the initial button visibility.
     */
    private String mSelectCityName;
    
	private RecyclerView mRecyclerView_watch_brand;
	private LinearLayoutManager mLayoutManager_brand;
	WatchPromotionAdapterForRecylerView mAdapter_brand;

	private RecyclerView mRecyclerView_watch_nearby;
	private LinearLayoutManager mLayoutManager_nearby;
	WatchPromotionAdapterForRecylerView mAdapter_near; 
	
	private RecyclerView mRecyclerView_watch_hotsale;
	private LinearLayoutManager mLayoutManager_hotsale;
	WatchPromotionAdapterForRecylerView mAdapter_hotsale; 
	
	/**
	 * Last server result for each section. Each stays null until its response arrives, so the
	 * read-more clicks do nothing before then.
	 */
	WatchBrief[] mWatchArray_brand;
	WatchBrief[] mWatchArray_near;
	WatchBrief[] mWatchArray_hotsale;
	
	//此页面的广告图点击后，可能会进入手表试戴或详情
	Intent bannerIntent;
	
    /**
     * Builds root through createView and runs init() every time the view is created.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		root = createView(R.layout.fragment_promation2);
		init();
		return root;
	}
    
    @Override
    public void onAttach(Activity activity){
    	super.onAttach(activity);
    	// getApplication() returns null when there is no activity, hence the check. The
    	// registration is paired with the removal in onDestroy.
    	Wb2014Application app=getApplication();
    	if(app!=null){
    		app.addOnCityChangeListener(this);
    	}
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();

    	Wb2014Application app=getApplication();
    	if(app!=null){
    		app.removeOnCityChangeListener(this);
    	}
	}

    /**
     * Wires the click targets, prepares the banner slider and the brand and hotsale lists, and
     * starts their requests. The nearby list is set up only when a city is already known.
     */
    void init(){
    	View view_ReadMore = findViewById(R.id.tv_readmore_near);
        view_ReadMore.setOnClickListener(this);	
    	
    	View view_ReadMore_brand = findViewById(R.id.tv_readmore_brand);
    	view_ReadMore_brand.setOnClickListener(this);
    	
    	View view_ReadMore_hotsale = findViewById(R.id.readmore_hotsale);
    	view_ReadMore_hotsale.setOnClickListener(this);
    	
    	findViewById(R.id.btn_noresult_select_city).setOnClickListener(this);
    	
		final ViewSliderForBanner slider = (ViewSliderForBanner) findViewById(R.id.slider);
		ViewGroup.LayoutParams params = slider.getLayoutParams();
		int width = getResources().getDisplayMetrics().widthPixels;
		// The slider keeps a 32:15 width-to-height ratio. For example, a 1080 px wide screen gives
		// 1080*15/32 = 506.25, which is truncated to 506.
		final int height = (int)(width*15.0f /32);
		// Layout params can be absent before the view has a parent, so new ones are created with
		// the computed height.
		if(params==null){
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}else{
			params.height=height;
		}
		slider.setLayoutParams(params);
		slider.setViewFlipperWH(ViewGroup.LayoutParams.MATCH_PARENT, height);
		// Placeholder page shown until the banner response replaces it.
		View view = new View(getActivity());
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setBackgroundResource(R.drawable.placeholder);
		slider.addViewInSlider(view);
		
		HttpRequestKL request = new HttpRequestGet("http", Configuration.NetApi.GetBanner);
		WbwNetLazy.requestWithCache(getActivity(), request, true, Advertisement.class, new ResponseHandler2_KLLazy.IResponseSuccess() {
			boolean hasSetAutoSlide=false;
			@Override
			public void onSuccess(Object obj, int flag) {
				Advertisement[]ads=(Advertisement[])obj;
				//a null result keeps what the slider shows
				if(ads==null) return;
				Log.i("Promotion", "banner: counts:"+ads.length);
                // Indicators and pages are both cleared before adding, so the placeholder and any
                // earlier ads go away. An empty array leaves the slider with no pages at all.
                slider.mRadioGroup.removeAllViews();
                slider.mViewFlipper.removeAllViews();
				for(Advertisement ad :ads){
					slider.addViewInSlider(newADImageViewLoader(ad,width,height));
				}
                // Checks only the first indicator, and only when at least one ad was added.
                if(slider.mRadioGroup.getChildCount()>0)
                    ((RadioButton)slider.mRadioGroup.getChildAt(0)).setChecked(true);
			}
		});
	    
        mSelectCityName = Location.getSelectedCity(getActivity());

        mRecyclerView_watch_brand = (RecyclerView) findViewById(R.id.ly_promotion_brands);
        mRecyclerView_watch_brand.setHasFixedSize(true);
        mLayoutManager_brand = new LinearLayoutManager(getActivity());
        mLayoutManager_brand.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView_watch_brand.setLayoutManager(mLayoutManager_brand);

        // Six empty entries give the lists something to render before the responses arrive. The
        // same array is handed to both the brand and the hotsale adapters.
        WatchBrief[] blankWatches = {new WatchBrief(), new WatchBrief(), new WatchBrief(),
                new WatchBrief(), new WatchBrief(), new WatchBrief(),};
        mAdapter_brand = new WatchPromotionAdapterForRecylerView(getActivity(), this, blankWatches);
        mRecyclerView_watch_brand.setAdapter(mAdapter_brand);

        // Runs before the empty-city check below, so it is sent even when no city is selected.
        setBrandPromotionView(mSelectCityName);

		/*	显示购物热点列表	*/
		mRecyclerView_watch_hotsale = (RecyclerView) findViewById(R.id.ly_promotion_hotsale);
		mRecyclerView_watch_hotsale.setHasFixedSize(true);
		mLayoutManager_hotsale = new LinearLayoutManager(getActivity());
		mLayoutManager_hotsale.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView_watch_hotsale.setLayoutManager(mLayoutManager_hotsale);

		mAdapter_hotsale = new WatchPromotionAdapterForRecylerView(getActivity(), this, blankWatches);
		mRecyclerView_watch_hotsale.setAdapter(mAdapter_hotsale);

		setHotsalePromotionView(mSelectCityName);
		
        Button btn_selectCity = (Button) findViewById(R.id.btn_select_city);
        btn_selectCity.setOnClickListener(this);

        // With a city known, setSelectCityName also inflates and loads the nearby list. Otherwise
        // the stub stays uninflated until onCityChanged.
        if (!Tiffany.isStringEmpty(mSelectCityName)) {
            setSelectCityName(mSelectCityName);
        } else
        {
        	//initial mode: hide "more" button, show "select" button
            btn_selectCity.setVisibility(View.VISIBLE);
            view_ReadMore.setVisibility(View.INVISIBLE);
        }
    }

	public String getSelectCityName(){
    	return mSelectCityName;
    }
    
    /**
     * Updates the title and reloads the brand and nearby sections for the new city. The hotsale
     * list is loaded only in init and is not refreshed here.
     */
    public void setSelectCityName(String selectCityName) {
        mSelectCityName = selectCityName;
		setTitle(selectCityName);
		
		//brand
        setBrandPromotionView(mSelectCityName);
		
		//nearby
			if (mRecyclerView_watch_nearby == null) {
				//set stub inflate
	            ViewStub stub = (ViewStub) findViewById(R.id.watch_near_stub);
	            // ViewStub.inflate() can run only once, which is why the null check guards it. The
	            // id lookup is scoped to the inflated subtree, so it finds the nearby list rather
	            // than the brand list that shares this id.
	            mRecyclerView_watch_nearby = (RecyclerView)stub.inflate().findViewById(R.id.ly_promotion_brands);
	            
		        WatchBrief[] blankWatches = {new WatchBrief(), new WatchBrief(), new WatchBrief(),
		                new WatchBrief(), new WatchBrief(), new WatchBrief()};
	
	            mRecyclerView_watch_nearby.setHasFixedSize(false);
	
	            mLayoutManager_nearby = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
	            mRecyclerView_watch_nearby.setLayoutManager(mLayoutManager_nearby);
	
	            mAdapter_near = new WatchPromotionAdapterForRecylerView(getActivity(), this, blankWatches);
	            mRecyclerView_watch_nearby.setAdapter(mAdapter_near);
				} 
	        // Runs on every city change, and only after the adapter above exists, because the
	        // callback writes into mAdapter_near.
	        setNearPromotionView(selectCityName);
    }
    
    @Override
    public CharSequence getTitle(){
    	Log.d("title",String.valueOf(mSelectCityName));
        // Falls back to the base title while no city is selected.
        return Tiffany.isStringEmpty(mSelectCityName)?super.getTitle():mSelectCityName;
    }
    
	/**
	 * Mirrors the else branch in init. Once a city arrives, the select button is removed and the
	 * nearby read-more is shown before the reload.
	 */
	@Override
	public void onCityChanged(String cityName) {
		//switched by click from other fragment
        findViewById(R.id.btn_select_city).setVisibility(View.GONE);
        findViewById(R.id.tv_readmore_near).setVisibility(View.VISIBLE);
		setSelectCityName(cityName);
	}

	/**
	 * Creates one slider page for an ad. The image is loaded through the application's image
	 * cache, keyed by URL and slider size, and the click handler routes by the host of the ad's
	 * URL.
	 */
	ImageViewLoader newADImageViewLoader(final Advertisement bean,int width,int height){
		ImageViewLoader image = new ImageViewLoader(getActivity(),ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		image.setSource(getApplication().getImgCache(), new ImgCache.ImgKey(bean.getImage_url(), width, height));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getActivity()!=null){
					// Ads without a URL do nothing when tapped.
					Uri uri=bean.getUrl()==null?null:Uri.parse(bean.getUrl());
				    if(uri!=null){
				    	String host = uri.getHost();
				    	// The match for watch is case-sensitive, unlike the trywatch branch.
				    	// Without a watch_name query parameter the tap is ignored.
				    	if("watch".equals(host)){ //wb2014://watch?watch_name=xxx
				    		String watchName = uri.getQueryParameter("watch_name");
				    		if(watchName!=null){
				    			Intent intent = new Intent(getActivity(),WatchDetailActivity.class);
				    			intent.putExtra("watchName", watchName);
								getActivity().startActivity(intent);
				    		}
				    	}
				    	else if(host!=null && host.toLowerCase().equals("trywatch")){ //试戴
							// Brings an existing MainFrame to the front instead of stacking a new
							// one. It selects index 2 and passes the tab from Schema.tryWatchTab,
							// with 0 as the default.
							Intent i = new Intent(getActivity(), MainFrame.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							i.putExtra("AP_selectedIndex", 2);
							i.putExtra("AP_try_tab_index", Schema.tryWatchTab(uri, 0));//默认为精选链接
							startActivity(i);
				    	}else{   	    			
					        // Any other host, including none, opens the URL in WebViewActivity.
					        // One Intent is created lazily and reused, and its url extra is
					        // overwritten on each tap.
					        if(bannerIntent==null){
					        	bannerIntent=new Intent(getActivity(), WebViewActivity.class);
					        }
					        if(!Tiffany.isStringEmpty(bean.getUrl())){
					        	bannerIntent.putExtra("url", bean.getUrl());
					        	getActivity().startActivity(bannerIntent);
					        }
			   			}
			    	}		
				  
				}
			}
		});
		return image;
	}

    /**
     * Fetches nearby promotions for the city. The no-result button is shown for a null or empty
     * result and hidden otherwise. The adapter receives the result as it is, including null.
     */
    public void setNearPromotionView(String select_city_name) {
	        HttpRequestKL requestKL_near = new HttpRequestGet("http", Configuration.NetApi.NearbyPromotion, "city_name=" + select_city_name);
	        WbwNetLazy.requestWithCache(getActivity(), requestKL_near, true, WatchBrief.class, new ResponseHandler2_KLLazy.IResponseSuccess() {
	
	            @Override
	            public void onSuccess(Object obj, int flag) {
	                mWatchArray_near = (WatchBrief[]) obj;
	                mAdapter_near.changeData(mWatchArray_near);

	                if (mWatchArray_near == null || mWatchArray_near.length == 0) {
	                    findViewById(R.id.btn_noresult_select_city).setVisibility(View.VISIBLE);
	                } else {
	                    findViewById(R.id.btn_noresult_select_city).setVisibility(View.GONE);
	                }
	            }
	        });
    }

    /**
     * Replaces the brand list data with the response for the given city.
     */
    public void setBrandPromotionView(String select_city_name) {
        HttpRequestKL requestKL_brand = new HttpRequestGet("http", Configuration.NetApi.BanderPromotion, "city_name=" + select_city_name);
        WbwNetLazy.requestWithCache(getActivity(), requestKL_brand, true, WatchBrief.class, new ResponseHandler2_KLLazy.IResponseSuccess() {
        	MainFrame activity=(MainFrame) getActivity();
            @Override
            public void onSuccess(Object obj, int flag) {
                mWatchArray_brand = (WatchBrief[]) obj;
                mAdapter_brand.changeData(mWatchArray_brand);
            }
        });
    }

	/**
	 * Replaces the hotsale list data with the response for the given city.
	 */
	public void setHotsalePromotionView(String select_city_name) {
		HttpRequestKL requestKL_hotsale = new HttpRequestGet("http", Configuration.NetApi.Hotsale, "city_name=" + select_city_name);
		WbwNetLazy.requestWithCache(getActivity(), requestKL_hotsale, true, WatchBrief.class, new ResponseHandler2_KLLazy.IResponseSuccess() {
			MainFrame activity=(MainFrame) getActivity();
			@Override
			public void onSuccess(Object obj, int flag) {
				mWatchArray_hotsale = (WatchBrief[]) obj;
				mAdapter_hotsale.changeData(mWatchArray_hotsale);
			}
		});
	}
	
	/**
	 * Each read-more opens a list activity with the city and the stored array under
	 * AP_WATCHPROTOMATION_ARRAY. It does nothing while that array is null or empty.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_readmore_brand:
        	if(mWatchArray_brand!=null && mWatchArray_brand.length>0){
        		Intent intent=new Intent(getActivity(), RecommendActivity_AP_WatchArray.class);
    			intent.putExtra("ap_city", mSelectCityName);
    			intent.putExtra("AP_WATCHPROTOMATION_ARRAY", mWatchArray_brand);
    			startActivity(intent);

        	}
			break;
		case R.id.readmore_hotsale:
			if(mWatchArray_hotsale!=null && mWatchArray_hotsale.length>0){
				Intent intent=new Intent(getActivity(), HotsaleActivity_AP_WatchArray.class);
				intent.putExtra("ap_city", mSelectCityName);
				intent.putExtra("AP_WATCHPROTOMATION_ARRAY", mWatchArray_hotsale);
				startActivity(intent);
			}
			break;
		case R.id.tv_readmore_near:
        	if(mWatchArray_near!=null && mWatchArray_near.length>0){
    	        Intent intent = new Intent(getActivity(), NearbyRecActivity_AP_WatchArray.class);
                intent.putExtra("ap_city", mSelectCityName);
    	        intent.putExtra("AP_WATCHPROTOMATION_ARRAY", mWatchArray_near);
    	        startActivity(intent);
        	}
			break;
		// Both city buttons open the same city picker.
		case R.id.btn_noresult_select_city:
		case R.id.btn_select_city:
			Location.openSelectCity(this,true);
			break;
		default:
			break;
		}
	}
}
