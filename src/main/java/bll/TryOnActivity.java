/*
 * Decides whether a promotional overlay described by a TryWatchConfig can be shown, and tracks its
 * three images through a small state value. readyOrWhenReadyCallback stores the config and asks
 * the bitmap cache for the alert, banner and mobile images. Each request gets its own
 * ResourceReady, and all of them share one Hashtable; when that table empties, state becomes
 * STATE_READY and the view's allReady is called. popActivityIfHas then gives the alert image URL
 * to the view, unless a stored preference says this activity id was closed, and closePop writes
 * that record. pullUrlResource warms the cache in the background without any callbacks.
 */
package bll;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import java.util.Hashtable;
import java.util.concurrent.Callable;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.net.WbHttpHelper;

import wb2014.bean.Config;

public class TryOnActivity {
	public static final String TAG = "TryOnActivity";
	static int counter = 1; // 测试用

	/**
	 * Holds one of the STATE_ constants and starts at 0, the value of STATE_NO_ACTIVITY. It is
	 * written on the calling thread and also inside the runnable run by the last ResourceReady.
	 */
	private int state;

	/**
	 * 没有弹层
	 */
	public static final int STATE_NO_ACTIVITY = 0;

	/**
	 * 已经准备好状态
	 */
	public static final int STATE_READY = 1;

	/**
	 * 初始化好 图片从网络中加载出来等资源中
	 */
	public static final int STATE_IMAGELOADING = 2;

	/**
	 * Set by readyOrWhenReadyCallback and read without a null check by popActivityIfHas, the URL
	 * getters and closePop, so closePop needs a non-null config to have been passed first.
	 */
	Config.TryWatchConfig mConfig;
	TryOnActivityView mView;
	ImgCache.BitmapInMemoryCache mCache;

	public int getState() {
		return state;
	}

	public TryOnActivity(TryOnActivityView view,
			ImgCache.BitmapInMemoryCache cache) {
		mView = view;
		mCache = cache;
	}

	/**
	 * 是否准备好了 <br>
	 * 当需要使用弹层信息时，应该调用此方法查看是否可用<br>
	 * 否则 就需要准备好
	 * 
	 * @see #getConfig()<br>
	 *      {@link TryOnActivityView#allReady(TryOnActivity)}
	 */
	boolean isActivityReady() {
		return state == STATE_READY;
	}

	/**
	 * @return 当前的配置<br>
	 *         未准备好时 取到的值可能不可用
	 */
	public Config.TryWatchConfig getConfig()
	{
		return mConfig;
	}

	/**
	 * 弹出相关的逻辑将在此执行 <br>
	 * 资源可用且弹层未被关闭过时 将弹层图片地址交给视图
	 * 
	 * @param context
	 */
	public void popActivityIfHas(Context context) {
		if (isActivityReady()) {
			// The stored value has the form "<activity id>,closed", as closePop writes it. For
			// activity id 2, "2,closed" splits into ["2","closed"] and marks the pop closed; a
			// record for a different id leaves closed false, so a new activity pops again.
			String sp = PreferenceManager.getDefaultSharedPreferences(context).getString(
					"TRYON_ACTIVITY_POP_CLOSE", "");
			boolean closed = false;
			if (sp != "") {
				final String[] parts = sp.split(",");
				// A value with fewer than two comma-separated parts leaves closed false.
				if(parts != null && parts.length > 1){
					closed = String.valueOf(mConfig.getActivity_id()).equals(parts[0])
							&& parts[1].equals("closed");
				}
			}
			if (!closed) {
				mView.showFloatingImage(mConfig.getActivity_alert_image_url());
			} else {
				Log.i(TAG, "popActivityIfHas:closed");
			}
		} else {
			Log.i(TAG, "popActivityIfHas:not ready");
		}
	}

	public void closePop(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Only the most recent closed id is kept, so closing a later activity overwrites the
		// record for an earlier one.
		String closeId = mConfig.getActivity_id() + ",closed";
		sp.edit().putString("TRYON_ACTIVITY_POP_CLOSE", closeId).apply();
	}

	/**
	 * 请检查是否Ready 再调用此方法
	 *
	 * @see #isActivityReady()
	 */
	public String getPopBitmapUrl()
	{
		return isActivityReady() ? mConfig.getActivity_alert_image_url() : null;
	}

	/**
	 * 请检查是否Ready 再调用此方法
	 *
	 * @see #isActivityReady()
	 */
	public String getBannerBitmapUrl()
	{
		return isActivityReady() ? mConfig.getActivity_image_url() : null;
	}

