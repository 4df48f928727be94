/*
 * Builds a watch filter screen as five accordion sections: four grids of radio-button tags from
 * string-array resources and one brand grid filled by two asynchronous brand loads. Picking a tag
 * or brand writes its text into that section's title and enables the two bottom buttons. Clearing
 * resets the accordion. The result button sends the section titles and a filter string built from
 * them, with the brand slot replaced by the brand name, to FilterResultActivity. Tag sizes are
 * computed from the screen width in onCreate before any grid is built, and both
 * setRadioButtonParams and the brand adapter depend on that order.
 */
package activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import bll.Watch;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.calvera.wb2014.R;

import customView.AccordionView;
import customView.FilterBrandGridViewAdapter;
import customView.TableRadioGroup;

import java.util.Arrays;
import java.util.Comparator;

import net.ResponseHandler2_KLLazy;

import wb2014.bean.Brand;

public class FilterActivity extends ActivityBase2014 {
	TextView tvUnselectAll, tvToResult;
	LayoutInflater mInflater;
	/**
	 * Both stay null until their first load arrives; the null checks in the load callbacks depend
	 * on that.
	 */
	Brand[] mHotBrands, mAllBrands;
	String[] headers;
	String[] filterCrowd, filterMachine, filterStyle, filterPrice;
	AccordionView mFilterAcc;
	StickyGridHeadersGridView gvBrands;
	FilterBrandGridViewAdapter adapterBrands;
	/**
	 * Each of the three columns gives 70% of its width to the tag and 15% to each side margin. For
	 * example, a 1080 px screen gives 360 px per column, a 252 px tag and a 54 px margin, which
	 * add back up to 360.
	 */
	double pxTagWidth;
	double pxMargin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);

		getActionBar().setTitle(R.string.title_watch_filter);
		mFilterAcc = (AccordionView) findViewById(R.id.filter_accordion);
		tvUnselectAll = (TextView) findViewById(R.id.filter_unselect_all);
		tvToResult = (TextView) findViewById(R.id.filter_result);
		mInflater = LayoutInflater.from(this);
		Resources r = getResources();
		headers = r.getStringArray(R.array.filter_titles);
		filterCrowd = r.getStringArray(R.array.filter_crowd);
		filterMachine = r.getStringArray(R.array.filter_machine);
		filterStyle = r.getStringArray(R.array.filter_style);
		filterPrice = r.getStringArray(R.array.filter_price);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Integer division drops the remainder, so a 1081 px screen also gives 360 px per column.
		int pxPerCol = screenWidth / 3;
		double percentTag = 0.7;
		pxTagWidth = pxPerCol * percentTag;
		pxMargin = pxPerCol * (1 - percentTag) / 2;

		// Sections are added in index order 0 to 4, so the idx passed to getChildView and setTitle
		// matches both the header index and the slot in getAllTerms.
		View v = getChildView(filterCrowd,0);
		mFilterAcc.addView(v, headers[0]);
		v = mInflater.inflate(R.layout.item_filter_brand, mFilterAcc, false);
		gvBrands = (StickyGridHeadersGridView) v.findViewById(R.id.gridview_brands);
		adapterBrands = new FilterBrandGridViewAdapter(this, mFilterAcc);
		gvBrands.setAdapter(adapterBrands);

		// The brand grid is section 1. Its adapter is passed along with the grid because its
		// selection lives in the adapter rather than in a radio group.
		mFilterAcc.addView(gvBrands, headers[1], adapterBrands);
		gvBrands.setAreHeadersSticky(false);
		bll.Brand.getAllBrands(this, new ResponseHandler2_KLLazy.IResponseSuccess() {
			@Override
			public void onSuccess(Object ret, int flag) { // ret:Brand[]
				// A result with flag 1 always replaces the brands. A result with flag 0 is applied
				// only while nothing has been loaded yet, so it never overwrites earlier data.
				if (flag==1 || (flag==0 && mAllBrands==null)) {
					mAllBrands = (Brand[]) ret;
					// Sorting compares only the first character of each brand's first letter, so
					// brands sharing a letter keep the server's order.
					Arrays.sort(mAllBrands, new BrandLetterComparator());
					adapterBrands.setAllBrands(mAllBrands);
					adapterBrands.notifyDataSetChanged();
					
					// The grid gets the same side margins as the tag columns, so brand tags line
					// up with the other sections.
					LinearLayout.LayoutParams p=(LinearLayout.LayoutParams)gvBrands.getLayoutParams();
					p.leftMargin=(int)pxMargin;
					p.rightMargin=(int)pxMargin;
					
					adapterBrands.setParams((int)pxTagWidth);
				}
			}});

		bll.Brand.getRecBrands(this, new ResponseHandler2_KLLazy.IResponseSuccess() {
			@Override
			public void onSuccess(Object ret, int flag) {
				if (flag==1 || (flag==0 && mHotBrands ==null)) {
					mHotBrands = (Brand[]) ret;
					Arrays.sort(mHotBrands, new BrandLetterComparator());
					adapterBrands.setHotBrands(mHotBrands);
					adapterBrands.notifyDataSetChanged();				
				}
			}});

		// A brand pick sets section 1's title to the brand's display title. The brand name itself
		// is read only when the result button is pressed.
		adapterBrands.mCheckedListener = new FilterBrandGridViewAdapter.IRadioCheckedListener() {
			@Override
			public void onRadioChecked(int idx, Brand item) {
				mFilterAcc.setTitle(item.getBrand_chs_title(), 1);
				enableButtons(true);
			}};

		v = getChildView(filterPrice, 2);
		mFilterAcc.addView(v, headers[2]);

		v = getChildView(filterMachine, 3);
		mFilterAcc.addView(v, headers[3]);
		v = getChildView(filterStyle, 4);
		mFilterAcc.addView(v, headers[4]);

		tvUnselectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFilterAcc.clearAll();
				enableButtons(false);
			}
		});
		tvToResult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The titles are cloned so the intent still carries the brand's display title in
				// slot 1, while the filter copy gets the brand name, or an empty string when no
				// brand is selected.
				String[] titles = mFilterAcc.getAllTerms();
				String[] filters = titles.clone();
				Brand b = adapterBrands.getSelected();
				filters[1] = (b == null) ? "" : b.getBrand_name();
				Intent intent = new Intent(FilterActivity.this, FilterResultActivity.class);
				intent.putExtra(FilterResultActivity.AP_FILTER_TERMS, Watch.getWatchFilter(filters));
				intent.putExtra(FilterResultActivity.AP_TITLES, titles);
				startActivity(intent);
			}
		});
		mFilterAcc.onClearListener = new AccordionView.IOnClearListener() {

			@Override
			public void onClear(int idx) {
				// After one section is cleared, the buttons stay enabled only if another section
				// still has a term.
				enableButtons(mFilterAcc.areTermsSelected());
			}

		};
		// Nothing is selected on entry, so both buttons start disabled.
		enableButtons(false);
	}

	/**
	 * Lays out the terms three per TableRow. Each button's id is the hashCode of its text, so two
	 * equal terms in one array would share an id. An empty array creates no row, and the padding
	 * below then adds nothing, so the null row is never used.
	 */
	private View getChildView(String[] filterTerms, final int idx) {
		TableRadioGroup v = (TableRadioGroup) mInflater.inflate(R.layout.item_filter_general_container, mFilterAcc, false);
		int i=0;
		TableRow row = null;
		for (; i < filterTerms.length; i++) {
			// The row is created when i is 0, which is the first pass, so row is non-null before
			// row.addView runs.
			if (i % 3 == 0) {
				row = new TableRow(this);					
				v.addView(row);
				row.setGravity(Gravity.CENTER);
			}
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.item_filter_general_tag,row,false);
			rb.setId(filterTerms[i].hashCode());
			rb.setText(filterTerms[i]);
			v.setRadioButton(rb);
			setRadioButtonParams(rb);
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						buttonView.setTextColor(getResources().getColor(R.color.gold_main));
						// Checking a tag copies its text into this section's accordion title,
						// which getAllTerms later returns.
						mFilterAcc.setTitle(buttonView.getText().toString(), idx);
						enableButtons(true);
					} else {
						buttonView.setTextColor(getResources().getColor(R.color.text_grey));
					}
				}
			});
			row.addView(rb);
		}

		// pad the last row with invisible tags so the columns stay aligned
		int tailSpace = 3 - i % 3;
		// tailSpace is 3 when the count is a multiple of 3, and the loop then adds nothing. For
		// example, 7 terms give 7 % 3 = 1 and tailSpace 2, so two fillers are added. The fillers
		// are INVISIBLE rather than GONE so they still take space, and they are not passed to
		// setRadioButton and get no listener.
		while (tailSpace != 0 && tailSpace != 3) {
			tailSpace--;
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.item_filter_general_tag,row,false);
			rb.setVisibility(View.INVISIBLE);
			setRadioButtonParams(rb);
            row.addView(rb);
		}
		return v;
	}

	private void enableButtons(boolean b) {
		tvUnselectAll.setEnabled(b);
		tvToResult.setEnabled(b);
	}

	/**
	 * Compares only the first character. A null or empty letter sorts after every letter, and
	 * equal first characters compare as 0; Arrays.sort on objects is stable, so those brands keep
	 * their input order.
	 */
	public class BrandLetterComparator implements Comparator<Brand> {
		@Override
		public int compare(Brand lhs, Brand rhs) {
			String l = lhs.getFirst_letter();
			String r = rhs.getFirst_letter();
			if ((l == null || l.length() == 0) && (r == null || r.length() == 0))
				return 0;
			if (l == null || l.length() == 0)
				return 1;
			if (r == null || r.length() == 0)
				return -1;
			if (l.charAt(0) == r.charAt(0))
				return 0;
			return (l.charAt(0) > r.charAt(0)) ? 1:-1;
		}
	}

	/**
	 * The cast holds because the tags are inflated with the row as root, which gives them
	 * TableRow.LayoutParams.
	 */
	private void setRadioButtonParams(RadioButton rb) {
		TableRow.LayoutParams rowLayoutParams = (TableRow.LayoutParams) rb.getLayoutParams();
		rowLayoutParams.width = (int)pxTagWidth;
		rowLayoutParams.leftMargin=(int)pxMargin;
		rowLayoutParams.rightMargin=(int)pxMargin;
	}
}
