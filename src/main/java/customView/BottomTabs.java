/*
 * Bar of equal-width tabs, each a RelativeLayout that holds an icon above a small label and is
 * tagged with its MyTab holder. Tabs get indices in the order they are added, and these equal
 * their child positions, so getChildAt turns an index back into its tab. A tap first repaints the
 * previously selected tab with its unselected icon and colour. It then reports the old and new
 * indices to the listener and paints the tapped tab as selected.
 */
package customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvera.wb2014.R;

import kl.toolkit.activity.MainFrameBottomTabListener;
import kl.toolkit.util.Chanel;

public class BottomTabs extends LinearLayout implements View.OnClickListener {
	/**
	 * Every tab's icon gets this id so the label can be placed below it. The BELOW rule is
	 * resolved within each tab's own RelativeLayout.
	 */
	private static final int ANCHOR_ID=123456;
	/**
	 * These three parameter objects are built once in init and shared by every tab.
	 */
	RelativeLayout.LayoutParams paramsImg;
	RelativeLayout.LayoutParams paramsText;
	LinearLayout.LayoutParams paramsTab;
	MainFrameBottomTabListener listener;
	/**
	 * Stays -1 until a tab is selected, so on the first tap the listener receives -1 as the old
	 * index.
	 */
	int selectedIndex=-1;
	int selectedColor;
	int unselectedColor;
	
	private static class MyTab{
		ImageView iv;
		TextView tv;
		int index;
		int resUnselected,resSelected;
	}

	public BottomTabs(Context context) {
		super(context);
		
		init();
	}

	public BottomTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public BottomTabs(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	private void init() {
		unselectedColor=getResources().getColor(R.color.bottombar_text);
		selectedColor=getResources().getColor(R.color.gold_main);
		
		paramsImg = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		paramsImg.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		paramsImg.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		
		paramsImg.width = getResources().getDimensionPixelSize(R.dimen.bottom_tab_img_size);
		paramsImg.height = getResources().getDimensionPixelSize(R.dimen.bottom_tab_img_size);
		paramsImg.topMargin=getResources().getDimensionPixelSize(R.dimen.bottom_tab_img_margin_top);
		paramsImg.bottomMargin=getResources().getDimensionPixelSize(R.dimen.bottom_tab_img_margin_bottom);
		
		paramsText=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsText.addRule(RelativeLayout.BELOW, ANCHOR_ID);
		paramsText.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		
		paramsTab=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Giving every tab weight 1 with MATCH_PARENT width splits the bar's width evenly among
		// the tabs.
		paramsTab.weight=1;
	}
	
	public void setTabClickListener(MainFrameBottomTabListener listener){
		this.listener=listener;
	}
	public void select(int index){
		// This goes through onClick, so the listener fires just as it does for a tap.
		this.onClick(getChildAt(index));
	}
	public int getSelected(){
		return selectedIndex;
	}
	
	/**
	 * The next index to hand out. It increments on each addTab and is never reset.
	 */
	int nextIndex=0;
	public void addTab(String title,int resImgSelected,int resImgUnselected){
		RelativeLayout tabLayout=new RelativeLayout(getContext());
		
		
		MyTab tab=new MyTab();
		tab.index=nextIndex++;

		tab.iv=new ImageView(getContext());
		tab.resSelected=resImgSelected;
		tab.resUnselected=resImgUnselected;
		// Icons start from the unselected resource. Later changes set the bitmap that
		// Chanel.getBitmapFitFromDrawable builds.
		tab.iv.setImageResource(resImgUnselected);
		tab.iv.setId(ANCHOR_ID);
		tab.iv.setLayoutParams(paramsImg);
		tabLayout.addView(tab.iv);
		
		tab.tv=new TextView(getContext());
		tab.tv.setText(title);
		tab.tv.setTextSize(10);
		tabLayout.setOnClickListener(this);
		tab.tv.setLayoutParams(paramsText);

        tab.tv.setGravity(Gravity.CENTER);
		tab.tv.setTextColor(unselectedColor);
        tabLayout.addView(tab.tv);


		tabLayout.setOnClickListener(this);

		tabLayout.setTag(tab);
		
		tabLayout.setLayoutParams(paramsTab);
		this.addView(tabLayout);
		
	}


	@Override
	public void onClick(View v) {
		// Tapping the already-selected tab skips the repaint of the old tab. The listener is still
		// called, with the same old and new index.
		MyTab holder=(MyTab) v.getTag();
		
		
	    //1.将原先的变回去
	    if(selectedIndex!=holder.index&&selectedIndex!=-1)
	    {
	    	View selectedView=getChildAt(selectedIndex);
	    	MyTab selectedHolder=((MyTab) selectedView.getTag());
	    	
	    	Bitmap bitmap= Chanel.getBitmapFitFromDrawable(getResources(), selectedHolder.resUnselected);
	    	selectedHolder.iv.setImageBitmap(bitmap);

	    	selectedHolder.tv.setTextColor(unselectedColor);

		}
	    
	    //2. 点击事件
	    if (listener!=null) {
			listener.onSelectedTabChange(selectedIndex, holder.index);
		}
	    
	    
	    //3.修改当前tab
	    selectedIndex=holder.index;

	    Bitmap bitmap=Chanel.getBitmapFitFromDrawable(getResources(), holder.resSelected);
    	holder.iv.setImageBitmap(bitmap);

    	holder.tv.setTextColor(selectedColor);
	}

	public void setSelectedIndex(int index) {
		// Paints the given tab as selected without calling the listener and without repainting the
		// tab that was selected before.
		selectedIndex=index;
		View selectedView=getChildAt(selectedIndex);
    	MyTab selectedHolder=((MyTab) selectedView.getTag());
    	Bitmap bitmap=Chanel.getBitmapFitFromDrawable(getResources(), selectedHolder.resSelected);
    	selectedHolder.iv.setImageBitmap(bitmap);
    	selectedHolder.tv.setTextColor(selectedColor);
	}

}
