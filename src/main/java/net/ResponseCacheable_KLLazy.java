/*
 * An abstract subclass of ResponseHandler2_KLLazy that adds nothing: both constructors pass their
 * arguments straight to the matching parent constructor.
 */
package net;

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
