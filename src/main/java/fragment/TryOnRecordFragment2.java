/*
 * Shows the user's try-on records in a pull-to-refresh list. Locally stored records are read on a
 * background task, then on the main thread their praise counts are refreshed and, for a logged-in
 * user, records fetched from the network are merged in. The fragment and its inner adapter share
 * the records list and the delTryRecord selection: rows are bound from records, row checkboxes add
 * to or remove from delTryRecord, and delete() drops the selected entries from records and asks
 * TryOn to delete each one. An empty list shows a placeholder whose button returns to the main
 * frame, and share taps fill the social share panel, whose sign-on results return through
 * onActivityResult.
 */
package fragment;

import activity.ActivityDelable;
import activity.MainFrame;
import activity.TryShowImgActivity;
import activity.WatchDetailActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import bll.SocialShare;
import bll.TryOn;
import bll.UserBll;

import bolts.Continuation;
import bolts.Task;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.calvera.wb2014.R;

import component.Wb2014Application;

import customView.ImageViewDiskLoaderAutoFit2;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.util.Tiffany;

import net.ResponseMessage;
import net.WbwNetLazy;

import wb2014.bean.PraiseNum;
import wb2014.bean.TryRecord;

public class TryOnRecordFragment2 extends BaseFragment2014 implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "TryRecord";

    RecyclerView mTryRecordList;
    TryRecordAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    ImgCache.BitmapInMemoryCache cache;
    /**
     * Replaced as a whole by the background load in getData, so it can become null if TryOn
     * returns null; getItemCount and the network merge check for that.
     */
    List<TryRecord> records = new LinkedList<TryRecord>();
    /**
     * Records whose row checkbox is checked; membership and removal go through TryRecord's equals
     * and hashCode.
     */
    Set<TryRecord> delTryRecord = new HashSet<TryRecord>();
    /**
     * When true, rows show their checkbox, and tapping the image toggles that checkbox instead of
     * opening the image viewer.
     */
    boolean selectMode = false;

    SwipeRefreshLayout mSwipeContainer;

    View mViewNoRecords;

    UMSocialService mController;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept, so inflation, adapter setup and the first data load run only
        // the first time a view is requested; later calls return the same view.
        if (root == null) {

            root = inflater.inflate(R.layout.fragment_try_record, container, false);


            // Shared in-memory bitmap cache, used by the adapter for rows that have no local
            // image.
            cache = ((Wb2014Application) getActivity().getApplicationContext()).getImgCache();
            mTryRecordList = (RecyclerView) root.findViewById(R.id.try_record_list);
            mSwipeContainer = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
            mSwipeContainer.setOnRefreshListener(this);


            mAdapter = new TryRecordAdapter();
            mTryRecordList.setAdapter(mAdapter);
            mLayoutManager = new LinearLayoutManager(getActivity());
            mTryRecordList.setLayoutManager(mLayoutManager);

            // The share service is set up here because share clicks and onActivityResult both use
            // mController.
            mController = UMServiceFactory.getUMSocialService("com.umeng.share");
            SocialShare.setupShare(getActivity(), mController);

            getData();

        }
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SSO handler registered for this request code is looked up; a non-null handler means
        // the result belongs to a social sign-in and is passed back to it.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void openShare() {
        mController.openShare(getActivity(), false);
    }

    public void getData() {


        // The Callable works only by assigning the records field, so its return value is null and
        // is never read.
        Tiffany.callInBackground(getActivity(), new Callable<String>() {
            @Override
            public String call() throws Exception {
                records = TryOn.getTryRecoreds(getActivity());
                return null;
            }
        }).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                // continueWith runs whether or not the background call failed, and only the
                // records field is checked; it runs on the UI thread executor, so the view updates
                // below happen on the main thread.
                if (records == null || records.size() == 0) {
                    showNoResults();
                } else {
                    updatePraiseNum();
                }

                // Network records are requested only for a logged-in user, alongside the
                // praise-count request started just above.
                if (UserBll.isLogin(getActivity())) {
                    TryOn.getUserTryRecordsNet(getActivity(), new WbwNetLazy.IResponse() {
                        @Override
                        public void onSuccess(Object data, int flag) {
                            // Only flag 1 is handled; any other flag leaves the list unchanged.
                            if (flag == 1) {
                                boolean hasNewRecords = false;
                                TryRecord[] records = (TryRecord[]) data;
                                if (TryOnRecordFragment2.this.records == null) {
                                    TryOnRecordFragment2.this.records = new LinkedList<>();
                                }
                                // Records already in the list (by equals) are skipped. For
                                // example, with A and B stored locally and B and C returned, only
                                // C is appended. The list is then re-sorted with RecordComparator,
                                // the adapter is refreshed and the placeholder is hidden. If only
                                // A and B come back, nothing changes.
                                for (TryRecord record : records) {
                                    if (!TryOnRecordFragment2.this.records.contains(record)) {
                                        TryOnRecordFragment2.this.records.add(record);
                                        hasNewRecords = true;
                                    }
                                }
                                if (hasNewRecords) {
                                    Collections.sort(TryOnRecordFragment2.this.records, new TryOn.RecordComparator());
                                    mAdapter.notifyDataSetChanged();
                                    if (mViewNoRecords != null) {
                                        mViewNoRecords.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailed(ResponseMessage msg) {

                        }
                    });
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * Passes the current records list to TryOn.updateLikes. A non-zero flag stops the refresh
     * spinner and copies the returned counts onto matching records by user_try_watch_id.
     */
    public void updatePraiseNum() {
        TryOn.updateLikes(
                getActivity(),
                records,
                new WbwNetLazy.IResponse() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        if (flag != 0) {
                            mSwipeContainer.setRefreshing(false);
                            if (data == null || records == null || records.size() == 0) return;
                            PraiseNum[] praiseNums = (PraiseNum[]) data;
                            for (TryRecord record : records) {
                                // Each matching PraiseNum slot is set to null once it is used, so
                                // it cannot match a later record. With record ids 5 and 7 and
                                // results [7→3, 5→9], record 5 takes 9 from slot 1 and record 7
                                // takes 3 from slot 0.
                                for (int i = 0; i < praiseNums.length; i++) {
                                    if (praiseNums[i] != null && praiseNums[i].getUser_try_watch_id() == record.getUser_try_watch_id()) {
                                        record.setPraise_num(praiseNums[i].getPraise_num());
                                        praiseNums[i] = null;
                                    }
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    // On failure the list is still redrawn and the spinner stopped, so
                    // pull-to-refresh does not stay spinning.
                    @Override
                    public void onFailed(ResponseMessage msg) {
                        mAdapter.notifyDataSetChanged();
                        mSwipeContainer.setRefreshing(false);

                    }
                }
        );
    }

    /**
     * Acts only when the mode really changes and the adapter exists, meaning the view has been
     * created; turning the mode off does not clear delTryRecord.
     */
    public void setSelectedMode(boolean isSelect) {
        if (selectMode != isSelect && mAdapter != null) {
            selectMode = isSelect;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each selected record is removed from the list at once, before its delete request finishes;
     * each delete callback only redraws the list. The selection is then cleared and select mode
     * left, and an emptied list shows the placeholder.
     */
    public void delete() {
        if (delTryRecord.size() == 0) return;
        final Activity activity = getActivity();
        for (TryRecord bean : delTryRecord) {

            records.remove(bean);
            TryOn.delRecord(activity, bean, new TryOn.DelCallback() {
                @Override
                public void onDel(TryRecord record) {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
        delTryRecord.clear();
        setSelectedMode(false);
        if (records.size() == 0) showNoResults();
    }

    protected void showNoResults() {
        // A ViewStub can be inflated only once, so the inflated view is cached in mViewNoRecords
        // and later calls just make it visible again.
        if (mViewNoRecords == null) {
            ViewStub stub = (ViewStub) root.findViewById(R.id.no_result);
            mViewNoRecords = stub.inflate();
            Button btnRefresh = (Button) mViewNoRecords.findViewById(R.id.btn);
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes the host activity and starts MainFrame with CLEAR_TOP and
                    // SINGLE_TOP, so an existing MainFrame is brought to the front and receives
                    // the two tab-index extras.
                    getActivity().finish();
                    mViewNoRecords.setVisibility(View.GONE);
                    Intent intent = new Intent(getActivity(), MainFrame.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("AP_selectedIndex", 2);
                    intent.putExtra("AP_try_tab_index", 1);
                    startActivity(intent);
                    finish();

                }
            });
        } else mViewNoRecords.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        updatePraiseNum();
    }

    private class TryRecordAdapter extends RecyclerView.Adapter<TryRecordAdapter.ViewHolder> {


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_try_record, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // holder.record is set before the checkbox is touched, because setChecked below calls
            // onCheckedChanged, which reads holder.record; that call then just writes the set's
            // current membership back into it.
            holder.record = records.get(position);
            holder.tvPraiseNum.setText("赞(" + holder.record.getPraise_num() + ")");
            if (selectMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (delTryRecord.contains(holder.record)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
            // Clears the recycled row's old picture so it does not show while the new image loads.
            holder.img.setImageDrawable(null);

            // A local image takes priority; otherwise the thumbnail URL is loaded through the
            // shared cache.
            if (!Tiffany.isStringEmpty(holder.record.getLocal_uri())) {
                holder.img.setSource(holder.record.getLocal_uri());
            } else {

                holder.img.setSource(cache, new ImgCache.ImgKey(holder.record.getTry_thumb(), -1, -1));
            }

            holder.tvTime.setText(TryOn.getTryTime(holder.record.getAdd_time()));
        }

        @Override
        public int getItemCount() {
            // Reports zero rows while records is null.
            return records == null ? 0 : records.size();
        }

        /**
         * Holds one row and its bound record; the image, share and detail views use onClick and
         * the checkbox uses onCheckedChanged.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
            ImageViewDiskLoaderAutoFit2 img;
            View rootView;
            TextView tvTime;
            View viewShare;
            View viewDetail;
            TextView tvPraiseNum;

            TryRecord record;
            CheckBox checkBox;

            public ViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                img = (ImageViewDiskLoaderAutoFit2) rootView.findViewById(R.id.try_my_img);


                tvTime = (TextView) rootView.findViewById(R.id.try_my_time);

                viewShare = rootView.findViewById(R.id.try_my_share);
                viewDetail = rootView.findViewById(R.id.try_my_detail);
                tvPraiseNum = (TextView) rootView.findViewById(R.id.try_my_praise_num);
                viewDetail.setOnClickListener(this);
                viewShare.setOnClickListener(this);
                checkBox = (CheckBox) rootView.findViewById(R.id.try_record_del);
                checkBox.setOnCheckedChangeListener(this);
                img.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                switch (v.getId()) {

                    case R.id.try_my_share:
                        // The shared image is the local URI if present, otherwise the thumbnail
                        // URL, otherwise null.
                        String imgUrl = null;
                        if (!Tiffany.isStringEmpty(record.getLocal_uri())) {
                            imgUrl = record.getLocal_uri();
                        } else if (!Tiffany.isStringEmpty(record.getTry_thumb())) {
                            imgUrl = record.getTry_thumb();
                        }
                        SocialShare.setShareContent(getActivity(), mController, record.getShare_content(),
                                record.getShare_title(), record.getShare_url(), imgUrl);
                        openShare();
                        break;

                    case R.id.try_my_detail:
                        // The detail screen is opened with only the watch name.
                        Intent i = new Intent(getActivity(), WatchDetailActivity.class);
                        i.putExtra("watchName", record.getWatch_name());
                        getActivity().startActivity(i);
                        break;
                    case R.id.try_my_img:
                        // Toggling the checkbox here calls onCheckedChanged, which updates the
                        // selection.
                        if (selectMode) {
                            boolean isChecked = checkBox.isChecked();
                            checkBox.setChecked(!isChecked);
                        } else {
                            // Outside select mode the image viewer gets the local URI, the full
                            // image URL and the thumbnail URL, and any of them may be empty.
                            Intent imgIntent = new Intent(getActivity(), TryShowImgActivity.class);
                            imgIntent.putExtra("ap_local", record.getLocal_uri());
                            imgIntent.putExtra("ap_url", record.getTry_image());
                            imgIntent.putExtra("ap_thumb", record.getTry_thumb());
                            getActivity().startActivity(imgIntent);
                        }
                        break;

                }
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // After the selection changes, the host's delete button is enabled only while
                // something is selected, and only if the host implements ActivityDelable.
                if (isChecked) {
                    delTryRecord.add(record);
                } else {
                    delTryRecord.remove(record);
                }

                Activity activity = getActivity();
                if (activity instanceof ActivityDelable) {
                    if (delTryRecord.size() > 0) {
                        ((ActivityDelable) activity).setDeleteBtnClickable(true);
                    } else {
                        ((ActivityDelable) activity).setDeleteBtnClickable(false);
                    }
                }
            }
        }
    }
}
