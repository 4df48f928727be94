/*
 * A WBHttpApi handler that parses the raw response string in the background into a ResponseMessage
 * of the configured bean type. On the UI thread it then calls responseSuccess, or logs, toasts and
 * calls responseFailed. The work runs through Tiffany.callInBackground and a Bolts continuation on
 * Task.UI_THREAD_EXECUTOR, so subclass callbacks run on the UI thread and may touch views.
 */
package net;

import android.content.Context;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.net.HttpResponseKL;
import kl.toolkit.util.Out;
import kl.toolkit.util.Tiffany;

/**
 * 只需要指定消息类型，即可解析完毕。 自动显示json解析错误提示
 * 
 */
public abstract class ResponseHandler_KLLazy extends ResponseHandler {

	public ResponseHandler_KLLazy(Context context, Class<? extends BaseJsonBean> clz, boolean isArray) {
		super(context);
		// A null class leaves the data as a raw JSONObject or JSONArray, per
		// ResponseMessage.parseData.
		this.mClz = clz;
		this.mIsArray = isArray;
	}

	public ResponseHandler_KLLazy(Context context, Class<? extends BaseJsonBean> clz) {
		this(context, clz, false);
	}

	Class<? extends BaseJsonBean> mClz;
	boolean mIsArray;

	public abstract void responseSuccess(ResponseMessage msg);

	/**
	 * Empty by default; the toast for a failure is shown before this is called.
	 */
	public void responseFailed(ResponseMessage msg) {
	}

	@Override
	public void onResponseInString(final String data) {
		Tiffany.callInBackground(mContext, new Callable<HttpResponseKL.ParseResult>() {

			@Override
			public HttpResponseKL.ParseResult call() throws Exception {
				// One new message per response, built from the class and array flag given at
				// construction.
				ResponseMessage msg = new ResponseMessage(mClz, mIsArray);
				return msg.parse(data);
			}
		}).continueWithTask(new Continuation<HttpResponseKL.ParseResult, Task<Void>>() {

			@Override
			public Task<Void> then(Task<HttpResponseKL.ParseResult> task) throws Exception {
				HttpResponseKL.ParseResult result = task.getResult();
				// A null result or message ends the chain with no callback at all.
				final ResponseMessage msg = result == null ? null : (ResponseMessage) result.msg;
				if (result == null || msg == null) {
					return null;
				}

				if (task.isFaulted()) {
					showErrMsg("程序出现问题，稍后再试");
					Out.printError(task.getError().getMessage());
				}

				{
					// The header's error_code decides the branch; on failure the header's
					// user_message, if any, is toasted before responseFailed runs.
					if (msg.isSuccess()) {
						responseSuccess(msg);
					} else {
						Log.e("klnetwork", "response failed");
						showErrMsg(msg);
						responseFailed(msg);
					}
				}
				// Returning null ends the continuation with no further task.
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

}
