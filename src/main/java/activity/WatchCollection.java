package activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import bll.Watch;

import bolts.Continuation;
import bolts.Task;

import com.calvera.wb2014.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kl.toolkit.util.Tiffany;

import wb2014.bean.WatchBrief;

public class WatchCollection extends ActivityDelable{
	 fragment.WatchCollection f;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The fragment lookup and collection loading run off the UI thread. The fragment
		// transaction is committed in the continuation on Task.UI_THREAD_EXECUTOR, unless the
		// fragment is one the framework restored and added already; it may come after the state
		// was saved. On error the trace is printed and no fragment is added.
		Tiffany.callInBackground(WatchCollection.this,
				new Callable<Void>()
				{

					@Override
					public Void call() throws Exception
					{
						f = (fragment.WatchCollection)
								getFragmentManager().findFragmentByTag("WatchCollection");
						if (f==null)
						{
							Bundle bundle = new Bundle();


							List<WatchBrief> list =
									Watch.getAllCollection(WatchCollection.this);

							bundle.putParcelableArrayList("AP_WATCHBRIFARRAYLIST",
									new ArrayList<WatchBrief>(list));

							f = (fragment.WatchCollection)Fragment.instantiate(WatchCollection.this,
									fragment.WatchCollection.class.getName(), bundle);

						}

						return null;

					}
				}).continueWith(new Continuation<Void, Void>()
				{

					@Override
					public Void then(Task<Void> task) throws Exception
					{
						if (task.getError()==null)
						{
							if (!f.isAdded())
							{
								FragmentTransaction ft = getFragmentManager().beginTransaction();
								ft.add(R.id.container,
										f, "WatchCollection");
								ft.commitAllowingStateLoss();
							}

						}else
						{
							task.getError().printStackTrace();
						}
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
		setTitle(R.string.me_my_collection);
	}
	@Override
	public void onDelItemClick()
	{
		if (f!=null)
		{
			f.setSelectedMode(true);
		}

	}
	@Override
	public void onDelBtnClick()
	{
		if (f!=null)
		{
			f.delete();
		}

	}
	@Override
	public void onCancelBtnClick()
	{

		// This looks the fragment up by tag rather than using the field, so it also finds one the
		// framework restored.
		fragment.WatchCollection f =
				(fragment.WatchCollection)
				getFragmentManager().findFragmentByTag("WatchCollection");

		if (f!=null)
		{
			f.setSelectedMode(false);
		}


	}
}
