/*
 * Shows one identification record received as a parcelable extra: its image, a title with its
 * count, and a WatchList fragment of the watches parsed from the record. The record is also
 * written to saved state and read back only if the intent gave none.
 */
package activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import bll.WatchIdentification;

import bolts.Continuation;
import bolts.Task;

import com.calvera.wb2014.R;

import fragment.WatchList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import wb2014.bean.WatchBrief;
import wb2014.bean.WatchIdentificationInfo;

public class IdentificationResult extends ActivityBase2014 {
	public static final String AP_WatchIdentificationInfo = "IdentificationResult_AP_WatchIdentificationInfo";
	public static final String AP_FROM = "IdentificationResult_AP_FROM";
	
	WatchIdentificationInfo bean;
	WatchList mWatchListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null){
			// The extra may be missing, so bean can stay null. The image and title are then
			// skipped.
			bean = intent.getParcelableExtra(AP_WatchIdentificationInfo);
		}
		
		setContentView(R.layout.activity_identification_result);

		initWatchListFragment();
		
		if (bean!=null) {
			ImageView img = (ImageView) findViewById(R.id.img);
			img.setImageBitmap(WatchIdentification.getimgShow(this, bean));
			
			setTitle(bean.getCount() + "个相似");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(AP_WatchIdentificationInfo, bean);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		if(bean==null)
			bean = savedInstanceState.getParcelable(AP_WatchIdentificationInfo);
	}

	void initWatchListFragment() {
		// The fragment is built only when none is tagged "WatchList", so after recreation the
		// restored fragment is kept. Task.call runs the parse right away on this thread. If it
		// throws, the task faults, getResult returns null and no fragment is added.
		if(getFragmentManager().findFragmentByTag("WatchList")==null)
			Task.call(new Callable<WatchBrief[]>() {
					@Override
					public WatchBrief[] call() throws Exception {
						return bean.prase(IdentificationResult.this);
					}}).continueWith(new Continuation<WatchBrief[],Void>() {
						@Override
						public Void then(Task<WatchBrief[]> task) throws Exception {
							WatchBrief []watchBriefArray = task.getResult();
							// A null or empty parse result adds no fragment, so the container
							// stays empty.
							if (watchBriefArray != null && watchBriefArray.length > 0) {							
								Bundle bundle = new Bundle();
								ArrayList<WatchBrief> als = new ArrayList<WatchBrief>(Arrays.asList(watchBriefArray));
								// The watches go to WatchList as arguments under this key, which
								// also lets them survive fragment recreation.
								bundle.putParcelableArrayList("AP_WATCHBRIFARRAYLIST", als);
								mWatchListFragment = (WatchList) Fragment.instantiate(IdentificationResult.this, WatchList.class.getName(),bundle);
									
								FragmentTransaction transaction = getFragmentManager().beginTransaction();
								transaction.add(R.id.container, mWatchListFragment, "WatchList");
								transaction.commit();				
							}
							return null;
						}
					},Task.UI_THREAD_EXECUTOR);
	}
}
