/*
 * Static entry points that wire requests, parsers and handlers into network tasks and start them.
 * Plain requests go through the shared WbHttpHelper or a NetWorkTask2, and typed requests wrap a
 * ResponseHandler2_KLLazy that reports data to a listener. Cached requests pair a
 * ResponseMessageCacheable with a NetworkTask3, so cached data reaches the listener with flag 0
 * and network data with flag 1. A per-call ResultCompare receives hashes of the cached and network
 * data text, and the parser consults its queryStatus before forwarding network results.
 */
package kl.toolkit.net.easyuse;

import android.content.Context;
import android.util.Log;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;
import kl.toolkit.net.CacheableNetWorkTask;
import kl.toolkit.net.HttpRequestKL;
import kl.toolkit.net.HttpRequestPost;
import kl.toolkit.net.HttpResponseKL;
import kl.toolkit.net.NetWorkTask2;
import kl.toolkit.net.NetworkTask3;
import kl.toolkit.net.WbHttpHelper;

/**
 * 简化网络层处理
 * 
 */
public class WbwNetLazy {

	/**
	 * Shared by every caller of the path-based request.
	 */
	public static final WbHttpHelper mHttpHelper = new WbHttpHelper();

	/**
	 * Returns null without starting anything when context is null.
	 */
	public static WbHttpHelper.NetWorkTask request(Context context, String path, WbHttpHelper.WBHttpApi httpApi) {
		if (context != null) {
			return mHttpHelper.requestCall(context, path, httpApi, true);
		} else
			return null;
	}

	public static WbHttpHelper.NetWorkTask request(Context context, HttpRequestKL reqest, HttpResponseKL response) {

		NetWorkTask2.Builder builder = new NetWorkTask2.Builder(context);
		builder.HttpResponseKL(response).HttpRequestKL(reqest);

		return builder.build().run();
	}

	public static WbHttpHelper.NetWorkTask request(Context context, HttpRequestKL reqest, final boolean isArray, final Class<? extends BaseJsonBean> clz,
			final ResponseListiner listener) {
		// Error responses fall to the default responseFailed, which only toasts; the listener
		// hears about success alone, always with flag 1.
		HttpResponseKL responseKL = new ResponseHandler2_KLLazy(context, isArray, clz) {

			@Override
			public void responseSuccess(ResponseMessage msg, HttpResponseKL.ParseResult result) {

				listener.onSuccess(msg.getData(), 1);
			}

		};

		return request(context, reqest, responseKL);
	}

