/*
 * Shows the promotions tab: a banner slider, a brand recommendation list and a nearby list for the
 * selected city. init sizes the slider, shows a placeholder and requests banners. It then seeds
 * the brand list with blank entries before requesting real ones for the stored city. The nearby
 * section exists only after a city is set: setSelectCityName inflates it from a ViewStub and then
 * requests it. City changes come from an application listener, added in onAttach and removed in
 * onDestroy. The read-more links forward the last received arrays to their list activities.
 */
package fragment;

import activity.MainFrame;
import activity.NearbyRecActivity_AP_WatchArray;
import activity.RecommendActivity_AP_WatchArray;
import activity.WebViewActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import bll.Configuration;
import bll.ICityChange;
import bll.Location;

import com.calvera.wb2014.R;

import component.Wb2014Application;

import customView.ViewSliderForBanner;
import customView.WatchPromotionAdapter;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.net.HttpRequestGet;
import kl.toolkit.net.HttpRequestKL;
import kl.toolkit.util.Tiffany;
import kl.toolkit.view.ImageViewLoader;

import net.ResponseHandler2_KLLazy;
import net.WbwNetLazy;

import wb2014.bean.Advertisement;
import wb2014.bean.WatchBrief;

public class Promotion extends TabFragment2014 implements ICityChange,View.OnClickListener{

    /**
     * Currently selected city. When it is empty, getTitle falls back to the default title and the
     * select-city button is shown.
     */
    private String mSelectCityName;

    private LinearLayout mlayout_watch_brand;
    private ViewGroup  mlayout_watch_near;

    WatchBrief[] mWatchArray_brand;
    WatchBrief[] mWatchArray_near;

    WatchPromotionAdapter mAdapter_brand;
    WatchPromotionAdapter mAdapter_near;

    Intent bannerIntent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike Me2, the view is rebuilt on every call, so init runs again and must reset state
        // tied to the old view.
        root = createView(R.layout.fragment_promotion);

