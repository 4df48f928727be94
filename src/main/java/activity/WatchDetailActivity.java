/*
 * Shows one watch, named by the AP_WATCH_NAME extra, with an image slider, a two-page price and
 * parameter pager, shops in the selected city, and three horizontal lists of related watches. init
 * binds every view and listener, restores any saved data and then calls getData. getData starts
 * five independent requests, and each callback fills one field (mWatchDetail, mShopData,
 * mSimilarStyles, mSamePrices or mSameBrands) and redraws only its own section. The same fields go
 * into the saved state, so a recreated screen can draw without fetching again. Tapping the slider
 * lays a full-screen album over the content until back or a tap closes it, and choosing a city
 * through SelectCity fetches all sections again.
 */
package activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import bll.Location;
import bll.Watch;

import com.calvera.wb2014.R;

import component.Wb2014Application;

import customView.CmpToListBtn;
import customView.DotsIndicator;
import customView.LazyPhotoViewPager;
import customView.LazyViewPager;
import customView.ScrollMoveDetector;
import customView.ToggleTab;
import customView.WatchPromotionAdapterForRecylerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.util.Out;
import kl.toolkit.util.Tiffany;
import kl.toolkit.view.ImageViewLoader;

import net.ResponseHandler2_KLLazy;

import wb2014.bean.ShopForWatch;
import wb2014.bean.WatchAttrs;
import wb2014.bean.WatchBrief;
import wb2014.bean.WatchComparison;
import wb2014.bean.WatchDetail;

public class WatchDetailActivity extends ActivityBase2014 {
	/**
	 * Intent extra key for the watch name. init reads it once and every request uses it, and
	 * tapping a related watch reuses it to open another instance of this screen.
	 */
	public static final String AP_WATCH_NAME = "watchName";
	/**
	 * Number of shop rows shown while the list is collapsed; rows from this index on are attached
	 * only after "show all" is tapped.
	 */
	private static final int ROWS_SHOP = 5;
	LazyViewPager vpSlider;//图片的viewpager

	ViewPager vp; //detail内容区的viewpager

	DotsIndicator sliderDots;//detail的dotindic

	LayoutInflater inflater;

	String watchName;

	TextView tvStorage;

	TextView tvShowAll;

	TextView tvSetCity;

	//价格和参数
	ToggleTab tabs;

	//标题
	TextView tvTitle;

	//系列
	TextView tvSeries;

	//比较按钮
	CheckBox btnCompare;

	//收藏按钮
	CheckBox btnFav;

	//是否只显示部分商店
	boolean isShow = true;

	//相册是否打开
	boolean isAlbuming = false;

	/**
	 * Scroll position of svRoot taken when the shop list expands and restored when it collapses,
	 * so the page returns to where it was before the longer list moved it.
	 */
	int scrollY;

	//实体类
	WatchDetail mWatchDetail;
	/**
	 * Each of these stays null until its request answers or saved state supplies it. The getData
	 * callbacks use that null to decide whether a flag 0 result may still be applied.
	 */
	ShopForWatch mShopData;
	WatchBrief[] mSimilarStyles;
	WatchBrief[] mSamePrices;
	WatchBrief[] mSameBrands;

	//viewpager的adapter
	LocalViewPagerAdapter mAdapter;

	//推荐配表的adapter
	WatchPromotionAdapterForRecylerView mAdapter_similar_styles;
	WatchPromotionAdapterForRecylerView mAdapter_same_prices;
	WatchPromotionAdapterForRecylerView mAdapter_same_brands;

	//推荐配表的容器
	RecyclerView containerStyles;
	RecyclerView containerPrices;
	RecyclerView containerBrands;

	//选择的城市名称
	String cityName;

	//至层显示
	View layoutAlbum;

	//至层的viewpager,露出来是为了改变currenitem
	LazyPhotoViewPager pvp;

	//价格部分的布局
	View layoutPrice;
	//参数部分的布局
	View layoutParams;

	TextView tvCityName;

	//无城市数据层
	View layoutNoCity;

	//商店数据层
	LinearLayout layoutShops;
	TextView tvNoShopSetCity;
	LinearLayout containerShops;
	TextView tvChangeCity;

