/*
 * Lets a logged-in user edit a real name and a mobile number and submit them. onCreate fills in
 * both fields from the current user and makes the activity a text watcher on both.
 * afterTextChanged then enables the submit button only while both fields are filled and the mobile
 * has exactly 11 characters. onClick shows a working dialog, hides the keyboard and calls
 * UserBll.editUserInfo. On success it starts getUserInfoNet, shows a toast and finishes; on
 * failure it shows the server tip or a network message.
 */
package activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import bll.UserBll;

import com.calvera.wb2014.R;

import kl.toolkit.util.Tiffany;

import net.ResponseMessage;
import net.WbwNetLazy;

import wb2014.bean.User;

public class MobileActivity extends ActivityBase2014 implements View.OnClickListener,TextWatcher {
	
	Button mBtnSend;
	EditText mEditName,mEditMobile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile);
		
		mEditName = (EditText)findViewById(R.id.name);
		mEditMobile = (EditText)findViewById(R.id.mobile);
		mBtnSend = (Button)findViewById(R.id.submit_info);
		mBtnSend.setOnClickListener(this);
		
		// Watchers are attached before the prefill, so the setText calls below fire
		// afterTextChanged and set the button state from the stored values.
		mEditName.addTextChangedListener(this);
		mEditMobile.addTextChangedListener(this);
		
		if(UserBll.isLogin(this)){
			User user = UserBll.getCurrentUser(this);
			String name = user.getReal_name();
			String mobile = user.getMobile();
			//字符串不为空才设置姓名和手机
			if(!Tiffany.isStringEmpty(name)){
				mEditName.setText(name);
			}
			if(!Tiffany.isStringEmpty(mobile)){
				mEditMobile.setText(mobile);
			}
		}
		getActionBar().setTitle(R.string.edit_user_info);
	}

	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.submit_info:
			String name = mEditName.getText().toString();
			String mobile = mEditMobile.getText().toString();
			// The dialog is created on each tap and dismissed in both callbacks.
			final ConfigActivity.WorkingDialog workingDialog = new ConfigActivity.WorkingDialog(MobileActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			workingDialog.setMessage(getResources().getString(R.string.doing_stuff));
			workingDialog.show();
			hideKeyboard();
			UserBll.editUserInfo(this, name, mobile, new WbwNetLazy.IResponse() {
				@Override
				public void onSuccess(Object data, int flag) {
					// Starts a second request whose callbacks do nothing, and the activity
					// finishes without waiting for it.
					getUserInfoNet();
					Toast.makeText(MobileActivity.this, R.string.info_success, Toast.LENGTH_LONG).show();
					workingDialog.dismiss();
					MobileActivity.this.finish();
				}
				@Override
				public void onFailed(ResponseMessage msg) {
					workingDialog.dismiss();
					String s = getResources().getString(R.string.network_fail_toast);
					// A null message keeps the generic network failure text.
					if(msg!=null){
						s = msg.getFailedTips();
					}
					Toast.makeText(MobileActivity.this, s, Toast.LENGTH_LONG).show();
				}
			});
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}


	@Override
	public void afterTextChanged(Editable s) {
		
		String name = mEditName.getText().toString();
		String mobile = mEditMobile.getText().toString();
		
		// Length is counted in characters, so a 10-character mobile keeps the button disabled
		// while 11 enables it.
		if(!Tiffany.isStringEmpty(name) && !Tiffany.isStringEmpty(mobile) && mobile.length()==11 ){ 
			// Checking isEnabled first skips setEnabled when the state already matches.
			if(!mBtnSend.isEnabled()){
				mBtnSend.setEnabled(true);
			}
		}else{
			if(mBtnSend.isEnabled()){
				mBtnSend.setEnabled(false);
			}	
		}
	}
	
	void getUserInfoNet(){
		UserBll.getUserInfo(this, new WbwNetLazy.IResponse() {
			@Override
			public void onFailed(ResponseMessage msg) {
			}
			@Override
			public void onSuccess(Object data, int flag) {
			}
		});
	}
	
    /**
     * Does nothing when no view has focus; otherwise it asks the input method to hide the keyboard
     * using each edit field's window token.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.mEditMobile.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            inputManager.hideSoftInputFromWindow(this.mEditName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