        init();

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Wb2014Application application = getApplication();
        if ( application != null){
            // Paired with the removal in onDestroy. Without it, the application would keep calling
            // a destroyed fragment.
            application.addOnCityChangeListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Wb2014Application application = getApplication();
        if ( application != null){
            application.removeOnCityChangeListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    void init(){

        View view_ReadMore = findViewById(R.id.tv_readmore_near);
        view_ReadMore.setOnClickListener(this);

        view_ReadMore = findViewById(R.id.tv_readmore_brand);
        view_ReadMore.setOnClickListener(this);

        final ViewSliderForBanner slider = (ViewSliderForBanner)findViewById(R.id.slider);

        //slider height
        ViewGroup.LayoutParams params = slider.getLayoutParams();
        final int width = getResources().getDisplayMetrics().widthPixels;
        // Keeps a 32:15 aspect ratio. For example, a width of 1080 gives 1080*15/32 = 506.25,
        // truncated to 506 pixels.
        final int height = (int)(width*15f/32f);//32 * height = 15 * width
        // Creates new params with full width if the slider has none. Otherwise only the height is
        // replaced.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }else {
            params.height = height;
        }
        slider.setLayoutParams(params);
        // The flipper inside the slider gets the same height, so the pages fill the resized
        // slider.
        slider.setViewFlipperWH(ViewGroup.LayoutParams.MATCH_PARENT, height);

        //placeholder
        View placeholder = new View(getActivity());
        placeholder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        placeholder.setBackgroundResource(R.drawable.placeholder);
        // Shown until the banners arrive. It is then cleared along with every other page.
        slider.addViewInSlider(placeholder);

        //get request
        HttpRequestKL requestKL = new HttpRequestGet("http",Configuration.NetApi.GetBanner);
        WbwNetLazy.requestWithCache(getActivity(), requestKL, true, Advertisement.class, new ResponseHandler2_KLLazy.IResponseSuccess() {
            boolean hasSetAutoSlide = false;

            @Override
            public void onSuccess(Object data, int flag) {
                Advertisement[] ads = (Advertisement[]) data;
                // A null result keeps what the slider shows, as the other handlers here keep theirs.
                if (ads == null) return;
                Log.i("Promotion", "banner: counts:" + ads.length);
                // Clearing both groups keeps one indicator per page. A repeated success replaces
                // the banners instead of appending to them.
                slider.mRadioGroup.removeAllViews();
                slider.mViewFlipper.removeAllViews();

                for (Advertisement ad : ads) {
                    slider.addViewInSlider(newADImageViewLoader(ad, width, height));
                }

                // Marks the first page's indicator, since the loop leaves none checked.
                if(slider.mRadioGroup.getChildCount() > 0){
                    ((RadioButton) slider.mRadioGroup.getChildAt(0)).setChecked(true);
                }
            }
        });


        // Brand Recommend
        mSelectCityName = Location.getSelectedCity(getActivity());

        mlayout_watch_brand = (LinearLayout) findViewById(R.id.ly_promotion_brands);
        mAdapter_brand = new WatchPromotionAdapter(getActivity(), mlayout_watch_brand, this);
        // Six empty entries fill the brand area while the real list is being fetched.
        WatchBrief[] blankWatches = {new WatchBrief(),new WatchBrief(),new WatchBrief(),new WatchBrief(),new WatchBrief(),new WatchBrief(),};
        mAdapter_brand.setDataSource(blankWatches, 10);
        setBrandPromotionView(mSelectCityName);

        // A new view has its own nearby stub, so the container and adapter of an earlier view go.
        mlayout_watch_near = null;
        mAdapter_near = null;
        Button btn_selectCity = (Button)findViewById(R.id.btn_select_city);
        btn_selectCity.setOnClickListener(this);
        // With a stored city the nearby section is built right away. Without one, the user must
        // pick a city with the button.
        if (!Tiffany.isStringEmpty(mSelectCityName)){
            setSelectCityName(mSelectCityName);
        }else
            btn_selectCity.setVisibility(View.VISIBLE);
    }

    public  String getSelectCityName() {
        return mSelectCityName;
    }

    public void setSelectCityName(String selectCityName) {
        mSelectCityName = selectCityName;
        setTitle(selectCityName);
        // A ViewStub inflates only once and then leaves the hierarchy. The inflated container is
        // therefore cached here and reused for every later city of the same view.
        if ( mlayout_watch_near == null ) {
            ViewStub stub = (ViewStub) findViewById(R.id.watch_near_stub);
            // The lookup is made in the inflated view, not in root. The brand container shares
            // this id, and the search must not land on it.
            mlayout_watch_near = (ViewGroup) stub.inflate().findViewById(R.id.ly_promotion_brands);
        }
        // Runs after the container is set, because the reply handler builds its adapter on
        // mlayout_watch_near.
        setNearPromotionView(selectCityName);
    }

    @Override
    public CharSequence getTitle() {
        Log.d("title", String.valueOf(mSelectCityName));
        // An empty or null city falls back to the superclass title. Otherwise the city name is the
        // tab title.
        return Tiffany.isStringEmpty(mSelectCityName) ? super.getTitle() : mSelectCityName;
    }

    @Override
    public void onCityChanged(String cityName) {
        View view = findViewById(R.id.btn_select_city);
        // Once a city is chosen, the prompt to select one is no longer needed.
        view.setVisibility(View.GONE);
        setSelectCityName(cityName);
    }

    /**
     * Builds one banner page whose image is cached by URL and slider size. A tap opens the
     * banner's link in WebViewActivity.
     */
    ImageViewLoader newADImageViewLoader(final Advertisement bean, int width, int height) {
        ImageViewLoader image = new ImageViewLoader(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        image.setSource(getApplication().getImgCache(), new ImgCache.ImgKey(bean.getImage_url(), width, height));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap may come after the fragment is detached, and then nothing is started.
                if(getActivity() != null) {
                    // One Intent is reused for every banner. Each tap overwrites its "url" extra
                    // before starting.
                    if(bannerIntent == null) {
                        bannerIntent = new Intent(getActivity(), WebViewActivity.class);
                    }
                    bannerIntent.putExtra("url", bean.getUrl());
                    getActivity().startActivity(bannerIntent);
                }
            }
        });
        return image;
    }

    public void setNearPromotionView(String cityName){
        HttpRequestKL requestKL_near = new HttpRequestGet("http", Configuration.NetApi.NearbyPromotion,"city_name=" + cityName );
        WbwNetLazy.requestWithCache(getActivity(), requestKL_near, true, WatchBrief.class, new ResponseHandler2_KLLazy.IResponseSuccess() {

            // The host activity is captured when the handler is created and cast to MainFrame, so
            // this fragment must sit in a MainFrame.
            MainFrame activity = (MainFrame) getActivity();

            @Override
            public void onSuccess(Object data, int flag) {
                // Stored even when null, which makes the nearby read-more link do nothing. The
                // adapter keeps its old list in that case.
                mWatchArray_near = (WatchBrief[]) data;
                // Created lazily because init nulls the adapter for each new view.
                if (mAdapter_near == null)
                    mAdapter_near = new WatchPromotionAdapter(activity, mlayout_watch_near, Promotion.this);
                if( data != null)
                    mAdapter_near.setDataSource(mWatchArray_near, 10);
            }
        });
    }
    public void setBrandPromotionView(String cityName){
        HttpRequestKL requestKL_brand = new HttpRequestGet("http", Configuration.NetApi.BanderPromotion, "city_name=" + cityName );
        WbwNetLazy.requestWithCache(getActivity(), requestKL_brand, true, WatchBrief.class, new ResponseHandler2_KLLazy.IResponseSuccess() {

            MainFrame activity = (MainFrame) getActivity();

            @Override
            public void onSuccess(Object data, int flag) {
                // Same handling as the nearby reply, except that init already created this
                // adapter, so the null check rarely builds one.
                mWatchArray_brand = (WatchBrief[]) data;
                if (mAdapter_brand == null)
                    mAdapter_brand = new WatchPromotionAdapter(activity, mlayout_watch_brand, Promotion.this);
                if( data != null)
                    mAdapter_brand.setDataSource(mWatchArray_brand, 10);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_readmore_brand:
            {
                // Opens the full list only when there is something to show, passing the city and
                // the last received array.
                if (mWatchArray_brand != null && mWatchArray_brand.length > 0) {
                    Intent intent = new Intent(getActivity(), RecommendActivity_AP_WatchArray.class);
                    intent.putExtra("ap_city",mSelectCityName);
                    intent.putExtra("AP_WATCHPROTOMATION_ARRAY",mWatchArray_brand);
                    startActivity(intent);
                }
            }
            break;
            case R.id.tv_readmore_near:
            {
                if(mWatchArray_near != null && mWatchArray_near.length > 0){
                    Intent intent = new Intent(getActivity(), NearbyRecActivity_AP_WatchArray.class);
                    intent.putExtra("ap_city",mSelectCityName);
                    intent.putExtra("AP_WATCHPROTOMATION_ARRAY",mWatchArray_near);
                    startActivity(intent);
                }
            }
            break;
            case R.id.btn_select_city:{
                // Opens the city selector. The chosen city is expected to come back through
                // onCityChanged.
                Location.openSelectCity(this, true);
            }
            break;
            default:
                break;
        }
    }
}
