/*
 * Adapts the shared camera fragment to the MainFrame toolbar, where the album item opens the
 * system image picker. A camera capture is saved as preview.jpg in the cache directory. An album
 * pick is cropped into a display image and a copy capped at 400 on its longer side, and both are
 * saved under the files directory. Either way a record goes to IdentifyingActivity.
 */
package welvoZo;

import activity.MainFrame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import bll.WatchIdentification;

import com.calvera.watchidentification.WatchIdentificationInfo;
import com.calvera.wb2014.R;

import java.io.FileNotFoundException;

import kl.toolkit.util.Out;
import kl.toolkit.util.Tiffany;

public class CameraFragment extends com.calvera.watchidentification.CameraFragment implements MenuItem.OnMenuItemClickListener {

	public static final boolean DEBUG = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This is needed so onPrepareOptionsMenu runs and shows the MainFrame items; this fragment
		// then also handles the album item's clicks.
		setHasOptionsMenu(true);

		// 设置事件
		if (getActivity() != null && ((MainFrame) getActivity()).item_2Album != null) {
			((MainFrame) getActivity()).item_2Album.setOnMenuItemClickListener(this);
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * The record created here is the app's subclass, and IdentifyingActivity casts the record it
	 * receives to that type.
	 */
	@Override
	protected WatchIdentificationInfo produceWatchIdentificationInfo() {
		// 这里应该使用wbw定义的类
		return new wb2014.bean.WatchIdentificationInfo();
	}
	
	/**
	 * 拍照后保存预览图并跳转识别
	 */
	@Override
	protected void onKaCha(WatchIdentificationInfo watchIdentificationInfo, Bitmap bmRect) {
		// save bitmap
		try {
			// The cache file named here must match the path put in the intent below, which the
			// next screen decodes.
			Out.saveBitmap(Tiffany.getFileOutputStream(getActivity().getCacheDir() + "", "preview.jpg"), bmRect);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bmRect.recycle();

		mShouldTake = false;

		// 识别表
		Intent intent = new Intent(getActivity(), IdentifyingActivity.class);
		intent.putExtra(IdentifyingActivity.AP_PREVIEW_PATH, getActivity().getCacheDir() + "/preview.jpg");
		intent.putExtra(IdentifyingActivity.AP_WatchIdentificationInfo, watchIdentificationInfo);
		startActivity(intent);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		Activity activity = getActivity();
		if (activity instanceof MainFrame) {
			MainFrame mainActivity = (MainFrame) activity;
			if (mainActivity.item_2Album != null) {
				mainActivity.item_2Album.setVisible(true);
			}
			if (mainActivity.item_2records != null) {
				mainActivity.item_2records.setVisible(true);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick does nothing, and the request code is not checked.
		if (resultCode == Activity.RESULT_OK) {
			wb2014.bean.WatchIdentificationInfo watchIdentificationInfo = new wb2014.bean.WatchIdentificationInfo();

			Uri selectedImageUri = data.getData();

			Bitmap bmRect = WatchIdentification.getBitmapFromUri(getActivity(), selectedImageUri);

			// 剪切
			Bitmap bmRect4_3;

			int dstWidth = bmRect.getWidth();
			int dstHeight = bmRect.getHeight();

			// The ratio is taken from the uncapped size, so capping one side below keeps the
			// aspect ratio.
			float ratio = 1f * dstWidth / dstHeight;

			// 剪展示用图
			final float OffsetTopPercentageInImgShow = 0.24f; // 距离顶部偏移百分比
			final float HeightPercentageInImgShow = 0.64f; // 图像高占整图百分比
			// Landscape picks keep the vertical band from 24% to 88% of the width, then rotate it
			// 90°. A 1000x750 pick crops to 640x750, rotates to 750x640, and its capped size
			// becomes 400x300.
			if (dstWidth > dstHeight) {
				// 横排图 要转换
				// 展示的时候要转~
				bmRect4_3 = Bitmap.createBitmap(bmRect, (int) (dstWidth * OffsetTopPercentageInImgShow), 0, (int) (dstWidth * HeightPercentageInImgShow), dstHeight);

				// 转
				Matrix matrix = new Matrix();
				matrix.setRotate(90);
				bmRect4_3 = Bitmap.createBitmap(bmRect4_3, 0, 0, bmRect4_3.getWidth(), bmRect4_3.getHeight(), matrix, true);
				// 确定***展示图***大小
				if (dstWidth >= 400) {
					dstWidth = 400;
					dstHeight = (int) (dstWidth / ratio);
				}
			} else {
				// 竖排图
				bmRect4_3 = Bitmap.createBitmap(bmRect, 0, (int) (dstHeight * OffsetTopPercentageInImgShow), dstWidth, (int) (dstHeight * HeightPercentageInImgShow));

				// 正视
				// 确定***展示图***大小
				if (dstHeight >= 400) {
					// Portrait picks keep the band from 24% to 88% of the height without rotating
					// it; a 750x1000 pick is capped to 300x400 here.
					dstHeight = 400;
					dstWidth = (int) (dstHeight * ratio);
				}
			}

			// 保存展示图
			try {
				// The display crop and the capped copy are written with the imgshow and img43
				// directory paths, named by the record's getters.
				Out.saveBitmap(Tiffany.getFileOutputStream(getActivity().getFilesDir() + "/" + "imgshow", watchIdentificationInfo.getImgShow()), bmRect4_3);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			bmRect4_3.recycle();

			// Equal sizes mean no cap changed anything, so the picked bitmap is saved as it is.
			if (bmRect.getHeight() == dstHeight && bmRect.getWidth() == dstWidth) {
				// 不缩放
				try {
					Out.saveBitmap(Tiffany.getFileOutputStream(getActivity().getFilesDir() + "/" + "img43", watchIdentificationInfo.getImg400_300()), bmRect);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				bmRect.recycle();
			} else {
				// The variable is reused for the scaled copy, because the earlier crop was already
				// recycled.
				bmRect4_3 = Bitmap.createScaledBitmap(bmRect, dstWidth, dstHeight, true);
				bmRect.recycle();

				// save bitmap
				try {
					Out.saveBitmap(Tiffany.getFileOutputStream(getActivity().getFilesDir() + "/" + "img43", watchIdentificationInfo.getImg400_300()), bmRect4_3);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				bmRect4_3.recycle();
			}

			// 识别表
			Intent intent = new Intent(getActivity(), IdentifyingActivity.class);
			intent.putExtra(IdentifyingActivity.AP_FROMALBUM, true);
			// This is a Uri rather than a path, and AP_FROMALBUM tells IdentifyingActivity to read
			// it as one.
			intent.putExtra(IdentifyingActivity.AP_PREVIEW_PATH, selectedImageUri);
			intent.putExtra(IdentifyingActivity.AP_WatchIdentificationInfo, watchIdentificationInfo);
			startActivity(intent);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// start
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Request code 0 is answered in onActivityResult above.
		startActivityForResult(intent, 0);

		return false;
	}

	@Override
	public CharSequence getTitle() {
		// getString needs an attached activity, so a detached fragment reports an empty title.
		return getActivity() == null ? "" : getString(R.string.tab_title_watchidentification);
	}

	@Override
	protected void setTitle(CharSequence title) {
		Activity activity = getActivity();
		// Outside MainFrame the title is left unset; without a toolbar the base class sets it.
		if (activity instanceof MainFrame) {
			Toolbar toolbar = ((MainFrame) activity).getToolBar();
			if (toolbar != null) {
				toolbar.setTitle(title);
			} else {
				super.setTitle(title);
			}
		}
	}
}
