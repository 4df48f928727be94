/*
 * Client logic for the watch try-on feature: listing try-on watches and shows, liking and unliking
 * shows, uploading a try-on photo, deleting it, and reading saved records. Network calls go
 * through HttpUtils or WbwNetLazy, and successful responses update the ORMLite tables through a
 * DataBaseHelper that each method gets and closes in a finally block. Two tables carry shared
 * state: WatchTryShow rows mark shows liked on this device, and TryRecord rows hold this device's
 * releases. A hashed device id kept in default SharedPreferences is sent as both praise_key and
 * device_flag, which ties likes, releases and deletions to the same device.
 */
package bll;

import activity.WebViewActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import component.Wb2014Application;

import data.DataBaseHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.net.HttpRequestGet;
import kl.toolkit.net.HttpRequestKL;
import kl.toolkit.net.HttpRequestPost;
import kl.toolkit.util.Chanel;
import kl.toolkit.util.Tiffany;
import kl.toolkit.view.ImageViewLoader;

import net.HttpUtils;
import net.ResponseHandler2_KLLazy;
import net.WbwNetLazy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wb2014.bean.Config;
import wb2014.bean.PraiseNum;
import wb2014.bean.TryRecord;
import wb2014.bean.User;
import wb2014.bean.WatchTry;
import wb2014.bean.WatchTryShow;

/**
 * Holds only static methods; the state they share lives in default SharedPreferences and in the
 * database reached through the Context arguments.
 */
public class TryOn {
	/**
	 * Called by delRecord once the server reports success, with the same record that was passed
	 * in.
	 */
	public static interface DelCallback{
		public void onDel(TryRecord rec);
	}
	
	/**
	 * onReleaseBack gets the record after the server id and share fields are filled in; onFail is
	 * called on network failure. A malformed success response calls neither.
	 */
	public static interface ReleaseCallback{
		public void onReleaseBack(final TryRecord rec);
		public void onFail();
	}
	
	/**
	 * An abstract class rather than an interface, so onAlreadLiked can default to doing nothing;
	 * onLikeBack receives the server's praise_num.
	 */
	public abstract static class LikeCallback{
		public abstract void onLikeBack(int praise_num);
		
		public void onAlreadLiked(){};
	}
	
	/**
	 * Newest first, by comparing add_time strings. Because TIME_FORMAT uses fixed-width,
	 * zero-padded fields from year down to second, string order matches time order.
	 */
	public static class RecordComparator implements Comparator<TryRecord>{
		@Override
		public int compare(TryRecord lhs, TryRecord rhs) {
			// 时间越晚的, 越排在前面
			return -lhs.getAdd_time().compareTo(rhs.getAdd_time());
		}
	}
	
