/*
 * Shows the Me tab: rows that each open another screen, plus city selection, feedback and a cache
 * wipe. init wires every row to onClick, which dispatches by view id. The cache wipe asks for
 * confirmation in an AlertDialog built once on first use, runs Setting.wipeCache in the background
 * behind a spinner, then closes the spinner and shows a toast on the UI thread. onCityChanged puts
 * the new city name into the city text.
 */
package fragment;

import activity.CompareListActivity;
import activity.TryRecordActivity;
import activity.VersionActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import bll.ICityChange;
import bll.Location;
import bll.Setting;

import bolts.Continuation;
import bolts.Task;

import com.umeng.fb.FeedbackAgent;
import com.calvera.wb2014.R;

import java.util.concurrent.Callable;

import kl.toolkit.util.Tiffany;

public class Me extends TabFragment2014 implements View.OnClickListener, ICityChange {
    /**
     * Built on the first wipe_cache click and reused; stays null if the fragment had no Activity
     * at that moment.
     */
    AlertDialog mDialog;
    /**
     * Created on the first confirmation and reused for later wipes.
     */
    WorkingDialog mWorkingDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = createView(R.layout.fragment_me);
        init();
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each clickable row sends its taps to onClick; a view not wired here never reaches it.
     */
    void init(){
        findViewById(R.id.collection).setOnClickListener(this);
        findViewById(R.id.cmplist).setOnClickListener(this);
        findViewById(R.id.identifylist).setOnClickListener(this);
        findViewById(R.id.city).setOnClickListener(this);
        findViewById(R.id.wipe_cache).setOnClickListener(this);
        findViewById(R.id.tv_version).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);

        findViewById(R.id.me_try_record).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.city:
                Location.openSelectCity(this, true);
                break;
            case R.id.feedback:
                FeedbackAgent agent = new FeedbackAgent(getActivity());
                agent.startFeedbackActivity();
                break;
            case R.id.wipe_cache:
                // Built lazily here, as building it needs the Activity.
                if (mDialog == null){
                    initAlertDialog();
                }
                mDialog.show();
                break;
            case R.id.tv_version:
                Intent intent = new Intent(getActivity(),VersionActivity.class);
                startActivity(intent);
                break;
            case R.id.collection:
                intent = new Intent(getActivity(),activity.WatchCollection.class);
                startActivity(intent);
                break;
            case R.id.cmplist:
                Intent i = new Intent(getActivity(), CompareListActivity.class);
                startActivity(i);
                break;
            case R.id.identifylist:
                // activity.Identification_records is the Activity of that name, not the fragment
                // class in this package.
                intent = new Intent(getActivity(),activity.Identification_records.class);
                startActivity(intent);
                break;
            case R.id.me_try_record:

                i = new Intent(getActivity(), TryRecordActivity.class);
                startActivity(i);
                break;
        }
    }

    @Override
    public CharSequence getTitle() {
        return "我的" ;
    }

    @Override
    public void onCityChanged(String cityName) {
        ((TextView)findViewById(R.id.tv_city)).setText(cityName);
    }

    void initAlertDialog(){
        if (getActivity() != null) {
            mDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.remind)//标题
                    .setMessage(R.string.sure_to_wipe_cache)
                    .setNegativeButton(R.string.btn_cancel, null)
                    .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mWorkingDialog == null) {
                                mWorkingDialog = new WorkingDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                                mWorkingDialog.setMessage("正在清除");
                            }
                            mWorkingDialog.show();
                            // The wipe and its toast use the application, which is still there
                            // when the screen has been left before the wipe ends.
                            final Context app = getActivity().getApplicationContext();

                            Tiffany.callInBackground(app, new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    Setting.wipeCache(app);
                                    return null;
                                }
                            }).continueWith(new Continuation<Void,Void>(){

                                @Override
                                public Void then(Task<Void> task) throws Exception {
                                    // Runs on the UI thread through UI_THREAD_EXECUTOR, and
                                    // continueWith runs it whether the wipe task succeeded or
                                    // failed, so the spinner always closes.
                                    mWorkingDialog.dismiss();
                                    Toast.makeText(app,R.string.wipe_cache_finish,Toast.LENGTH_SHORT).show();
                                    return null;
                                }
                            }, Task.UI_THREAD_EXECUTOR);

                        }
                    })
                    .create();
        }
    }

    /**
     * Spinner-style progress dialog, centred on a transparent background with the screen dimmed
     * behind it, that a touch outside does not close; initAlertDialog overwrites its default
     * message with the wipe text.
     */
    static class WorkingDialog extends ProgressDialog{

        Context context;
        public WorkingDialog(Context context, int theme) {
            super(context, theme);
            init(context);
        }

        public WorkingDialog(Context context) {
            super(context);
            init(context);
        }

        void init(Context context){
            this.context = context;
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            setProgressStyle(STYLE_SPINNER);
            setMessage("正在加载...");
            setCanceledOnTouchOutside(false);
            getWindow().getAttributes().gravity = Gravity.CENTER;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

}
