/*
 * Shows a side-by-side comparison table for the watches whose names arrive in the launching Intent
 * under AP_WATCHES. init loads the attribute keys and row labels through getMeta, starts the
 * network request and sizes the columns. The success callback then builds one header card per
 * watch in briefContainer. It turns each attribute key into a table row by reading the matching
 * field of WatchDetail, or of its WatchAttrs, through reflection. mAdapter is the link between the
 * list and hsv: it receives gesture distances from the list and is registered as hsv's scroll
 * listener.
 */
package activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import bll.Location;
import bll.Watch;

import com.calvera.wb2014.R;

import component.Wb2014Application;

import customView.PinnedHeaderAdapter;
import customView.PinnedHeaderAdapter.RowData;
import customView.PinnedHeaderListView;
import customView.SyncHorizontalScrollView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.view.ImageViewLoader;

import net.ResponseMessage;
import net.WbwNetLazy;

import wb2014.bean.WatchAttrs;
import wb2014.bean.WatchDetail;

public class CompareActivity extends ActivityBase2014 {

	public static final String AP_CITY = "ap_cmp_city";
	/**
	 * Intent extra key for an ArrayList<String> of watch names; CompareListActivity puts exactly
	 * two names here.
	 */
	public static final String AP_WATCHES = "ap_cmp_watches";

	static final float FIX_COLUMN_PERCENTAGE = .30f;
	/**
	 * Number of watch columns fitted into the visible width; colWidth divides the remaining space
	 * by it.
	 */
	static final int COLUMN_COUNT = 2;

	PinnedHeaderListView mListView;
	LinearLayout briefContainer;
	View networkFailed;
	ProgressBar pb;

	/**
	 * Set by the success callback; row cells are added in this array's order, so column j of every
	 * row belongs to watchDetails[j].
	 */
	WatchDetail[] watchDetails;

	/**
	 * Each element holds one section's attribute keys. A key starting with "attr_" names a
	 * WatchAttrs field; any other key names a WatchDetail field.
	 */
	List<String[]> attrList = new ArrayList<String[]>();
	/**
	 * Row labels parallel to attrList: nameList.get(i)[r] labels attrList.get(i)[r], so each
	 * section's two arrays must be the same length.
	 */
	List<String[]> nameList = new ArrayList<String[]>();
	/**
	 * One list of rows per section, cleared and rebuilt on each successful response.
	 */
	List<List<RowData>> mRowData = new ArrayList<List<RowData>>();
	PinnedHeaderAdapter mAdapter;

