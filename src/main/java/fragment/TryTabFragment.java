/*
 * Hosts the try-on section as two switchable children, TryOnShow and TryOnWatchSelect, in one
 * container driven by a ToggleTab. selected indexes fragClasses, and each child is added with its
 * class name as tag, so tag lookups find the current child. onSelected detaches the current child
 * and adds or reattaches the chosen one, and back presses are forwarded to the current child.
 * refreshShow and toWatchSelect switch tabs through the toggle once the view exists; before that
 * they only set selected, so init opens that tab.
 */
package fragment;

import activity.MainFrame;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calvera.wb2014.R;

import customView.ToggleTab;

import kl.toolkit.fragment.INeedBackPress;

public class TryTabFragment extends TabFragment2014 implements ToggleTab.OnSelectedListener, INeedBackPress{
	
	public static final String SI_SELECTED="si_sele";
	
	/**
	 * The order matches the toggle titles: index 0 is the left tab and index 1 the right.
	 */
	private static final Class[] fragClasses=new Class[]{TryOnShow.class, TryOnWatchSelect.class};
	
	private Fragment[] mFrags;
	
	private ToggleTab mToggleTab;
	
	private RelativeLayout mLayoutMain;
	
    private LayoutInflater mInflater;
    
    /**
     * -1 means no tab has been chosen yet. Any other value makes init open that tab directly.
     */
    private int selected=-1;
    
    public TryTabFragment(){
    	mFrags=new Fragment[fragClasses.length];
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once, and later calls return the same root without calling init again.
		if(root==null){
			mInflater=inflater;
			root = inflater.inflate(R.layout.fragment_try_tab, container, false);
			mLayoutMain = (RelativeLayout) root.findViewById(R.id.try_tab_main);
			setHasOptionsMenu(true);
			
			init(savedInstanceState);
		}

		return root;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// init reads this index back when the fragment is recreated.
		outState.putInt(SI_SELECTED, selected);

	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		Activity activity=getActivity();
		if(activity instanceof MainFrame){
			MainFrame mainActivity=(MainFrame)activity;
			// The MainFrame host's menu item is made visible while this tab is shown.
			if(mainActivity.item_2MyTryon!=null)
				mainActivity.item_2MyTryon.setVisible(true);
		}
	}
	@Override
	public CharSequence getTitle() {
		return "试戴间";
	}
	private void init(Bundle savedInstanceState){
		mToggleTab=(ToggleTab)findViewById(R.id.tryon_toggle_tab);
		mToggleTab.setTitles("精选", "表库");
    	mToggleTab.setOnSelectedListener(this);
    	
		//如果之前有选定过模块，跳转至之前的模块，并设置mToggleTab的选定项
		if(selected!=-1){
			FragmentTransaction ft=getFragmentManager().beginTransaction();
			
			Fragment fragSelected = Fragment.instantiate(getActivity(),
					fragClasses[selected].getName());
			ft.add(R.id.try_tab_main, fragSelected, fragClasses[selected].getName());
			
			ft.commit();
			
			mToggleTab.setSelect(selected);
			return;
		}
		

		//默认显示第一个tab
		selected=0;
		if(savedInstanceState==null){
			FragmentTransaction ft=getFragmentManager().beginTransaction();
			Fragment fragShow = Fragment.instantiate(getActivity(),
					TryOnShow.class.getName());
			ft.add(R.id.try_tab_main, fragShow, TryOnShow.class.getName());
			ft.commit();
		}else
			selected=savedInstanceState.getInt(SI_SELECTED);
	}
	@Override
	public boolean onBackPressed() {
		FragmentManager fm=getFragmentManager();
		// Forwards the back press only when the current child implements INeedBackPress; otherwise
		// it returns false.
		Fragment currentFragment = fm.findFragmentByTag(fragClasses[selected].getName());
		return (currentFragment instanceof INeedBackPress)? ((INeedBackPress)currentFragment).onBackPressed(): false;
	}
	@Override
	public void onSelected(int leftOrRight) {
		/**
			* fragment[0]:TryOnShow
			* fragment[1]:TryOnWatchSelect
			*/
		int index = (leftOrRight==0)?0:1;
		 
		if(selected!=index){
			
			FragmentManager fm=getFragmentManager();
			
			FragmentTransaction ft=getFragmentManager().beginTransaction();
			Fragment currentFragment = fm.findFragmentByTag(fragClasses[selected].getName());
			Fragment f = fm.findFragmentByTag(fragClasses[index].getName());
			// The first visit to a tab creates and adds its child. Later visits reattach the same
			// instance, so each child keeps its state while hidden.
			if(f==null){
				f=Fragment.instantiate(getActivity(), fragClasses[index].getName());
				ft.add(R.id.try_tab_main, f, fragClasses[index].getName());
				ft.detach(currentFragment);
			}else{//f may be detach,re-attach
				ft.detach(currentFragment);
				ft.attach(f);
			}
			
			ft.commit();
			selected=index;
		}
	}
 	
	public void refreshShow(){
		//when activity not created, just change the FLAG
		if(mToggleTab!=null){
			// Switches to the left tab, then asks the show tab to refresh when it is found by its
			// tag.
			mToggleTab.setSelect(0);
			FragmentManager fm=getFragmentManager();
			TryOnShow currentFragment = (TryOnShow)fm.findFragmentByTag(TryOnShow.class.getName());
			// A show tab added just now by setSelect is not found yet; it loads its first page itself.
			if(currentFragment!=null)
				currentFragment.refresh();
		}else
			selected=0;
	}
	/**
	 * when activity not created, just change the FLAG
	 */
	public void toWatchSelect(){
		if(mToggleTab!=null){
			mToggleTab.setSelect(1);
		}else
			selected=1;
	}
}
