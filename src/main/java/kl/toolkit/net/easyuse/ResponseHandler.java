/*
 * Base adapter for WbHttpHelper.WBHttpApi that keeps a Context and leaves the request, response
 * and exception hooks empty for subclasses to override. Its showErrMsg overloads turn a non-empty
 * string, or a response header's user message, into a short Toast.
 */
package kl.toolkit.net.easyuse;

import android.content.Context;
import android.widget.Toast;

import kl.toolkit.net.ResponseJsonMessage;
import kl.toolkit.net.WbHttpHelper;
import kl.toolkit.util.Tiffany;

public abstract class ResponseHandler implements WbHttpHelper.WBHttpApi {

	Context mContext;

	public ResponseHandler(Context context) {
		super();
		mContext = context;
	}

	@Override
	public void beforeRequest() {

	}

	@Override
	public void onResponse(ResponseJsonMessage msg) {

	}

	@Override
	public void onExceptionThrow(Throwable ex) {

	}

	public void showErrMsg(String msg) {

		if (mContext != null && !Tiffany.isStringEmpty(msg)) {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void showErrMsg(ResponseMessage msg) {
		// Any null along the header chain shows nothing.
		if (msg != null && msg.getHeader() != null && msg.getHeader().getUser_message() != null) {
			showErrMsg(msg.getHeader().getUser_message());
		}
	}

}
