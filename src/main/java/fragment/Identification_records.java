/*
 * Shows a list of identification records, each wrapped in a FlagableParcel whose flag is 1 when
 * the row is ticked and 0 otherwise, and lets the user open a record or tick rows and delete them.
 * onCreateView fills ls from the arguments or the saved state, and the adapter, the checkbox
 * listener, delete and onItemClick all read or change that same list. setSelectedMode clears every
 * flag and tickCount, and onCheckedChanged keeps tickCount in step with the user's ticks, driving
 * the host's delete button. delete takes the flagged rows out of ls at once, deletes their records
 * in the background, then leaves select mode.
 */
package fragment;

import activity.ActivityDelable;
import activity.IdentificationResult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bll.WatchIdentification;

import com.calvera.wb2014.R;

import customView.ViewUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.util.Tiffany;
import kl.toolkit.view.ImageViewLoader;

import wb2014.bean.FlagableParcel;
import wb2014.bean.WatchBrief;
import wb2014.bean.WatchIdentificationInfo;

public class Identification_records extends BaseFragment2014 implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener{
    /**
     * Argument key for an ArrayList of WatchIdentificationInfo, read in onCreateView and wrapped
     * into ls.
     */
    public static final String AP_WatchIdentificationInfoARRAY = "AP_WatchIdentificationInfoARRAY";
    public static final String TAG = "Identification_records";

