/*
 * Shows the "me" tab, which switches between a logged-out look (login button and label) and a
 * logged-in look (greeting with the nickname and a round avatar from the application's image
 * cache). It also opens one activity for each of six entries. The view is built once and kept in
 * root. init wires the icons and listeners, sets the first state and registers for login changes.
 * updateUI is the only method here that reads the login state. It runs after init, after every
 * user-info reply (fetched on resume and on reshow), and on each login-change callback.
 */
package fragment;

import activity.ArticleCollectActivity;
import activity.CompareListActivity;
import activity.ConfigActivity;
import activity.Identification_records;
import activity.LoginActivity;
import activity.TryRecordActivity;
import activity.WatchCollection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bll.UserBll;

import com.calvera.wb2014.R;

import component.Wb2014Application;

import customView.CircleImageViewLoader2;
import customView.TtfDrawable0;

import kl.toolkit.cache.ImgCache;

import net.ResponseMessage;
import net.WbwNetLazy;

import wb2014.bean.User;

public class Me2 extends TabFragment2014 implements View.OnClickListener,UserBll.ILoginChange {

	Button btnLogin;
	TextView mTvLogin,mTvGreeting;
	CircleImageViewLoader2 imgHeader;
	/**
	 * Shared image cache taken from the application in init and used to load the avatar.
	 */
	ImgCache.BitmapInMemoryCache cache;

