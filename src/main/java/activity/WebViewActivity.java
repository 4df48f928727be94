/*
 * Shows one web page in a WebView with JavaScript, cookies and a window progress bar, taking its
 * address from a deep link's url query parameter or else from the AP_URL extra. MyWebViewClient
 * arms a 60-second timer on each page start and, if that page has not finished, swaps the WebView
 * for a refresh layout whose button reloads the starting address. MyWebChromeClient drives the
 * progress bar and sets the title once loading reaches 100, while Back walks the WebView history
 * before closing.
 */
package activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.AnalyticsConfig;
import com.calvera.wb2014.R;

import kl.toolkit.util.Out;
import kl.toolkit.util.Tiffany;

public class WebViewActivity extends ActivityBase2014 {
	public static final String AP_TITLE = "WebViewActivity_AP_TITLE", AP_URL = "url";

	WebView mWebView;
	MyWebViewClient myWebViewClient = new MyWebViewClient();
	String title = "";
	View mRefresh_layout;

	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so the progress feature is
		// asked for ahead of super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		Out.print("onCreate");
		setContentView(R.layout.webview);
		String url = "", linkUrl = "";
		// A deep link's url query parameter takes precedence; the AP_URL extra is used only when
		// that parameter is empty or the intent carries no data.
		if (getIntent().getData() != null)
			linkUrl = getIntent().getData().getQueryParameter("url");

		if (Tiffany.isStringEmpty(linkUrl))
			url = getIntent().getStringExtra(AP_URL);
		else
			url = linkUrl;

		mWebView = ((WebView) findViewById(R.id.webview));
		mRefresh_layout = findViewById(R.id.refresh_layout);

		// The refresh button always reloads this starting address, not whatever page the WebView
		// had reached.
		final String refreshUrl = url;
		mRefresh_layout.findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mRefresh_layout.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				setProgress(0);
				mWebView.loadUrl(refreshUrl);
			}
		});

		CookieManager.getInstance().setAcceptCookie(true);
		if (!Tiffany.isStringEmpty(url))
			mWebView.loadUrl(url);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		try {
			// Appends a marker to the platform user agent: for versionCode 12 the suffix is "
			// DBG_12_" followed by Build.VERSION.RELEASE. If the package lookup fails, the default
			// user agent is kept.
			String ua = " DBG_" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			ua += "_" + Build.VERSION.RELEASE;
			ua = webSettings.getUserAgentString() + ua;
			webSettings.setUserAgentString(ua);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mWebView.setWebViewClient(myWebViewClient);
		ActionBar bar = getActionBar();
		if (bar != null) {
			title = getIntent().getStringExtra(AP_TITLE);
			bar.setTitle(title);
		}

		try {
			CookieManager cm = CookieManager.getInstance();
			cm.setCookie("http://m.watchshop.example", "app-source=dbg");
			cm.setCookie("http://m.watchshop.example", "app-market=" + AnalyticsConfig.getChannel(this));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack())
			mWebView.goBack();
		else
			super.onBackPressed();
	}

	class MyWebViewClient extends WebViewClient {

		final static int timeOutInMillSecond = 60 * 1000;
		/**
		 * Set on every page start and cleared in onPageFinished; a pending timer acts only while
		 * it is still true.
		 */
		boolean timeout = true;
		// Counts the pages started, so a timer acts only for the page that started it.
		int pages = 0;

		public boolean finish = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps every link navigation inside this WebView.
			return false;
		}

		@Override
		public void onPageStarted(final WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Out.printInfo("onPageStarted");
			timeout = true;
			// Example: page A starts (pages becomes 1), then page B starts 20 seconds later (pages
			// becomes 2). When A's timer fires, page is 1 and pages is 2, so nothing happens; only
			// B's timer can show the refresh layout.
			final int page = ++pages;
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					Out.printInfo("view.postDelayed");
					if (timeout && page == pages) {
						mWebView.stopLoading();
						mWebView.setVisibility(View.GONE);
						mRefresh_layout.setVisibility(View.VISIBLE);
					}

				}
			}, timeOutInMillSecond);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Out.printInfo("onPageFinished");
			timeout = false;
		}
	}

	class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return false;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			setTitle("\u951f\u65a4\u62f7\u951f\u8282\u7877\u62f7\u951f\u65a4\u62f7...");
			// The window progress bar runs from 0 to 10000, so the 0 to 100 WebView progress is
			// scaled by 100, and 100 maps to full.
			setProgress(newProgress * 100);

			// When loading completes, a title passed in AP_TITLE wins; otherwise the page's own
			// title replaces the loading text set above.
			if (newProgress == 100) {
				if (Tiffany.isStringEmpty(title))
					setTitle(view.getTitle());
				else
					setTitle(title);
			}
		}

	}

}
