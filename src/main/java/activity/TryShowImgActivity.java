/*
 * Shows one try-on picture full screen, either from a local file or from a URL. With a local path,
 * the file is decoded as RGB_565 into a zoomable PhotoViewAttacher view, and a tap releases the
 * bitmap and closes. Otherwise, an ImageViewLoaderAttacher gets the thumbnail key and then the
 * full image key from the application's in-memory cache, and a tap closes the screen.
 */
package activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import bll.TryOn;

import com.calvera.wb2014.R;

import component.Wb2014Application;

import customView.ImageViewLoaderAttacher;

import kl.toolkit.cache.ImgCache;

import uk.co.senab.photoview.PhotoViewAttacher;

public class TryShowImgActivity extends Activity{

	public static final String AP_URL="ap_url";
	public static final String AP_LOCAL_FILE="ap_local";
	public static final String AP_THUMB="ap_thumb";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before either branch calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		String path;

		// A local file path takes precedence; the URL extras are read only when it is absent.
		if((path = getIntent().getStringExtra(AP_LOCAL_FILE))!=null)
		{
			showLocalImage(path);
		}else
		{
			setContentView(R.layout.activity_try_show_img);
			String url = getIntent().getStringExtra(AP_URL);
			ImgCache.BitmapInMemoryCache imgCache =
					((Wb2014Application)getApplicationContext()).getImgCache();
			
			final ImageViewLoaderAttacher ivl = (ImageViewLoaderAttacher)
					findViewById(R.id.try_show_img);   
			String thumbUrl = getIntent().getStringExtra(AP_THUMB);
			ivl.setSource(imgCache, new ImgCache.ImgKey(TryOn.stripKengDieImgUrl(thumbUrl), -1, -1));//预先设置缩略
			ivl.setSource(imgCache, new ImgCache.ImgKey(TryOn.stripKengDieImgUrl(url), -1, -1));//load完全后，本地应该有了，所以可以取到该资源
			// Taps on the loaded image close the activity; no other state is released here.
			ivl.listener = new ImageViewLoaderAttacher.TapListener()
					{
				@Override
				public void onTap() {
					finish();
				}
					};

		}

	}

	private void showLocalImage(String filepath) {
		setContentView(R.layout.activity_try_record_img);

		final ImageView img = (ImageView)findViewById(R.id.img);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
		options.inPreferredConfig=Bitmap.Config.RGB_565;
		// decodeFile returns null for a missing or unreadable file, and the view is then left
		// blank.
		final Bitmap bm = BitmapFactory.decodeFile(filepath,options);
		
		img.setImageBitmap(bm);

		PhotoViewAttacher attacher = new PhotoViewAttacher(img);
		attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener()
		{
			@Override
			public void onPhotoTap(View v, float x, float y) {

				// decodeFile can return null, so the bitmap is checked before being released on
				// exit; the view lets go of it first, so a redraw before the close draws no
				// recycled bitmap.
				img.setImageBitmap(null);
				if(bm!=null)bm.recycle();
				finish();
			}
		});
	}

}