	//详情页面的宽高
	int mDetailImgWidth;
	int mDetailImgHeight;

	//手表列表的宽高
	int mBriefImgWidth;
	int mBriefImgHeight;

	//商店view是为了show all 的时候能add和remove
	List<View> mShopViews = new ArrayList<View>();

	//点击 图片查看 至层
	View.OnClickListener mSliderOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// While this flag is set, back presses go to closeAlbum; the slider stays unclickable
			// while the overlay is shown.
			isAlbuming = true;
			vpSlider.setClickable(false);
			// The overlay is built only on the first open and reused after, so its pager is filled
			// from the slider's image keys that one time.
			if (layoutAlbum == null) {
				LayoutInflater inflater = (LayoutInflater) WatchDetailActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layoutAlbum = (RelativeLayout) inflater.inflate(R.layout.cview_album, null);
				pvp = (LazyPhotoViewPager) layoutAlbum.findViewById(R.id.pvp);
				DotsIndicator dots = (DotsIndicator) layoutAlbum.findViewById(R.id.dots);
				int i;
				for (i = 0; i != vpSlider.getCount(); i++) {
					pvp.addImageViewLoader(vpSlider.getImgKey(i));
				}
				// After the loop i equals the slider's page count, so the dots get one per image;
				// for example, 4 images give 4 dots with the first selected.
				dots.setNum(i);
				dots.setSelected(0);
				pvp.setIndicator(dots);
				pvp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeAlbum();
					}
				});
			}

			layoutAlbum.bringToFront();
			ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);

			// Added at index 0 and then brought to the front so it is drawn above the activity
			// layout. The album pager is moved to the slider's current page before the show-up
			// animation starts.
			contentView.addView(layoutAlbum, 0);
			pvp.setCurrentItem(vpSlider.getCurrentItem());
			layoutAlbum.bringToFront();
			Animation showUp = AnimationUtils.loadAnimation(WatchDetailActivity.this, R.anim.photo_view_showup);
			layoutAlbum.startAnimation(showUp);
		}
	};

	HorizontalScrollView hsvSimilarStyle;
	
	//包含所有的view
	View mContentView;
	
	ImgCache.BitmapInMemoryCache imgCache;
	
	//详情页url
	View toDetailWeb;
	
	ScrollView svRoot;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_detail2);
		init(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// Back closes the album overlay first; only when no album is open does it leave the
		// screen.
		if (isAlbuming){
			closeAlbum();
		}else
			super.onBackPressed();
	}

	private void init(Bundle savedInstanceState) {
		svRoot = (ScrollView) findViewById(R.id.scrollview);
		vpSlider = (LazyViewPager) findViewById(R.id.test_vp);
		inflater = LayoutInflater.from(getApplicationContext());
		sliderDots = (DotsIndicator) findViewById(R.id.detail_dots_indic);
		vpSlider.setOnClickListener(mSliderOnClickListener);
		vp = (ViewPager) findViewById(R.id.vp);
		tabs = (ToggleTab) findViewById(R.id.detail_toggle);
		tvTitle = (TextView) findViewById(R.id.title);
		tvSeries = (TextView) findViewById(R.id.series);
		btnCompare = (CheckBox) findViewById(R.id.btn_compare);
		btnFav = (CheckBox) findViewById(R.id.btn_fav);
		
		
		// Image cache shared through the application object, used for related-watch thumbnails.
		imgCache = ((Wb2014Application)getApplicationContext()).getImgCache();
		
		//让vpdetail不可点击
		vp.setOnTouchListener(new View.OnTouchListener() {

			// Consuming every touch stops the content pager from being swiped, so pages change
			// only through the tab listener below.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// cityName may be null or blank when no city has been chosen, and this decides whether the
		// shop layer or the no-city layer is shown.
		watchName = getIntent().getStringExtra(AP_WATCH_NAME);
		cityName = Location.getSelectedCity(this);
		tabs.setTitles("价格", "参数");
		// Inflated with the pager as parent only for layout params, then attached by hand and kept
		// in fields. The adapter returns these same two views instead of creating pages.
		layoutPrice = inflater.inflate(R.layout.detail_prices, vp, false);
		vp.addView(layoutPrice);
		
		
		tvCityName = (TextView) layoutPrice.findViewById(R.id.city_name);
		tvCityName.setText(cityName);

		tvStorage = (TextView) layoutPrice.findViewById(R.id.detail_storage);

		layoutNoCity = layoutPrice.findViewById(R.id.no_city);
		tvSetCity = (TextView) layoutNoCity.findViewById(R.id.set_city);
		layoutShops = (LinearLayout) layoutPrice.findViewById(R.id.shops);
		containerShops = (LinearLayout) layoutShops.findViewById(R.id.shops_container);
		tvShowAll = (TextView) layoutShops.findViewById(R.id.shops_show_all);
		tvChangeCity = (TextView) layoutPrice.findViewById(R.id.change_city);
		tvNoShopSetCity = (TextView) layoutPrice.findViewById(R.id.no_shop_set_city);
		
		toDetailWeb = layoutPrice.findViewById(R.id.to_detail_web);
		
		// Shared by the no-shop and change-city links, and by the no-city link when no city is
		// set. SelectCity's answer arrives in onActivityResult with request code 0.
		View.OnClickListener changeCityListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(WatchDetailActivity.this, SelectCity.class);
				startActivityForResult(i, 0);
			}
		};
		tvNoShopSetCity.setOnClickListener(changeCityListener);
		tvChangeCity.setOnClickListener(changeCityListener);
		if (cityName == null || cityName.trim().equals("")) {
			layoutNoCity.setVisibility(View.VISIBLE);
			layoutShops.setVisibility(View.GONE);
			tvSetCity.setOnClickListener(changeCityListener);
		}
		layoutParams = inflater.inflate(R.layout.detail_params, vp, false);
		vp.addView(layoutParams);

		containerStyles = (RecyclerView) findViewById(R.id.container_similar_styles);
		containerPrices = (RecyclerView) findViewById(R.id.container_same_prices);
		containerBrands = (RecyclerView) findViewById(R.id.container_same_brands);
		containerStyles.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		containerPrices.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		containerBrands.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		// Each list starts with one empty WatchBrief as a placeholder until a request or saved
		// state hands real data to changeData.
		mAdapter_similar_styles = new WatchPromotionAdapterForRecylerView(this, null, new WatchBrief[] { new WatchBrief() });
		mAdapter_same_prices = new WatchPromotionAdapterForRecylerView(this, null, new WatchBrief[] { new WatchBrief() });
		mAdapter_same_brands = new WatchPromotionAdapterForRecylerView(this, null, new WatchBrief[] { new WatchBrief() });
		containerStyles.setAdapter(mAdapter_similar_styles);
		containerPrices.setAdapter(mAdapter_same_prices);
		containerBrands.setAdapter(mAdapter_same_brands);
		mDetailImgWidth = getResources().getDimensionPixelSize(R.dimen.watch_detail_img_width);
		mDetailImgHeight = getResources().getDimensionPixelSize(R.dimen.watch_detail_img_height);
		mBriefImgWidth = getResources().getDimensionPixelSize(R.dimen.item_watch_brief_img_width);
		mBriefImgHeight = getResources().getDimensionPixelSize(R.dimen.item_watch_brief_img_height);

		tabs.setOnSelectedListener(new ToggleTab.OnSelectedListener() {
			@Override
			public void onSelected(int leftOrRight) {
				// The left tab (0) shows the price page and any other value shows the parameter
				// page; requestLayout asks the pager to measure again for the new page.
				vp.setCurrentItem(leftOrRight == 0 ? 0 : 1);
				vp.requestLayout();
			}
		});

		tvShowAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mShopViews holds a view for every shop, while containerShops holds only the
				// first ROWS_SHOP when collapsed. Expanding appends the rest. Collapsing removes
				// children from the last down to index ROWS_SHOP; for example, with 8 shops
				// children 7, 6 and 5 go and 0 to 4 stay.
				if (isShow) {
					for (int i = ROWS_SHOP; i < mShopViews.size(); i++) {
						containerShops.addView(mShopViews.get(i));
					}
					tvShowAll.setText(getResources().getString(R.string.hide_shop_view));
					isShow = false;
					scrollY = svRoot.getScrollY();
				} else {
					for (int i = containerShops.getChildCount() - 1; i >= ROWS_SHOP; i--) {
						containerShops.removeViewAt(i);
					}
					tvShowAll.setText(getResources().getString(R.string.show_all));
					isShow = true;
					svRoot.scrollTo(0, scrollY);
				}
				containerShops.requestLayout();
			}
		});

		btnCompare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking saves a comparison entry built from the current detail and unchecking
				// deletes it; the compare-list button then refreshes its count.
				if (isChecked)
					bll.WatchComparison.save(WatchDetailActivity.this, new WatchComparison(mWatchDetail));
				else {
					bll.WatchComparison.delete(WatchDetailActivity.this, new WatchComparison(mWatchDetail));
				}
				((CmpToListBtn)findViewById(R.id.cmp_tolist_btn)).updateCount();
			}
		});

		btnFav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Favourite changes are ignored until the detail has loaded. Adding passes the
				// current compare state along with the detail.
				if (mWatchDetail != null) {
					if (isChecked)
						Watch.addToCollection(WatchDetailActivity.this, mWatchDetail, btnCompare.isChecked());
					else
						Watch.delFromCollection(WatchDetailActivity.this, mWatchDetail.getWatch_name());
				}
			}
		});

		toDetailWeb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the web page only when the detail has a non-empty web URL, and passes the
				// screen title as the page title.
				if (mWatchDetail != null && !Tiffany.isStringEmpty(mWatchDetail.getWb_url())){
					Intent i = new Intent(WatchDetailActivity.this, WebViewActivity.class);
					i.putExtra(WebViewActivity.AP_URL, mWatchDetail.getWb_url());
					i.putExtra(WebViewActivity.AP_TITLE, getTitle());
					startActivity(i);
				}
			}
		});
		
		mAdapter = new LocalViewPagerAdapter();
		vp.setAdapter(mAdapter);

		// A saved state is shown directly rather than fetched again; what had not arrived before
		// it was saved is fetched as on a first start.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
		if (mWatchDetail == null || mShopData == null) {
			getData();
		}
		
		// Posted so it runs after the view tree is laid out. The touch listener feeds every event
		// to the detector but returns false, so the scroll view still handles the touch itself.
		svRoot.post(new Runnable() {
			
			@Override
			public void run() {
				CmpToListBtn btn = ((CmpToListBtn)findViewById(R.id.cmp_tolist_btn));
				btn.updateCount();
				
				GestureDetector detector = new ScrollMoveDetector(WatchDetailActivity.this, svRoot, btn).mDetector;
				svRoot.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						detector.onTouchEvent(event);
						return false;
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// Only SelectCity's RESULT_CODE_OK carries a city. Choosing one shows the shop layer and
			// fetches all sections again for that city.
			if (resultCode == SelectCity.RESULT_CODE_OK) {
				// The chosen city replaces the one read from Location, and getData then requests
				// all five sections again with it.
				cityName = data.getStringExtra(SelectCity.RESULT_PARAM_CITY);
				layoutNoCity.setVisibility(View.GONE);
				layoutShops.setVisibility(View.VISIBLE);
				tvCityName.setText(cityName);
				getData();
			}
			break;

		default:
			break;
		}

	}

	private void getData() {
		// The five requests run independently and may answer in any order; each callback touches
		// only its own field and section.
		Watch.getWatchDetail(getApplicationContext(), watchName, new ResponseHandler2_KLLazy.IResponseSuccess() {
			@Override
			public void onSuccess(Object data, int flag) {
				// By precedence this reads as (flag 0 and nothing loaded yet) or flag 1. A flag 1
				// result always replaces the data, while a flag 0 result only fills an empty
				// field, so it never replaces data already shown or restored.
				if (flag == 0 && mWatchDetail == null || flag == 1) {
					mWatchDetail = (WatchDetail) data;
					setupUiWatchDetail();
				}
			}
		});

		Watch.getShops(getApplicationContext(), watchName, cityName, 0.0, 0.0, new ResponseHandler2_KLLazy.IResponseSuccess() {
			@Override
			public void onSuccess(Object data, int flag) {
				if (flag == 0 && mShopData == null || flag == 1) {
					mShopData = (ShopForWatch) data;
					setupUiShopData();
				}
			}
		});

		Watch.getSimilarStyles(getApplicationContext(), watchName, cityName, new ResponseHandler2_KLLazy.IResponseSuccess() {
			@Override
			public void onSuccess(Object data, int flag) {
				if (flag == 0 && mSimilarStyles == null || flag == 1) {
					mSimilarStyles = (WatchBrief[]) data;
					mAdapter_similar_styles.changeData(mSimilarStyles);
				}
			}
		});

		Watch.getSamePrice(getApplicationContext(), watchName, cityName, new ResponseHandler2_KLLazy.IResponseSuccess() {
			@Override
			public void onSuccess(Object data, int flag) {
				if (flag == 0 && mSamePrices == null || flag == 1) {
					mSamePrices = (WatchBrief[]) data;
					mAdapter_same_prices.changeData(mSamePrices);
				}

			}
		});

		Watch.getSameBrand(getApplicationContext(), watchName, cityName, new ResponseHandler2_KLLazy.IResponseSuccess() {
			@Override
			public void onSuccess(Object data, int flag) {
				if (flag == 0 && mSameBrands == null || flag == 1) {
					mSameBrands = (WatchBrief[]) data;
					mAdapter_same_brands.changeData(mSameBrands);
				}

			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Written under fixed keys that restoreState reads back. Fields that are still null are
		// stored as null and remain null after restoring, and then init fetches again.
		outState.putParcelable("watch_detail", mWatchDetail);
		outState.putParcelableArray("similar_style", mSimilarStyles);
		outState.putParcelableArray("same_price", mSamePrices);
		outState.putParcelableArray("same_brand", mSameBrands);
		outState.putParcelable("shop_data", mShopData);
		super.onSaveInstanceState(outState);
	}

	private void restoreState(Bundle savedInstanceState) {
		mWatchDetail = savedInstanceState.getParcelable("watch_detail");
		// Parcelable arrays come back as Parcelable[], so they are converted to WatchBrief[]
		// before they reach the adapters.
		mSimilarStyles = WatchBrief.parcel2WatchBriefs(savedInstanceState.getParcelableArray("similar_style"));
		mSameBrands = WatchBrief.parcel2WatchBriefs(savedInstanceState.getParcelableArray("same_brand"));
		mSamePrices = WatchBrief.parcel2WatchBriefs(savedInstanceState.getParcelableArray("same_price"));
		mShopData = savedInstanceState.getParcelable("shop_data");

		// Only sections whose data was saved are drawn here; the related lists are handed to their
		// adapters as restored.
		if (mShopData != null)
			setupUiShopData();
		if (mWatchDetail != null)
			setupUiWatchDetail();

		mAdapter_similar_styles.changeData(mSimilarStyles);
		mAdapter_same_prices.changeData(mSamePrices);
		mAdapter_same_brands.changeData(mSameBrands);
	}

	private void setupUiWatchDetail() {
		// Runs after mWatchDetail is set. setViewPager fills the text pages first; then the slider
		// is cleared and refilled, so a second result replaces the images instead of adding to
		// them.
		getActionBar().setTitle(Watch.getMainTitle(mWatchDetail.getWatch_title()));
		setViewPager();
		vpSlider.clear();
		for (String url : mWatchDetail.getImages()) {
			ImageViewLoader ivl = new ImageViewLoader(this);
			vpSlider.addImageViewLoader(ivl, url, -1, -1);
			vpSlider.setIndicator(sliderDots);
		}
		btnCompare.setEnabled(true);
		btnFav.setEnabled(true);
	}

	private void setupUiShopData() {
		// Clears both the attached rows and the held views, so a later shop result (for example,
		// after a city change) rebuilds the list from scratch. A null shop array counts as zero
		// shops.
		containerShops.removeAllViews();
		mShopViews.clear();
		ShopForWatch.ShopDetail[] shops = mShopData.getShops();
		int size;
		if (shops == null)
			size = 0;
		else
			size = shops.length;
		tvNoShopSetCity.setVisibility(View.GONE);
		tvShowAll.setVisibility(View.VISIBLE);
		// With no shops, the storage text is hidden but keeps its space, and the prompt to pick
		// another city replaces the list.
		if (size == 0) {
			tvShowAll.setVisibility(View.GONE);
			tvStorage.setVisibility(View.INVISIBLE);
			tvNoShopSetCity.setVisibility(View.VISIBLE);
		} else {
			// Fewer than ROWS_SHOP shops fit without expanding, so the show-all link is hidden;
			// for example, 3 shops give 3 rows and no link.
			if (size < ROWS_SHOP)
				tvShowAll.setVisibility(View.GONE);
			for (int i = 0; i < shops.length; i++) {
				final ShopForWatch.ShopDetail shop = shops[i];
				// Every shop gets a view stored in mShopViews, but only the first ROWS_SHOP are
				// attached now; the rest wait for show all.
				View shopView = setupShopView(shop);
				if (i < ROWS_SHOP)
					containerShops.addView(shopView);
			}
		}
	}

	private void setViewPager() {
		tvTitle.setText(Watch.getMainTitle(mWatchDetail.getWatch_title()));
		tvSeries.setText(Watch.getSeriesTitle(mWatchDetail.getWatch_title()));
		// Check states come from the stored comparison list and collection for this watch.
		btnCompare.setChecked(bll.WatchComparison.isCompare(this, mWatchDetail));
		btnFav.setChecked(Watch.isInCollection(this, mWatchDetail.getWatch_name()));

		TextView tvPrice = (TextView) layoutPrice.findViewById(R.id.price_local);
		TextView tvOnlinePrice = (TextView) layoutPrice.findViewById(R.id.price_online);

		TextView tvHkPrice = (TextView) layoutPrice.findViewById(R.id.price_hk);

		tvPrice.setText(Watch.convertPrice(mWatchDetail.getPrice()));
		tvOnlinePrice.setText(Watch.convertPrice(mWatchDetail.getOnline_price()));
		tvHkPrice.setText(Watch.convertHkPrice((int) mWatchDetail.getHk_price()));

		// A Hong Kong price of zero recolors both its label and its value with the no_hk_price
		// color.
		if (mWatchDetail.getHk_price() == 0l) {
			int color = getResources().getColor(R.color.no_hk_price);
			TextView tvHkPriceLabel = (TextView) layoutPrice.findViewById(R.id.price_hk_label);
			tvHkPriceLabel.setTextColor(color);
			tvHkPrice.setTextColor(color);
		}

		fillTextView(layoutParams, mWatchDetail);

		// Without a web URL, the online-price icon is hidden but keeps its space.
		if (mWatchDetail.getWb_url().equals("")) {
			layoutPrice.findViewById(R.id.price_online_img).setVisibility(View.INVISIBLE);
		}

		// Tells the content pager its pages changed once their text is filled.
		vp.getAdapter().notifyDataSetChanged();
	}

	private void fillTextView(View v, WatchDetail w) {
		// Fills the parameter page by reflection: any TextView whose tag equals a field name gets
		// that field's text. An empty string hides the view's parent row, and a null value leaves
		// the view unchanged.
		Field[] fields = Tiffany.getAllFields(w.getClass());
		Field[] attrFields = Tiffany.getAllFields(WatchAttrs.class);

		try {
			for (Field field : fields) {

				field.setAccessible(true);
				View view = v.findViewWithTag(field.getName());
				if (view != null && view instanceof TextView) {
					Object fieldValue = field.get(w);
					if (fieldValue != null)
						if (fieldValue.toString().equals(""))
							((View) view.getParent()).setVisibility(View.GONE);
						else
							((TextView) view).setText(fieldValue.toString());
				}

			}
			// The second pass does the same for WatchAttrs fields, reading values from the
			// detail's attr object instead of the detail itself.
			for (Field field : attrFields) {

				field.setAccessible(true);
				View view = v.findViewWithTag(field.getName());
				if (view != null && view instanceof TextView) {
					Object fieldValue = field.get(w.getAttr());
					if (fieldValue != null)
						if (fieldValue.toString().equals(""))
							((View) view.getParent()).setVisibility(View.GONE);
						else
							((TextView) view).setText(fieldValue.toString());
				}

			}
		} catch (IllegalAccessException e) {
			// Reflection failures are reported without crashing; views already filled keep their
			// text, and the remaining fields are skipped.
			e.printStackTrace();
			Out.reportNotCrash(this, e);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Out.reportNotCrash(this, e);
		}
	}

	private View setupShopView(final ShopForWatch.ShopDetail shop) {
		// Inflated with the shop container as parent only for layout params; the caller decides
		// whether to attach it.
		View shopView = inflater.inflate(R.layout.item_shop, containerShops, false);
		TextView tvShopName = (TextView) shopView.findViewById(R.id.shop_name);
		TextView tvShopPrice = (TextView) shopView.findViewById(R.id.shop_price);
		tvShopName.setText(shop.getShop_address());
		tvShopPrice.setText(Watch.convertPrice(shop.getDiscount_price()));
		// Tapping a shop opens the map with its address, name and coordinates as the destination.
		shopView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(WatchDetailActivity.this, MapActivity.class);
				i.putExtra(MapActivity.AP_DEST_ADDR, shop.getShop_address());
				i.putExtra(MapActivity.AP_DEST_NAME, shop.getShop_name());
				i.putExtra(MapActivity.AP_DEST_LAT, shop.getShop_latitude());
				i.putExtra(MapActivity.AP_DEST_LON, shop.getShop_longitude());
				startActivity(i);
			}
		});
		// Adding here keeps mShopViews in the same order as the shop array, which the show-all
		// indices rely on.
		mShopViews.add(shopView);
		return shopView;
	}

	private void setWatchBriefView(ViewGroup container, WatchBrief[] watchBrieves) {
		// Rebuilds the container with one item per WatchBrief. Each thumbnail loads through the
		// shared cache at the brief-image size, and a tap opens this screen for that watch.
		container.removeAllViews();
		for (final WatchBrief watchBrief : watchBrieves) {
			View v = inflater.inflate(R.layout.item_watch_brief, container, false);
			ImageViewLoader ivl = (ImageViewLoader) v.findViewById(R.id.img);
			TextView tvTitle = (TextView) v.findViewById(R.id.watch_brief_title);
			TextView tvLocalPrice = (TextView) v.findViewById(R.id.local_price);
			TextView tvPrice = (TextView) v.findViewById(R.id.price);

			ivl.setSource(imgCache, new ImgCache.ImgKey(watchBrief.getImage_url(), mBriefImgWidth, mBriefImgHeight));

			// The strike-through is ORed into the existing paint flags, so other flags on the
			// price text remain.
			tvPrice.setPaintFlags(tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			Watch.setPrice(tvPrice, tvLocalPrice, watchBrief);
			tvTitle.setText(Watch.getMainTitle(watchBrief.getWatch_title()));

			// Set after Watch.setPrice, so this is the text that stays on tvPrice.
			tvPrice.setText(Watch.convertPrice(watchBrief.getPrice()));
			container.addView(v);

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(WatchDetailActivity.this, WatchDetailActivity.class);
					i.putExtra(AP_WATCH_NAME, watchBrief.getWatch_name());
					startActivity(i);
				}
			});
		}
	}

	/**
	 * 退出相册
	 */
	private void closeAlbum() {
		// The fade is started and the overlay removed at once. Closing moves the slider to the
		// page last viewed in the album and makes it clickable again.
		Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
		layoutAlbum.startAnimation(fadeOut);
		ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
		contentView.removeView(layoutAlbum);
		vpSlider.setClickable(true);
		vpSlider.setCurrentItem(pvp.getCurrentItem());
		isAlbuming = false;
	}

	/**
	 * the pager adapter.
	 */
	private class LocalViewPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the views themselves, so a view matches only its own object.
			return view == object;
		}

		@Override
		public int getCount() {
			// Always two pages, price and parameters, matching the two tabs.
			return 2;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Position 0 maps to the price page and any other position to the parameter page, as
			// in instantiateItem.
			View view = position == 0 ? layoutPrice : layoutParams;
			((ViewPager) container).removeView(view);
		}
		
		

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the views built in init instead of inflating new ones; they were attached to
			// the pager there, so nothing is added here.
			return position == 0 ? layoutPrice : layoutParams;
		}

	}
}