	public static WbHttpHelper.NetWorkTask requestWithCache(Context context, HttpRequestKL reqest, final boolean isArray, final Class<? extends BaseJsonBean> clz,
			final IResponse listener) {
		NetworkTask3.Builder builder = new NetworkTask3.Builder(context);

		// Shared with the cache parser and the handler below through their closures.
		final CacheableNetWorkTask.ResultCompare resultCompare = new CacheableNetWorkTask.ResultCompare();

		ResponseMessageCacheable messageCacheable = new ResponseMessageCacheable(clz, isArray) {

			@Override
			public void onCacheBack(String cachePureString) {
				Object data = null;
				try {
					data = parseData(clz, isArray, cachePureString);
					// The cache hash is recorded only when the cached text parses; a parse failure
					// leaves it unset and sends nothing to the listener.
					resultCompare.setCacheCode(cachePureString.hashCode());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Flag 0 marks data that came from the cache.
				if (data != null) {
					listener.onSuccess(data, 0);
				}
			}

			@Override
			public void onParserFinished(HttpResponseKL.ParseResult result) {
				ResponseMessage msg = (ResponseMessage) result.msg;
				// Equal cached and network data strings give equal hash codes here and in
				// onCacheBack, and these two codes are what queryStatus is handed.
				resultCompare.setNetbackCode(result.content.hashCode());
				int status = resultCompare.queryStatus();
				Log.i("Initialization", status + "");
				// Network results reach the listener from this callback only when queryStatus
				// returns CHANGED or NO_CACHE.
				if ((status == CacheableNetWorkTask.ResultCompare.CHANGED)
						|| (status == CacheableNetWorkTask.ResultCompare.NO_CACHE)) {
					if (msg.isSuccess()) {
						listener.onSuccess(msg.getData(), 1);
					} else {
						listener.onFailed(msg);
					}
				}

			}
		};
		HttpResponseKL responseKL = new ResponseHandler2_KLLazy(context, messageCacheable) {

			@Override
			public void responseSuccess(ResponseMessage msg, HttpResponseKL.ParseResult result) {
				resultCompare.setNetbackCode(result.content.hashCode());
				listener.onSuccess(msg.getData(), 1);
			}

			@Override
			public void responseFailed(ResponseMessage msg) {
				super.responseFailed(msg);
				listener.onFailed(msg);
			}

			// Reports failure with a null message, so onFailed implementations must accept null.
			@Override
			public void onExceptionThrow(Throwable ex) {
				super.onExceptionThrow(ex);
				listener.onFailed(null);
			}
		};

		builder.Cacheable(messageCacheable).HttpRequestKL(reqest).HttpResponseKL(responseKL);

		return builder.build().run();
	}

	/**
	 * Failures are dropped because the adapter's onFailed is empty, so only successes reach
	 * successListener, with flag 0 from cache and 1 from network.
	 */
	public static WbHttpHelper.NetWorkTask requestWithCache(Context context, HttpRequestKL reqest, final boolean isArray,
			final Class<? extends BaseJsonBean> clz, final ResponseHandler2_KLLazy.IResponseSuccess successListener) {

		return requestWithCache(context, reqest, isArray, clz, new IResponse() {

			@Override
			public void onSuccess(Object data, int flag) {
				successListener.onSuccess(data, flag);
			}

			@Override
			public void onFailed(ResponseMessage msg) {

			}
		});

	}

	/**
	 * Runs the caller's request and response as given, with no parser or listener added.
	 */
	public static NetworkTask3 postWithVolleyRaw(Context context, HttpRequestPost reqest, HttpResponseKL response) {
		NetworkTask3.Builder builder = new NetworkTask3.Builder(context);
		builder.HttpRequestKL(reqest).HttpResponseKL(response);
		return builder.build().run();

	}

	public static NetworkTask3 post(Context context, HttpRequestPost reqest, final Class<? extends BaseJsonBean> clz, final IResponse listener) {
		NetworkTask3.Builder builder = new NetworkTask3.Builder(context);

		// Single-object parse; a success header sends the data to onSuccess with flag 1, any other
		// header sends the message to onFailed.
		ResponseMessage parser = new ResponseMessage(clz) {

			@Override
			public void onParserFinished(HttpResponseKL.ParseResult result) {
				ResponseMessage msg = (ResponseMessage) result.msg;
				if (msg.isSuccess()) {
					listener.onSuccess(msg.getData(), 1);
				} else {
					listener.onFailed(msg);
				}

			}
		};

		HttpResponseKL responseKL = new ResponseHandler2_KLLazy(context, parser) {

			@Override
			public void responseSuccess(ResponseMessage msg, HttpResponseKL.ParseResult result) {
				listener.onSuccess(msg.getData(), 1);
			}

			@Override
			public void responseFailed(ResponseMessage msg) {
				super.responseFailed(msg);
				listener.onFailed(msg);
			}

			@Override
			public void onExceptionThrow(Throwable ex) {
				super.onExceptionThrow(ex);
				listener.onFailed(null);
			}
		};

		builder.HttpRequestKL(reqest).HttpResponseKL(responseKL);

		return builder.build().run();

	}

	public static class API {

	}

	/**
	 * 作为公共header，请每个index都带着如下字段
	 * 
	 * 
	 */

	public static class ResponseHeader extends BaseJsonBean {

		/**
		 * Starts at 0, the code ResponseMessage.isSuccess treats as success.
		 */
		@FieldAttri
		private int error_code = 0;
		@FieldAttri
		private String error_message;
		@FieldAttri
		public String user_message;

		public int getError_code() {
			return error_code;
		}

		public void setError_code(int error_code) {
			this.error_code = error_code;
		}

		public String getError_message() {
			return error_message;
		}

		public void setError_message(String error_message) {
			this.error_message = error_message;
		}

		public String getUser_message() {
			return user_message;
		}

		public void setUser_message(String user_message) {
			this.user_message = user_message;
		}
	}

	/**
	 * Listener for the typed helpers: onSuccess carries data and flag, 0 from cache and 1 from
	 * network, and onFailed carries the failed message, or null after an exception.
	 */
	public static interface IResponse extends ResponseHandler2_KLLazy.IResponseSuccess {
		void onFailed(ResponseMessage msg);
	}

	/**
	 * The two-argument onSuccess inherited from ResponseSuccessWithCache is empty, so subclasses
	 * must override it to receive data from request, which calls only that form.
	 */
	public static abstract class ResponseListiner extends ResponseHandler2_KLLazy.ResponseSuccessWithCache implements IResponse {

	}
}
