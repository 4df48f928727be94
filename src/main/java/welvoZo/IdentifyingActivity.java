/*
 * Shows the preview image and an animation while the record's stored image and the selected city
 * are uploaded to the identification endpoint on a background thread. The reply is then parsed,
 * the result saved and IdentificationResult opened. The preview comes from a content Uri when
 * AP_FROMALBUM is true, otherwise from a file path, and optional height and width extras resize
 * the image view. The nested task tracks progress in state: 0 at start, 1 after the response, 2
 * after saving, and Integer.MAX_VALUE when done. A back press can therefore cancel the task
 * outright early on, or later only set a flag that stops the save or the jump. Failures, unless
 * cancelled, show a dialog whose button or back key closes the activity.
 */
package welvoZo;

import activity.ActivityBase2014;
import activity.IdentificationResult;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import bll.Configuration;
import bll.Location;
import bll.WatchIdentification;

import bolts.Continuation;
import bolts.Task;

import com.calvera.watchidentification.WatchIdentificationInfo;
import com.calvera.wb2014.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import kl.toolkit.util.Tiffany;

import net.ResponseMessage;
import net.WbwNetLazy;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class IdentifyingActivity extends ActivityBase2014 {

	View view_identifying;

	AnimationDrawable animation;

	RequestWatchIdentifyingTask mItask;

	public static final String AP_PREVIEW_PATH = "AP_PREVIEW_PATH";
	public static final String AP_FROMALBUM = "AP_FROMALBUM";

	public static final String AP_PREVIEW_HEIGHT = "AP_PREVIEW_HEIGHT";
	public static final String AP_PREVIEW_WIDTH = "AP_PREVIEW_WIDTH";

	public static final String AP_WatchIdentificationInfo = "AP_WatchIdentificationInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_identifying);

		view_identifying = findViewById(R.id.identifying);
		animation = (AnimationDrawable) view_identifying.getBackground(); // 在onResume中启动，在onStop中结束

		Bundle bundle = getIntent().getExtras();

		// 获得图像
		Bitmap mPreviewBitmap;
		// This flag decides whether AP_PREVIEW_PATH holds a content Uri from the album or a file
		// path string from the camera.
		if (bundle.getBoolean(AP_FROMALBUM, false)) {
			// 可能是从相册过来的
			Uri selectedImageUri = bundle.getParcelable(AP_PREVIEW_PATH);
			mPreviewBitmap = WatchIdentification.getBitmapFromUri(this, selectedImageUri);
		} else {
			String path = bundle.getString(AP_PREVIEW_PATH);
			mPreviewBitmap = BitmapFactory.decodeFile(path);
		}

		ImageView imv = (ImageView) findViewById(R.id.img);
		imv.setImageBitmap(mPreviewBitmap);
		// 调整展示框大小
		int height = bundle.getInt(AP_PREVIEW_HEIGHT);
		int width = bundle.getInt(AP_PREVIEW_WIDTH);
		// Missing extras read as 0, so the view keeps its layout size unless both are given.
		if (height != 0 && width != 0) {
			// This assumes the image view sits in a FrameLayout.
			FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) imv.getLayoutParams();
			if (layout == null) {
				layout = new FrameLayout.LayoutParams(width, height);
			} else {
				layout.height = height;
				layout.width = width;
			}
			imv.setLayoutParams(layout);
		}

		WatchIdentificationInfo watchIdentificationInfo = bundle.getParcelable(AP_WatchIdentificationInfo);

		// The cast requires the sender to have built the app's subclass, as CameraFragment does.
		mItask = new RequestWatchIdentifyingTask((wb2014.bean.WatchIdentificationInfo) watchIdentificationInfo);
		// Posting starts the task after onCreate returns; the request itself runs on the
		// background executor.
		view_identifying.post(new Runnable() {

			@Override
			public void run() {
				mItask.run();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		animation.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		animation.stop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (mItask != null) {
			mItask.cancel();
		}
	}

	public class RequestWatchIdentifyingTask {
		/**
		 * 待识别的表信息，其中存了识别用的图片
		 */
		wb2014.bean.WatchIdentificationInfo watchIdentificationInfo;

		Task.TaskCrucible2<Void> task;
		/**
		 * This is written on the background thread and read by cancel on the UI thread, hence
		 * volatile.
		 */
		volatile int state;
		private boolean shouldCancel = false;

		public RequestWatchIdentifyingTask(wb2014.bean.WatchIdentificationInfo watchIdentificationInfo) {

			super();
			this.watchIdentificationInfo = watchIdentificationInfo;
		}

		public void cancel() {
			if (task != null) {
				// Until the response has arrived the task itself is cancelled; later states rely
				// on the flag checks in call.
				if (state <= 1) {
					task.cancel();
				} else if (state < Integer.MAX_VALUE) {
					shouldCancel = true;
				}
				// Every branch leaves the flag true, which also keeps the continuation from
				// showing the failure dialog.
				shouldCancel = true;
				Log.i("kkkkkkl", "cancel state:" + state + " shouldCancel:" + shouldCancel);
			}
		}

		public void run() {
			task = new Task.TaskCrucible2<>(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					Log.i("kkkkkkl", "start: state:" + state + " shouldCancel:" + shouldCancel);
					state = 0;

					HttpResponse response = requestIdentify();

					Log.i("kkkkkkl", "response:" + state + " shouldCancel:" + shouldCancel);

					state = 1;

					// A back press during the upload skips parsing and saving.
					if (!shouldCancel) {
						boolean saved = save(response);

						Log.i("kkkkkkl", "saved:" + state + " shouldCancel:" + shouldCancel);
						state = 2;
						// save throws rather than returning false, so a failure reaches the
						// continuation as the task error.
						if (!shouldCancel && saved) {
							Log.i("kkkkkkl", "jump !state:" + state + " shouldCancel:" + shouldCancel);
							jump();
						}
						// This marks completion; a later cancel only sets the flag.
						state = Integer.MAX_VALUE;
					}
					return null;
				}
			});
			task.continueWith(new Continuation<Void, Task<Void>>() {
				@Override
				public Task<Void> then(Task<Void> task) throws Exception {
					// This runs on the UI thread, and a task error shows the retry dialog unless
					// the user cancelled.
					if (!task.isCancelled() && !shouldCancel) {
						Exception error = task.getError();
						if (error != null) {
							new AlertDialog.Builder(IdentifyingActivity.this).setTitle(R.string.identify_fail_title)
							.setPositiveButton(R.string.identify_try_again, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The retry button only closes this screen.
									finish();
								}

							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									// Returning true swallows every other key.
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										dialog.dismiss();
										finish();
									}
									return true;
								}
							}).show();
						}
					}
					return null;
				}
			}, Task.UI_THREAD_EXECUTOR);
			task.exec(Task.BACKGROUND_EXECUTOR);
		}

		/**
		 * @throws ClientProtocolException
		 * @throws IOException
		 */
		protected HttpResponse requestIdentify() throws ClientProtocolException, IOException {
			HttpClient httpclient = new DefaultHttpClient();

			// The endpoint comes from Configuration and is always requested over plain http.
			HttpPost httpPost = new HttpPost("http://" + Configuration.NetApi.WatchIdentification);

			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			// The upload uses the record's stored image, found at its relative path under the
			// files directory.
			File f = new File(getFilesDir().getPath() + watchIdentificationInfo.getImg400_300RelativePath());
			// 调试
			Log.i("debugC", "-------------------------------" + f.length());

			builder.addBinaryBody("image", f);
			// The city name is sent as UTF-8 text, and offset and limit are fixed at 0 and 10.
			builder.addTextBody("city_name", Location.getSelectedCity(IdentifyingActivity.this),
					ContentType.create("text/plain", Consts.UTF_8));
			builder.addTextBody("offset", "0");
			builder.addTextBody("limit", "10");

			HttpEntity reqEntity = builder.build();

			httpPost.setEntity(reqEntity);

			Log.i("cp", "http post...");
			HttpResponse response = httpclient.execute(httpPost);
			Log.i("cp", "http post return");
			return response;
		}

		/**
		 * 解析返回结果，结果不为空时保存结果
		 * 
		 * @param response
		 * @return 成功时返回true，否则抛异常
		 * @throws Exception
		 */
		protected boolean save(HttpResponse response) throws Exception {
			HttpEntity resEntity = response.getEntity();

			// The whole reply body is read as one string for header and data parsing.
			String data = EntityUtils.toString(resEntity);
			Log.i("debugC", "" + data);
			WbwNetLazy.ResponseHeader header = ResponseMessage.parseHeader(data);
			// Success needs a parsed header with error code 0; anything else throws.
			if (header != null && header.getError_code() == 0) {
				// 获得真实数据
				watchIdentificationInfo.setResult(ResponseMessage.extractDataString(data));

				// 获取长度 + 存储
				int count = ResponseMessage.paraseArrayLength(watchIdentificationInfo.getResult());
				watchIdentificationInfo.setCount(count);
				// A zero or negative count is treated as a failure, and the message always reports
				// 0.
				if (count <= 0) {
					throw new Exception("服务器返回 " + 0 + " 只表");
				}

				// 存储
				WatchIdentification.save(IdentifyingActivity.this, watchIdentificationInfo);
				return true;
			} else {
				String msg = "识别失败";
				// The server's user message replaces the default when it is non-empty.
				if (header != null && !Tiffany.isStringEmpty(header.getUser_message())) {
					msg = header.getUser_message();
				}
				throw new Exception(msg);
			}
		}

		// 跳转到结果页
		protected void jump() {
			Log.i("cp", "jump");
			Intent intent = new Intent(IdentifyingActivity.this, IdentificationResult.class);
			intent.putExtra("IdentificationResult_AP_WatchIdentificationInfo", watchIdentificationInfo);
			startActivity(intent);
			// Finishing keeps back navigation from the result screen from returning here.
			finish();
		}
	}
}
