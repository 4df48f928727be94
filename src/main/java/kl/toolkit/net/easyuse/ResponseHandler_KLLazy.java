/*
 * WBHttpApi handler that turns the raw response string into a ResponseMessage for the configured
 * bean class and array flag. Parsing runs through Tiffany.callInBackground, and the continuation
 * runs on Task.UI_THREAD_EXECUTOR, so callbacks and toasts happen on the UI thread. A header with
 * error code 0 leads to responseSuccess. Any other parsed message toasts the header's user
 * message, logs, then calls responseFailed, which does nothing unless overridden.
 */
package kl.toolkit.net.easyuse;

import android.content.Context;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.net.HttpResponseKL;
import kl.toolkit.util.Out;
import kl.toolkit.util.Tiffany;

public abstract class ResponseHandler_KLLazy extends ResponseHandler {

	boolean mIsArray;
	Class<? extends BaseJsonBean> mClz;

	public ResponseHandler_KLLazy(Context context, Class<? extends BaseJsonBean> clz, boolean isArray) {
		super(context);
		mClz = clz;
		mIsArray = isArray;
	}

	/**
	 * Defaults to a single-object response.
	 */
	public ResponseHandler_KLLazy(Context context, Class<? extends BaseJsonBean> clz) {
		this(context, clz, false);
	}

	public void responseFailed(ResponseMessage msg) {
	};

	public abstract void responseSuccess(ResponseMessage msg);

	@Override
	public void onResponseInString(final String response) {
		// Parse in the background, then deliver the result on the UI thread.
		Tiffany.callInBackground(mContext, new Callable<HttpResponseKL.ParseResult>() {
			@Override
			public HttpResponseKL.ParseResult call() throws Exception {

				ResponseMessage msg = new ResponseMessage(mClz, mIsArray);
				return msg.parse(response);
			}
		}).continueWithTask(new Continuation<HttpResponseKL.ParseResult, Task<Void>>() {
			@Override
			public Task<Void> then(Task<HttpResponseKL.ParseResult> task) throws Exception {
				HttpResponseKL.ParseResult result = task.getResult();
				ResponseMessage msg = result != null ? (ResponseMessage) result.msg : null;

				// A null result or message skips every callback, so the subclass hears nothing for
				// that response.
				if (result != null && msg != null) {

					if (task.isFaulted()) {
						showErrMsg("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u28ec\ufffd\u053a\ufffd\ufffd\ufffd\ufffd\ufffd");
						Out.printError(task.getError().getMessage());
					}

					if (msg.isSuccess())
						responseSuccess(msg);
					else {
						Log.e("klnetwork", "response failed");
						showErrMsg(msg);
						responseFailed(msg);
					}

				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);

	}
}
