/*
 * Runs a WeChat sign-in screen that returns RESULT_OK once the current user is stored, or
 * RESULT_CANCELED when it is closed or the server exchange fails. Tapping the WeChat panel hides
 * it, shows the progress view and starts OAuth through the social SDK controller. The SDK result
 * comes back through onActivityResult, which hands it to the matching SSO handler. The
 * authorization code arrives separately, through the callback registered on UserBll.LoginHandler,
 * which posts the code to the server and saves the returned user. The loggingIn flag keeps
 * onResume from showing the panel again while that upload runs.
 */
package activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import bll.SocialShare;
import bll.UserBll;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;
import com.calvera.wb2014.R;

import kl.toolkit.net.HttpRequestPost;
import kl.toolkit.net.HttpResponseKL;

import net.ResponseMessage;
import net.WbwNetLazy;

import wb2014.bean.User;

public class LoginActivity extends Activity implements View.OnClickListener {
	View mViewLoggingIn;
	TextView tvDebug;
	View mViewWeixin; // 整个微信登陆面板，登陆失败，取消，app进入时显示；登陆中不显示

	/**
	 * The controller is configured by SocialShare.setupShare in onCreate before any login can be
	 * started.
	 */
	UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	boolean loggingIn = false; // 微信授权后向服务器上传code期间为true

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_login);

		mViewLoggingIn = findViewById(R.id.login_logingin);
		
		
		mViewWeixin = findViewById(R.id.login_weixin);
		mViewWeixin.setOnClickListener(this);
		findViewById(R.id.login_close).setOnClickListener(this);

		SocialShare.setupShare(this, mController);
		tvDebug=(TextView)findViewById(R.id.debug);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		// Coming back from the WeChat app resumes this activity; unless a code upload is running,
		// the panel is shown again so that an abandoned authorization still lets the user retry.
		if (!loggingIn) {
			mViewLoggingIn.setVisibility(View.GONE);
			mViewWeixin.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_close:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.login_weixin:
			mViewLoggingIn.setVisibility(View.VISIBLE);
			mViewWeixin.setVisibility(View.GONE);
			weixinLogin(LoginActivity.this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 根据requestCode获取对应的SsoHandler
		 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void weixinLogin(Context context) {
		// When WeChat is missing, the panel that onClick hid is shown again and no listeners are
		// registered.
		if (!SocialShare.isWxInstall(this)) {
			mViewLoggingIn.setVisibility(View.GONE);
			mViewWeixin.setVisibility(View.VISIBLE);
			Toast.makeText(this, R.string.wx_not_installed, Toast.LENGTH_LONG).show();
		} else {
			mController.doOauthVerify(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
						@Override
						public void onStart(SHARE_MEDIA platform) {						}
	
						@Override
						public void onError(SocializeException e, SHARE_MEDIA platform) {
							mViewLoggingIn.setVisibility(View.GONE);
							mViewWeixin.setVisibility(View.VISIBLE);
							Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
						}
	
						@Override
						public void onComplete(Bundle value, SHARE_MEDIA platform) { // 微信界面返回complete
							Toast.makeText(context, "complete", Toast.LENGTH_SHORT).show();

						}
	
						@Override
						public void onCancel(SHARE_MEDIA platform) {
							mViewLoggingIn.setVisibility(View.GONE);
							mViewWeixin.setVisibility(View.VISIBLE);
							Toast.makeText(context, "cancel", Toast.LENGTH_SHORT).show();
						}
					});
			UserBll.LoginHandler.setLoginCallback(new UserBll.LoginHandler.WXLoginCallback() {
				@Override
				public void onAuth(String code) {
					// Set before the upload starts, so an onResume during the network call does
					// not bring the panel back.
					loggingIn = true;
					mViewLoggingIn.setVisibility(View.VISIBLE);
					mViewWeixin.setVisibility(View.GONE);
					UserBll.weixinCodeToServer( // 上传微信code，get userinfo
							LoginActivity.this, code, new WbwNetLazy.IResponse() {
								@Override
								public void onFailed(ResponseMessage msg) {
									loggingIn = false;
									// Each link of the header chain is null-checked; the server's
									// user message is preferred, and the generic network-failure
									// text is used otherwise.
									if(msg != null && msg.getHeader() != null && msg.getHeader().getUser_message() != null)
										Toast.makeText(LoginActivity.this, msg.getHeader().getUser_message(), Toast.LENGTH_LONG).show();
									else
										Toast.makeText(LoginActivity.this, R.string.network_fail_toast, Toast.LENGTH_LONG).show();
									mViewLoggingIn.setVisibility(View.GONE);
									mViewWeixin.setVisibility(View.VISIBLE);
									setResult(Activity.RESULT_CANCELED);
									finish();
								}

								@Override
								public void onSuccess(Object data, int flag) {
									loggingIn = false;
									// The success payload is cast to User and saved as the current
									// user before RESULT_OK is set, so the caller can read it once
									// this activity finishes.
									User user = (User) data;
									UserBll.setCurrentUser(LoginActivity.this, user);
									setResult(Activity.RESULT_OK);
									finish();
									mViewLoggingIn.setVisibility(View.GONE);
								}
							});

				}
			});
		}
	}


	private void tryRequestLoginUrlAgain() {
		HttpRequestPost request = new HttpRequestPost("dbgtest.app.watchshop.example/v1/user/login", new byte[2]);
		WbwNetLazy.postWithVolleyRaw(this, request, new HttpResponseKL() {
			@Override
			public void onResponseInString(String response) {
				Toast.makeText(LoginActivity.this, "success:" + response,Toast.LENGTH_LONG).show();
				finish();
			}
			
		});
	}
}
