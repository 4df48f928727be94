/*
 * Vertical filter accordion in which each group is a header row inflated from a layout, followed
 * by that group's content view. Group i's header therefore sits at child index 2*i and its content
 * at 2*i+1. Tapping a header expands its content to fill the height the headers leave free, and
 * collapses any other open group; a LayoutTransition animates these changes. setTitle stores a
 * chosen term for a group and turns its header into a highlighted title with a clear button.
 * Clearing restores the original title, resets the content's selection and notifies
 * onClearListener.
 */
package customView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvera.wb2014.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 仅仅能设置竖直方向 
 */
public class AccordionView extends LinearLayout implements
		android.view.View.OnClickListener {

	/**
	 * The header whose content is currently shown, or null when every group is collapsed.
	 */
	View expandedHeader;// 必定是group_header的

	/**
	 * Sum of the headers' measured heights. It is subtracted from the view height to size an
	 * expanded content view.
	 */
	int groupsTotalHeight;
	int colorSelect;
	int colorUnselect;

	/**
	 * Original titles by group index, used to restore a header after its term is cleared.
	 */
	List<String> titles=new LinkedList<String>();
	int groupCount = 0;


	private ValueAnimator mAnim;


	View visibleChild;
	private View nextVisibleView;

	private android.animation.LayoutTransition mTransitioner;

	/**
	 * Selected term per group index, or null when none is set. The fixed length of 5 limits term
	 * storage to group indices 0 to 4.
	 */
	String[] filterTerms = new String[5];

	private class ViewHolder {
		View child;
		ImageView imgDownArrow;
		TextView tvTitle, tvClear;
		FilterBrandGridViewAdapter brandAdapter;
	}

	public AccordionView(Context context) {
		super(context);
		init();
	}

	public AccordionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}



	public AccordionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		colorSelect=getResources().getColor(R.color.gold_main);
		colorUnselect=getResources().getColor(R.color.black_main);

		setTransition();

		setOrientation(LinearLayout.VERTICAL);
	}


	private void setTransition(){
		mTransitioner = new LayoutTransition();
		setLayoutTransition(mTransitioner);
	}

	public void addView(View child, String strTitle,
			FilterBrandGridViewAdapter brandAdapter) {

		View groupView = LayoutInflater.from(getContext()).inflate(
				R.layout.group_item_filter_header, this,false);

		ViewHolder holder = new ViewHolder();
		holder.tvTitle = (TextView) groupView.findViewById(R.id.group_title);
		holder.tvTitle.setText(strTitle);
		holder.brandAdapter = brandAdapter;
		titles.add(strTitle);
		holder.imgDownArrow = (ImageView) groupView.findViewById(R.id.indicator);
		holder.tvClear = (TextView) groupView.findViewById(R.id.filter_clear);

		// The group's index is captured before groupCount is incremented, so the clear button
		// always clears the group it belongs to.
		final int groupIndex=groupCount;
		holder.tvClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSelected(groupIndex);
			}
		});

		// The header is measured before it is attached, because the running total of header
		// heights is needed before layout runs.
		groupView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		groupsTotalHeight += groupView.getMeasuredHeight();

		super.addView(groupView);

		child.setVisibility(View.GONE);
		groupView.setOnClickListener(this);


		holder.child = child;
		groupView.setTag(holder);

		// The header is added before its content so that the 2*i and 2*i+1 child index pairing
		// holds.
		super.addView(child);

		groupCount++;
	}

	public void addView(View child, String strTitle) {
		addView(child, strTitle, null);
	}

	@Override
	public void onClick(View v) {
		ViewHolder holder=((ViewHolder) v.getTag());
		View child=holder.child;

		if (expandedHeader == v) {// 再点一次,收回
			collapseView(v, child);
			expandedHeader = null;

		} else if (expandedHeader == null) {// 当前不存在扩展的group，展开这个group_header
			// 展开
			expandView(v,child);

			expandedHeader = v;
		} else {// 当前已经存在一个被扩展的group，应该收回
			View currentChild = ((ViewHolder)expandedHeader.getTag()).child;

			expandView(v,child);
			// 收回
			collapseView(expandedHeader, currentChild);

			expandedHeader = v;

		}
	}
	
	public void setTitle(String text,int groupIndex){
        // Headers occupy even child indices, so group 2 is found at child 4.
        int headerIndex=groupIndex*2;
        View groupView=getChildAt(headerIndex);
		TextView title=(TextView) groupView.findViewById(R.id.group_title);
		title.setText(text);
		title.setTextColor(colorSelect);
		
		ViewHolder holder=((ViewHolder) groupView.getTag());
		holder.imgDownArrow.setVisibility(View.GONE);
		holder.tvClear.setVisibility(View.VISIBLE);
		
		// expandView checks this stored term to decide whether to show the clear button.
		filterTerms[groupIndex]=text;
	}

	private void expandView(View header,View child) {

		header.setBackgroundColor(Color.WHITE);
		// The content takes the view height minus all headers, so every header stays on screen.
		// For example, with four 100-pixel headers in an 800-pixel view, the content gets 800 -
		// 400 = 400 pixels.
		child.getLayoutParams().height= getHeight()
				-groupsTotalHeight;
		child.setVisibility(View.VISIBLE);

		ViewHolder holder=((ViewHolder) header.getTag());
		// Integer halving maps header child 4 back to group 2.
		int index=indexOfChild(header)/2;
		holder.imgDownArrow.setVisibility(View.GONE);
		if(filterTerms[index]==null) holder.tvClear.setVisibility(View.GONE);
		else holder.tvClear.setVisibility(View.VISIBLE);
	}

	private void collapseView(View header,View child) {

		header.setBackgroundResource(R.drawable.bg_bottom_line);
		child.setVisibility(View.GONE);

		ViewHolder holder=((ViewHolder) header.getTag());
		holder.tvClear.setVisibility(View.GONE);
		holder.imgDownArrow.setVisibility(View.VISIBLE);
	}
	
	public void clearSelected(int groupIndex){
        int headerIndex=groupIndex*2;
        View groupView=getChildAt(headerIndex);
		
		ViewHolder holder=((ViewHolder) groupView.getTag());
		holder.imgDownArrow.setVisibility(View.VISIBLE);
		holder.tvClear.setVisibility(View.GONE);
		holder.tvTitle.setText(titles.get(groupIndex));
		holder.tvTitle.setTextColor(colorUnselect);
		// An expanded header keeps its arrow hidden, matching expandView.
		if(groupView==expandedHeader) {
			holder.imgDownArrow.setVisibility(View.GONE);
		}
		// Content that is a TableRadioGroup is unchecked. Otherwise the brand adapter, when one
		// was given, is reset.
		if(holder.child instanceof TableRadioGroup){
			((TableRadioGroup) holder.child).uncheckAll();
		} else if(holder.brandAdapter!=null){
			holder.brandAdapter.unselected();
		}
		
		filterTerms[groupIndex]=null;
		
		if(onClearListener!=null) onClearListener.onClear(groupIndex);
	}
	
	public String[] getAllTerms(){
		// This returns the live array. Later setTitle or clear calls show through to the caller,
		// and changes the caller makes alter this view's state.
		return filterTerms;
	}

	public void clearAll() {
		// Calls clearSelected for indices 0 to 4 in turn, which fires onClearListener once for
		// each index.
		for(int i=0;i<5;i++) clearSelected(i);
	}

	public boolean areTermsSelected() {
		
		for(String term:filterTerms) if(term!=null) return true;
		
		return false;
	}

	@Deprecated
	private void initAnim() {
		// The animation runs from 0 to 1 over 200 ms. It shrinks visibleChild's height to zero
		// while growing nextVisibleView to the free height, and at the end the grown view becomes
		// visibleChild.
		mAnim = ValueAnimator.ofFloat(0f, 1f);
		mAnim.setInterpolator(new AccelerateInterpolator());
		mAnim.setDuration(200);
		mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (Float) animation.getAnimatedValue();

						int height = AccordionView.this.getHeight()
								- groupsTotalHeight;

						if (visibleChild != null) {
							ViewGroup.LayoutParams lp = visibleChild
									.getLayoutParams();
							lp.height = (int) (height - height * value);
						}
						if (nextVisibleView != null) {
							ViewGroup.LayoutParams lp = nextVisibleView
									.getLayoutParams();
							lp.height = (int) (height * value);
						}

						AccordionView.this
								.requestLayout();

					}
				});
		mAnim.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {

				visibleChild = nextVisibleView;
			}
		});
	}

	@Deprecated
	private void showChild() {
		mAnim.start();
	}

    public interface IOnClearListener{
        void onClear(int index);
    }
    public IOnClearListener onClearListener;
}
