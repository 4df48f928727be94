/*
 * Hosts two pages, AllBrandsFragment and HotFilterFragment, in a ViewPager that only the ToggleTab
 * switches, because the pager consumes all touches. The root view is inflated once and returned
 * again on later onCreateView calls. When options are prepared inside MainFrame, its search item
 * is made visible if it exists.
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
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calvera.wb2014.R;

import customView.ToggleTab;

public class WatchSelect extends TabFragment2014 implements ToggleTab.OnSelectedListener
{
	View root;
	ViewPager mViewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// root outlives view recreation, so inflation, tab titles and adapter setup happen once
		// per fragment instance.
		if (root == null)
		{
			root = inflater.inflate(R.layout.fragment_watch_select, container, false);
			init();
		}
		setHasOptionsMenu(true);
		return root;
	}

	private void init()
	{
		ToggleTab toggle = (ToggleTab) root.findViewById(R.id.toggle_tab);
		toggle.setTitles(getString(R.string.watch_select_tab0), getString(R.string.watch_select_tab1));
		toggle.setOnSelectedListener(this);
		mViewPager = (ViewPager) root.findViewById(R.id.vp);
		mViewPager.setAdapter(new Adapter(getChildFragmentManager()));
		// Swallow touches so the pages can only be switched by the toggle tab
		mViewPager.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.i("debug_actionbar", "WatchSelect onResume");
		Log.i("debug_KL", "WatchSelect onResume");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		Log.i("debug_actionbar", "WatchSelect onCreateOptionsMenu");
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		Log.i("debug_actionbar", "WatchSelect onPrepareOptionsMenu");
		Activity activity = getActivity();
		if (activity instanceof MainFrame)
		{
			MainFrame mainActivity = (MainFrame) activity;
			// The search item may not exist yet; it is only made visible when present.
			if (mainActivity.item_2Search != null)
				mainActivity.item_2Search.setVisible(true);
		}
	}

	@Override
	public CharSequence getTitle()
	{
		// Returns an empty title while detached, since getString needs an attached activity.
		return getActivity() == null ? "" : getString(R.string.watch_select_title);
	}

	@Override
	public void onSelected(int leftOrRight)
	{
		// Any nonzero side selects page 1; passing false jumps without the scroll animation.
		mViewPager.setCurrentItem(leftOrRight == 0 ? 0 : 1, false);
	}

	class Adapter extends FragmentStatePagerAdapter
	{
		public Adapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * Cached so repeated getItem calls for a position return the same fragment instance rather
		 * than building a new one.
		 */
		HotFilterFragment fragTag = null;
		AllBrandsFragment fragBrands = null;

		@Override
		public Fragment getItem(int pos)
		{
			Fragment result = null;
			switch (pos)
			{
			case 0:
				AllBrandsFragment fb = fragBrands == null ? new AllBrandsFragment() : fragBrands;
				result = fb;
				fragBrands = fb;
				break;

			case 1:
				HotFilterFragment ft = fragTag == null ? new HotFilterFragment() : fragTag;
				result = ft;
				fragTag = ft;
				break;
			}
			return result;
		}

		@Override
		public int getCount()
		{
			// Two pages, matching the two cases in getItem and the two toggle titles.
			return 2;
		}

	}

}
