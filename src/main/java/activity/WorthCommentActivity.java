/*
 * Lists the comments of one article, identified by the AP_ARTICLE_ID extra, in a RecyclerView that
 * pages forward on scroll and reloads on swipe-to-refresh, and lets a logged-in user post a new
 * comment. getData is the single fetch path: it asks WorthBuyBll for comments after those already
 * loaded, and its callback passes results to setData or failures to showNetworkFailed.
 * commentItems is the adapter's only data source, so every change to it is followed by
 * notifyDataSetChanged, and mOffset counts the comments received.
 */
package activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bll.UserBll;
import bll.WorthBuyBll;

import com.calvera.wb2014.R;

import component.Wb2014Application;

import customView.CircleImageViewLoader2;
import customView.RecyclerViewLoadMoreListener;
import customView.TtfDrawable0;

import java.util.LinkedList;
import java.util.List;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.util.Tiffany;

import net.HttpUtils;
import net.ResponseMessage;
import net.WbwNetLazy;

import org.json.JSONException;
import org.json.JSONObject;

import wb2014.bean.WorthComment;

public class WorthCommentActivity extends ActivityBase2014 implements RecyclerViewLoadMoreListener.LoadMoreListener,
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	public static final String AP_ARTICLE_ID = "ap_article_id";
	private static final int REQUEST_LOGIN = 612;

	RecyclerView mCommentList;
	SwipeRefreshLayout mSwipeLayout;
	ProgressBar mPb;

	CommentListAdapter mAdapter;
	long mArticleId;

	List<WorthComment> commentItems = new LinkedList<WorthComment>();

	View mViewSend;
	EditText etComment;
	InputMethodManager inputManager;
	View mViewNoRecords;
	View layoutNetFailed;

	ImgCache.BitmapInMemoryCache cache;
	int headerThumbHeight;
	int headerThumbWidth;
	LinearLayoutManager mLayoutManager;

	int mOffset = 0;
	/**
	 * mLimit comments are asked for per request. For example, after two full pages mOffset is 20,
	 * and the next load-more asks for 10 more from there.
	 */
	int mLimit = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worth_comment);

		ActionBar bar = getActionBar();
		if (bar != null)
			bar.setTitle(R.string.comment);
		mArticleId = getIntent().getLongExtra(AP_ARTICLE_ID, 0);

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.worth_comment_refresh_layout);
		mPb = (ProgressBar) findViewById(R.id.pb);
		mCommentList = (RecyclerView) findViewById(R.id.worth_comment_list);

		mAdapter = new CommentListAdapter();
		mCommentList.setAdapter(mAdapter);

		mLayoutManager = new LinearLayoutManager(this);
		mCommentList.setLayoutManager(mLayoutManager);
		mCommentList.setOnScrollListener(new RecyclerViewLoadMoreListener(mLayoutManager, this));

		mSwipeLayout.setOnRefreshListener(this);

		cache = ((Wb2014Application) getApplicationContext()).getImgCache();

		// send button
		mViewSend = findViewById(R.id.worth_comment_send);
		mViewSend.setOnClickListener(this);

		// input
		etComment = (EditText) findViewById(R.id.worth_comment_input);
		etComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's send action is consumed here and only echoes the text in a toast;
				// posting happens through the send view's onClick.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					Toast.makeText(WorthCommentActivity.this, v.getText(), Toast.LENGTH_SHORT).show();
					return true;
				}
				return false;
			}
		});

		final ImageView tipIc = (ImageView) findViewById(R.id.icon);
		TtfDrawable0 editIcon = new TtfDrawable0(getResources(), R.string.icon_edit);
		editIcon.setColor(getResources().getColor(R.color.ccc));
		tipIc.setImageDrawable(editIcon);

		etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// While the empty field has focus, the hint and edit icon are hidden; losing focus
				// or holding text restores only the hint.
				if (hasFocus && Tiffany.isStringEmpty(etComment.getText().toString())) {
					etComment.setHint("");
					tipIc.setVisibility(View.GONE);
				} else
					etComment.setHint(R.string.comment_hint);
			}

		});

		// These pixel sizes form part of each avatar's cache key, so every row asks the cache for
		// the same thumbnail size.
		headerThumbHeight = getResources().getDimensionPixelSize(R.dimen.header_thumb_h);
		headerThumbWidth = getResources().getDimensionPixelSize(R.dimen.header_thumb_w);

		getData(true);

		// no records
		mViewNoRecords = findViewById(R.id.no_result);
		ImageView icon = (ImageView) mViewNoRecords.findViewById(R.id.sofa);
		TtfDrawable0 sofaIcon = new TtfDrawable0(this.getResources(), R.string.icon_sofa);
		sofaIcon.setColor(getResources().getColor(R.color.text_grey));
		icon.setImageDrawable(sofaIcon);

		// input manager
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// hide keyboard when touch list
		mCommentList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard(etComment);
				return false;
			}
		});
	}

	private class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_worth_comment, parent, false);
			return new ViewHolder(v);
		}

		public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			TextView tvComment;
			CircleImageViewLoader2 ivl;
			TextView tvTime, tvUser;
			WorthComment comment;
			View root;

			public ViewHolder(View itemView) {
				super(itemView);
				root = itemView;
				tvComment = (TextView) root.findViewById(R.id.comment_content);
				ivl = (CircleImageViewLoader2) root.findViewById(R.id.comment_header);
				tvTime = (TextView) root.findViewById(R.id.comment_time);
				tvUser = (TextView) root.findViewById(R.id.comment_username);
			}

			@Override
			public void onClick(View v) {
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ViewHolder vh = (ViewHolder) holder;
			WorthComment item = commentItems.get(position);
			vh.comment = item;

			vh.tvUser.setText(item.getNickname());
			vh.tvComment.setText(item.getComment());

			String dateStr = getDateStr(item.getAdd_time());
			vh.tvTime.setText(dateStr);

			vh.ivl.setSource(cache, new ImgCache.ImgKey(item.getHeadimgurl(), headerThumbWidth, headerThumbHeight));
		}

		@Override
		public int getItemCount() {
			return commentItems == null ? 0 : commentItems.size();
		}

	}

	@Override
	public void onLoadMore() {
		getData(false);
	}

	@Override
	public void onRefresh() {
		mOffset = 0;
		getData(true);
	}

	@Override
	public void onClick(View v) {
		// A logged-out tap opens the login screen instead; after a successful login only a toast
		// is shown, and the typed text stays unsent until the user taps again.
		if (UserBll.isLogin(this)) {
			String comment = etComment.getText().toString();
			if (!Tiffany.isStringEmpty(comment))
				sendComment(comment);
		} else {
			Intent i = new Intent(this, LoginActivity.class);
			startActivityForResult(i, REQUEST_LOGIN);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_LOGIN:
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getData(final boolean isRefresh) {
		// -1 is passed for a full reload or an empty list; otherwise the last loaded comment's id
		// goes with mOffset to WorthBuyBll.getComments.
		long lastId = -1;
		if (!isRefresh && commentItems.size() != 0) {
			lastId = commentItems.get(commentItems.size() - 1).getComment_id();
		}

		WorthBuyBll.getComments(this, new WbwNetLazy.IResponse() {

			@Override
			public void onSuccess(Object data, int flag) {
				// Results are applied when flag is 1, or when flag is 0 and nothing is loaded yet;
				// any other response leaves the list and mOffset unchanged.
				if (flag == 1 || (flag == 0 && commentItems.size() == 0)) {
					setData((WorthComment[]) data, isRefresh);
					setResult(RESULT_OK);// 需要评论数改变
					if (data != null)
						mOffset += ((WorthComment[]) data).length;
				}
			}

			@Override
			public void onFailed(ResponseMessage msg) {
				showNetworkFailed();
			}

		}, mArticleId, lastId, mOffset, mLimit);
	}

	private void setData(WorthComment[] data, boolean isRefresh) {
		mSwipeLayout.setRefreshing(false);
		mPb.setVisibility(View.GONE);

		if (layoutNetFailed != null)
			layoutNetFailed.setVisibility(View.GONE);

		if (isRefresh)
			commentItems.clear();

		// The empty view appears only for an empty full reload; an empty load-more leaves the
		// existing list visible.
		if (data.length == 0 && isRefresh)
			mViewNoRecords.setVisibility(View.VISIBLE);
		else {
			mViewNoRecords.setVisibility(View.GONE);

			if (layoutNetFailed != null)
				layoutNetFailed.setVisibility(View.GONE);
		}

		for (WorthComment i : data) {
			// contains uses WorthComment's equality, so a comment already in the list from an
			// overlapping page is not added twice.
			if (!commentItems.contains(i))
				commentItems.add(i);
		}

		mAdapter.notifyDataSetChanged();
		// After a full reload the list jumps back to the top; this is skipped when the list is
		// empty, since there is no position 0.
		if (isRefresh && commentItems.size() != 0)
			mCommentList.scrollToPosition(0);
	}

	protected void showNetworkFailed() {
		mPb.setVisibility(View.GONE);
		mSwipeLayout.setRefreshing(false);
		// The failure layout replaces content only when nothing is loaded or the empty view is
		// showing; with comments on screen, a failed load-more just stops the spinners.
		if (commentItems == null || commentItems.size() <= 0 || mViewNoRecords.getVisibility() != View.GONE) {
			// A ViewStub can be inflated only once, so the inflated layout is kept in
			// layoutNetFailed and reused, and its button retries a full reload.
			if (layoutNetFailed == null) {
				mViewNoRecords.setVisibility(View.GONE);
				ViewStub stub = (ViewStub) findViewById(R.id.network_failed);
				layoutNetFailed = stub.inflate();
				Button btnRefresh = (Button) layoutNetFailed.findViewById(R.id.btn);
				btnRefresh.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPb.setVisibility(View.VISIBLE);
						getData(true);
						layoutNetFailed.setVisibility(View.GONE);
					}
				});
			}
			layoutNetFailed.setVisibility(View.VISIBLE);
		}
	}

	private void sendComment(String str) {
		hideKeyboard(etComment);

		// The send view stays disabled until either callback runs, so a second tap cannot post
		// again while one request is pending.
		mViewSend.setEnabled(false);
		WorthBuyBll.postComment(this, new HttpUtils.IPostResponseListener() {
			@Override
			public void onSuccess(String message) {
				mViewSend.setEnabled(true);
				etComment.setText("");
				// After a post the whole list is reloaded from offset 0, replacing what was shown.
				mOffset = 0;
				getData(true);

				try {
					JSONObject obj = new JSONObject(message);
					String comment_id = obj.getString("comment_id");
				} catch (JSONException je) {
					je.printStackTrace();
				}
			}

			@Override
			public void onNetFail(HttpUtils.ResponseMsg msg) {
				mViewSend.setEnabled(true);
				if (msg != null)
					Toast.makeText(WorthCommentActivity.this, msg.user_message, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(WorthCommentActivity.this,
							getResources().getString(R.string.network_fail_toast), Toast.LENGTH_LONG).show();

			}
		}, str, mArticleId);
	}

	/**
	 * Keeps the text before the first space, so "x y" becomes "x"; an empty value gives "N/A", and
	 * a value with no space, or one starting with a space, gives an empty string.
	 */
	private String getDateStr(String datetime) {
		String s;
		if (Tiffany.isStringEmpty(datetime))
			s = "N/A";
		else {
			int idx = datetime.indexOf(" ");
			if (idx > 0)
				s = datetime.substring(0, idx);
			else
				s = "";
		}

		return s;
	}

	private void hideKeyboard(EditText et) {
		View view = getCurrentFocus();
		// Hides only when some view has focus; the window token comes from et, so the keyboard of
		// et's window is the one closed.
		if (view != null)
			inputManager.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
