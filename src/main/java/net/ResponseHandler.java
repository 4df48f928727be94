/*
 * A base for WbHttpHelper.WBHttpApi callbacks with empty beforeRequest, onResponse and
 * onExceptionThrow, plus toast helpers that use the stored context.
 */
package net;

import android.content.Context;
import android.widget.Toast;

import kl.toolkit.net.ResponseJsonMessage;
import kl.toolkit.net.WbHttpHelper;
import kl.toolkit.util.Tiffany;

public abstract class ResponseHandler implements WbHttpHelper.WBHttpApi {

	Context mContext;

	public ResponseHandler(Context context) {
		mContext = context;
	}

	@Override
	public void beforeRequest() {
	}

	@Override
	public void onResponse(ResponseJsonMessage msg) {
	}

	@Override
	public void onExceptionThrow(Throwable e) {
	}

	/**
	 * Shows nothing when the context is null or Tiffany.isStringEmpty reports the text as empty.
	 */
	public void showErrMsg(String msg) {
		if (mContext != null) {
			if (!Tiffany.isStringEmpty(msg))
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only the header's user_message is shown; a missing message, header or text shows nothing,
	 * with no fallback text.
	 */
	public void showErrMsg(ResponseMessage msg) {
		if (msg != null && msg.getHeader() != null && msg.getHeader().getUser_message() != null) {
			showErrMsg(msg.getHeader().getUser_message());
		}
	}
}
