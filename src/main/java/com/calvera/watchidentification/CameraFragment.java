/*
 * Shows a camera preview under a guide box and, after the take-photo button is tapped, turns the
 * next preview frame into cropped image files. onCreateView sizes the box from the display rect in
 * the arguments and gives it to the GuideView, whose touches start autofocus. The button only sets
 * mShouldTake; onPreviewFrame then stops the preview and writes the frame as a private JPEG, and a
 * background task decodes, scales, rotates and crops it with saveClipFrame4 before onKaCha gets
 * the result on the UI thread. Tab and lifecycle callbacks enable and disable the camera view.
 */
package com.calvera.watchidentification;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import bolts.Continuation;
import bolts.Task;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import kl.toolkit.fragment.TabFragment;
import kl.toolkit.util.Out;
import kl.toolkit.util.Tiffany;

/**
 * 这个类可以在有相机视图的时候实现拍照
 */
public class CameraFragment extends TabFragment implements View.OnClickListener, Camera.PreviewCallback {
	/**
	 * Argument key for the Rect the fragment is displayed in; without it no guide box is computed
	 * and the guide view gets no touch handler.
	 */
	public static final String AP_FragmentDisplayRect = "AP_FragmentDisplayRect";
	protected CameraView mCameraView;//相机视图
	/**
	 * Set by the button and read in every preview callback; volatile makes the write visible to
	 * whichever thread runs those callbacks and the continuation that clears it.
	 */
	protected volatile boolean mShouldTake = false;
	protected Rect fragmentDisplayRect;
	/**
	 * Guide box in the fragment's display pixels, from SpecialZone.calculateGuideRect;
	 * saveClipFrame4 copies it, so it must be set before a capture is taken.
	 */
	protected Rect mRectGuide;//其中决定引导框包括引导框如何适应屏幕，引导框如何根据屏幕的偏移动态适应一些偏移

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = createView(R.layout.camera_fragment);
		mCameraView = (CameraView) findViewById(R.id.camera_view);
		// The capture path rotates the decoded frame by the same 90 degrees, so the saved image
		// has the orientation the user saw.
		mCameraView.setDisplayOrientation(90);
		mCameraView.setPreviewCallback(this);
		findViewById(R.id.btn_takephoto).setOnClickListener(this);
		Bundle bundle = getArguments();
		if (bundle != null) {
			fragmentDisplayRect = bundle.getParcelable(AP_FragmentDisplayRect);
			if (fragmentDisplayRect != null) {
				// An offset of -1 cancels the vertical centring: with displayH 1000 and a box
				// height of 400, top is first 300, then 300 + 300 * -1 = 0, so the box sits flush
				// with the top while staying centred horizontally.
				mRectGuide = SpecialZone.calculateGuideRect(getActivity(), fragmentDisplayRect.width(), fragmentDisplayRect.height(), -1f);
				GuideView gv = (GuideView) findViewById(R.id.guideview);
				gv.setClipRect(mRectGuide);
				gv.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// No camera is open when it failed to open or there is no back camera.
						if (mCameraView.mCamera == null) {
							return false;
						}
						Camera.Parameters parameters = mCameraView.mCamera.getParameters();
						// The mode is switched to auto only when the camera lists it, and
						// parameters are written back only when they change.
						if (parameters.getFocusMode() != Camera.Parameters.FOCUS_MODE_AUTO && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
							parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);//每次对焦前，设置对焦模式
							mCameraView.mCamera.setParameters(parameters);
						}
						mCameraView.mCamera.autoFocus(autoFocusCallback);
						return false;
					}
				});
			}
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// isSelected keeps a tab that is not shown from starting the camera on resume; onReShow
		// starts it when the tab is shown again.
		if (isSelected) {
			mCameraView.enableView();
		}
	}

	@Override
	public void onReShow() {
		super.onReShow();
		mCameraView.enableView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Mirrors onResume; the null check covers a pause that comes before onCreateView has set
		// the view.
		if (isSelected && null != mCameraView) {
			mCameraView.disableView();
		}
	}

	@Override
	public void onHiden() {
		super.onHiden();
		mCameraView.disableView();
	}

	/**
	 * Hook called on the background thread once per capture; saveClipFrame4 takes its output file
	 * names from getImg400_300 and getImgShow of the returned object.
	 */
	protected WatchIdentificationInfo produceWatchIdentificationInfo() {
		return new WatchIdentificationInfo();
	}

	/**
	 * Runs on the UI thread after the crops are written, with the upright, display-scaled frame;
	 * empty here for subclasses to override, and mShouldTake is cleared only after it returns.
	 */
	protected void onKaCha(WatchIdentificationInfo wii, Bitmap photoBitmap) {

	}

	@Override
	public void onClick(View v) {
		if (R.id.btn_takephoto == v.getId()) {
			mShouldTake = true;
		}
	}


	/**
	 * 注意:这个方法是在主线程中执行的
	 */
	@Override
	public void onPreviewFrame(byte[] bytes, Camera rawCamera) {
		// Every frame passes through here, but nothing happens until the button has set the flag.
		if (mShouldTake) {
			Activity activity = getActivity();
			if (activity != null) {
				// The raw bytes are wrapped with the camera's current preview format and size and
				// no strides.
				final YuvImage yuv = new YuvImage(bytes, rawCamera.getParameters().getPreviewFormat(), rawCamera.getParameters().getPreviewSize().width, rawCamera.getParameters().getPreviewSize().height, null);
				mCameraView.getCamera().stopPreview();//Suggest stop preview here
				// 在onPreviewFrame方法停止后，可以停止预览界面
				//将这个bitmap转化为bitmap，宽度为mCameraView的宽度，高度自适应
				FileOutputStream fos;
				try {
					// The JPEG goes through one fixed private file, so the background task can
					// read it back; each capture overwrites it. If it cannot be opened, the
					// capture ends here with the flag still set.
					fos = getActivity().openFileOutput("preview_tmp1304.jpg", Activity.MODE_PRIVATE);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				}
				Window window = getActivity().getWindow();
				Rect rectDisplay = new Rect();
				window.getDecorView().getWindowVisibleDisplayFrame(rectDisplay);//界面的位置位于rect
				// The whole frame is compressed at quality 90; cropping happens later on the
				// decoded bitmap.
				Rect rect = new Rect(0, 0, yuv.getWidth(), yuv.getHeight());
				yuv.compressToJpeg(rect, 90, fos);
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				//以上是在主线程中对这些对象进行的准备工作
				// 我们可以百分我们的空间裁剪和计算等工作放在后台线程中工作，使其不影响主界面的运行
				Tiffany.callInBackground(activity, new Callable<Object[]>() {
					@Override
					public Object[] call() throws Exception {
						Bitmap preview_bitmap;
						try {
							preview_bitmap = BitmapFactory.decodeStream(getActivity().openFileInput("preview_tmp1304.jpg"));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							return null;
						}
						//本类的光线转度为横向,因此,我们的所有计算都建立在将它视为横向的基础上
						float scale = mCameraView.getDisplayScale();
						if (scale != 1f) {
							Bitmap temp = Bitmap.createScaledBitmap(preview_bitmap, (int) (preview_bitmap.getWidth() * scale), (int) (preview_bitmap.getHeight() * scale), true);
							// Each source bitmap is recycled right after its derived copy exists,
							// freeing its pixels before the next step.
							preview_bitmap.recycle();
							preview_bitmap = temp;
						}
						Matrix m = new Matrix();
						// A 90 degree turn makes the landscape frame upright, so 640x360 becomes
						// 360x640 and its axes match the guide box.
						m.setRotate(90);
						Bitmap rotate_bitmap = Bitmap.createBitmap(preview_bitmap, 0, 0, preview_bitmap.getWidth(), preview_bitmap.getHeight(), m, true);
						preview_bitmap.recycle();
						WatchIdentificationInfo wii = produceWatchIdentificationInfo();//此时必须通过调用这个方法实例化，实例的要求为其中的图片名字已经固定完成
						saveClipFrame4(wii, rotate_bitmap);
						return new Object[]{wii, rotate_bitmap};
					}
				}).continueWith(new Continuation<Object[], Void>() {
					@Override
					public Void then(Task<Object[]> task) throws Exception {
						// An error or a null result leaves mShouldTake set and onKaCha uncalled.
						if (task.getError() == null && task.getResult() != null) {
							Object[] objs = task.getResult();
							WatchIdentificationInfo wii = (WatchIdentificationInfo) objs[0];
							Bitmap rotate_bitmap = (Bitmap) objs[1];
							onKaCha(wii, rotate_bitmap);
							mShouldTake = false;
						}
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
			}
		}
	}

	/**
	 * Passed to autoFocus by the guide view's touch handler; after a successful focus it puts the
	 * camera back in auto mode when that mode is supported and not already set.
	 */
	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {//success是点击屏幕是否对焦，true为对焦成功，false则为对焦失败,初始化之后，自动对焦
				Camera.Parameters parameters = camera.getParameters();
				if (parameters.getFocusMode() != Camera.Parameters.FOCUS_MODE_AUTO && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);//每次对焦前，设置对焦模式
					camera.setParameters(parameters);
				}
			}
		}
	};

	/**
	 * Maps the guide box into frame coordinates with the preview height and the inverse display
	 * scale, crops it with a 90 degree turn into img43, and saves a band of full bitmap height
	 * over the same columns into imgshow; returns whether the img43 crop was saved.
	 */
	protected boolean saveClipFrame(WatchIdentificationInfo wii, Bitmap rotate_bitmap) {
		Tiffany.makeDirIfNotExit(getActivity().getFilesDir().getAbsolutePath() + "/img43/");
		Tiffany.makeDirIfNotExit(getActivity().getFilesDir().getAbsolutePath() + "/imgshow/");
		Rect rect_clip = SpecialZone.calculateClipRect(mCameraView.getCamera().getParameters().getPreviewSize().height, mRectGuide, 1f / mCameraView.getDisplayScale());
		Matrix m = new Matrix();
		m.setRotate(90);
		Bitmap bitmap43 = Bitmap.createBitmap(rotate_bitmap, rect_clip.left, rect_clip.top, rect_clip.width(), rect_clip.height(), m, true);
		boolean saved = false;
		try {
			saved = Out.saveBitmap(Tiffany.getFileOutputStream(getActivity().getFilesDir().getAbsolutePath() + "/img43/", wii.getImg400_300()), bitmap43);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bitmap43.recycle();
		Rect rect_mid = SpecialZone.calculateMiddleRect(rotate_bitmap, rect_clip);
		Bitmap bitmapMid = Bitmap.createBitmap(rotate_bitmap, rect_mid.left, rect_mid.top, rect_mid.width(), rect_mid.height(), m, true);
		try {
			Out.saveBitmap(Tiffany.getFileOutputStream(getActivity().getFilesDir().getAbsolutePath() + "/imgshow/", wii.getImgShow()), bitmapMid);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bitmapMid.recycle();
		return saved;
	}

	/**
	 * Like saveClipFrame, but maps with the given display height, trims the box before cropping,
	 * caps the crop at 400 pixels high and shrinks the band by the display scale when that is
	 * below 1.
	 */
	protected boolean saveClipFrame2(WatchIdentificationInfo wii, Bitmap rotate_bitmap, Rect rectDisplay) {
		Tiffany.makeDirIfNotExit(getActivity().getFilesDir().getAbsolutePath() + "/img43/");
		Tiffany.makeDirIfNotExit(getActivity().getFilesDir().getAbsolutePath() + "/imgshow/");
		Rect rect_clip = SpecialZone.calculateClipRect(rectDisplay.height(), mRectGuide, 1f / mCameraView.getDisplayScale());
		Rect rect_clip_small = new Rect(rect_clip);//缩小版矫正后的区域
		// Trims are applied in frame axes, where x follows the display's vertical, so after the 90
		// degree turn the 7.5% and 20% trims land at the top and bottom and the 3% trims at the
		// sides.
		rect_clip_small.left += rect_clip_small.width() * 0.075;
		rect_clip_small.right -= rect_clip_small.width() * 0.2;
		rect_clip_small.top += rect_clip_small.height() * 0.03;
		rect_clip_small.bottom -= rect_clip_small.height() * 0.03;
		Matrix m = new Matrix();
		m.setRotate(90);
		Bitmap bitmap43 = Bitmap.createBitmap(rotate_bitmap, rect_clip_small.left, rect_clip_small.top, rect_clip_small.width(), rect_clip_small.height(), m, true);
		// Only downscales: a crop taller than 400 pixels is brought to 400 with its aspect kept,
		// and shorter crops stay as they are.
		float scale_factor = 400F / bitmap43.getHeight();
		if (scale_factor < 1) {
			Bitmap temp = Bitmap.createScaledBitmap(bitmap43, (int) (bitmap43.getWidth() * scale_factor), (int) (bitmap43.getHeight() * scale_factor), true);
			bitmap43.recycle();
			bitmap43 = temp;
		}
		boolean saved = false;
		try {
			saved = Out.saveBitmap(Tiffany.getFileOutputStream(getActivity().getFilesDir().getAbsolutePath() + "/img43/", wii.getImg400_300()), bitmap43);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bitmap43.recycle();
		Rect rect_mid = SpecialZone.calculateMiddleRect(rotate_bitmap, rect_clip);
		Bitmap bitmapMid = Bitmap.createBitmap(rotate_bitmap, rect_mid.left, rect_mid.top, rect_mid.width(), rect_mid.height(), m, true);
		scale_factor = mCameraView.getDisplayScale();
		if (scale_factor < 1) {
			Bitmap temp = Bitmap.createScaledBitmap(bitmapMid, (int) (bitmapMid.getWidth() * scale_factor), (int) (bitmapMid.getHeight() * scale_factor), true);
			bitmapMid.recycle();
			bitmapMid = temp;
		}
		try {
			Out.saveBitmap(Tiffany.getFileOutputStream(getActivity().getFilesDir().getAbsolutePath() + "/imgshow/", wii.getImgShow()), bitmapMid, 90);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bitmapMid.recycle();
		return saved;
	}

	/**
	 * Like saveClipFrame2, but maps the box with calculateClipRect3 using the bitmap's own height
	 * and no scale, so the bitmap must already be at display scale.
	 */
	protected boolean saveClipFrame3(WatchIdentificationInfo wii, Bitmap rotate_bitmap) {
		Tiffany.makeDirIfNotExit(getActivity().getFilesDir().getAbsolutePath() + "/img43/");
		Tiffany.makeDirIfNotExit(getActivity().getFilesDir().getAbsolutePath() + "/imgshow/");
		Rect rect_clip = SpecialZone.calculateClipRect3(rotate_bitmap.getHeight(), mRectGuide);
		Rect rect_clip_small = new Rect(rect_clip);//缩小版矫正后的区域
		rect_clip_small.left += rect_clip_small.width() * 0.075;
		rect_clip_small.right -= rect_clip_small.width() * 0.2;
		rect_clip_small.top += rect_clip_small.height() * 0.03;
		rect_clip_small.bottom -= rect_clip_small.height() * 0.03;
		Matrix m = new Matrix();
		m.setRotate(90);
		Bitmap bitmap43 = Bitmap.createBitmap(rotate_bitmap, rect_clip_small.left, rect_clip_small.top, rect_clip_small.width(), rect_clip_small.height(), m, true);
		float scale_factor = 400F / bitmap43.getHeight();
		if (scale_factor < 1) {
			Bitmap temp = Bitmap.createScaledBitmap(bitmap43, (int) (bitmap43.getWidth() * scale_factor), (int) (bitmap43.getHeight() * scale_factor), true);
			bitmap43.recycle();
			bitmap43 = temp;
		}
		boolean saved = false;
		try {
			saved = Out.saveBitmap(Tiffany.getFileOutputStream(getActivity().getFilesDir().getAbsolutePath() + "/img43/", wii.getImg400_300()), bitmap43);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bitmap43.recycle();
		Rect rect_mid = SpecialZone.calculateMiddleRect(rotate_bitmap, rect_clip);
		Bitmap bitmapMid = Bitmap.createBitmap(rotate_bitmap, rect_mid.left, rect_mid.top, rect_mid.width(), rect_mid.height(), m, true);
		scale_factor = mCameraView.getDisplayScale();
		if (scale_factor < 1) {
			Bitmap temp = Bitmap.createScaledBitmap(bitmapMid, (int) (bitmapMid.getWidth() * scale_factor), (int) (bitmapMid.getHeight() * scale_factor), true);
			bitmapMid.recycle();
			bitmapMid = temp;
		}
		try {
			Out.saveBitmap(Tiffany.getFileOutputStream(getActivity().getFilesDir().getAbsolutePath() + "/imgshow/", wii.getImgShow()), bitmapMid, 90);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bitmapMid.recycle();
		return saved;
	}

	/**
	 * Crops straight from the upright, display-scaled frame that onPreviewFrame builds, so
	 * mRectGuide is used without rotation; the box must lie inside the bitmap or createBitmap
	 * throws.
	 */
	protected boolean saveClipFrame4(WatchIdentificationInfo wii, Bitmap rotate_bitmap) {
		Tiffany.makeDirIfNotExit(getActivity().getFilesDir().getAbsolutePath() + "/img43/");
		Tiffany.makeDirIfNotExit(getActivity().getFilesDir().getAbsolutePath() + "/imgshow/");
		Rect rect_clip_small = new Rect(mRectGuide);//缩小版矫正后的区域
		// Each trim reads the already-trimmed size, and the compound assignment truncates to int:
		// a 300x400 box at 0,0 gets top 30, then bottom 400 - 370 * 0.2 = 326, left 9, and right
		// 300 - 291 * 0.03 = 291.
		rect_clip_small.top += rect_clip_small.height() * 0.075;
		rect_clip_small.bottom -= rect_clip_small.height() * 0.2;

		rect_clip_small.left += rect_clip_small.width() * 0.03;
		rect_clip_small.right -= rect_clip_small.width() * 0.03;
		Bitmap bitmap43 = Bitmap.createBitmap(rotate_bitmap, rect_clip_small.left, rect_clip_small.top, rect_clip_small.width(), rect_clip_small.height());
		// Crops taller than 400 pixels are shrunk to a height of 400 with the aspect kept; shorter
		// ones are never enlarged, so the 282x296 crop from the example above stays as it is.
		float scale_factor = 400F / bitmap43.getHeight();
		if (scale_factor < 1) {
			Bitmap temp = Bitmap.createScaledBitmap(bitmap43, (int) (bitmap43.getWidth() * scale_factor), (int) (bitmap43.getHeight() * scale_factor), true);
			bitmap43.recycle();
			bitmap43 = temp;
		}
		boolean saved = false;
		try {
			// The return value reports only this crop's save; the band saved below does not affect
			// it.
			saved = Out.saveBitmap(Tiffany.getFileOutputStream(getActivity().getFilesDir().getAbsolutePath() + "/img43/", wii.getImg400_300()), bitmap43);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bitmap43.recycle();
		// The shown image is the frame's full width between the guide box's top and bottom rows.
		Rect rect_mid = new Rect(0, mRectGuide.top, rotate_bitmap.getWidth(), mRectGuide.bottom);
		Bitmap bitmapMid = Bitmap.createBitmap(rotate_bitmap, rect_mid.left, rect_mid.top, rect_mid.width(), rect_mid.height());
		try {
			Out.saveBitmap(Tiffany.getFileOutputStream(getActivity().getFilesDir().getAbsolutePath() + "/imgshow/", wii.getImgShow()), bitmapMid, 90);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bitmapMid.recycle();
		return saved;
	}
}
