/*
 * Settings screen covering city choice, cache wiping, version info, feedback, update checks and
 * login/logout. A single onClick dispatches every tap by view id. The activity registers as a
 * city-change listener on the application in init and unregisters in onDestroy. While registered,
 * onCityChanged keeps the city label current. Cache wipe and logout each ask for confirmation in
 * an AlertDialog, then show a WorkingDialog while the work runs.
 */
package activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import bll.ICityChange;
import bll.Location;
import bll.Setting;
import bll.UserBll;

import bolts.Continuation;
import bolts.Task;

import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.calvera.wb2014.R;

import component.Wb2014Application;

import java.util.concurrent.Callable;

import kl.toolkit.util.Tiffany;

import net.HttpUtils;
import net.ResponseMessage;
import net.WbwNetLazy;

public class ConfigActivity extends ActivityBase2014 implements
		View.OnClickListener, ICityChange {

	/**
	 * Request code that lets onActivityResult recognise the result coming back from LoginActivity.
	 */
	private static final int REQUEST_LOGIN = 1317;

	/**
	 * Wipe-cache confirmation, built lazily on first use and reused afterwards.
	 */
	AlertDialog mDialog;
	/**
	 * Created on the first confirmed wipe and reused for later wipes.
	 */
	WorkingDialog mWorkingDialog;
	View logout;
	View editInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);
		init();
	}

	void init() {
		setTitle(R.string.config);
		findViewById(R.id.city).setOnClickListener(this);
		findViewById(R.id.wipe_cache).setOnClickListener(this);
		findViewById(R.id.tv_version).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
		// Umeng update check
		findViewById(R.id.upgrade).setOnClickListener(this);
		logout = findViewById(R.id.logout);
		editInfo = findViewById(R.id.edituser);
		// the city label follows the city picked on SelectCity
		((Wb2014Application) getApplication()).addOnCityChangeListener(this);
		logout.setOnClickListener(this);
		editInfo.setOnClickListener(this);
		// The logout entry is hidden for logged-out users and shown again in onActivityResult
		// after a successful login.
		if (!UserBll.isLogin(this)) {
			logout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_LOGIN:
			// Only RESULT_OK changes the screen; a cancelled login leaves the logout entry hidden.
			if (resultCode == RESULT_OK) {
				logout.setVisibility(View.VISIBLE);
				// get user info
				UserBll.getUserInfo(this,
						new WbwNetLazy.IResponse() {

							@Override
							public void onSuccess(Object data, int flag) {
								//  skip to mobile page
								Intent i = new Intent(ConfigActivity.this,
										MobileActivity.class);
								startActivity(i);
							}

							@Override
							public void onFailed(ResponseMessage msg) {

							}
						});
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city:
			Location.openSelectCity(this, true);
			break;
		case R.id.feedback:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		case R.id.wipe_cache:
			if (mDialog == null)
				initAlertDialog();
			mDialog.show();
			break;
		case R.id.tv_version:
			Intent intent = new Intent(this, VersionActivity.class);
			startActivity(intent);
			break;
		case R.id.upgrade:
			UmengUpdateAgent.forceUpdate(this);
			break;
		case R.id.edituser:
			// Logged-in users go straight to MobileActivity. Others go to LoginActivity for a
			// result, which onActivityResult handles under REQUEST_LOGIN.
			if (UserBll.isLogin(this)) {
				// skip to mobile page
				Intent i = new Intent(this, MobileActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent(this, LoginActivity.class);
				startActivityForResult(i, REQUEST_LOGIN);
			}
			break;
		case R.id.logout:
			// A fresh confirmation dialog is built on every logout tap.
			initLogoutDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((Wb2014Application) getApplication()).removeOnCityChangeListener(this);
	}

	@Override
	public void onCityChanged(String cityName) {
		((TextView) findViewById(R.id.tv_city)).setText(cityName);
	}

	void initAlertDialog() {
		mDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(R.string.remind)
				.setMessage(R.string.sure_to_wipe_cache)
				.setNegativeButton(R.string.btn_cancel, null)
				.setPositiveButton(R.string.btn_confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (mWorkingDialog == null) {
									mWorkingDialog = new WorkingDialog(
											ConfigActivity.this, AlertDialog.THEME_HOLO_LIGHT);
									mWorkingDialog.setMessage("正在清除");
								}
								mWorkingDialog.show();
								// Setting.wipeCache runs inside the Callable passed to
								// Tiffany.callInBackground. The bolts continuation runs on
								// Task.UI_THREAD_EXECUTOR, so dismissing the dialog and showing
								// the toast happen on the main thread. continueWith runs whether
								// or not the task failed, so the dialog is always dismissed.
								Tiffany.callInBackground(ConfigActivity.this,
										new Callable<Void>() {

											@Override
											public Void call() throws Exception {
												Setting.wipeCache(ConfigActivity.this);
												return null;
											}
										}).continueWith(
										new Continuation<Void, Void>() {

											@Override
											public Void then(Task<Void> task)
													throws Exception {
												mWorkingDialog.dismiss();
												Toast.makeText(
														ConfigActivity.this,
														R.string.wipe_cache_finish,
														Toast.LENGTH_SHORT)
														.show();
												return null;
											}
										}, Task.UI_THREAD_EXECUTOR);
							}
						}).create();
	}

	void initLogoutDialog() {
		// kept apart from mDialog, which holds the wipe cache dialog
		AlertDialog logoutDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(R.string.remind_logout)
				.setMessage(R.string.msg_logout)
				.setNegativeButton(R.string.btn_cancel, null)
				.setPositiveButton(R.string.btn_confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// A new dialog is created per logout, declared final so both
								// callbacks below can dismiss it.
								final WorkingDialog workingDialog = new WorkingDialog(
										ConfigActivity.this,
										AlertDialog.THEME_HOLO_LIGHT);
								workingDialog.setMessage(getResources()
										.getString(R.string.logining_out));
								workingDialog.show();
								UserBll.logout(ConfigActivity.this,
										new HttpUtils.IPostResponseListener() {

											@Override
											public void onSuccess(String message) {
												// On success the stored user is cleared and the
												// logout entry is hidden with a fade-out animation.
												UserBll.setCurrentUser(
														ConfigActivity.this,
														null);
												workingDialog.dismiss();
												logout.setVisibility(View.GONE);
												Animation
												fadeOut = AnimationUtils
												.loadAnimation(
														ConfigActivity.this,
														R.anim.abc_fade_out);
												logout.startAnimation(fadeOut);
											}

											@Override
											public void onNetFail(
													HttpUtils.ResponseMsg msg) {
												// On network failure the user stays logged in; only
												// a toast is shown before the dialog closes.
												Toast.makeText(
														ConfigActivity.this,
														R.string.network_fail_toast,
														Toast.LENGTH_LONG)
														.show();
												workingDialog.dismiss();
											}
										});
							}
						}).create();
		logoutDialog.show();
	}

	/**
	 * Spinner-style ProgressDialog with a transparent, centred window that dims the screen behind
	 * it and ignores touches outside. Its default message can be changed by callers through
	 * setMessage.
	 */
	public static class WorkingDialog extends ProgressDialog {
		Context context;

		public WorkingDialog(Context context, int theme) {
			super(context, theme);
			init(context);
		}

		public WorkingDialog(Context context) {
			super(context);
			init(context);
		}

		/**
		 * Both constructors route through init, so every WorkingDialog is configured the same way
		 * whichever theme is passed.
		 */
		void init(Context context) {
			this.context = context;
			getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
			setMessage("正在加载...");
			setCanceledOnTouchOutside(false);
			getWindow().getAttributes().gravity = Gravity.CENTER;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}
}
