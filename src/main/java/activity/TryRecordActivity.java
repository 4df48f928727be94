/*
 * Hosts the try-on record fragment under the tag "TryRecord" and passes the ActivityDelable
 * callbacks on to it: enter selection mode, delete, and leave selection mode. The delete-item and
 * delete-button callbacks use the field f, while cancel looks the fragment up by tag; each does
 * nothing when no fragment is found.
 */
package activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.calvera.wb2014.R;

import fragment.TryOnRecordFragment2;

public class TryRecordActivity extends ActivityDelable
{
	

	/**
	 * Can be null if the tag lookup finds nothing, which is why every callback checks it.
	 */
	TryOnRecordFragment2 f;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The fragment is only added on first creation. After recreation the framework restores
		// it, and f is looked up by tag, as cancel does.
		if (savedInstanceState==null)
		{
			f = (TryOnRecordFragment2)Fragment.instantiate(this,
					TryOnRecordFragment2.class.getName(), new Bundle());
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(R.id.container, f, "TryRecord");
			ft.commit();
		} else
		{
			f = (TryOnRecordFragment2) getFragmentManager().findFragmentByTag("TryRecord");
		}

		setTitle(R.string.tryon_record);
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
		TryOnRecordFragment2 f = (TryOnRecordFragment2)
				getFragmentManager().findFragmentByTag("TryRecord");
		if (f!=null)
		{
			f.setSelectedMode(false);
		}

	}

}
