/*
 * Static entry points that wire a request, a response handler and sometimes a cache into a network
 * task and run it. The typed variants build a ResponseHandler2_KLLazy, often around a
 * ResponseMessage subclass acting as its parser, so that parsed data reaches the caller's
 * IResponseSuccess or IResponse listener. onSuccess gets 0 as its second argument for data read
 * from the cache and 1 for data from the network. The shared mHttpHelper is used only by the
 * method-name variant.
 */
package net;

import android.content.Context;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;
import kl.toolkit.net.HttpRequestKL;
import kl.toolkit.net.HttpRequestPost;
import kl.toolkit.net.HttpResponseKL;
import kl.toolkit.net.NetWorkTask2;
import kl.toolkit.net.NetworkTask3;
import kl.toolkit.net.WbHttpHelper;

public class WbwNetLazy {
	/**
	 * One WbHttpHelper shared by every call of the method-name request.
	 */
	public final static WbHttpHelper mHttpHelper = new WbHttpHelper();

	/**
	 * A null context sends nothing and returns null.
	 */
	public static WbHttpHelper.NetWorkTask request(Context context, String method, WbHttpHelper.WBHttpApi listener) {
		if (context != null) {
			return mHttpHelper.requestCall(context, method, listener, true);
		}
		return null;
	}

	public static WbHttpHelper.NetWorkTask request(Context context, HttpRequestKL request,
			HttpResponseKL response) {
		NetWorkTask2.Builder builder = new NetWorkTask2.Builder(context);
		builder.HttpResponseKL(response).HttpRequestKL(request);
		return builder.build().run();
	}

	public static WbHttpHelper.NetWorkTask request(Context context, HttpRequestKL request,
			boolean isArray, final Class<? extends BaseJsonBean> clz,
			final ResponseHandler2_KLLazy.IResponseSuccess listener) {
		// The class-based handler passes parsed data with order 1 on success and keeps the default
		// failure toast.
		HttpResponseKL response = new ResponseHandler2_KLLazy(context, isArray, clz) {
			@Override
			public void responseSuccess(ResponseMessage msg) {
				listener.onSuccess(msg.getData(), 1);
			}
		};
		return request(context, request, response);
	}

	public static WbHttpHelper.NetWorkTask requestWithCache(final Context context, HttpRequestKL request,
			boolean isArray, final Class<? extends BaseJsonBean> clz,
			final ResponseHandler2_KLLazy.IResponseSuccess listener) {
		NetworkTask3.Builder builder = new NetworkTask3.Builder(context);
		// This object is both the Cacheable and the handler's parser below, so its
		// onParserFinished sends network results to the listener.
		ResponseMessageCacheable cache = new ResponseMessageCacheable(clz, isArray) {

			@Override
			public void onCacheBack(String data) {
				// Cached text goes straight to parseData with no header check; a parse error or
				// null result delivers nothing.
				Object result = null;
				try {
					result = parseData(this.clz, this.isArray, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result != null) {
					listener.onSuccess(result, 0);
				}
			}

			@Override
			public void onParserFinished(HttpResponseKL.ParseResult result) {
				ResponseMessage msg = (ResponseMessage) result.msg;
				if (msg.isSuccess()) {
					listener.onSuccess(msg.getData(), 1);
				} else {
					// The static helper shows the header's user message or the fallback text using
					// the captured context.
					ResponseHandler2.showErrMsg(context, msg);
				}
			}

			@Override
			public void onParserException(Exception ex) {
				// Calls ResponseMessage's empty implementation.
				super.onParserException(ex);
			}
		};

		HttpResponseKL response = new ResponseHandler2_KLLazy(context, cache) {
			@Override
			public void responseSuccess(ResponseMessage msg) {
				listener.onSuccess(msg.getData(), 1);
			}
		};

		builder.Cacheable(cache).HttpRequestKL(request).HttpResponseKL(response);
		return builder.build().run();
	}

	/**
	 * Same wiring as the variant above, but header failures and transport exceptions go to
	 * listener.onFailed instead of only a toast.
	 */
	public static WbHttpHelper.NetWorkTask requestWithCache(Context context, HttpRequestKL request,
			boolean isArray, final Class<? extends BaseJsonBean> clz, final IResponse listener) {
		NetworkTask3.Builder builder = new NetworkTask3.Builder(context);
		ResponseMessageCacheable cache = new ResponseMessageCacheable(clz, isArray) {

			@Override
			public void onCacheBack(String data) {
				Object result = null;
				try {
					result = parseData(this.clz, this.isArray, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result != null) {
					listener.onSuccess(result, 0);
				}
			}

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

		HttpResponseKL response = new ResponseHandler2_KLLazy(context, cache) {
			@Override
			public void responseSuccess(ResponseMessage msg) {
				listener.onSuccess(msg.getData(), 1);
			}

			@Override
			public void responseFailed(ResponseMessage msg) {
				super.responseFailed(msg);
				listener.onFailed(msg);
			}

			@Override
			public void onExceptionThrow(Throwable e) {
				// A thrown request reports onFailed with null, so IResponse implementations must
				// accept a null message.
				super.onExceptionThrow(e);
				listener.onFailed(null);
			}
		};

		builder.Cacheable(cache).HttpRequestKL(request).HttpResponseKL(response);
		return builder.build().run();
	}

	/**
	 * 请提前设置好HttpResponseKL 中的解析器
	 */
	public static NetworkTask3 postWithVolleyRaw(Context context, HttpRequestPost request,
			HttpResponseKL response) {
		NetworkTask3.Builder builder = new NetworkTask3.Builder(context);
		builder.HttpRequestKL(request).HttpResponseKL(response);
		return builder.build().run();
	}

	public static NetworkTask3 post(Context context, HttpRequestPost request,
			final Class<? extends BaseJsonBean> clz, final IResponse listener) {
		NetworkTask3.Builder builder = new NetworkTask3.Builder(context);
		// A single-object message (isArray false) acting as the handler's parser; its
		// onParserFinished sends network results to the listener.
		ResponseMessage res = new ResponseMessage(clz) {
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

		// Same handler as in requestWithCache, without the cache.
		HttpResponseKL response = new ResponseHandler2_KLLazy(context, res) {
			@Override
			public void responseSuccess(ResponseMessage msg) {
				listener.onSuccess(msg.getData(), 1);
			}

			@Override
			public void responseFailed(ResponseMessage msg) {
				super.responseFailed(msg);
				listener.onFailed(msg);
			}

			@Override
			public void onExceptionThrow(Throwable e) {
				super.onExceptionThrow(e);
				listener.onFailed(null);
			}
		};

		builder.HttpRequestKL(request).HttpResponseKL(response);
		return builder.build().run();
	}

	public static class ResponseHeader extends BaseJsonBean {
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
	 * Adds a failure callback whose message is null when the request threw rather than returning
	 * an error header.
	 */
	public interface IResponse extends ResponseHandler2_KLLazy.IResponseSuccess {
		void onFailed(ResponseMessage msg);
	};

	public static class API {

	}
}
