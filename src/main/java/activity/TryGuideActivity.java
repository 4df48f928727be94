/*
 * Shows full-screen guide images from the assets and moves to the next one when a touch is
 * released inside a hit rectangle, which is converted from source-pixel coordinates to screen
 * coordinates. The touch listener holds the step index, the current bitmap and the hit area. Its
 * showNextImage crops the bottom of each asset to the screen's aspect ratio, shows it and rescales
 * the hit area to match. On the last image a bottom container appears, and its button turns the
 * try-on guide off and finishes the activity. goToCamera and createImageFile send a camera capture
 * into a fixed file under the app's external pictures directory.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import bll.TryOn;

import com.calvera.wb2014.R;

import java.io.File;
import java.io.IOException;

import kl.toolkit.util.Tiffany;

public class TryGuideActivity extends Activity {

	public static final String AP_WATCHNAME = "watch_name";
	public static final String AP_CAM_GALLERY = "ap_cam_gallery";
	/**
	 * Request codes for startActivityForResult; goToCamera passes the capture code.
	 */
	final static public int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 144422;
	final static public int GALLERY_IMAGE_ACTIVITY_REQUEST_CODE = 25396;
	int camOrGallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.acitivty_try_guide);
		final ImageView imageView = (ImageView) findViewById(R.id.img);

		// i indexes both this array and coords, so coords needs at least as many rows as there are
		// file names.
		String[] fileNames = {

		"try_guide_0.jpg"

		};

		// button area per image in source pixels: left, right, top, bottom
		final int[][] coords = { {
					300, 450,
					1060, 1150

				},
				{
				450, 590,
						1110, 1200
				},
				{
				470, 600,
						1400, 1480 },
				{
				470, 600,
						1380, 1460 },
				{
				250, 420,
						650, 720
				}
		};

		// The listener keeps the guide's state: the index of the next image, the bitmap on screen
		// and its hit area. The initializer block calls showNextImage() so the first image shows
		// before any touch.
		imageView.setOnTouchListener(new View.OnTouchListener() {
			int i = 0; // 当前显示哪张图
			Bitmap bitmap;
			// Stays empty until a decode succeeds, and an empty Rect contains no point, so no
			// touch counts before then.
			Rect buttonArea = new Rect();
			{
				showNextImage();

			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("klllll", "onTouch");
				// Only the release counts, so a press that ends inside the area advances the
				// guide. Returning true for ACTION_DOWN is what makes the later ACTION_UP reach
				// this listener.
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					if (buttonArea.contains((int) event.getX(),
							(int) event.getY())) // 在button范围内
					{
						showNextImage();
					}
					Log.i("klllll", "action up");
				}
				return true;
			}

			void showNextImage() {
				// Only the width and height of rect are used below, to size the crop and the
				// scale.
				Rect rect = Tiffany.getDisplayRect(TryGuideActivity.this);

				// Once the last image has been shown, i equals fileNames.length, so the next press
				// releases the bitmap and finishes the activity.
				if (i == fileNames.length) {
					Tiffany.releaseImageViewBitmap(imageView);
					findViewById(R.id.nosuggestion).setVisibility(View.VISIBLE);
					endGuide();
					return;
				}
				// Raising rect.top by 48dp lowers rect.height(), so the cropped region is shorter
				// for the same width.
				if (i == fileNames.length - 1) {
					findViewById(R.id.nosuggestion_container).setVisibility(
							View.VISIBLE);
					rect.top += Tiffany.dp2px(48, TryGuideActivity.this);
					findViewById(R.id.nosuggestion).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									
									// The guide is switched off before showNextImage() runs; i
									// already equals fileNames.length here, so showNextImage()
									// finishes the activity.
									TryOn.setShouldShowTryOnGuide(TryGuideActivity.this,false);
									showNextImage();
								}
							});
				}

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;

				// The previous bitmap is recycled before the next decode, so only one guide bitmap
				// is held at a time.
				if (bitmap != null) {
					bitmap.recycle();
				}

				try {
					BitmapRegionDecoder regionDecoder = BitmapRegionDecoder
							.newInstance(getAssets().open(fileNames[i]), false);
					Rect region = new Rect();
					region.bottom = regionDecoder.getHeight();
					region.left = 0;
					region.right = regionDecoder.getWidth();

					// h is the source height that matches the screen's aspect ratio at full source
					// width. For a 1080-wide asset on a 720x1280 display, h = 1080*1280/720 =
					// 1920. A 2000-tall asset then decodes rows 80 to 2000. An asset shorter than
					// h is decoded whole.
					int h = (int) ((float) region.width() * rect.height() / rect
							.width());
					if (h > regionDecoder.getHeight()) {
						region.top = 0;
					} else {
						region.top = region.bottom - h;
					}

					bitmap = regionDecoder.decodeRegion(region, options);

					imageView.setImageBitmap(bitmap);

					// Only the horizontal ratio is used for both axes, and dy shifts by the
					// cropped top. With ratio 720/1080 and top 80, dy is about 53, and the first
					// coords row maps to left 200, right 300, top 653 and bottom 713.
					float ratioX = (float) rect.width() / region.width();
					float dy = region.top * ratioX;

					int startX = (int) (coords[i][0] * ratioX);
					int startY = (int) (coords[i][2] * ratioX - dy);
					int endX = (int) (coords[i][1] * ratioX);
					int endY = (int) (coords[i][3] * ratioX - dy);

					buttonArea.top = startY;
					buttonArea.bottom = endY;
					buttonArea.left = startX;
					buttonArea.right = endX;

					// i advances only after a successful decode. After an IOException, a press
					// inside the old hit area tries the same file again.
					i++;
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});

	}

	private void endGuide() {
		finish();
	}

	
	/**
	 * Returns the Uri of the output file, or null when there is no external files directory. If
	 * creating the file worked but a later step threw, the Uri is still returned.
	 */
	Uri goToCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = null;

		try {
			file = createImageFile();
			// If external storage is not currently mounted this will blow
			// up.
			// If this dir doesn't exist, it also blows up.
			if (file == null) {
				Toast.makeText(this, "没有外部存储", Toast.LENGTH_LONG).show();
				return null;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

			startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		} catch (Exception e) {
			// Eat it
			Toast.makeText(this, "请检查存储空间是否已满", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		return file == null ? null : Uri.fromFile(file);
	}

	/**
	 * getExternalFilesDir returns null when storage is unavailable. The fixed name tryOn.jpg means
	 * each capture reuses the same file.
	 */
	private File createImageFile() throws IOException {
		File ret = null;
		File fileDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (fileDir == null)
			return null;
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}

		ret = new File(fileDir, "tryOn.jpg");
		if (!ret.exists()) {
			ret.createNewFile();

		} else {
			Log.i("kllllll", "" + ret.length());

		}
		return ret;
	}

}
