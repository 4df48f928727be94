/*
 * Extends WatchList into a collection screen where rows can be ticked and deleted. Each row's
 * FlagableParcel.flag holds its tick, 1 for ticked and 0 for not. tickCount counts the ticks so
 * the host's delete button can be enabled when the host is an ActivityDelable. setSelectedMode
 * switches the rows between tick boxes and compare boxes. delete removes flagged rows from ls at
 * once, removes them from the stored collection in a background call, then leaves select mode.
 * Tapping a row opens the watch detail screen.
 */
package fragment;

import activity.ActivityDelable;
import activity.WatchDetailActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import bll.Watch;

import com.calvera.wb2014.R;

import customView.ViewUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import kl.toolkit.util.Tiffany;

import wb2014.bean.FlagableParcel;
import wb2014.bean.WatchBrief;

public class WatchCollection extends WatchList implements AdapterView.OnItemClickListener {

	public static final String TAG="WatchCollection";
	//标记是否处于选择状态
	boolean selectMode=false;
	/**
	 * Number of boxes currently ticked. The listener changes it and setSelectedMode resets it.
	 */
	int tickCount=0;
	/**
	 * 设置是否为选择状态
	 * @param selectedMode   true选择状态 false正常状态
	 */
	public void setSelectedMode(boolean selectedMode){
		// The adapter redraws only on a real change, while the compare button is updated on every
		// call. Each change starts with no row ticked, rows off screen too.
		if(selectMode!=selectedMode && mAdapter!=null){
			selectMode=selectedMode;
			tickCount=0;
			for(FlagableParcel fp:ls) fp.flag=0;
			mAdapter.notifyDataSetChanged();
		}
		
		// The compare button is hidden while rows can be ticked.
		if(mCmpToListBtn!=null){
			if(selectedMode){
				mCmpToListBtn.setVisibility(View.GONE);
			}else{
				mCmpToListBtn.setVisibility(View.VISIBLE);
			}
		}
	}
	CompoundButton.OnCheckedChangeListener tickOnCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// getView tags each box with its row's parcel, so the tick is written to the right
			// row.
			FlagableParcel fp=(FlagableParcel) buttonView.getTag();
			fp.flag=isChecked?1:0;
			if(isChecked){
				tickCount++;
			}else{
				tickCount--;
			}
			Activity activity=getActivity();
			if(activity instanceof ActivityDelable){
				// For example, ticking two rows and unticking one leaves 1 and the button stays
				// clickable; unticking the last one gives 0 and disables it.
				if(tickCount>0)
					((ActivityDelable)activity).setDeleteBtnClickable(true);
				else
					((ActivityDelable)activity).setDeleteBtnClickable(false);
			}
		}
	};
	
	public void delete(){
		if(ls==null)
			return;
		boolean removedAny=false;//有元素被删除才执行后台删除
		final LinkedList<WatchBrief> removed=new LinkedList<WatchBrief>();
		
		// i advances only when nothing was removed, because removing shifts the next row into
		// index i. With flags 1, 1, 0, the first two are removed at index 0 and the loop ends at i
		// = 1.
		for(int i=0;i<ls.size();){
			final FlagableParcel fp=ls.get(i);
			if(fp.flag==1){
				removedAny=true;
				removed.add(ls.remove(i).data);
			}
			else
				i++;
		}
		if(removedAny){
			final Activity activity=getActivity();
			// The names and the activity are captured first. The list is already updated before
			// the background deletes run, so the screen does not wait for them.
			Tiffany.callInBackground(getActivity(), new Callable<Void>() {
				
				@Override
				public Void call() throws Exception {
					for(WatchBrief bean:removed){
						Watch.delFromCollection(activity, bean.getWatch_name());
					}
					return null;
				}
			});
		}
		// Leaving select mode here clears the remaining flags and tickCount and shows the compare
		// button again.
		setSelectedMode(false);
	}


	@Override
	protected Adapter createAdapter() {
		return new Adapter(ls);
	}
	@Override
	protected ViewHolder createViewHolder(){
		return new ViewHolder();
	}

	class Adapter extends WatchList.Adapter{
		public Adapter(
				ArrayList<FlagableParcel<WatchBrief>> ls) {
			super(ls);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=super.getView(position, convertView, parent);
			
			ViewHolder holder=(ViewHolder)view.getTag();
			FlagableParcel<WatchBrief> fp=(FlagableParcel<WatchBrief>) getItem(position);
			//is in seleted mode, show the checkbox
			if(selectMode){
				// In select mode the tick box takes the place of the compare box.
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.cmp_checkbox.setVisibility(View.INVISIBLE);
				holder.checkBox.setTag(fp);
				// the listener is off while the box shows the row's flag, so only a user's tick counts
				holder.checkBox.setOnCheckedChangeListener(null);
				if(fp.flag==1)
					holder.checkBox.setChecked(true);
				else
					holder.checkBox.setChecked(false);
				holder.checkBox.setOnCheckedChangeListener(tickOnCheckedChangeListener);
			}
			//is not in seleted mode,hide the checkbox
			else{
				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.cmp_checkbox.setVisibility(View.VISIBLE);
				// Outside select mode each drawn row has its flag forced back to 0.
				fp.flag=0;
			}
			return view;
		}
	}
	class ViewHolder extends WatchList.ViewHolder{
		CheckBox checkBox;
		@Override
		protected void bindReference(View convertView) {
			super.bindReference(convertView);
			ViewStub stub=(ViewStub)convertView.findViewById(R.id.checkbox);
			// The stub is inflated once, when the holder is bound to a new row view, and the box
			// is wired to the shared tick listener.
			checkBox=(CheckBox)stub.inflate();
			checkBox.setOnCheckedChangeListener(tickOnCheckedChangeListener);
			
			// Enlarges the tick box's touch area inside the row layout by the cmp_expand_size
			// dimension.
			ViewUtil.expandTouchArea(
					convertView.findViewById(R.id.ly),
					checkBox, 
					getResources().getDimensionPixelSize(R.dimen.cmp_expand_size));
			
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(),
				WatchDetailActivity.class); 
		// position indexes ls directly to find the watch name.
		intent.putExtra("watchName", ls.get(position).data.getWatch_name());
		startActivity(intent);
	}
}
