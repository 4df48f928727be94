/*
 * A response handler that either builds its JSON parser from a bean class and array flag or takes
 * a ready parser. With the built parser, each body becomes a new ResponseMessage and
 * onParserFinished sends it to the abstract responseSuccess when the header reports success.
 * Otherwise it goes to responseFailed, which toasts the header message by default. With a ready
 * parser, that parser's own callbacks decide what happens after parsing.
 */
package net;

import android.content.Context;
import android.util.Log;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.net.HttpResponseKL;

/**
 * 只需要指定消息类型，即可解析完毕。 自动显示json解析错误提示
 * 
 */
public abstract class ResponseHandler2_KLLazy extends ResponseHandler2 {
	public interface IResponseSuccess {
		/**
		 * 成功响应
		 * 
		 * @param data
		 *            数据
		 * @param requestOrder
		 *            0标识从缓存中获取数据，1则最终从网络接口获取数据.
		 */
		void onSuccess(Object data, int requestOrder);
	}

	public abstract void responseSuccess(ResponseMessage msg);

	public ResponseHandler2_KLLazy(Context context, HttpResponseKL.IResponseParser parser) {
		// The parent gets null and init sets the parser, so the class-based constructor can chain
		// here and then replace it.
		super(context, null);
		init(parser);
	}

	public ResponseHandler2_KLLazy(Context context, final boolean isArray,
			final Class<? extends BaseJsonBean> clz) {
		this(context, null);

		HttpResponseKL.IResponseParser parser = new HttpResponseKL.IResponseParser() {

			@Override
			public HttpResponseKL.ParseResult parse(String data) {
				// A new ResponseMessage is made for each parse, so separate responses never share
				// a header or data.
				ResponseMessage msg = new ResponseMessage(clz, isArray);
				return msg.parse(data);
			}

			@Override
			public void onParserFinished(HttpResponseKL.ParseResult result) {
				// result.msg is the ResponseMessage that parse returned, holding the parsed header
				// and data.
				ResponseMessage msg = (ResponseMessage) result.msg;
				if (msg.isSuccess()) {
					responseSuccess(msg);
				} else {
					responseFailed(msg);
				}
				
			}

			@Override
			public void onParserException(Exception ex) {
				// Shows a fixed parse-error toast and logs the exception message under the tag
				// klnetwork.
				showErrMsg("解析错误，请稍后重试");
				Log.e("klnetwork", ex.getMessage());
			}
		};
		init(parser);
	}

	void init(HttpResponseKL.IResponseParser parser) {
		setParser(parser);
	}

	/**
	 * The default failure path toasts the header's user message or the fallback text; overrides
	 * that call super keep the toast.
	 */
	public void responseFailed(ResponseMessage msg) {
		showErrMsg(msg);
	}
}
