/*
 * Shows the stored watch identification records in a fragment and passes the delete-mode toolbar
 * actions to it. On create, a background task looks up an existing fragment by tag. If there is
 * none, it queries all records and builds a new fragment with them as a parcelable list argument.
 * The UI-thread continuation then adds that fragment to the container unless it is already
 * attached. The field f carries the fragment from the background step to the continuation, and the
 * three button handlers look the fragment up by the same tag each time and do nothing when it is
 * absent.
 */
package activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import bll.WatchIdentification;

import bolts.Continuation;
import bolts.Task;

import com.calvera.wb2014.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kl.toolkit.util.Tiffany;

import wb2014.bean.WatchIdentificationInfo;

public class Identification_records extends ActivityDelable {
	fragment.Identification_records f;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 后台读取鉴定记录并在fragment不存在时创建，再回到UI线程添加
		Tiffany.callInBackground(this, new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				f = (fragment.Identification_records)getFragmentManager().findFragmentByTag("Identification_records");
				if(f == null){
					Bundle bundle = new Bundle();
					List<WatchIdentificationInfo> ls = WatchIdentification.queryAll(Identification_records.this);
					// The query result is copied into an ArrayList because
					// Bundle.putParcelableArrayList accepts only that type.
					ArrayList<WatchIdentificationInfo> arrayls = new ArrayList<WatchIdentificationInfo>(ls);
					bundle.putParcelableArrayList("AP_WatchIdentificationInfoARRAY", arrayls);
					f = (fragment.Identification_records)Fragment.instantiate(Identification_records.this, fragment.Identification_records.class.getName(), bundle);
				}
				return null;
			}
		}).continueWith(new Continuation<Void, Void>() {
			@Override
			public Void then(Task<Void> task) throws Exception {
				// On failure the error is only printed and no fragment is added, so the container
				// stays empty. The query may end after the state was saved (the user left or
				// turned the screen), hence the commit allowing state loss.
				if(task.getError() == null){
					// 旋转后恢复的fragment已被添加，不能再次添加
					if(!f.isAdded()){
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						// getSimpleName yields "Identification_records", the same tag that
						// findFragmentByTag uses in onCreate and in the click handlers, so a
						// restored fragment is found instead of being rebuilt.
						ft.add(R.id.container, f, fragment.Identification_records.class.getSimpleName());
						ft.commitAllowingStateLoss();
					}
				} else {
					task.getError().printStackTrace();
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
		setTitle(R.string.me_identify_list);
	}
	@Override
	public void onDelItemClick() {
		fragment.Identification_records f = (fragment.Identification_records)getFragmentManager().findFragmentByTag("Identification_records");
		if(f!= null){
			f.setSelectedMode(true);
		}
	}
	@Override
	public void onDelBtnClick() {
		fragment.Identification_records f = (fragment.Identification_records)getFragmentManager().findFragmentByTag("Identification_records");
		if(f!= null){
			f.delete();
		}
	}
	@Override
	public void onCancelBtnClick() {
		fragment.Identification_records f = (fragment.Identification_records)getFragmentManager().findFragmentByTag("Identification_records");
		if(f!= null){
			f.setSelectedMode(false);
		}
	}
	
	

}