	/**
	 * Format of TryRecord.add_time; getTryTime cuts at the space to keep only the date part.
	 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	// 获取试戴的手表  
	public static void getTryWatches(Context context, WbwNetLazy.IResponse successListener, int offset, int limit){
		// Built by hand in a fixed order and signed before sign is appended, so the signature
		// covers only limit and offset; limit 20, offset 0 signs "limit=20&offset=0".
		String params = "limit="+limit + "&offset=" + offset;
		String sign = HttpUtils.sign(params);
		params += "&sign="+sign;
		
		HttpRequestKL requestKL = new HttpRequestGet("http",Configuration.NetApi.TRY_WATCH, params);
		// The response is parsed as WatchTry and handed to successListener.
		WbwNetLazy.requestWithCache(context, requestKL, true, WatchTry.class, successListener);
	}
	
	// 获取试戴的秀
	public static void getTryShows(Context context, WbwNetLazy.IResponse successListener, int offset, int limit, long first, long last){
		Map<String,String> params = new HashMap<String,String>();
		params.put("offset", String.valueOf(offset));
		params.put("limit", String.valueOf(limit));
		// If either id is set, both are sent; first=120 with last=-1 sends
		// last_user_try_watch_id=-1.
		if(first != -1 || last != -1){
			params.put("first_user_try_watch_id", String.valueOf(first));
			params.put("last_user_try_watch_id", String.valueOf(last));
		}
		
		String strParams = HttpUtils.assembleParams(params);
		HttpRequestKL requestKL = new HttpRequestGet("http",Configuration.NetApi.TRY_SHOW, strParams);
		WbwNetLazy.requestWithCache(context, requestKL, true, WatchTryShow.class, successListener);
	}
	
	// 提交like
	public static void postLike(final Context context, final WatchTryShow show, final LikeCallback callback){
		// On success the show is marked liked and stored. A stored row is how setLiked later
		// restores the liked state, and createIfNotExists keeps a repeated like to one row.
		HttpUtils.IPostResponseListener listener = new HttpUtils.IPostResponseListener() {
			@Override
			public void onSuccess(String message) {
				JSONObject jsonObjectData = HttpUtils.getDataFieldJson(message);
				final DataBaseHelper helper = DataBaseHelper.getHelper(context);
				
				try {
					// A missing praise_num throws here, so the flag, the database write and the
					// callback are all skipped; the helper is still closed.
					int likeCount = jsonObjectData.getInt("praise_num");
					show.setPraise_num(likeCount);
					show.setLike(true);
					
					Dao<WatchTryShow, Long> dao = helper.getDao(WatchTryShow.class); 
					dao.createIfNotExists(show);
					callback.onLikeBack(likeCount);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (SQLException sqle){
					sqle.printStackTrace();
				} finally{
					helper.close();
				}
			}
			
			@Override
			public void onNetFail(HttpUtils.ResponseMsg msg) {
				// 50003: 已经点过赞
				if(msg != null && msg.error_code == 50003){
					Toast.makeText(context, msg.user_message, Toast.LENGTH_LONG).show();
					
					DataBaseHelper helper = DataBaseHelper.getHelper(context);
					try {
						show.setLike(true);
						Dao<WatchTryShow, Long> dao = helper.getDao(WatchTryShow.class); 
						dao.createIfNotExists(show);
						callback.onAlreadLiked();
					} catch (SQLException e) {
						e.printStackTrace();
					} finally{
						helper.close();
					}
				}
			}
		};
		
		// praise_key is the same hashed device id that release and delRecord send as device_flag.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_try_watch_id", String.valueOf(show.getUser_try_watch_id()));
		params.put("praise_key", getPraiseKey(context));
		
		HttpUtils.post(context, Configuration.NetApi.TRY_PRAISE, params, listener);
	}
	
	// 取消点赞
	public static void postUnLike(final Context context, final WatchTryShow show, final LikeCallback callback){
		// Mirrors postLike but deletes the show's row, so a later refresh in setLiked no longer
		// finds it liked.
		HttpUtils.IPostResponseListener listener = new HttpUtils.IPostResponseListener() {
			@Override
			public void onSuccess(String message) {
				JSONObject jsonObjectData = HttpUtils.getDataFieldJson(message);
				
				final DataBaseHelper helper = DataBaseHelper.getHelper(context);
				try {
					int likeCount = jsonObjectData.getInt("praise_num");
					show.setPraise_num(likeCount);
					show.setLike(false);
					
					Dao<WatchTryShow, Long> dao = helper.getDao(WatchTryShow.class); 
					// Delete goes by the show's id, removing the local liked marker.
					dao.delete(show);
					callback.onLikeBack(likeCount);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (SQLException sqle){
					sqle.printStackTrace();
				} finally{
					helper.close();
				}
			}
		};
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_try_watch_id", String.valueOf(show.getUser_try_watch_id()));
		params.put("praise_key", getPraiseKey(context));
		
		HttpUtils.post(context, Configuration.NetApi.TRY_UNPRAISE, params, listener);
	}
	
	// 设置点赞状态
	public static void setLiked(final Context context, final WatchTryShow[] list){
		// A null array does nothing.
		if(list != null){
			final DataBaseHelper helper = DataBaseHelper.getHelper(context);
			try {
				Dao<WatchTryShow, Long> dao = helper.getDao(WatchTryShow.class);
				for(WatchTryShow pojo : list){
					// refresh reloads each show's persisted fields from the row with the same id,
					// so shows liked here pick up like=true. Any other persisted fields are
					// overwritten with the stored copy as well.
					dao.refresh(pojo);
					Log.d("haha", pojo.getUser_try_watch_id() + " is like " + pojo.isLike());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally{
				helper.close();
			}
		}
	}
	
	// 发布试戴
	public static void release(final Context context, final String fileName,
			final String watchName, final ReleaseCallback callback) {
		Log.d("haha", "watchName " + watchName);
		Log.d("haha", "fileName " + fileName);
		
		// A new SimpleDateFormat is made on each call because the class is not thread-safe; the
		// time is in the device's local zone.
		final SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
		final String time = sdf.format(new Date());
				
		final TryRecord record = new TryRecord();
		record.setLocal_uri(fileName);
		record.setWatch_name(watchName);
		record.setAdd_time(time);
		
		// 当前有登录用户
		if (UserBll.isLogin(context)) {
			// The user id decides visibility: getTryRecoreds returns rows whose user_id is
			// DEFAULT_USER or belongs to the current login.
			User user = UserBll.getCurrentUser(context);
			record.setUser_id(user.getUser_id());
		} else {
			// DEFAULT_USER (0) 代表本机用户
			record.setUser_id(TryRecord.DEFAULT_USER);
		}

		final HttpUtils.IPostResponseListener listener = new HttpUtils.IPostResponseListener() {

			@Override
			public void onSuccess(final String message) {
				JSONObject jsonObjectData = HttpUtils.getDataFieldJson(message);
				
				try {
					// All four fields are required; if one is missing, the callback is skipped,
					// but the save below still runs with whatever fields were already set.
					long id = jsonObjectData.getLong("user_try_watch_id");
					String strShareUrl = jsonObjectData.getString("share_url");
					String strShareTitle = jsonObjectData.getString("share_title");
					String strShareContent = jsonObjectData.getString("share_content");
					
					record.setUser_try_watch_id(id);
					record.setShare_url(strShareUrl);
					record.setShare_title(strShareTitle);
					record.setShare_content(strShareContent);
					
					if (callback != null) {
						callback.onReleaseBack(record);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 写入数据库中
				Tiffany.callInBackground(context, new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						// The insert runs through Tiffany.callInBackground with its own helper.
						// onReleaseBack has already received the record before this save.
						final DataBaseHelper helper = DataBaseHelper.getHelper(context);
						try {
							Dao<TryRecord, Long> dao = helper.getDao(TryRecord.class);
							dao.create(record);
						} catch (SQLException e) {
							e.printStackTrace();
						} finally{
							helper.close();
						}
						return null;
					}
				});
			}

			@Override
			public void onNetFail(HttpUtils.ResponseMsg msg) {
				if (callback != null) {
					callback.onFail();
				}
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		params.put("watch_name", watchName);
		params.put("device_flag", getDeviceId(context));

		// The file at fileName is uploaded as the multipart part "try_image", alongside watch_name
		// and device_flag.
		HttpUtils.post(context, Configuration.NetApi.TRY_RELEASE, params, new File(fileName), "try_image", listener);
	}

	// 删除试戴
	public static void delRecord(final Context context,
			final TryRecord record, final DelCallback callback) {
		// The server deletes first; only on success is the local row removed and the callback
		// called, right after the background task is handed off.
		HttpUtils.IPostResponseListener listener = new HttpUtils.IPostResponseListener() {
			@Override
			public void onSuccess(String message) {
				Tiffany.callInBackground(context, new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						final DataBaseHelper helper = DataBaseHelper.getHelper(context);
						try {
							Dao<TryRecord, Long> dao = helper.getDao(TryRecord.class);
							// Deletes by the record's id, the Long key of the TryRecord table.
							dao.delete(record);
							
							File file = new File(record.getLocal_uri());
							if(file.exists()) {
								Log.d("haha", "del file:");
							}
						} catch (SQLException e) {
							e.printStackTrace();
						} finally{
							helper.close();
						}
						return null;
					}
				});
				
				if(callback != null){
					callback.onDel(record);
				}
			}
		};
		
		Map<String, String> params = new HashMap<String, String>();
		// The server identifies the record by its id together with this device's flag.
		params.put("user_try_watch_id", String.valueOf(record.getUser_try_watch_id()));
		params.put("device_flag", getDeviceId(context));
		
		HttpUtils.post(context, Configuration.NetApi.TRY_DEL, params, listener);
	}

	// 获取试戴记录
	public static List<TryRecord> getTryRecoreds(final Context context) {

		// Returns null when the query fails, and an empty list when there are no matching rows;
		// callers need to handle both.
		final DataBaseHelper helper = DataBaseHelper.getHelper(context);
		try {
			Dao<TryRecord, Long> dao = helper.getDao(TryRecord.class);

			QueryBuilder<TryRecord, Long> queryBuilder = dao.queryBuilder();
			// Sorted descending on the column named "time".
			queryBuilder.orderBy("time", false);

			// Rows saved without a login stay visible after logging in, because the current user's
			// rows are OR'd onto the DEFAULT_USER condition.
			Where<TryRecord, Long> where = queryBuilder.where().eq("user_id", TryRecord.DEFAULT_USER);
			if (UserBll.isLogin(context)) {
				where.or().eq("user_id", UserBll.getCurrentUser(context)
						.getUser_id());
			}

			PreparedQuery<TryRecord> preparedQuery = queryBuilder.prepare();

			return dao.query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			helper.close();
		}

		return null;
	}

	/**
	 * The key depends on type; type 2 uses "show_guide_2", which isReadGuide reads as false until
	 * it is set.
	 */
	public static void setReadGuide(Context context, int type, boolean isRead) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// commit writes synchronously and returns a success flag, which is ignored here.
		pref.edit().putBoolean("show_guide_" + String.valueOf(type), isRead)
				.commit();
	}

	public static boolean isReadGuide(Context context, int type) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		return pref.getBoolean("show_guide_" + String.valueOf(type), false);
	}

	public static boolean shouldShowTryOnGuide(Context context){
		// Defaults to true, so the guide is suggested until setShouldShowTryOnGuide(false) is
		// called.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("TRYON_GUIDE_SUGGESTION", true);
	}
	
	public static void setShouldShowTryOnGuide(Context context, boolean flag){
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);

		pref.edit().putBoolean("TRYON_GUIDE_SUGGESTION", flag).commit();
	}
	
	// 获取设备dId
	public static String getDeviceId(Context context) {
		// Same value as the praise key, so device_flag and praise_key always match.
		return getPraiseKey(context);
	}
	
	// 去掉keng die图片url的参数部分
	public static String stripKengDieImgUrl(String kengDieUrl){
		// Cuts at the last "?", so "a.jpg?w=100" becomes "a.jpg". A "?" at index 0, or no "?" at
		// all, returns the input unchanged.
		int indexOfParam = kengDieUrl.lastIndexOf("?");
		if(indexOfParam > 0){
			return kengDieUrl.substring(0, indexOfParam);
		}
		return kengDieUrl;
	}
	
	// yyyy-MM-dd HH:mm:ss -> yyyy-MM-dd
	public static String getTryTime(String time){
		// Cuts at the first space. Input without a space, or starting with one, comes back
		// unchanged.
		int index = time.indexOf(" ");
		if(index > 0){
			return time.substring(0,index);
		}
		
		return time;
	}
	
	// 提交手机号码
	public static void postContact(final Context context, String userName, String phone, long userTryId, HttpUtils.IPostResponseListener listener){
		// The caller's listener is passed straight through, so success and failure handling are
		// the caller's.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_name", userName);
		params.put("mobile", phone);
		params.put("user_try_watch_id", String.valueOf(userTryId));
		
		HttpUtils.post(context, Configuration.NetApi.EVENT_BIND, params, listener);
	}
	
	public static String getPraiseKey(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// On the first call, the md5 of Chanel's unique device id is stored under "device_id".
		// Later calls return the stored value, so the key stays stable.
		String id = pref.getString("device_id", null);
		if(id == null){
			String rawId = Chanel.getUniqueDeviceID(context);
			id = HttpUtils.md5(rawId);
			pref.edit().putString("device_id", id).commit();
		}

		return id;
	}
	
	public static void updateLikes(final Context context, final List<TryRecord> records, WbwNetLazy.IResponse listener) {
		// Null or empty input returns at once without calling the listener.
		if(records == null || records.size() == 0){
			return;
		}
		
		JSONArray jaIds = new JSONArray();
		for(TryRecord rec : records){
			// The ids are sent as one JSON array string; ids 5 and 9 become "[5,9]".
			jaIds.put(rec.getUser_try_watch_id());
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_try_watch_ids", jaIds.toString());
		
		String strParams = HttpUtils.assembleParams(params);
		HttpRequestKL requestKL = new HttpRequestGet("http", Configuration.NetApi.TRY_UPDATE_LIKES, strParams);
		WbwNetLazy.requestWithCache(context, requestKL, true, PraiseNum.class, listener);
	}

	// 是否电话号码为
	public static boolean isMobileNum(String str) {
		// The regex is anchored, so find behaves like a full match: exactly 11 digits with a
		// leading 1. A 10-digit string fails.
		String regExp = "^[1][0-9]{10}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(str);
		return m.find();
	}
	
	// 通过反射读取系统属性 ro.serialno
	public static String getSerialNumber() {
	    // Returns "" if reflection fails, or "unknown" if the property is unset, since that is the
	    // default passed to get.
	    String serialnum = "";
	    try {
	        Class<?> c = Class.forName("android.os.SystemProperties");
	        Method get = c.getMethod("get", String.class, String.class);
	        // get is static, so the receiver argument c is ignored by invoke.
	        serialnum = (String) (get.invoke(c, "ro.serialno", "unknown"));
	    }
	    catch (Exception ignored) {}
	    return serialnum;
	}
	
	// 活动预加载
	public static void preloadEvent(final Context context) {
		Config config = Configuration.getConfig(context);
		
		// Only when activity_open is 1 does the activity image start loading into the
		// application-wide bitmap cache.
		if (config.try_watch.getActivity_open() == 1) {
			ImageViewLoader ivl = new ImageViewLoader(context);
			ImgCache.BitmapInMemoryCache cache = ((Wb2014Application) context.getApplicationContext()).getImgCache();
			String imgUrl = config.try_watch.getActivity_image_url();
			ivl.setSource(cache, new ImgCache.ImgKey(imgUrl, -1, -1));
		}
	}
	
	// 去活动的url
	public static void toEventWebview(final Context context){
		// 有活动配置
		if(Configuration.getConfig(context).try_watch != null){
			// An empty URL starts nothing; the title travels in the WebViewActivity_AP_TITLE
			// extra.
			String url = Configuration.getConfig(context).try_watch.getActivity_href();
			String title = Configuration.getConfig(context).try_watch.getActivity_title();
			if(!Tiffany.isStringEmpty(url)){
				Intent i = new Intent(context, WebViewActivity.class);
				i.putExtra("url", url);
				i.putExtra("WebViewActivity_AP_TITLE", title);
				context.startActivity(i);
			}
		}
	}
	
	// 发布试戴
	public static void release2(final Context context, final String fileName,
			final String watchName, final ReleaseCallback callback) {
		
		// Same flow as release, but the multipart body is built first and sent raw through Volley.
		// user_id is not assigned here, so it keeps TryRecord's default, which affects whether
		// getTryRecoreds returns the record.
		final SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
		final String time = sdf.format(new Date());

		final TryRecord record = new TryRecord();
		record.setLocal_uri(fileName);
		record.setWatch_name(watchName);
		record.setAdd_time(time);

		Map<String, String> params = new HashMap<String, String>();
		params.put("watch_name", watchName);
		params.put("device_flag", getDeviceId(context));

		// The body and its content type both come from HttpUtils, so the request header describes
		// the body it goes with.
		byte[] body = HttpUtils.genMultipartBody(params, new File(fileName), "try_image");
		HttpRequestPost request = new HttpRequestPost(Configuration.NetApi.TRY_RELEASE, body, HttpUtils.getMultipartContentType());
		
		HttpUtils.IPostResponseListener listener = new HttpUtils.IPostResponseListener() {
			@Override
			public void onSuccess(final String message) {
				JSONObject jsonObjectData = HttpUtils.getDataFieldJson(message);
				
				try {
					long id = jsonObjectData.getLong("user_try_watch_id");
					String strShareUrl = jsonObjectData.getString("share_url");
					String strShareTitle = jsonObjectData.getString("share_title");
					String strShareContent = jsonObjectData.getString("share_content");
					
					record.setUser_try_watch_id(id);
					record.setShare_url(strShareUrl);
					record.setShare_title(strShareTitle);
					record.setShare_content(strShareContent);
					
					if (callback != null) {
						callback.onReleaseBack(record);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 写入数据库中
				Tiffany.callInBackground(context, new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						final DataBaseHelper helper = DataBaseHelper.getHelper(context);
						try {
							Dao<TryRecord, Long> dao = helper.getDao(TryRecord.class);
							dao.create(record);
						} catch (SQLException e) {
							e.printStackTrace();
						} finally{
							helper.close();
						}
						return null;
					}
				});
			}

			@Override
			public void onNetFail(HttpUtils.ResponseMsg msg) {
				if (callback != null) {
					callback.onFail();
				}
			}
		};
		
		// HttpResponseLite wraps the listener so the raw Volley response reaches onSuccess or
		// onNetFail.
		WbwNetLazy.postWithVolleyRaw(context, request, new HttpUtils.HttpResponseLite(listener));
	}

	// 获取用户历史试戴记录
	public static void getUserTryRecordsNet(Context context, WbwNetLazy.IResponse responseListener){
		// No query parameters are sent; the cached response is parsed as TryRecord.
		HttpRequestKL requestKL = new HttpRequestGet("http", Configuration.NetApi.TRY_RECORDS, "");
		WbwNetLazy.requestWithCache(context, requestKL, true, TryRecord.class, responseListener);
	}
}
