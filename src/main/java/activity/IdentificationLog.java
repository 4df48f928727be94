/*
 * Lists stored watch-identification records. The record list is queried on a background thread and
 * handed to the list view on the UI thread. Each row then decodes its image file and counts its
 * results in the background before showing them.
 */
package activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bll.WatchIdentification;

import bolts.Continuation;
import bolts.Task;

import com.calvera.wb2014.R;

import java.util.List;
import java.util.concurrent.Callable;

import kl.toolkit.util.Tiffany;

import net.ResponseMessage;

import wb2014.bean.WatchIdentificationInfo;

public class IdentificationLog extends ActivityBase2014 {

	ListView mListView;
	Adapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_identificaton_log);
		mListView = (ListView) findViewById(R.id.listview);

		Tiffany.callInBackground(this, new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// mAdapter is written on the background thread and read only in the UI-thread
				// continuation, so the list has no adapter until the query finishes.
				mAdapter = new Adapter(WatchIdentification.queryAll(IdentificationLog.this));
				return null;
			}
		}).continueWith(new Continuation<Void,Void>() {
			@Override
			public Void then(Task<Void> task) throws Exception {
				mListView.setAdapter(IdentificationLog.this.mAdapter);
				return null;
			}
		},Task.UI_THREAD_EXECUTOR);
	}

	class Adapter extends BaseAdapter {

		List<WatchIdentificationInfo> ls;

		public Adapter(List<WatchIdentificationInfo> ls) {
			this.ls = ls;
		}

		@Override
		public int getCount() {
			// A null record list shows no rows instead of failing.
			return ls != null ? ls.size() : 0;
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
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_identification_log, null, false);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Decoding runs in the background on every getView call, so the image appears after
			// the row is shown. The row keeps the position it shows, so a decode that ends after
			// the row was reused for another position is dropped.
			holder.position = position;
			Task.callInBackground(new Callable<Object[]>() {
				@Override
				public Object[] call() throws Exception {
					WatchIdentificationInfo bean = ls.get(position);
					// Images are read from the "imgshow" folder in the app's files directory. If
					// the file cannot be decoded, decodeFile returns null and the row's image is
					// cleared.
					Bitmap bitmap = BitmapFactory.decodeFile(getFilesDir()+"/imgshow/"+bean.getImgShow());
					// The count is the array length parsed from the stored result string, and it
					// is shown before the suffix "款相似".
					int count = ResponseMessage.paraseArrayLength(bean.getResult());
					return new Object[]{bitmap,count};
				}
			}).continueWith(new Continuation<Object[],Void>() {
				@Override
				public Void then(Task<Object[]> task) throws Exception {
					// A failed decode leaves the row exactly as it was.
					if(!task.isFaulted() && holder.position == position) {
						holder.img.setImageBitmap((Bitmap)task.getResult()[0]);
						holder.tv.setText(task.getResult()[1] + "款相似");
					}
					return null;
				}
			},Task.UI_THREAD_EXECUTOR);
			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView tv;
			int position;
		}
	}

}
