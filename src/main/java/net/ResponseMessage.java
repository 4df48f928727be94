/*
 * Parses a JSON response envelope. parse fills a header holding error_code, error_message and
 * user_message from the top-level object, then turns the "data" field into a bean, a bean array or
 * raw JSON of the configured class. The object also implements IResponseParser, so the same
 * instance serves as the parser given to HttpResponseKL and as the message returned in
 * ParseResult. isSuccess is true only when a header was parsed and its error_code is 0. Static
 * helpers expose header, data and array parsing separately, for example to cache callbacks.
 */
package net;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.net.HttpResponseKL;
import kl.toolkit.net.IResponseMsg;
import kl.toolkit.util.Tiffany;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseMessage extends BaseJsonBean implements HttpResponseKL.IResponseParser, IResponseMsg {

	private WbwNetLazy.ResponseHeader mHeader;

	private Object mData;

	public WbwNetLazy.ResponseHeader getHeader() {
		return mHeader;
	}

	public Object getData() {
		return mData;
	}

	@Override
	public boolean isSuccess() {
		// A body that produced no header, such as invalid JSON, counts as a failure.
		if (mHeader == null) {
			return false;
		} else {
			return mHeader.getError_code() == 0;
		}
	}

	boolean isArray;
	Class<? extends BaseJsonBean> clz;

	/**
	 * Returns the header's user_message, or a fixed fallback text when the header is missing or
	 * the message is empty.
	 */
	public String getFailedTips() {
		if (mHeader == null || Tiffany.isStringEmpty(mHeader.getUser_message())) {
			return "服务器返回错误";
		}
		return mHeader.getUser_message();
	}

	public ResponseMessage(Class<? extends BaseJsonBean> clz, boolean isArray) {
		this.clz = clz;
		this.isArray = isArray;
	}

	public ResponseMessage(Class<? extends BaseJsonBean> clz) {
		this(clz, false);
	}

	/**
	 * Any JSON or reflection error is printed and yields null, which isSuccess treats as a
	 * failure.
	 */
	public static WbwNetLazy.ResponseHeader parseHeader(String data) {
		try {
			JSONObject headObj = new JSONObject(data);
			return (WbwNetLazy.ResponseHeader) createAnobject(headObj,
					WbwNetLazy.ResponseHeader.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns "" when the body is not a JSON object or has no "data" field.
	 */
	public static String extractDataString(String data) {
		String dataString = "";
		try {
			JSONObject json = new JSONObject(data);
			dataString = json.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataString;
	}

	@Override
	public HttpResponseKL.ParseResult parse(String data) {
		// The header is parsed first so that isSuccess in the catch below reflects this response.
		mHeader = parseHeader(data);

		// tempData stays null without "data". mData is then left unchanged, and the result still
		// carries this message, so success depends on the header alone. Data of a success that does
		// not parse throws.
		String tempData = null;
		try {
			JSONObject dataObj = new JSONObject(data);
			tempData = dataObj.getString("data");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// An empty data string skips parsing entirely.
		if (!Tiffany.isStringEmpty(tempData)) {
			try {
				mData = parseData(clz, isArray, tempData);
			} catch (Exception e) {
				// On a success a data parse error is thrown on, so that the handler calls the
				// parser's onParserException instead of reporting success. On a failure (whose data
				// is often {}) it goes to onParserException here, which does nothing.
				if (isSuccess()) throw new RuntimeException(e);
				onParserException(e);
			}
		}

		return new HttpResponseKL.ParseResult(this, tempData);
	}

	/**
	 * With a class and isArray set, data "[{…},{…}]" becomes an array of that class with length 2;
	 * without a class, the JSONArray or JSONObject itself is returned. Any element that fails to
	 * parse throws out of the loop, so no partial array is returned.
	 */
	public static Object parseData(Class<? extends BaseJsonBean> clz, boolean isArray, String data)
			throws Exception {
		Object result = null;
		if (isArray) {
			JSONArray array = new JSONArray(data);
			if (clz == null) {
				result = array;
			} else {

				result = Array.newInstance(clz, array.length());
				for (int i = 0; i != array.length(); i++) {
					Object obj = BaseJsonBean.createAnobject(array.getJSONObject(i), clz);
					Array.set(result, i, obj);
				}

			}
		} else {
			if (clz == null) {
				result = new JSONObject(data);
			} else {
				result = createAnobject(new JSONObject(data), clz);
			}
		}
		return result;
	}

	/**
	 * Returns 0 both for an empty array and for text that is not a JSON array.
	 */
	public static int paraseArrayLength(String data) {
		int length = 0;

		try {
			JSONArray array = new JSONArray(data);
			length = array.length();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return length;
	}

	/**
	 * Empty defaults; the subclasses in WbwNetLazy override onParserFinished to send results to
	 * listeners.
	 */
	@Override
	public void onParserFinished(HttpResponseKL.ParseResult result) {

	}

	@Override
	public void onParserException(Exception ex) {
	}
}
