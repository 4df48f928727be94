/*
 * Hosts the try-on section: a two-sided ToggleTab above a ViewPager of nested fragments. Picking a
 * side jumps the pager to the matching page. The view is inflated once and reused on later
 * onCreateView calls.
 */
package fragment;

import activity.MainFrame;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.calvera.wb2014.R;

import customView.ToggleTab;

public class TryOnFragment extends TabFragment2014 implements
		ToggleTab.OnSelectedListener {
	private LayoutInflater mInflater;
	private ToggleTab mToggleTab;
	private ViewPager mViewPager;
	/**
	 * Order matters: index 0 is TryOnShow and index 1 is TryOnWatchSelect, matching the toggle's
	 * left and right sides.
	 */
	private static final Class[] fragClasses = new Class[] { 
		TryOnShow.class,
		TryOnWatchSelect.class 
		};
	private Fragment[] mFrags = new Fragment[fragClasses.length];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (root == null) {
			mInflater = inflater;
			root = inflater.inflate(R.layout.fragment_tryon_tab, container,
					false);
			// Needed so that onPrepareOptionsMenu is called for this fragment.
			setHasOptionsMenu(true);
			init();
		}
		return root;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Activity activity = getActivity();
		if (activity instanceof MainFrame) {
			MainFrame mainActivity = (MainFrame) activity;
			if(mainActivity.item_2MyTryon!=null)
				mainActivity.item_2MyTryon.setVisible(true);
		}
	}
	
	private void init() {
		mToggleTab = (ToggleTab) findViewById(R.id.tryon_toggle_tab);
		mToggleTab.setTitles("精选", "表库");
		mToggleTab.setOnSelectedListener(this);
		// 两个fragment
		mViewPager = (ViewPager) findViewById(R.id.tryon_main_vp);
		// Uses the child fragment manager because the pages are nested inside this fragment.
		mViewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
	}

	@Override
	public CharSequence getTitle() {
		return "ic_tryon_un";
	}

	@Override
	public void onSelected(int leftOrRight) {
		// Any non-zero side maps to page 1. Passing false switches pages without animation.
		mViewPager.setCurrentItem(leftOrRight == 0 ? 0 : 1, false);
	}

	private class ViewPagerAdapter extends FragmentStatePagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Log.d("haha", "getItem " + position);
			// Uses a stored instance when one is present, otherwise creates a new one from the
			// class name.
			return mFrags[position] == null ? Fragment.instantiate(getActivity(),
					fragClasses[position].getName()) : mFrags[position];
		}

		@Override
		public int getCount() {
			return fragClasses.length;
		}

	}

}