    ListView mListView;
    Adapter mAdapter;
    /**
     * True while rows show their checkboxes; only setSelectedMode changes it.
     */
    boolean selectMode = false;
    /**
     * Rows shown by the adapter, in list order, so an adapter position is an index into this list.
     */
    ArrayList<FlagableParcel<WatchIdentificationInfo>> ls = new ArrayList<FlagableParcel<WatchIdentificationInfo>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = createView(R.layout.fragment_identification_records);
        mListView = (ListView) findViewById(R.id.listview);
        Bundle bundle = getArguments();
        // Fragment arguments give the rows first; saved state then replaces them, as it holds the
        // rows left after deletions.
        if (bundle != null && bundle.getParcelableArrayList(AP_WatchIdentificationInfoARRAY) != null){
            ArrayList<WatchIdentificationInfo> arrayList = bundle.getParcelableArrayList(AP_WatchIdentificationInfoARRAY);
            ls = FlagableParcel.toArrayList(arrayList);
        }
        // onSaveInstanceState writes "mData" whenever there is a list, an empty one too, so ls is
        // never set to null here.
        if (savedInstanceState != null && savedInstanceState.containsKey("mData")){
            ls = savedInstanceState.getParcelableArrayList("mData");
        }
        // The adapter is built only after ls is settled, since its count and rows read ls
        // directly; its constructor also measures the image width from resources.
        mAdapter = new Adapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        return root;
    }

    /**
     * Writes the current rows, after any deletions, under mData, the key onCreateView reads back.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (ls != null){
            outState.putParcelableArrayList("mData",ls);
        }
    }

    public void setSelectedMode(boolean state){

        // Runs only when the mode actually changes and the adapter exists. A call before
        // onCreateView is ignored, and selectMode stays unchanged. Each change starts with no row
        // ticked, rows off screen too.
        if (selectMode != state && mAdapter != null){
            selectMode = state;
            tickCount = 0;
            for (FlagableParcel fp : ls) fp.flag = 0;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks ls by index and removes each row whose flag is 1; after a removal i stays put because
     * the next row has shifted into slot i. Example: flags [1,1,0] remove index 0 twice, then step
     * past the last row, leaving one row. The removed records are deleted off the main thread
     * using the Activity taken before the task starts. setSelectedMode(false) then redraws the
     * list, as it calls notifyDataSetChanged when select mode was on.
     */
    public void delete(){

        if (ls != null) {
            boolean removedAny = false;
            final LinkedList<WatchIdentificationInfo> removed = new LinkedList<WatchIdentificationInfo>();
            int i = 0;
            while (i < ls.size()) {
                FlagableParcel fp = ls.get(i);
                if (fp.flag == 1) {
                    removedAny = true;
                    removed.add(ls.remove(i).data);
                } else {
                    i++;
                }
            }
            // No background task starts when no row was flagged.
            if (removedAny) {
                final Activity activity = getActivity();
                Tiffany.callInBackground(getActivity(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (WatchIdentificationInfo bean : removed) {
                            WatchIdentification.delete(activity, bean);
                        }
                        return null;
                    }
                });
            }
            setSelectedMode(false);
        }
    }

    /**
     * The checkbox tag is the row's FlagableParcel, set in getView while the listener is detached,
     * so the flag written here belongs to the row the box shows. Each tick adds one to tickCount
     * and each untick takes one away; the host's delete button is enabled only while the count is
     * above zero, and only when the host is an ActivityDelable.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        FlagableParcel fp =(FlagableParcel) buttonView.getTag();

        fp.flag = isChecked ?1 :0;
        if (isChecked){
            tickCount ++;
        } else {
            tickCount--;
        }
        Activity activity = getActivity();
        if (activity instanceof  ActivityDelable) {
            if (tickCount > 0) {
                ((ActivityDelable) activity).setDeleteBtnClickable(true);
            } else {
                ((ActivityDelable) activity).setDeleteBtnClickable(false);
            }
        }
    }
    /**
     * Count of ticked rows; setSelectedMode resets it to 0 and only user ticks change it
     * otherwise.
     */
    int tickCount = 0;
    /**
     * Views of one list row, stored as the row view's tag so a recycled view skips the lookups.
     */
    class ViewHolder {
        View front_view;
        ImageView img_show;
        TextView tv;
        CheckBox checkBox;
        ImageViewLoader ivl;

        void clear(){
            img_show.setImageBitmap(null);
            ivl.clearImg();
            tv.setText("");
        }
    }

    /**
     * Serves rows from ls to the ListView, with every image loader drawn as a square of width
     * pixels.
     */
    class Adapter extends BaseAdapter{
        int width;
        /**
         * Application image cache handed to every loader; stays null when getApplication()
         * returned null at construction.
         */
        ImgCache.BitmapInMemoryCache cache;
        public Adapter(){
            if (getApplication() != null){
                cache = getApplication().getImgCache();
            }
            // width is a fixed fraction of the screen width less the list's padding on both sides.
            // Example: 1080 px wide with 20 px padding gives (1080 - 40) * 0.3109756 = 323.4, cast
            // down to 323.
            width = (int) (0.3109756f * (getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.identification_records_listview_padding_lr)*2));
        }

        /**
         * Also toggles the empty-list hint: hidden when ls has rows, shown when it is null or
         * empty, so the hint follows every notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (ls != null && ls.size() != 0){
                findViewById(R.id.tv_noresult).setVisibility(View.GONE);
                count = ls.size();
            }else {
                findViewById(R.id.tv_noresult).setVisibility(View.VISIBLE);
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return ls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row view looks up its children once, fixes the image loader's height to width
            // and attaches the fragment as checkbox listener.
            if (convertView == null){
                convertView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_idetification_record_listview, null, false);
                holder = new ViewHolder();
                holder.img_show = (ImageView) convertView.findViewById(R.id.img_show);
                holder.ivl = (ImageViewLoader) convertView.findViewById(R.id.img_first_watch);
                setHeight(holder.ivl, width);
                holder.tv = (TextView)convertView.findViewById(R.id.tv);
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
                holder.checkBox.setOnCheckedChangeListener(Identification_records.this);
                ViewUtil.expandTouchArea(convertView.findViewById(R.id.fly), holder.checkBox, getResources().getDimensionPixelSize(R.dimen.cmp_expand_size));
                holder.front_view = convertView.findViewById(R.id.front_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // Final copies for the background task, which compares the loader's tag with bean to
            // see whether the row view was reused.
            final ViewHolder holderForTask = holder;
            FlagableParcel fp = ((FlagableParcel) getItem(position));
            final WatchIdentificationInfo bean = (WatchIdentificationInfo)fp.data;
            // With no stored first image URL, the record is parsed in the background and the first
            // WatchBrief's image is used, unless the row view shows another record by then. An
            // empty or null result sets no source, so the image of an earlier row is cleared first.
            holder.ivl.clearImg();
            holder.ivl.setTag(bean);
            if (Tiffany.isStringEmpty(bean.getFirst_img_url())) {
                Tiffany.callInBackground(getActivity(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        WatchBrief[] watchBriefs = bean.prase(getActivity());
                        if (watchBriefs != null && watchBriefs.length > 0 && holderForTask.ivl.getTag() == bean) {
                            holderForTask.ivl.setSource(cache, new ImgCache.ImgKey(watchBriefs[0].getImage_url(), width, width));
                        }
                        return null;
                    }
                });
            } else {
                holder.ivl.setSource(cache, new ImgCache.ImgKey(bean.getFirst_img_url(),width, width));
            }
            // Shows the record's count followed by a fixed suffix.
            holder.tv.setText(bean.getCount() + "款相似");
            holder.img_show.setImageBitmap(WatchIdentification.getimgShow(getActivity(), bean));
            // In select mode the checkbox and front_view show, and the box takes the row's stored
            // flag.
            if (selectMode){
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.front_view.setVisibility(View.VISIBLE);
                holder.checkBox.setTag(fp);
                // The listener is off while the box shows the row's flag, so only a user's tick counts.
                holder.checkBox.setOnCheckedChangeListener(null);
                if (fp.flag == 1){
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setOnCheckedChangeListener(Identification_records.this);
            }else {
                holder.checkBox.setVisibility(View.INVISIBLE);

                holder.front_view.setVisibility(View.INVISIBLE);
                // Outside select mode the row's flag is cleared as the row is drawn.
                fp.flag = 0;
            }
            return convertView;
        }

        /**
         * Sets the view's height, creating MATCH_PARENT-wide params when the view has none yet.
         */
        void setHeight(View view,int height){
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
            }else {
                lp.height = height;
            }
            view.setLayoutParams(lp);
        }
    }

    /**
     * Opens IdentificationResult for the tapped record; position indexes ls directly, as getItem
     * does.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(getActivity(),IdentificationResult.class);
        intent.putExtra("IdentificationResult_AP_WatchIdentificationInfo", ls.get(position).data);
        startActivity(intent);
    }
}