	/**
	 * Request code for the login activity, matched again in onActivityResult.
	 */
	private static final int REQUEST_LOGIN = 8981;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Reusing root means init runs once per fragment instance, so listeners and the login
		// registration are not added twice.
		if (root == null) {
			root = createView(R.layout.fragment_me2);
			init();
		}
		return root;
	}

	@Override
	public void onReShow() {
		super.onReShow();
		// Reshowing the tab refreshes user info just as onResume does, so the header tracks a
		// login made elsewhere.
		getUserInfoNet();
	}

	@Override
	public void onResume() {
		super.onResume();
		getUserInfoNet();
	}

	void init() {
		// Needs an attached activity, which holds here because init runs from onCreateView.
		cache = ((Wb2014Application)getActivity().getApplicationContext()).getImgCache();

		setIcon(R.id.me2_ic_watch_collect,R.string.icon_watch_collect, R.color.me2_watch_collect);
		setIcon(R.id.me2_ic_article_collect, R.string.icon_article_collect, R.color.me2_article_collect);
		setIcon(R.id.me2_ic_identity_log,R.string.icon_identity_log,R.color.me2_identity_log);
		setIcon(R.id.me2_ic_try_log, R.string.icon_try_log, R.color.me2_try_log);
		setIcon(R.id.me2_ic_compare,R.string.icon_compare,R.color.me2_compare);
		setIcon(R.id.me2_ic_config,R.string.icon_config,R.color.me2_config);

		btnLogin = (Button)findViewById(R.id.me2_login);
		btnLogin.setOnClickListener(this);

		mTvLogin = (TextView)findViewById(R.id.me2_label);
		mTvGreeting = (TextView)findViewById(R.id.me2_greeting);
		imgHeader = (CircleImageViewLoader2)findViewById(R.id.me2_header);

		findViewById(R.id.me2_watch_collect).setOnClickListener(this);
		findViewById(R.id.me2_article_collect).setOnClickListener(this);
		findViewById(R.id.me2_identity_log).setOnClickListener(this);
		findViewById(R.id.me2_try_log).setOnClickListener(this);
		findViewById(R.id.me2_compare).setOnClickListener(this);
		findViewById(R.id.me2_config).setOnClickListener(this);

		// Sets the header from the stored login state at once, before any network reply arrives.
		updateUI();

		// From now on a login or logout reported by the application calls onLoginChanged, which
		// calls updateUI.
		getApplication().registerLoginListener(this);

	}

	void getUserInfoNet(){
		// Success and failure both end in updateUI, so a failed request still shows whatever login
		// state is stored.
		UserBll.getUserInfo(getActivity(), new WbwNetLazy.IResponse() {
			@Override
			public void onSuccess(Object data, int flag) {
				updateUI();
			}

			@Override
			public void onFailed(ResponseMessage msg) {
				updateUI();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.me2_login: {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				// Started for a result so onActivityResult can fill in the logged-in header when
				// the login succeeds.
				startActivityForResult(intent, REQUEST_LOGIN);
				break;
			}

			case R.id.me2_watch_collect: {
				Intent intent = new Intent(getActivity(), WatchCollection.class);
				startActivity(intent);
				break;
			}
			case R.id.me2_article_collect: {
				Intent intent = new Intent(getActivity(), ArticleCollectActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.me2_identity_log: {
				Intent intent = new Intent(getActivity(), Identification_records.class);
				startActivity(intent);
				break;
			}
			case R.id.me2_try_log: {
				Intent intent = new Intent(getActivity(), TryRecordActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.me2_compare: {
				Intent intent = new Intent(getActivity(), CompareListActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.me2_config: {
				Intent intent = new Intent(getActivity(), ConfigActivity.class);
				startActivity(intent);
				break;
			}
		}

	}

	@Override
	public void onLoginChanged(boolean isLogin,User user) {
		updateUI();
	}

	@Override
	public CharSequence getTitle() {
		return getString(R.string.me);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_LOGIN: {
				if (resultCode == Activity.RESULT_OK) {
					// Reads the user stored by the login. A null user leaves the logged-out views
					// as they are.
					User user = UserBll.getCurrentUser(getActivity());
					if (user != null){
						btnLogin.setVisibility(View.GONE);
						mTvLogin.setVisibility(View.GONE);
						mTvGreeting.setVisibility(View.VISIBLE);
						imgHeader.setVisibility(View.VISIBLE);

						mTvGreeting.setText("Hi,"+user.getNickname());
						imgHeader.setSource(cache,new ImgCache.ImgKey(user.getHeadimgurl(),-1,-1));
					}
				}
				break;
			}
		}
	}

	/**
	 * Builds a font-glyph drawable from a string resource, tints it with a colour resource and
	 * puts it in the given ImageView.
	 */
	private void setIcon(int resView, int resRid, int colorRid) {
		int color = getResources().getColor(colorRid);
		TtfDrawable0 icon = new TtfDrawable0(getResources(), resRid);
		icon.setColor(color);
		ImageView imageView = (ImageView)findViewById(resView);
		imageView.setImageDrawable(icon);
	}

	/**
	 * The login button's visibility serves as the state flag. GONE means the logged-in views are
	 * showing, so each branch only changes views when the other state is on screen. For example,
	 * while the greeting is shown and the user stays logged in, nothing is redone. If the user is
	 * logged in but no current user is found, the button stays visible.
	 */
	private void updateUI(){
		// A network reply can arrive after the fragment has left its activity. Then getActivity is
		// null and the views are left untouched.
		if (getActivity() != null){
			if (UserBll.isLogin(getActivity())){
				if (btnLogin.getVisibility() != View.GONE){
					User user = UserBll.getCurrentUser(getActivity());
					if (user != null){
						btnLogin.setVisibility(View.GONE);
						mTvLogin.setVisibility(View.GONE);
						mTvGreeting.setVisibility(View.VISIBLE);
						imgHeader.setVisibility(View.VISIBLE);

						mTvGreeting.setText("Hi,"+user.getNickname());
						imgHeader.setSource(cache,new ImgCache.ImgKey(user.getHeadimgurl(),-1,-1));
					}
				}
			}else {
				if (btnLogin.getVisibility() != View.VISIBLE){
					btnLogin.setVisibility(View.VISIBLE);
					mTvLogin.setVisibility(View.VISIBLE);
					mTvGreeting.setVisibility(View.GONE);
					imgHeader.setVisibility(View.GONE);
				}
			}
		}

	}
}
