/*
 * Parses a JSON response envelope into a header, read as WbwNetLazy.ResponseHeader, and a payload
 * taken from the "data" member. The payload becomes a bean of the given class, an array of such
 * beans, or, with no class, a raw JSONObject or JSONArray. The same object is both parser and
 * parsed message: parse stores mHeader and mData on it and returns the instance inside a
 * ParseResult along with the raw data text.
 */
package kl.toolkit.net.easyuse;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.net.HttpResponseKL;
import kl.toolkit.net.IResponseMsg;
import kl.toolkit.util.Tiffany;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认的返回json解析器
 */
public class ResponseMessage extends BaseJsonBean implements HttpResponseKL.IResponseParser, IResponseMsg {

	private WbwNetLazy.ResponseHeader mHeader;

	private Object mData;

	public WbwNetLazy.ResponseHeader getHeader() {
		return mHeader;
	}

	@Override
	public Object getData() {
		return mData;
	}

	@Override
	public boolean isSuccess() {
		// A null header, for example from text that isn't a JSON object, counts as failure.
		return mHeader != null && mHeader.getError_code() == 0;
	}

	public String getFailedTips() {
		// Prefers the server's user message and otherwise returns a fixed built-in text.
		return (mHeader != null && !Tiffany.isStringEmpty(mHeader.getUser_message())) ? mHeader.getUser_message()
				: "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0634\ufffd\ufffd\ufffd";
	}

	boolean isArray;
	Class<? extends BaseJsonBean> clz;

	public ResponseMessage(Class<? extends BaseJsonBean> clz, boolean isArray) {
		super();
		this.clz = clz;
		this.isArray = isArray;
	}

	public ResponseMessage(Class<? extends BaseJsonBean> clz) {
		this(clz, false);
	}

	/**
	 * Returns null when the text isn't a JSON object or the header bean can't be built, which
	 * makes isSuccess false.
	 */
	public static WbwNetLazy.ResponseHeader parseHeader(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			return (WbwNetLazy.ResponseHeader) createAnobject(json, WbwNetLazy.ResponseHeader.class);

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
	 * 将data段的json字符串取出来
	 */
	public static String extractDataString(String jsonString) {
		// Returns the empty string, not null, when parsing fails or there is no "data" member.
		String content = "";
		try {
			JSONObject json = new JSONObject(jsonString);
			content = json.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
			return content;
		}

		return content;
	}

	/**
	 * redefine this , you can use the parse result in the netBack
	 * 
	 * @param jsonString
	 * @return
	 */
	@Override
	public HttpResponseKL.ParseResult parse(String jsonString) {
		// Header parsing is separate from the data step, so a body without "data" still yields a
		// header for isSuccess.
		mHeader = parseHeader(jsonString);
		String content = null;

		// parase data element
		try {
			JSONObject json = new JSONObject(jsonString);
			content = json.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Missing or empty data leaves mData null but still returns a result. A data parse failure
		// of a success is thrown on, so that the handler calls the parser's onParserException; of
		// a failure it goes to onParserException here and also leaves mData null.
		if (!Tiffany.isStringEmpty(content)) {
			try {
				mData = parseData(clz, isArray, content);
			} catch (Exception e) {
				if (isSuccess()) throw new RuntimeException(e);
				onParserException(e);
			}

		}

		// content is the raw data text, or null when absent; WbwNetLazy hashes it to compare
		// against cached text.
		return new HttpResponseKL.ParseResult(this, content);
	}

	/**
	 * 
	 * @param clz
	 *            ,返回数据的实体类
	 * @param isArray
	 *            ，是否为数组结构
	 * @param jsonString
	 *            ，返回 json 字符串
	 */

	public static Object parseData(Class<? extends BaseJsonBean> clz, boolean isArray, String jsonString) throws Exception {
		Object data = null;
		try {
			// Example: with isArray true, a bean class and text holding three objects, the result
			// is a length-3 array of that class, each element built by createAnobject from the
			// matching JSONObject; with isArray false and no class, it is the parsed JSONObject.
			if (isArray) {
				JSONArray jsonArray = new JSONArray(jsonString);
				if (clz == null)
					data = jsonArray;
				else {
					data = Array.newInstance(clz, jsonArray.length());
					for (int i = 0; i != jsonArray.length(); i++) {
						Array.set(data, i, BaseJsonBean.createAnobject(jsonArray.getJSONObject(i), clz));
					}
				}

			} else {
				if (clz == null) {
					data = new JSONObject(jsonString);
				} else {
					data = createAnobject(new JSONObject(jsonString), clz);
				}
			}
			return data;
		} catch (InstantiationException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (InvocationTargetException e) {
			throw e;
		} catch (JSONException e) {
			throw e;
		}
	}

	/**
	 * Yields 0 both for an empty array and for text that isn't a JSON array.
	 */
	public static int paraseArrayLength(String jsonString) {
		int length = 0;

		try {
			JSONArray array = new JSONArray(jsonString);
			length = array.length();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return length;
	}

	/**
	 * Called by parse when data fails to parse on a failed response; does nothing here.
	 */
	@Override
	public void onParserException(Exception ex) {

	}

	@Override
	public void onParserFinished(HttpResponseKL.ParseResult result) {

	}

}
