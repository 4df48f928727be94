/*
 * HttpResponseKL subclass that installs the given parser at construction and keeps a Context for
 * showing error toasts.
 */
package kl.toolkit.net.easyuse;

import android.content.Context;
import android.widget.Toast;

import kl.toolkit.net.HttpResponseKL;
import kl.toolkit.util.Tiffany;

public abstract class ResponseHandler2 extends HttpResponseKL {

	Context mContext;

	public ResponseHandler2(Context context, IResponseParser parser) {
		setParser(parser);
		mContext = context;
	}

	public void showErrMsg(String msg) {
		showErrMsg(mContext, msg);
	}

	public void showErrMsg(ResponseMessage msg) {
		showErrMsg(mContext, msg);
 	}

	/**
	 * Static form so code without a handler instance can toast; a null context or empty text shows
	 * nothing.
	 */
	public static void showErrMsg(Context context, String msg) {

		if (context != null && !Tiffany.isStringEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Falls back to a fixed built-in message when the response, its header or the user message is
	 * null, so a failure still produces a toast whenever a context is present.
	 */
	public static void showErrMsg(Context context, ResponseMessage msg) {
		if (msg != null && msg.getHeader() != null && msg.getHeader().getUser_message() != null) {
			showErrMsg(context, msg.getHeader().getUser_message());
		}
		else {
			showErrMsg(context,
					"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0634\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u053a\ufffd\ufffd\ufffd\ufffd\ufffd");
		}
	}

}
