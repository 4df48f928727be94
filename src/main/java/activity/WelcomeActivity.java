/*
 * Shows a full-screen splash image, then after two seconds either opens MainFrame or, the first
 * time only, replaces the splash with a five-page swipeable guide. The first-time choice is a
 * default-preferences flag, show_welcome, which starts true and is written false as soon as the
 * guide is shown. Guide pages decode their bitmaps when instantiated and release them when the
 * pager destroys them, and the splash bitmap is released in onDestroy.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import bll.Initialization;

import com.calvera.wb2014.R;

import component.Wb2014Application;

import customView.DotsIndicator;

import java.io.InputStream;

import kl.toolkit.util.Tiffany;

public class WelcomeActivity extends Activity {
	DotsIndicator mDots;
	ImageView imgLogo, imgBg;

	int[] guideImages = new int[] { R.drawable.tt0, R.drawable.tt1, R.drawable.tt2, R.drawable.tt3, R.drawable.tt4 };
	ViewPager vp;
	PagerAdapter adapter;
	LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainFrame.UmengInitInLaunchActivity(this);

		Initialization.preLoadFromServer((Wb2014Application) getApplication());

		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_start);

		imgBg = (ImageView) findViewById(R.id.welcome_bg);
		imgBg.setImageBitmap(readBitMap(R.drawable.bg_start3));

		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean showSplash = true;

		if (showSplash) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// Runs on the main thread two seconds after onCreate. Because the flag
					// defaults to true, a fresh install gets the guide, and the flag is written
					// false at once, so even a guide left early is not shown again.
					boolean isFirstShow = pref.getBoolean("show_welcome", true);
					if (isFirstShow) {
						showGuides();
						pref.edit().putBoolean("show_welcome", false).commit();
					} else {
						Intent i = new Intent(WelcomeActivity.this, MainFrame.class);
						startActivity(i);

						// Finishing removes the splash from the back stack, so Back from MainFrame
						// does not return to it.
						WelcomeActivity.this.finish();
					}
				}
			}, 2000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tiffany.releaseImageViewBitmap(imgBg);
	}

	private void showGuides() {
		setContentView(R.layout.activity_welcome);
		vp = (ViewPager) findViewById(R.id.welcome_vp);
		mDots = (DotsIndicator) findViewById(R.id.welcome_indicator);
		adapter = new WelcomePagerAdapter();

		mDots.setNum(guideImages.length);
		mDots.setSelected(0);
		mDots.setParams(1);

		inflater = LayoutInflater.from(this);

		// With an offscreen limit of 1 the pager keeps at most the current page and one on each
		// side, so at most three guide bitmaps are held at once.
		vp.setOffscreenPageLimit(1);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				mDots.setSelected(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Each call decodes a new bitmap from the raw resource, which is why page and splash bitmaps
	 * are later passed to Tiffany.releaseImageViewBitmap.
	 */
	public Bitmap readBitMap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		InputStream is = getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	private class WelcomePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return guideImages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Log.d("haha", "destory " + position);
			View view = (View) object;
			// The page's ImageView was stored as its tag in instantiateItem, so its bitmap can be
			// found and released once the page is removed.
			ImageView img = (ImageView) view.getTag();
			container.removeView(view);

			Tiffany.releaseImageViewBitmap(img);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.d("haha", "init " + position);
			View v = inflater.inflate(R.layout.item_welcome_test, vp, false);
			ImageView img = (ImageView) v.findViewById(R.id.welcome_test);
			img.setImageBitmap(readBitMap(guideImages[position]));
			v.setTag(img);

			// Only the last guide page, index 4 of 5, gets the start button that opens MainFrame.
			if (position == guideImages.length - 1) {
				ImageView imgBtn = (ImageView) v.findViewById(R.id.welcome_test_btn);
				imgBtn.setImageBitmap(readBitMap(R.drawable.bg_welcome_start));

				imgBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(WelcomeActivity.this, MainFrame.class);
						startActivity(i);
					}
				});
			}

			container.addView(v);
			return v;
		}
	}
}
