/*
 * An HttpResponseKL that sets its parser and stores a context at construction, with toast helpers;
 * the static forms let code holding no handler instance, such as WbwNetLazy's callbacks, report
 * errors.
 */
package net;

import android.content.Context;
import android.widget.Toast;

import kl.toolkit.net.HttpResponseKL;
import kl.toolkit.util.Tiffany;

public abstract class ResponseHandler2 extends HttpResponseKL {

	Context mContext;

	/**
	 * The parser may be null; ResponseHandler2_KLLazy passes null and installs its own afterwards.
	 */
	public ResponseHandler2(Context context, IResponseParser parser) {
		this.setParser(parser);
		this.mContext = context;
	}

	public void showErrMsg(String msg) {
		showErrMsg(mContext, msg);
	}

	public void showErrMsg(ResponseMessage msg) {
		showErrMsg(mContext, msg);
	}

	public static void showErrMsg(Context context, String msg) {
		if (context != null) {
			if (!Tiffany.isStringEmpty(msg))
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * When the header's user_message is missing, a fixed server-error text is shown instead, so a
	 * failed response still gets a toast if the context is non-null.
	 */
	public static void showErrMsg(Context context, ResponseMessage msg) {
		if (msg != null && msg.getHeader() != null && msg.getHeader().getUser_message() != null) {
			showErrMsg(context, msg.getHeader().getUser_message());
		} else {
			showErrMsg(context, "服务器返回错误，请稍后重试");
		}
	}
}
