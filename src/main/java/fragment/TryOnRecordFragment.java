/*
 * Shows the user's try-on records in a pull-to-refresh list: records load off the UI thread, then
 * praise counts are fetched and merged into them before the list redraws. The fragment holds the
 * record list and a set of records marked for deletion. The nested adapter reads both, and its
 * view holders add records to or remove them from that set as their check boxes change. A host
 * activity turns select mode on with setSelectedMode and then calls delete, which removes the
 * marked records, leaves select mode and shows the empty view if no records remain.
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

import bolts.Continuation;
import bolts.Task;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.calvera.wb2014.R;

import customView.ImageViewDiskLoaderAutoFit;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kl.toolkit.util.Tiffany;

import net.ResponseMessage;
import net.WbwNetLazy;

import wb2014.bean.PraiseNum;
import wb2014.bean.TryRecord;

public class TryOnRecordFragment extends BaseFragment2014 implements SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = "TryRecord";
    RecyclerView mTryRecordList;
    SwipeRefreshLayout mSwipeContainer;
    TryRecordAdapter mAdapter;
    /**
     * Starts empty, but getData replaces it with whatever TryOn returns, which may be null; that
     * is why the adapter and callbacks check for null.
     */
    List<TryRecord> records = new LinkedList<>();
    /**
     * Records currently checked for deletion; membership follows TryRecord's equals and hashCode,
     * since this is a HashSet.
     */
    Set<TryRecord> delTryRecord = new HashSet<>();
    /**
     * Decides whether rows show check boxes and whether tapping an image toggles its check box
     * instead of opening the image.
     */
    boolean selectMode = false;
    UMSocialService mController;
    LinearLayoutManager mLayoutManager;
    View mViewNoRecords;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When root is already set it is returned unchanged, so the views, adapter, share setup
        // and first data load are not rebuilt when the view is recreated.
        if(root == null){
            root = inflater.inflate(R.layout.fragment_try_record,container,false);
            mTryRecordList = (RecyclerView) root.findViewById(R.id.try_record_list);
            mSwipeContainer = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
            mSwipeContainer.setOnRefreshListener(this);

            mAdapter = new TryRecordAdapter();
            mTryRecordList.setAdapter(mAdapter);
            mLayoutManager = new LinearLayoutManager(getActivity());
            mTryRecordList.setLayoutManager(mLayoutManager);
            mController = UMServiceFactory.getUMSocialService("com.umeng.share");
            SocialShare.setupShare(getActivity(), mController);
            getData();
        }

        return root;
    }

    /**
     * Hands the result to the SSO handler registered for this request code, so a sign-in started
     * from the share panel can complete; a request code with no handler is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** SSO授权回调 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void openShare() {
        mController.openShare(getActivity(), false);
    }

    /**
     * The background call returns nothing and fills records as a side effect. continueWith then
     * runs on the UI thread even if the load threw, in which case records keeps its earlier value.
     */
    public void getData() {
        Tiffany.callInBackground(getActivity(), new Callable<String>() {
            @Override
            public String call() throws Exception {
                records = TryOn.getTryRecoreds(getActivity());
                return null;
            }
        }).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                if (records == null || records.size() == 0) {
                    showNoResults();
                } else {
                    // The list is only redrawn inside updatePraiseNum's callbacks, so records
                    // first appear once the praise request succeeds or fails.
                    updatePraiseNum();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void updatePraiseNum()  {
        TryOn.updateLikes(getActivity(),records,new WbwNetLazy.IResponse() {
            @Override
            public void onSuccess(Object data, int flag) {

                // Only a nonzero flag stops the refresh indicator and merges counts; with flag 0
                // this callback does nothing.
                if (flag != 0) {
                    mSwipeContainer.setRefreshing(false);
                    if (data == null || records == null || records.size() == 0) return;

                    PraiseNum[] praiseNums = (PraiseNum[]) data;
                    // Each praise entry is copied onto the record with the same id and then nulled
                    // so it cannot be matched again. For example, records with ids 5 and 7 and
                    // entries [7 → 3, 5 → 1] give record 5 a count of 1 and record 7 a count of 3.
                    for (TryRecord record : records) {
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

            @Override
            public void onFailed(ResponseMessage msg) {
                mAdapter.notifyDataSetChanged();
                mSwipeContainer.setRefreshing(false);
            }
        });
    }


    private class TryRecordAdapter extends RecyclerView.Adapter<TryRecordAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_try_record
                            , parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The holder keeps its record so its click and check listeners act on the row
            // currently bound. It is assigned before setChecked below, so the listener that call
            // fires updates the set for this record and not a recycled one.
            holder.record = records.get(position);
            holder.tvPraiseNum.setText("赞(" + holder.record.getPraise_num() + ")");

            // Check state is rebuilt from delTryRecord on every bind because holders are recycled
            // and would otherwise keep another row's check.
            if (selectMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (delTryRecord.contains(holder.record)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                // INVISIBLE keeps the check box's space, so the row layout does not shift between
                // modes.
                holder.checkBox.setVisibility(View.INVISIBLE);
            }

            holder.img.setSource(holder.record.getLocal_uri());
            holder.tvTime.setText(TryOn.getTryTime(holder.record.getAdd_time()));
        }

        @Override
        public int getItemCount() {
            return records == null ? 0 : records.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
            View rootView;
            ImageViewDiskLoaderAutoFit img;
            TextView tvTime;
            View viewShare, viewDetail;
            TextView tvPraiseNum;
            CheckBox checkBox;
            TryRecord record;

            public ViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                img = (ImageViewDiskLoaderAutoFit) rootView.findViewById(R.id.try_my_img);
                tvTime = (TextView) rootView.findViewById(R.id.try_my_time);
                viewShare = rootView.findViewById(R.id.try_my_share);
                viewDetail = rootView.findViewById(R.id.try_my_detail);
                tvPraiseNum = (TextView) rootView.findViewById(R.id.try_my_praise_num);
                viewDetail.setOnClickListener(this);
                viewShare.setOnClickListener(this);
                checkBox = (CheckBox)rootView.findViewById(R.id.try_record_del);
                checkBox.setOnCheckedChangeListener(this);
                img.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.try_my_img:
                        // In select mode, tapping the image toggles the check box, which updates
                        // delTryRecord through onCheckedChanged.
                        if(selectMode){
                            checkBox.setChecked(!checkBox.isChecked());
                        }else{
                            Intent imgIntent = new Intent(getActivity(), TryShowImgActivity.class);
                            imgIntent.putExtra("ap_local",record.getLocal_uri());
                            getActivity().startActivity(imgIntent);
                        }

                        break;
                    case R.id.try_my_share:
                        // All rows share one social service, so the share content is set for this
                        // record each time, just before the panel opens.
                        SocialShare.setShareContent(getActivity(), mController
                                , record.getShare_content(),record.getShare_title(),record.getShare_url(),record.getLocal_uri());
                        openShare();
                        break;
                    case R.id.try_my_detail:
                        Intent detailIntent = new Intent(getActivity(), WatchDetailActivity.class);
                        detailIntent.putExtra("watchName",record.getWatch_name());
                        getActivity().startActivity(detailIntent);
                        break;
                }
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps delTryRecord and the host's delete button in step: the button is clickable
                // only while at least one record is marked, and only when the host implements
                // ActivityDelable.
                if(isChecked) {
                    delTryRecord.add(record);
                }else {
                    delTryRecord.remove(record);
                }
                Activity activity = getActivity();
                if(activity instanceof ActivityDelable ){
                    if(delTryRecord.size()>0){
                        ((ActivityDelable) activity).setDeleteBtnClickable(true);
                    }else{
                        ((ActivityDelable) activity).setDeleteBtnClickable(false);
                    }
                }
            }

        }
    }

    /**
     * Does nothing when the mode is unchanged or the adapter does not exist yet; otherwise redraws
     * every row so the check boxes appear or hide. Leaving select mode here does not clear
     * delTryRecord.
     */
    public void setSelectedMode(boolean selected) {
        if (selectMode == selected) return;
        if(mAdapter == null)return;
        selectMode = selected;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Each marked record leaves the list at once, and TryOn is asked to delete it; its callback
     * redraws the list. Afterwards the set is cleared, select mode ends (which also redraws), and
     * the empty view appears if the list is now empty.
     */
    public void delete() {
        if (delTryRecord.size() == 0) return;
        Activity activity = getActivity();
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
        if(records.size()==0){
            showNoResults();
        }
    }


    /**
     * The ViewStub is inflated on the first call only; later calls just make the inflated view
     * visible again.
     */
    protected void showNoResults() {
        if (mViewNoRecords == null) {
            ViewStub stub = (ViewStub)root.findViewById(R.id.no_result);
            mViewNoRecords = stub.inflate();
            Button btnRefresh = (Button) mViewNoRecords.findViewById(R.id.btn);
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button closes the host activity and opens MainFrame with
                    // AP_selectedIndex 2 and AP_try_tab_index 1. CLEAR_TOP with SINGLE_TOP reuses
                    // an existing MainFrame in the task instead of stacking a new one.
                    getActivity().finish();
                    mViewNoRecords.setVisibility(View.GONE);
                    Intent intent = new Intent(getActivity(),MainFrame.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("AP_selectedIndex", 2);
                    intent.putExtra("AP_try_tab_index", 1);
                    startActivity(intent);
                    finish();
                }
            });
        }else{
            mViewNoRecords.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pull-to-refresh re-fetches only the praise counts; the record list itself is not reloaded.
     */
    @Override
    public void onRefresh() {
        updatePraiseNum();
    }

}
