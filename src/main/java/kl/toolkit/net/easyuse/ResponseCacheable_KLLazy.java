/*
 * Abstract handler that adds nothing to ResponseHandler2_KLLazy: both constructors forward their
 * arguments unchanged, so parsing and dispatch behave as in the parent.
 */
package kl.toolkit.net.easyuse;

import android.content.Context;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.net.HttpResponseKL;

public abstract class ResponseCacheable_KLLazy extends ResponseHandler2_KLLazy {

	public ResponseCacheable_KLLazy(Context context, boolean isArray, Class<? extends BaseJsonBean> clz) {
		super(context, isArray, clz);
	}

	public ResponseCacheable_KLLazy(Context context, HttpResponseKL.IResponseParser parser) {
		super(context, parser);
	}

}
