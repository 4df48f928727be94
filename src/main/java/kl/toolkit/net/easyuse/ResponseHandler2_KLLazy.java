/*
 * Abstract HttpResponseKL handler that parses a JSON envelope through a ResponseMessage and routes
 * the outcome to responseSuccess or responseFailed. It is built either with a caller-supplied
 * parser or with an array flag and bean class from which it creates its own. That built-in
 * parser's onParserFinished checks isSuccess to choose the callback, and its onParserException
 * toasts a fixed message and logs. The nested IResponseSuccess and ResponseSuccessWithCache are
 * the listener shapes WbwNetLazy uses.
 */
package kl.toolkit.net.easyuse;

import android.content.Context;
import android.util.Log;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.net.CacheableNetWorkTask;
import kl.toolkit.net.HttpResponseKL;

public abstract class ResponseHandler2_KLLazy extends ResponseHandler2 {

	public ResponseHandler2_KLLazy(Context context, HttpResponseKL.IResponseParser parser) {
		// Passes null to the parent so that the parser is installed only through init.
		super(context, null);
		init(parser);
	}

	public ResponseHandler2_KLLazy(Context context, final boolean isArray, final Class<? extends BaseJsonBean> clz) {
		this(context, (HttpResponseKL.IResponseParser) null);
		init(new HttpResponseKL.IResponseParser() {
			@Override
			public HttpResponseKL.ParseResult parse(String jsonString) {
				// A fresh ResponseMessage per response keeps one parse's header and data apart
				// from the next.
				ResponseMessage message = new ResponseMessage(clz, isArray);
				return message.parse(jsonString);

			}

			@Override
			public void onParserFinished(HttpResponseKL.ParseResult result) {
				ResponseMessage message = (ResponseMessage) result.msg;
				if (message.isSuccess())
					responseSuccess(message, result);
				else {
					responseFailed(message);
				}
			}

			public void onParserException(Exception ex) {
				showErrMsg("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u053a\ufffd\ufffd\ufffd\ufffd\ufffd");
				Log.e("klnetwork", ex.getMessage());
			}

		});

	}

	void init(HttpResponseKL.IResponseParser parser) {

		setParser(parser);

	}

	public void responseFailed(ResponseMessage msg) {
		showErrMsg(msg);
	};

	public abstract void responseSuccess(ResponseMessage msg, HttpResponseKL.ParseResult result);

	public static interface IResponseSuccess {
		void onSuccess(Object data, int flag);

	}

	public static abstract class ResponseSuccessWithCache implements IResponseSuccess {

		public abstract void onSuccess(Object data, int flag, CacheableNetWorkTask.ResultCompare resultCompare);

		@Override
		public void onSuccess(Object data, int flag) {

		}

	}
}
