/*
 * Lists the watches saved for comparison and lets the user tick entries, delete the ticked ones,
 * or open CompareActivity when exactly two are ticked. selectedWatches holds the ticked items and
 * is read by both the adapter and updateButtons. Every change to it is therefore followed by
 * updateButtons and notifyDataSetChanged. Deleting removes each ticked item both from the
 * in-memory list and through bll.WatchComparison.delete.
 */
package activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bll.Watch;

import com.calvera.wb2014.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import wb2014.bean.WatchComparison;

public class CompareListActivity extends ActivityBase2014 {

	ListView mLvWatches;
	TextView tvDel, tvCmp;
	LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compare_list);
		mInflater = LayoutInflater.from(this);
		mLvWatches = (ListView) findViewById(R.id.cmp_list);
		tvDel = (TextView) findViewById(R.id.cmp_del);
		tvCmp = (TextView) findViewById(R.id.cmp_compare);

		// Replaces the empty initial list; the null checks below and in the adapter cover a null
		// result.
		watches = bll.WatchComparison.queryAll(this);

		if (watches != null && watches.size() != 0) {
			findViewById(R.id.tv_noresult).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tv_noresult).setVisibility(View.VISIBLE);
		}

		mAdapter = new ListViewAdapter();
		mLvWatches.setAdapter(mAdapter);

		updateButtons();

		mLvWatches.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping toggles membership; contains and remove match items by equals, as List
				// does.
				WatchComparison item = watches.get(position);
				if (selectedWatches.contains(item)) {
					selectedWatches.remove(item);
				} else {
					selectedWatches.add(item);
				}
				updateButtons();
				mAdapter.notifyDataSetChanged();
			}
		});

		tvDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each ticked item is dropped from the shown list and deleted from storage, one at
				// a time.
				for (WatchComparison w : selectedWatches) {
					watches.remove(w);
					bll.WatchComparison.delete(CompareListActivity.this, w);
				}

				// 没有数据的时候提示用户
				if (watches == null || watches.size() == 0) {
					findViewById(R.id.tv_noresult).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.tv_noresult).setVisibility(View.GONE);
				}
				
				// The selection is cleared because its items are no longer listed.
				selectedWatches.clear();
				updateButtons();
				mAdapter.notifyDataSetChanged();
			}
		});

		tvCmp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Exactly two must be ticked; any other count shows a toast and shakes anchor_tv
				// instead of opening the comparison.
				if (selectedWatches.size() == 2) {
					// start new Activity
					ArrayList<String> cmpWatchNames = new ArrayList<String>(2);
					// Names follow the order in which items were ticked, because selectedWatches
					// appends on each tick: tick A, then B, and the extra holds [A, B].
					for (WatchComparison w : selectedWatches) {
						cmpWatchNames.add(w.getWatch_name());
					}
					Intent i = new Intent(CompareListActivity.this,
							CompareActivity.class);
					// put string list
					i.putStringArrayListExtra(CompareActivity.AP_WATCHES,
							cmpWatchNames);
					startActivity(i);
				} else {
					Toast.makeText(CompareListActivity.this, R.string.only_two_cmp,
							Toast.LENGTH_LONG).show();
					Animation anim = AnimationUtils.loadAnimation(
							CompareListActivity.this, R.anim.shake_indicating);
					findViewById(R.id.anchor_tv).startAnimation(anim);
				}
			}
		});
	}

	List<WatchComparison> watches = new LinkedList<WatchComparison>();
	List<WatchComparison> selectedWatches = new LinkedList<WatchComparison>();
	ListViewAdapter mAdapter;

	/**
	 * update buttons state depends on selected item
	 */
	private void updateButtons() {
		int size = selectedWatches.size();
		// Only the delete button depends on the selection; the compare button stays enabled and
		// checks the count when clicked.
		tvDel.setEnabled(size > 0);
	}

	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return watches == null ? 0 : watches.size();
		}

		@Override
		public WatchComparison getItem(int position) {
			return watches == null ? null : watches.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; ids are not stable across deletions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder is built once per inflated row and stored in the tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_compare, parent,
						false);
				ViewHolder holder = new ViewHolder();
				holder.tvName = (TextView) convertView
						.findViewById(R.id.cmp_list_watch_name);
				holder.tvSeries = (TextView) convertView
						.findViewById(R.id.cmp_list_series);
				holder.chk = (ImageView) convertView
						.findViewById(R.id.cmp_list_tick);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			WatchComparison item = getItem(position);
			holder.tvName.setText(Watch.getMainTitle(item.getWatch_title()));
			holder.tvSeries.setText(Watch.getSeriesTitle(item.getWatch_title()));

			// Ticked rows show the selected tick and an enabled name; unticked rows show a
			// disabled name, so the layout can style the two states differently.
			if (selectedWatches.contains(item)) {
				holder.chk.setImageResource(R.drawable.tick_selected);
				holder.tvName.setEnabled(true);
			} else {
				holder.chk.setImageResource(R.drawable.tick_unselected);
				holder.tvName.setEnabled(false);
			}
			return convertView;
		}

		class ViewHolder {
			TextView tvName, tvSeries;
			ImageView chk;
		}
	}

}
