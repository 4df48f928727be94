/*
 * Lets the user crop a picture to a square and hands the result on for adjustment. The picture's
 * Uri comes from an intent extra or from a camera/album dialog. setBitmap decodes it downsampled
 * to the window, scales small results up to the window width, and gives it to the crop view, which
 * is locked to 1:1 100 ms later. fileUri, and whether a dialog was created, are kept across
 * recreation. Next saves the crop to a private file and starts WatchPictureAdjustActivity with
 * that file's name, then finishes.
 */
package activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.calvera.wb2014.R;

import fragment.LazyCamOrAlbumDialog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import kl.toolkit.util.Out;
import kl.toolkit.util.Tiffany;

public class TryInClipActivity extends Activity implements View.OnClickListener {

	/**
	 * These codes are separate from the LazyCamOrAlbumDialog codes that onActivityResult checks.
	 */
	final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 0;

	/**
	 * Used both as the intent extra key and as the saved-state key for fileUri.
	 */
	public final static String AP_WATCH_URI = "TryInClipActivity.WATCH_TRY_URI";
	public final static String AP_WATCH_TRY = "TryInClipActivity.WATCH_TRY";
	public final static String SI_DIALOG = "SI_DIALOG";
	final int GALLERY_IMAGE_ACTIVITY_REQUEST_CODE = 1;
	Uri fileUri;
	CropImageView mCropImageView;
	LazyCamOrAlbumDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("klllll", "onCreate");
		setContentView(R.layout.activity_tryin_clip);

		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable(AP_WATCH_URI);
			// recreate the dialog that was open before
			if (savedInstanceState.getBoolean(SI_DIALOG, false)) {
				dialog = newCamOrAlbumDialog(this, fileUri);
			}
		}

		findViewById(R.id.tv_retake).setOnClickListener(this);

		findViewById(R.id.tv_next).setOnClickListener(this);

		mCropImageView = (CropImageView) findViewById(R.id.cropImageView);

		findViewById(R.id.rotate).setOnClickListener(this);

		Intent intent = getIntent();

		if (intent != null && intent.getParcelableExtra(AP_WATCH_URI) != null) {

			// A Uri restored from saved state wins over the intent's, so a picture picked after
			// launch survives recreation.
			if (fileUri == null)
				fileUri = intent.getParcelableExtra(AP_WATCH_URI);
			try {
				setBitmap(fileUri);
			} catch (FileNotFoundException e) {
				// A decode failure is only logged, and the crop view is left without an image.
				e.printStackTrace();

			}

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		if (outState != null) {
			outState.putParcelable(AP_WATCH_URI, fileUri);
			// Only records whether a dialog object existed, not whether it was showing.
			outState.putBoolean(SI_DIALOG, dialog != null);
		}
	}

	/**
	 * Decodes bounds only first. If that gives no height, for example for a content Uri whose path
	 * is not a file, it reads the file path from the MediaStore DATA column and decodes bounds
	 * again.
	 */
	void setBitmap(Uri uri) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		String wholePicPath = uri.getPath();
		BitmapFactory.decodeFile(wholePicPath, options);
		if (options.outHeight == 0) {// if we don't get the bounder, in one
										// situation we can try the following:

			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, filePathColumn,
					null, null, null);
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// An empty cursor, or one without the column, names no file.
			if (!cursor.moveToFirst() || columnIndex < 0) {
				cursor.close();
				throw new FileNotFoundException(uri.toString());
			}
			String fileName = cursor.getString(columnIndex);
			wholePicPath = fileName;
			cursor.close();
			BitmapFactory.decodeFile(fileName, options);

		}

		Rect rect = getDisplayRect();
		int bottomInset = Tiffany.dp2px(48, TryInClipActivity.this);
		// Removing 48dp from the bottom shrinks the area that the sample size and the upscale are
		// computed against.
		rect.bottom = rect.bottom - bottomInset;// first the keng
		// Example: a 3264x2448 photo against a 1080-wide window gives ratio > 1 and inSampleSize
		// 3264/1080+1 = 4, which decodes to 816x612. BitmapFactory may round the value down to a
		// power of two, so the decoded side can end up larger than the window.
		float ratio = (float) options.outWidth / options.outHeight;
		options.inJustDecodeBounds = false;
		if (ratio > 1) {
			options.inSampleSize = (options.outWidth / rect.width()) + 1;
		} else {
			options.inSampleSize = (options.outHeight / rect.height()) + 1;
		}

		Bitmap bm = BitmapFactory.decodeFile(wholePicPath, options);

		if (bm != null) {
			// Scales up only when both sides are smaller than the window, to the window width with
			// the aspect kept. In the example above, 816x612 becomes 1080x810. The new height can
			// exceed the window height.
			if (bm.getWidth() < rect.width() && bm.getHeight() < rect.height()) {
				Bitmap scaled = Bitmap.createScaledBitmap(bm, rect.width(),
						(int) ((float) rect.width() * bm.getHeight() / bm.getWidth()),
						true);
				bm.recycle();
				bm = scaled;

			}
		}

		mCropImageView.setImageBitmap(bm);
		// The fixed 1:1 aspect ratio is applied from the view's message queue 100 ms after the
		// bitmap is set, not straight away.
		mCropImageView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mCropImageView.setFixedAspectRatio(true);
				mCropImageView.setAspectRatio(1, 1);
			}
		}, 100);
	}

	/**
	 * Called by the dialog so that onSaveInstanceState stores the newest picture.
	 */
	public void updateFileUri(Uri uri) {

		fileUri = uri;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Returns a new dialog on each call; onClick keeps it in the dialog field so later retakes
	 * reuse it.
	 */
	LazyCamOrAlbumDialog newCamOrAlbumDialog(final TryInClipActivity activity,
			Uri fileUri) {
		HereLazyCamOrAlbumDialog dialog = new HereLazyCamOrAlbumDialog();
		dialog.setTryInActivity(activity);

		return dialog;
	}

	/**
	 * Declared static with a public no-argument constructor so the framework can recreate it. The
	 * activity reference is set by setTryInActivity and again whenever the dialog is attached, so a
	 * dialog the framework restored has it too.
	 */
	public static class HereLazyCamOrAlbumDialog extends LazyCamOrAlbumDialog {
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			this.activity = (TryInClipActivity) activity;
		}

		public TryInClipActivity getTryInActivity() {
			return activity;
		}

		public void setTryInActivity(TryInClipActivity activity) {
			this.activity = activity;
		}

		TryInClipActivity activity;

		public HereLazyCamOrAlbumDialog() {
			super();

		}

		@Override
		public void onActivityResult(final int requestCode,
				final int resultCode, final Intent data) {
			reportUI("0");
			// Camera results use the fileUri held by the dialog, while album results take the Uri
			// from data. The dialog dismisses either way.
			if (requestCode == LazyCamOrAlbumDialog.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)// 相机
			{
				if (resultCode == Activity.RESULT_OK) {
					reportUI("1");

					try {

						reportUI("2");
						// The activity is updated before decoding, so it keeps the new Uri even if
						// setBitmap throws.
						activity.updateFileUri(fileUri);
						activity.setBitmap(fileUri);
					} catch (FileNotFoundException e) {
						Log.i("klllll", e.getMessage());
						e.printStackTrace();
					}

				}
				reportUI("3");
				dismiss();
				reportUI("4");

			} else if (requestCode == LazyCamOrAlbumDialog.GALLERY_IMAGE_ACTIVITY_REQUEST_CODE)// 相册
			{
				if (resultCode == Activity.RESULT_OK) {
					try {
						// For album results, the dialog's own fileUri is overwritten with the Uri
						// from data before it is passed to the activity.
						fileUri = data.getData();
						activity.updateFileUri(fileUri);

						activity.setBitmap(fileUri);

					} catch (FileNotFoundException e) {
						e.printStackTrace();

					}

				}

				dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.tv_retake) {
			if (dialog == null) {
				dialog = newCamOrAlbumDialog(this, fileUri);
			}
			dialog.show(getFragmentManager(), "dialog");
		} else if (id == R.id.tv_next) {
			// The crop is written to tryInClip.jpg in private storage, replacing the previous one.
			// Only the file name is passed on.
			Bitmap bitmap = mCropImageView.getCroppedImage();
			FileOutputStream tryFileOutputStream;
			try {
				tryFileOutputStream = openFileOutput("tryInClip.jpg",
						Context.MODE_PRIVATE);
				Out.saveBitmap(tryFileOutputStream, bitmap);

				Intent intent = new Intent(this,
						WatchPictureAdjustActivity.class);
				intent.putExtra(WatchPictureAdjustActivity.AP_BITMAP_TRYIN_PATH,
						"tryInClip.jpg");
				Log.i("klllllll",
						"AP_WATCH_NAME :WatchPictureAdjustActivity.WATCH_NAME");
				// The watch name is forwarded only when the incoming intent carries a non-empty
				// one.
				if (getIntent() != null) {
					if (!Tiffany.isStringEmpty(getIntent().getStringExtra(
							AP_WATCH_TRY))) {
						intent.putExtra(
								WatchPictureAdjustActivity.AP_WATCH_NAME,
								getIntent().getStringExtra(
										AP_WATCH_TRY));
					}
				}
				startActivity(intent);
				// Finishing after the start removes this screen from the back stack.
				finish();

			} catch (FileNotFoundException e) {
				// If the private file can't be opened, nothing is started and the activity stays
				// open.
				e.printStackTrace();
				Toast.makeText(this, "\u951f\u82a5\u50a8\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u5c4a\u5e38,\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u89d2\u51e4\u62f7\u951f\u65a4\u62f7\u951f\u59d0\u591f\u951f\u79f8\u7877\u62f7", Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.rotate) {
			// Each press turns the image a further 90 degrees.
			mCropImageView.rotateImage(90);
		}

	}

	/**
	 * 获取当前窗口的可见显示区域.
	 */
	public Rect getDisplayRect() {
		// setBitmap uses only the width and height of this frame.
		Window window = getWindow();
		Rect rectangle = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		return rectangle;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("klllll", "onDestroy");
	}
}