	/**
	 * 1.判断配置文件中是否有弹层活动 2.判断图片资源是否就位 3.返回当前的状态 <br>
	 * 资源未就位时 全部加载完成后会回调 {@link TryOnActivityView#allReady(TryOnActivity)}
	 * 
	 * @param config
	 * @return 当前状态
	 */
	public int readyOrWhenReadyCallback(Config.TryWatchConfig config) {
		Log.i(TAG, "------------------------");
		mConfig = config;
		// Each ResourceReady constructor puts itself into this table, so it starts with three
		// entries. An entry leaves either here, when the cache returns the bitmap at once, or in
		// ResourceReady.resultBack.
		final Hashtable<ResourceReady, Object> map = new Hashtable<ResourceReady, Object>();
		ResourceReady[] resources = new ResourceReady[3];
		// Runs inside resultBack of the last entry removed, on the thread that delivered that
		// callback.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// 所有图片资源都已就绪
				state = STATE_READY;
				mView.allReady(TryOnActivity.this);
			}
		};
		for (int i = 0; i != resources.length; i++) {
			resources[i] = new ResourceReady(map, runnable);
		}
		// Only activity_open equal to 1 counts as an active overlay. A null config or any other
		// value gives STATE_NO_ACTIVITY without touching the cache.
		if (mConfig != null && mConfig.getActivity_open() == 1) {
			// 弹窗图片
			Bitmap bm = mCache
					.getBitmap(-1, -1, mConfig.getActivity_alert_image_url(), resources[0]);
			if (bm != null) {
				map.remove(resources[0]);
			}

			// 横幅图片
			bm = mCache.getBitmap(-1, -1, mConfig.getActivity_image_url(), resources[1]);
			if (bm != null) {
				map.remove(resources[1]);
			}

			// 移动端图片
			bm = mCache.getBitmap(-1, -1, mConfig.getActivity_mobile_url(), resources[2]);
			if (bm != null) {
				map.remove(resources[2]);
			}
			Log.i(TAG, "now map size is " + map.size());
			// Example: if the alert and banner images are cached but the mobile image is not, one
			// entry remains and state becomes STATE_IMAGELOADING. allReady then comes later from
			// that entry's callback.
			if (map.isEmpty()) {
				state = STATE_READY;
				mView.allReady(this);
			} else {
				state = STATE_IMAGELOADING;
			}
		} else {
			Log.i(TAG,
					"mConfig != null " + (mConfig != null) + " mConfig.getActivity_open() == 1 "
							+ (mConfig != null && mConfig.getActivity_open() == 1));
			state = STATE_NO_ACTIVITY;
		}
		return state;
	}

	/**
	 * 在后台预先把活动图片加载到缓存中
	 */
	public static void pullUrlResource(final ImgCache.BitmapInMemoryCache cache, final Config.TryWatchConfig config) {
		// Callbacks are null, so nothing is notified when loading ends; an error only reaches the
		// log through the continuation. config is dereferenced here and must be non-null.
		Task.callInBackground(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// 弹窗图片
				cache.getBitmap(-1, -1, config.getActivity_alert_image_url(), null);
				// 横幅图片
				cache.getBitmap(-1, -1, config.getActivity_image_url(), null);
				// 移动端图片
				cache.getBitmap(-1, -1, config.getActivity_mobile_url(), null);
				return null;
			}
		}).continueWith(new Continuation<Void, Object>() {
			@Override
			public Object then(Task<Void> task) throws Exception {
				if (task.getError() != null) {
					Log.e(TAG, task.getError().getMessage());
				}
				return null;
			}
		});
	}

	/**
	 * 测试 用
	 * 
	 * @param context
	 */
	public static void test(ImgCache.BitmapInMemoryCache cache, Context context) {

		// Builds a config with id 2 and open flag 1 and no image URLs set. It then runs pop, close
		// and pop again, and the second pop reads the record that closePop has just written.
		Config.TryWatchConfig config;
		{
			config = new Config.TryWatchConfig();
			config.setActivity_id(2);
			config.setActivity_open(1);
		}
		pullUrlResource(cache, config);
		TryOnActivityView view = new TryOnActivityView() {
			@Override
			public void showFloatingImage(String url_or_path) {
				Log.i(TAG, "showFloatingImage");
			}

			@Override
			public void allReady(TryOnActivity activity) {
				Log.i(TAG, "allReady");
			}
		};
		TryOnActivity tryOnActivity = new TryOnActivity(view, cache);
		int state = tryOnActivity.readyOrWhenReadyCallback(config);
		tryOnActivity.popActivityIfHas(context);
		tryOnActivity.closePop(context);
		tryOnActivity.popActivityIfHas(context);
		Log.i(TAG, "retrun state is " + state);
	}

	public interface TryOnActivityView {
		void showFloatingImage(String url_or_path);

		void allReady(TryOnActivity tryOnActivity);
	}

	/**
	 * Only logs an incrementing counter on each response.
	 */
	static class OnResponse implements WbHttpHelper.onResponse {
		@Override
		public void resultBack(Object result) {
			Log.i(TAG, "............." + (++counter));
		}
	}

	/**
	 * Counts down one pending image. Entries are keyed by identity because equals is not
	 * overridden. resultBack removes its entry while holding the table's lock, so only the call
	 * that leaves the table empty runs the shared runnable.
	 */
	static class ResourceReady implements WbHttpHelper.onResponse {
		Runnable runWhenAllReady;
		Hashtable<ResourceReady, Object> table;

		ResourceReady(Hashtable<ResourceReady, Object> table, Runnable runWhenAllReady) {
			this.table = table;
			this.table.put(this, new Object());
			this.runWhenAllReady = runWhenAllReady;
		}

		@Override
		public void resultBack(Object result) {
			Log.i(TAG, "!!!!!!!! " + (counter++));
			synchronized (table) {
				Log.i(TAG, "map size:" + table.size());
				table.remove(this);
				if (table.isEmpty()) {
					runWhenAllReady.run();
				}
			}
		}
	}
}
