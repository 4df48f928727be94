/*
 * Shows a grid of hot filter tags fetched once from the server, plus a button that opens the full
 * filter screen. onCreateView inflates the layout a single time and calls init, which starts the
 * tag request. The grid gets its adapter only when the tags arrive. Tapping a tag opens the result
 * screen filtered by that tag alone.
 */
package fragment;

import activity.FilterActivity;
import activity.FilterResultActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import bll.Brand;
import bll.Watch;

import com.calvera.wb2014.R;

import net.ResponseHandler2_KLLazy;

import org.json.JSONException;
import org.json.JSONObject;

import wb2014.bean.Tag;

public class HotFilterFragment extends BaseFragment2014 {
	Button btnToFilter;
	GridView mGridView;
	
	LayoutInflater mInflater;
	/**
	 * Cached view tree, so init and the tag request run only on the first onCreateView.
	 */
	View root = null;
	Tag[] mTags = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(root == null){
			mInflater = inflater;
			root = inflater.inflate(R.layout.fragment_hot_filter,container,false);
			init();
		}
		return root;
	}
	
	private void init(){
		btnToFilter = (Button) root.findViewById(R.id.toMoreFilter);
		mGridView = (GridView) root.findViewById(R.id.hottags);
		// Only a success callback is given, so until tags arrive the grid has no adapter and stays
		// empty.
		Brand.getHotTags(getActivity().getApplicationContext(), new ResponseHandler2_KLLazy.IResponseSuccess(){

            @Override
            public void onSuccess(Object data,int flag) {
                mTags = (Tag[]) data;
                mGridView.setAdapter(new Adapter());
            }
        });
		btnToFilter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到filter
				Intent i = new Intent(getActivity(),FilterActivity.class);
				getActivity().startActivity(i);
				getActivity().overridePendingTransition(R.anim.abc_slide_in_bottom,R.anim.abc_fade_out);
			}
		});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The filter is a JSON object with one entry, the tag's attribute name mapped to
				// its value; the title extra is a one-element array holding that value.
				JSONObject jsObj = new JSONObject();
				Tag tag = mTags[position];
				try {
					jsObj.put(tag.getAttr_name(),tag.getAttr_value());
					Intent i = new Intent(getActivity(),FilterResultActivity.class);
					i.putExtra("filters", jsObj.toString());
					String[] filterValues = new String[1];
					filterValues[0] = tag.getAttr_value();
					i.putExtra("ap_filter_title", filterValues);
					getActivity().startActivity(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Zero rows while no tags have been loaded.
			return mTags == null?0:mTags.length;
		}

		@Override
		public Object getItem(int position) {
			return mTags == null?null:mTags[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled through convertView, using the inflater saved in onCreateView.
				convertView = mInflater.inflate(R.layout.item_tag, parent,false);
			}
			TextView tag = (TextView) convertView.findViewById(R.id.tag);
			String value = mTags[position].getAttr_value();
			// Values longer than five characters are passed through Watch.shortenPriceTag before
			// display.
			if(value.length() > 5){
				value = Watch.shortenPriceTag(value);
			}
			tag.setText(value);
			return convertView;
		}
		
	}
}
