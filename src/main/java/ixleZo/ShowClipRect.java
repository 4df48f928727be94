/*
 * Displays three images of the watch identification record passed in the intent: the file at
 * imgMidrect, the image from WatchIdentification.getimgShow, and the file at
 * getImg400_300RelativePath under the app files directory.
 */
package ixleZo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import bll.WatchIdentification;

import com.calvera.watchidentification.WatchIdentificationInfo;
import com.calvera.wb2014.R;

/**
 * 命名空间占用说明: AP_
 */
public class ShowClipRect extends Activity {

	public static final String AP_watchIdentificationInfo = "AP_watchIdentificationInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_showcliprect);

		ImageView img1 = (ImageView) findViewById(R.id.img1);
		ImageView img2 = (ImageView) findViewById(R.id.img2);
		ImageView img3 = (ImageView) findViewById(R.id.img3);

		// Without this extra, info is null: the first decode's exception is caught, but reading
		// the relative path below throws.
		WatchIdentificationInfo info = getIntent().getParcelableExtra(AP_watchIdentificationInfo);

		try {
			Bitmap bp = BitmapFactory.decodeFile(info.imgMidrect);
			img1.setImageBitmap(bp);
		} catch (Exception e) {
			e.printStackTrace();
		}

		img2.setImageBitmap(WatchIdentification.getimgShow(this, info));

		String filepath = getFilesDir() + info.getImg400_300RelativePath();
		Bitmap bp = BitmapFactory.decodeFile(filepath);
		img3.setImageBitmap(bp);
	}
}