	SyncHorizontalScrollView hsv;
	/* width of each compared column: full width minus fixed column and padding, split evenly */
	int colWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compare);
		init();
	}

	/**
	 * get the compare data and setup the data table
	 */
	private void init() {
		getActionBar().setTitle(R.string.title_watch_compare);
		mListView = (PinnedHeaderListView) findViewById(R.id.cmp_list);
		hsv = (SyncHorizontalScrollView) findViewById(R.id.cmp_hsv);
		briefContainer = (LinearLayout) findViewById(R.id.cmp_brief_container);
		mAdapter = new PinnedHeaderAdapter(this);
		pb = (ProgressBar) findViewById(R.id.pb);

		List<String> watchNames = getIntent().getStringArrayListExtra(
				AP_WATCHES);
		// getMeta must fill attrList and nameList before the response arrives, because the
		// callback iterates both. It appends, so it runs once here.
		getMeta();

		// request the data
		getDataAsync(watchNames);

		// calculate column width
		final int fullWidth = this.getResources().getDisplayMetrics().widthPixels;
		int fixedColWidth = getResources().getDimensionPixelSize(
				R.dimen.item_cmp_fix_col_width);
		int padding = getResources().getDimensionPixelSize(
				R.dimen.cmp_padding_right);
		hsv.setScrollable(true);
		hsv.setOnScrollListener(mAdapter);
		mAdapter.outsideHsv = hsv;
		// Example: 720 px screen, 200 px fixed column, 20 px padding gives (720 - 200 - 20) / 2 =
		// 250 px per watch column.
		colWidth = (fullWidth - fixedColWidth - padding) / COLUMN_COUNT;

		// set column width
		mAdapter.setWidth(fixedColWidth, colWidth);

		// scroll the table along with gestures on the list
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// Scroll distances are truncated to ints before they are handed to the
						// adapter, so sub-pixel movements are dropped.
						mAdapter.scrollBy((int) distanceX, (int) distanceY);
						return super.onScroll(e1, e2, distanceX, distanceY);
					}
				});

		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning the detector's result means the touch is consumed only when the
				// detector reports handling it; otherwise the list processes it normally.
				return mGestureDetector.onTouchEvent(event);
			}
		});
	}

	GestureDetector mGestureDetector;

	/**
	 * get the data to compare
	 */
	private void getDataAsync(List<String> watchNames) {
		// Removes old cards so the brief row only shows watches from the response that is about to
		// arrive.
		briefContainer.removeAllViews();

		Watch.getWatchForCompare(getApplicationContext(), watchNames,
				Location.getSelectedCity(this),
				new WbwNetLazy.IResponse() {

					@Override
					public void onSuccess(Object data, int reason) {

						if (networkFailed != null) {
							networkFailed.setVisibility(View.GONE);
						}
						pb.setVisibility(View.GONE);

						// Only a non-zero reason is treated as carrying a WatchDetail array; with
						// zero, the callback just hides the loading views.
						if (reason != 0) {
							watchDetails = (WatchDetail[]) data;
							/* setup brief section */
							ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
									colWidth, ViewGroup.LayoutParams.MATCH_PARENT);
							for (final WatchDetail detail : watchDetails) {
								View v = LayoutInflater
										.from(CompareActivity.this)
										.inflate(R.layout.item_cmp_header,
												briefContainer, false);
								// A single LayoutParams instance is shared by all cards, giving
								// each card width colWidth so the cards line up over the table
								// columns.
								v.setLayoutParams(layoutParams);
								TextView tvBrandSeries = (TextView) v
										.findViewById(R.id.brief_brand_series);
								TextView tvModel = (TextView) v
										.findViewById(R.id.brief_model);
								ImageViewLoader iv = (ImageViewLoader) v
										.findViewById(R.id.brief_img);
								tvBrandSeries.setText(Watch.getMainTitle(detail
										.getWatch_title()));
								tvModel.setText(Watch.getModel(detail
										.getWatch_title()));
								iv.setSource(
										((Wb2014Application) getApplicationContext())
												.getImgCache(),
										new ImgCache.ImgKey(detail.getImage_url(), -1,
												-1));
								briefContainer.addView(v);

								// set click listener
								v.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent i = new Intent(
												CompareActivity.this,
												WatchDetailActivity.class);
										i.putExtra(WatchDetailActivity.AP_WATCH_NAME, detail.getWatch_name());
										startActivity(i);
									}
								});
							}

							// collect data
							mRowData.clear();
							for (int i = 0; i < attrList.size(); i++) {
								String[] attrs = attrList.get(i);
								List<RowData> tableData = new ArrayList<PinnedHeaderAdapter.RowData>();
								for (int r = 0; r < attrs.length; r++) {
									String attr = attrs[r];
									RowData rowData;
									Field field = null;
									boolean isPrice = false;
									boolean isAttributes = false;
									// detect if attr belongs to watch
									// attributes
									if (attr.length() > 5
											&& attr.substring(0, 5).equals(
													"attr_")) {
										// attribute item
										isAttributes = true;
										try {
											field = WatchAttrs.class
													.getDeclaredField(attr);
											isAttributes = true;
										} catch (NoSuchFieldException e) {
											e.printStackTrace();
										}
									} else {
										try {
											field = WatchDetail.class
													.getDeclaredField(attr);
											// Only fields whose declared type is double are marked
											// as prices, and their values are passed through
											// Watch.convertPrice.
											isPrice = "double"
													.equalsIgnoreCase(field
															.getType()
															.getName());
										} catch (NoSuchFieldException e) {
											Log.d("haha", "not found attr");
										}
									}

									rowData = new RowData(watchDetails.length);
									rowData.fixedRowName = nameList.get(i)[r];
									String localName = Location
											.getSelectedCity(CompareActivity.this);
									// show current selected city
									if (i == 0 && r == 1 && localName != null
											&& !localName.equals("")) {
										rowData.fixedRowName = localName;
									}
									// detect if all values are the same
									String lastValue = null;
									for (WatchDetail w : watchDetails) {
										try {
											field.setAccessible(true);
											// String.valueOf turns a null field into the text
											// "null", so only empty or blank strings reach the "-"
											// fallback below.
											String value = String
													.valueOf(isAttributes ? field
															.get(w.getAttr())
															: field.get(w)).trim();

											// price convert
											if (isPrice)
												value = Watch
														.convertPrice(value);

											// show this row's prices with the HK$ sign
											if (i == 0 && r == 3
													&& value != "\u6682\u65e0") {
												value = value.replace(
														"\uffe5",
														"HK$");
											}

											// empty set not available
											if (value == null
													|| value
															.equals("")) {
												value = "-";
											}

											// detect if two values are not
											// the same
											if (lastValue != null) {
												if (!value.equals(lastValue)) {
													rowData.isDiff = true;
												}
											}

											lastValue = value;
											rowData.cols.add(value);
										} catch (IllegalAccessException e) {
											e.printStackTrace();
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
										}
									}
									tableData.add(rowData);
								}
								mRowData.add(tableData);

								// This runs inside the section loop, so the adapter is handed
								// mRowData after each section is added; the last pass carries
								// every section. Section titles come from the compare_headers
								// array.
								mAdapter.setData(
										mRowData,
										getResources().getStringArray(
												R.array.compare_headers));
								mListView.setAdapter(CompareActivity.this.mAdapter);
								mListView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.group_item_pinned_header, mListView, false));
							}						
						}
						
					}

					@Override
					public void onFailed(ResponseMessage msg) {
						pb.setVisibility(View.GONE);
						// The first failure inflates the network_failed stub and keeps the
						// resulting view in networkFailed. A ViewStub inflates only once, so later
						// failures take the else branch.
						ViewStub stub = (ViewStub) findViewById(R.id.network_failed);
						if (networkFailed == null) {
							networkFailed = stub.inflate();
						} else {
							networkFailed.setVisibility(View.GONE);
						}
					}
				});
		
	}

	/**
	 * get metadata, as well as the data which not related to server
	 */
	private void getMeta() {
		// Two sections, each pairing a key array with a label array of the same index; the order
		// here fixes section order in the table.
		attrList.add(getResources().getStringArray(R.array.cat1_attrs));
		attrList.add(getResources().getStringArray(R.array.cat2_attrs));
		nameList.add(getResources().getStringArray(R.array.cat1_names));
		nameList.add(getResources().getStringArray(R.array.cat2_names));
	}

}
