/*
 * Shows every watch brand in an expandable list grouped by first letter, preceded by a fixed hot
 * group that shows recommended brands as a three-column grid of tags. init requests both brand
 * lists, and each callback can run with cached data (flag 0) and with live data (flag 1). The
 * callbacks fill the shared map and lists and then notify the adapter, whose notifyDataSetChanged
 * rebuilds the grid lazily, expands all groups, refreshes the side letter index and hides the
 * spinner. Group positions are offset by one for the hot group, so group position p maps to
 * mFirstLetters index p − 1. Tapping a brand opens FilterResultActivity filtered to that brand.
 */
package fragment;

import activity.FilterResultActivity;
import activity.ToolBarAsAppBar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import bll.Watch;

import com.calvera.wb2014.R;

import component.Wb2014Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.view.ImageViewLoader;
import kl.toolkit.view.IndexsView;

import net.ResponseHandler2_KLLazy;

import wb2014.bean.Brand;

public class AllBrandsFragment extends BaseFragment2014 {
    ExpandableListView mExpLsv;
    ProgressBar mLoading;
    ExpandableAdapter mAdapter;
    ImgCache.BitmapInMemoryCache imgCache;
    int mImgWidth,mImgHeight;
    /**
     * Brands keyed by first letter, each list keeping arrival order; every key also appears in
     * mFirstLetters, which fixes the group order.
     */
    Map<String, List<Brand>> mAllBrands = new HashMap<String, List<Brand>>();
    /**
     * Recommended brands; the hot grid's cell tags are indexes into this list.
     */
    List<Brand> mHotBrands = new LinkedList<>();
    List<String> mFirstLetters = new ArrayList<>();
    LayoutInflater mInflater;
    IndexsView mIndexView;
    /**
     * Kept across onCreateView calls so the inflated views and loaded data are reused, and init
     * runs only once.
     */
    View root;
    TextView mTvChar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (root == null) {
            mInflater = inflater;
            root = mInflater.inflate(R.layout.fragment_all_brands, container, false);
            init();
        }
        return root;
    }

    @SuppressWarnings("deprecation")
    private void init(){
        mExpLsv = (ExpandableListView) root.findViewById(R.id.brand_list);
        mLoading = (ProgressBar) root.findViewById(R.id.pb);
        mTvChar = (TextView) root.findViewById(R.id.tv);
        
        mAdapter = new ExpandableAdapter();
        mExpLsv.setAdapter(mAdapter);
        mExpLsv.setGroupIndicator(null);
        imgCache = ((Wb2014Application)getActivity().getApplicationContext()).getImgCache();
        mImgHeight = getResources().getDimensionPixelSize(R.dimen.item_brand_img_height);
        mImgWidth = getResources().getDimensionPixelSize(R.dimen.item_brand_img_width);

        // Consuming every group click stops groups from being collapsed by tapping their headers.
        mExpLsv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        mExpLsv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                // The hot group's only child is the grid, whose tags handle their own clicks, so
                // the list is left to handle this one.
                if (groupPosition == 0) {
                    return false;//hottest brands
                } else {
                    // For example, group position 3 maps to mFirstLetters[2].
                    String letter = mFirstLetters.get(groupPosition - 1);
                    Brand brand = mAllBrands.get(letter).get(childPosition);
                    Intent intent = new Intent(getActivity(), FilterResultActivity.class);
                    // The filter carries only the brand name, and the Chinese title is passed
                    // separately for display.
                    intent.putExtra("filters",Watch.getWatchFilter(null, brand.getBrand_name(), null, null, null));
                    intent.putExtra("ap_filter_title",new String[]{brand.getBrand_chs_title()});
                    startActivity(intent);
                    return true;
                }
            }
        });

        // flag 0: cached data, flag 1: live data
        bll.Brand.getAllBrands(getActivity().getApplicationContext(),new ResponseHandler2_KLLazy.IResponseSuccess() {
            @Override
            public void onSuccess(Object result, int netOrCache) {
                // Cached data fills only an empty map, so it neither duplicates entries nor
                // replaces live data that arrived first.
                if (netOrCache == 0) {
                    if (mAllBrands.size() == 0) {
                        setAllBrands((Brand[]) result);
                    }
                } else if (netOrCache == 1) {
                    // setAllBrands appends, so both collections are cleared before the live data
                    // replaces them; the result is also saved.
                    mAllBrands.clear();
                    mFirstLetters.clear();
                    bll.Brand.saveBrands(getActivity(),(Brand[])result);
                    setAllBrands((Brand[]) result);
                }
            }
        });
        bll.Brand.getRecBrands(getActivity().getApplicationContext(),new ResponseHandler2_KLLazy.IResponseSuccess() {
            @Override
            public void onSuccess(Object result, int netOrCache) {
                if (netOrCache == 0) {
                    if (mHotBrands.size() == 0) {
                        setHotBrands((Brand[]) result);
                    }
                } else if (netOrCache == 1) {
                    mHotBrands.clear();
                    setHotBrands((Brand[]) result);
                }
            }
        });
    }

    /**
     * Appends each brand to its letter's list, creating the list on demand, then appends every key
     * to mFirstLetters and sorts it. Callers clear both collections first, because keys would
     * otherwise be added twice.
     */
    private void setAllBrands(Brand[] arrayAllBrands) {
        for (Brand b : arrayAllBrands) {
            List<Brand> group = mAllBrands.get(b.getFirst_letter());
            if (group == null) {
                group = new LinkedList<>();
                mAllBrands.put(b.getFirst_letter(), group);
            }
            group.add(b);
        }
        mFirstLetters.addAll(mAllBrands.keySet());
        // Orders the letters by their first character, with null or empty keys last.
        Collections.sort(mFirstLetters, new LetterComparator());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Appends in arrival order; the live-data callback clears the list first.
     */
    private void setHotBrands(Brand[] arrayHotBrands) {
        for (Brand b : arrayHotBrands) {
            mHotBrands.add(b);
        }
        mAdapter.notifyDataSetChanged();
    }

    private class ExpandableAdapter extends BaseExpandableListAdapter{
        /**
         * Built once and reused as the hot group's only child; notifyDataSetChanged sets it to
         * null so the next getChildView rebuilds it from the current mHotBrands.
         */
        TableLayout mHotBrandsView;

        private View getHotBrandsView(){
            if(mHotBrandsView == null){
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                mHotBrandsView = new TableLayout(getActivity());
                mHotBrandsView.setPadding(0, 16, 0, 16);

                TableRow row = null;
                View.OnClickListener tvListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is this tag's index in mHotBrands, set while the grid is built.
                        int index = (int) v.getTag();
                        Intent intent = new Intent(getActivity(), FilterResultActivity.class);
                        intent.putExtra("filters",Watch.getWatchFilter(null, mHotBrands.get(index).getBrand_name(), null, null, null));
                        startActivity(intent);
                    }
                };
                // Declared outside the loop so its final value, the brand count, sizes the padding
                // below.
                int i = 0;
                for(; i<mHotBrands.size(); i++){
                    // A new row starts at every third brand; for example, 7 brands give rows of 3,
                    // 3 and 1.
                    if(i%3 == 0){
                        row = new TableRow(getActivity());
                        row.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                        mHotBrandsView.addView(row);
                    }

                    TextView tv = ((TextView) inflater.inflate(R.layout.item_tag, row, false));
                    tv.setText(mHotBrands.get(i).getBrand_chs_title());
                    tv.setOnClickListener(tvListener);
                    tv.setTag(i);
                    row.addView(tv);
                }
                // pad the last row with invisible cells
                int emptyCells = 3 - i % 3;
                // emptyCells is the number of invisible cells needed to fill the last row to 3.
                // With 7 brands, emptyCells = 3 - 1 = 2. When the count is a multiple of 3,
                // emptyCells is 3 and nothing is added.
                while(emptyCells!=3 && emptyCells!=0) {
                    // Invisible copies of the tag layout take up the same space as real tags, so
                    // the cells of a short last row stay aligned with the columns above.
                    emptyCells--;
                    TextView tv = ((TextView) inflater.inflate(R.layout.item_tag, row, false));
                    tv.setVisibility(View.INVISIBLE);
                    row.addView(tv);
                }
            }
            return mHotBrandsView;
        }

        @Override
        public int getGroupCount() {
            // The hot group is always at position 0, even while it has no brands, as every other
            // position here is offset by one for it.
            return mFirstLetters.size() + 1;
        }

        /**
         * Separate child types keep view recycling from passing the grid to a brand row or the
         * reverse.
         */
        @Override public int getChildType(int groupPosition, int childPosition) {
            return groupPosition == 0 ? 0 : 1;
        }
        @Override public int getChildTypeCount() {
            return 2;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The hot group always reports exactly one child, the grid, even when it has no
            // brands.
            return groupPosition==0?1:mAllBrands.get(mFirstLetters.get(groupPosition-1)).size();
        }

        @Override
        public String getGroup(int groupPosition) {
            // Group 0 shows a fixed title string; the other groups show their letter.
            return groupPosition==0?"\u70ed\u95e8":mFirstLetters.get(groupPosition-1);
        }

        @Override
        public Brand getChild(int groupPosition, int childPosition) {
            // Valid only for positions of 1 and above; getChildView never calls it for group 0.
            return mAllBrands.get(mFirstLetters.get(groupPosition - 1)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // All children share id 0, which is allowed because hasStableIds returns false.
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.group_item_char, parent, false);
                holder = new GroupViewHolder();
                holder.tvChar = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            }else{
                holder = (GroupViewHolder) convertView.getTag();
            }

            holder.tvChar.setText(getGroup(groupPosition));

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if(groupPosition == 0){
                return getHotBrandsView();
            }else{
                ChildViewHolder holder;
                if(convertView == null){
                    convertView  = mInflater.inflate(R.layout.item_brand, parent, false);
                    holder = new ChildViewHolder();
                    holder.tvChs = (TextView) convertView.findViewById(R.id.title_chs);
                    holder.img = (ImageViewLoader) convertView.findViewById(R.id.img);
                    convertView.setTag(holder);
                }else{
                    holder = (ChildViewHolder) convertView.getTag();
                }
                // Resets the recycled row's image and text before it is bound to the new brand.
                holder.clear();
                Brand brand = getChild(groupPosition, childPosition);
                holder.tvChs.setText(brand.getBrand_chs_title());
                // The cache key includes the fixed pixel size read from the dimensions, so each
                // logo is looked up at that size.
                holder.img.setSource(imgCache, new ImgCache.ImgKey(brand.getLogo(), mImgWidth, mImgHeight));
                return convertView;
            }
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Forces the grid to be rebuilt from the current hot list the next time it is shown.
            mHotBrandsView = null;
            int groupCount = getGroupCount();
            if(mExpLsv != null){
                // Expands every group, the hot one included, counting down from the last; since
                // group clicks are consumed, the groups stay expanded.
                while(--groupCount>=0){
                    mExpLsv.expandGroup(groupCount);
                }
            }

            // The stub is inflated only on the first notification, and the inflated view is reused
            // after that.
            if(mIndexView == null){
                ViewStub vs = (ViewStub) root.findViewById(R.id.index_stub);
                mIndexView = (IndexsView) vs.inflate();
            }
            // Sends the index the A–Z letters that currently have groups, keyed by alphabet
            // position.
            mIndexView.setMap(toSparseArray(mFirstLetters));
            mIndexView.setOnItemSelectListener(new IndexsView.onItemSelectListener() {
                @Override
                public void onItemSelect(int index, int sarrIndex, char ch) {
                    mTvChar.setText(String.valueOf(ch));
                    // sarrIndex is used as a position in mFirstLetters, and negative values cause
                    // no jump.
                    if(mAdapter != null && sarrIndex >= 0){
                        mExpLsv.setSelectedGroup(sarrIndex + 1);// 0 位置为 "热门"
                    }
                }
                @Override
                public void in() {
                    // The big letter hint is visible only between the in and out callbacks.
                    mTvChar.setVisibility(View.VISIBLE);
                }
                @Override
                public void out() {
                    mTvChar.setVisibility(View.INVISIBLE);
                }
            });
            mIndexView.invalidate();
            mLoading.setVisibility(View.GONE);

            // shift the letter hint up by half the toolbar height
            Activity activity = getActivity();
            if(activity !=null && activity instanceof ToolBarAsAppBar) {
                Toolbar toolBar = ((ToolBarAsAppBar) activity).getToolBar();
                if(toolBar != null && mTvChar != null){
                    // For example, a 112-pixel toolbar moves the hint up 56 pixels; integer
                    // division drops an odd pixel.
                    mTvChar.setTranslationY(-toolBar.getHeight() / 2);
                }
            }
        }
    }


    private class LetterComparator implements Comparator<String>{

        @Override
        public int compare(String lhs, String rhs) {
            // Null or empty strings are equal to each other and sort after every letter; other
            // strings compare only their first character, so "B" sorts before "C" and two keys
            // with the same first letter compare equal.
            if((lhs == null || lhs.length() == 0) && (rhs == null || rhs.length() == 0))
                return 0;
            else if(lhs == null || lhs.length() == 0)
                return 1;
            else if(rhs == null || rhs.length() == 0)
                return -1;
            else
                return ((Character)lhs.charAt(0)).compareTo(rhs.charAt(0));
        }
    }

    /**
     * Checks each of the 26 letters A to Z against mFirstLetters and stores the ones present under
     * keys 0–25. With groups A and C, key 0 holds 'A' and key 2 holds 'C'. Group keys outside A–Z
     * get no index entry.
     */
    private SparseArray<Character> toSparseArray(List<String> list){
        SparseArray<Character> sarr = new SparseArray<>();
        char letterA = 'A';
        for(int i=0; i<26; i++){
            if(mFirstLetters.contains(String.valueOf((char)(letterA+i)))){
                sarr.put(i, (char)(letterA+i));
            }
        }
        return sarr;
    }

    /**
     * Holds a brand row's views; clear empties them before the row is reused.
     */
    private class ChildViewHolder {
        ImageViewLoader img;
        TextView tvChs;
        void clear(){
            img.clearImg();
            tvChs.setText("");
        }
    }

    /**
     * Holds the letter text view of a reused group header.
     */
    private class GroupViewHolder{
        TextView tvChar;
    }
}
