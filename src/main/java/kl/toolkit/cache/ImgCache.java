/*
 * Serves images through three cache levels: decoded bitmaps in a memory LRU, raw bytes in a
 * smaller memory LRU, and files in the app's private files directory. When none of them has the
 * image, it is downloaded with WbHttpHelper, decoded and saved on a background thread, and then
 * handed to waiting listeners on the UI thread. getBitmap returns a bitmap only on a hit; on a
 * miss it returns null, and each listener later receives Object[]{uri, bitmap}. Listeners pass
 * from getBitmap to create through a map keyed by ImgKey, and misses for a key whose download is
 * still running wait for that same download.
 */
package kl.toolkit.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.util.Log;
import android.util.LruCache;

import bolts.Continuation;
import bolts.Task;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kl.toolkit.net.WbHttpHelper;
import kl.toolkit.net.WbHttpHelper.onImageBack;
import kl.toolkit.net.WbHttpHelper.onResponse;
import kl.toolkit.util.Out;
import kl.toolkit.util.Tiffany;

public class ImgCache
{
	/**
	 * Appends ele to the list stored under key, and creates a LinkedList on first use. It locks
	 * the map itself so that the check and the put happen as one step. A null key is ignored.
	 */
	public static <K, V> void putElementToHashMap(Map<K, List<V>> map, K key,
			V ele)
	{
		synchronized (map)
		{
			if (key != null)
			{
				if (map.containsKey(key))
					map.get(key).add(ele);
				else
				{
					LinkedList<V> list = new LinkedList<V>();
					list.add(ele);
					map.put(key, list);
				}
			}
		}
	}

	/**
	 * 图片封装对象
	 */
	public static class ImgKey implements Comparable<ImgKey>
	{
		/**
		 * When width and height are both -1, the key means the image at its original size, both
		 * when decoding in create and when naming files in getFileName.
		 */
		int	  width;
		int	  height;
		String uri;

		public ImgKey(String uri, int width, int height)
		{
			this.width = width;
			this.height = height;
			this.uri = uri;
		}

		public String getUri()
		{
			return uri;
		}

		public void setUri(String uri)
		{
			this.uri = uri;
		}

		public int getWidth()
		{
			return width;
		}

		public void setWidth(int width)
		{
			this.width = width;
		}

		public int getHeight()
		{
			return height;
		}

		public void setHeight(int height)
		{
			this.height = height;
		}

		/**
		 * The hash covers the uri and both sizes through toString; for example, ("a.png", 100, 50)
		 * hashes the string "a.png_100*50".
		 */
		@Override
		public int hashCode()
		{
			return toString().hashCode();
		}

		public String toString()
		{
			return this.uri + "_" + width + "*" + height;
		}

		@Override
		public boolean equals(Object o)
		{
			// Equality compares only the uri, and a key whose uri is null equals nothing.
			return this.uri != null && o != null && o instanceof ImgKey
					? this.uri.equals(((ImgKey) o).getUri())
					: false;
		}

		@Override
		public int compareTo(ImgKey another)
		{

			return 0;
		}
	}

	public static class BitmapInMemoryCache extends LruCache<ImgKey, Bitmap>
	{
		public static final String							 TAG						  = "tk:BitmapCache";

		/**
		 * Holds the listeners of each key whose download has started and not yet been handled on
		 * the UI thread. It is filled in create under its own lock and emptied for a key in the UI
		 * continuation.
		 */
		private Hashtable<ImgKey, List<onResponse>>		   mRequestingLinsteners		  = new Hashtable<ImgKey, List<onResponse>>();

		/**
		 * Hands listeners from getBitmap to create, because LruCache.create receives only the key.
		 * create removes the list, and getBitmap removes it itself on a hit.
		 */
		private Hashtable<ImgKey, List<onResponse>>		   mGet2CreateLinstenerParamMap = new Hashtable<ImgKey, List<onResponse>>();

		/**
		 * Carries the remain flag from getBitmap into create on the same thread, since get() may
		 * call create synchronously.
		 */
		ThreadLocal<Boolean>									  mRemain					  = new ThreadLocal<Boolean>();

		Context													 mContext;

		private ImgInMemoryCache								  mBsCache;

		private ImgDiskCache									  mDiskCache;

		public BitmapInMemoryCache(Context context, int maxSize)
		{
			super(maxSize);
			this.mContext = context;
			// The byte cache is capped at 1,048,576 units of its sizeOf, which are bytes.
			mBsCache = new ImgInMemoryCache(mContext, 1 * 1024 * 1024);
			mDiskCache = new ImgDiskCache(mContext);
		}

		public BitmapInMemoryCache(Context context)
		{
			// The default budget is an eighth of the maximum heap; for example, a 256 MiB heap
			// gives 32 MiB, in the byte units that sizeOf returns.
			this(context, (int) (Runtime.getRuntime().maxMemory() / 8));
		}

		@Override
		protected int sizeOf(ImgKey key, Bitmap value)
		{
			// Each entry is charged its uri bytes, plus the bitmap's bytes, plus 8. For example, a
			// 10-character ASCII uri with a 100x100 ARGB_8888 bitmap costs 10 + 40000 + 8 = 40018.
			return key.uri.getBytes().length + value.getByteCount() + 8;
		}

		/**
		 * 需要在主线程调用
		 */
		public Bitmap getBitmap(int width, int height, String imgUri,
				onResponse listner)
		{
			return getBitmap(width, height, imgUri, listner, false);
		}

		/**
		 * 需要在主线程调用
		 */
		public Bitmap getBitmap(int width, int height, String imgUri,
				onResponse listner, boolean remain)
		{
			Bitmap bitmap = null;
			// A no-op listener stands in for null, so that create always finds a list and a miss
			// still starts the download path.
			if (listner == null)
			{
				listner = new onResponse()
				{
					@Override
					public void resultBack(Object obj)
					{
					}
				};
			}
			if (!Tiffany.isStringEmpty(imgUri))
			{
				// The flag must be set before get(), because a miss runs create on this same
				// thread.
				mRemain.set(remain);
				ImgKey key = new ImgKey(imgUri, width, height);
				putElementToHashMap(mGet2CreateLinstenerParamMap, key, listner);
				bitmap = get(key);
				// If the cached bitmap was already recycled, it is dropped and get() runs again,
				// so create rebuilds it and consumes the listener still waiting in the map.
				if (bitmap != null && bitmap.isRecycled())
				{
					remove(key);
					Out.print(this, "from get");
					bitmap = get(key);
				} else if (bitmap != null && !bitmap.isRecycled())
					mGet2CreateLinstenerParamMap.remove(key);// 剩余创建的应该由create中产生
			}
			return bitmap;
		}

		@Override
		protected Bitmap create(final ImgKey key)
		{
			// The listener list is taken out first so it is never left behind. If mBsCache has
			// bytes (reading disk itself on a miss), they are decoded and returned for caching.
			// Otherwise the download path starts and null is returned, which LruCache does not
			// store.
			List<onResponse> list_params_listener = mGet2CreateLinstenerParamMap
					.remove(key);
			final byte[] data = mBsCache.get(key);
			Bitmap bitmap = null;
			if (data != null)
			{
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} else if (list_params_listener != null)
			{
				// The flag is reset after reading, so a stale true does not carry over to a later
				// call on this thread.
				final boolean remain = mRemain.get();
				mRemain.set(false);
				final String uri = key.uri;
				boolean isRequesting = false;
				// Deciding whether to join or to start happens under one lock. If the key is
				// already registered, its list gets these listeners and no second request is made;
				// if not, a copy of the list is registered and this call downloads.
				synchronized (mRequestingLinsteners)
				{
					if (list_params_listener == null)
						Log.d(
								"haha",
								"list_params_listener is null! and key is "
										+ key.getUri() + " "
										+ key.getHeight() + " "
										+ key.getWidth());
					if (mRequestingLinsteners.containsKey(key))
					{
						isRequesting = true;
						if (list_params_listener != null)
							mRequestingLinsteners.get(key).addAll(
									list_params_listener);
						else
							Out.reportNotCrash(mContext, new Exception(
									"In imgcache,"
											+ "list_params_listener=null"));
					} else
					{
						isRequesting = false;
						if (list_params_listener != null)
							mRequestingLinsteners.put(key, new LinkedList<onResponse>(
									list_params_listener));
					}
				}

				if (isRequesting == false)
					WbHttpHelper.getImg(uri, new onImageBack()
					{
						@Override
						public void resultBack(String uri, final byte[] content)
						{
							// Decoding and disk writes run on the Bolts background pool rather
							// than on whatever thread delivers the response.
							Task.callInBackground(new Callable<Bitmap>()
							{
								@Override
								public Bitmap call() throws Exception
								{
									Bitmap bitmap = null;
									if (content != null)
									{
										Options options = new Options();
										// When both sizes are set, a bounds-only pass reads the
										// image size, and the sample size is the height ratio,
										// applied only when the image is larger in both
										// directions. For example, an 800x600 image with key
										// 200x150 gives 600 / 150 = 4, which decodes to about
										// 200x150; integer division truncates, so 500 / 150 gives
										// 3.
										if (key.height != -1
												&& key.width != -1)
										{
											options.inJustDecodeBounds = true;
											BitmapFactory.decodeByteArray(
													content, 0, content.length,
													options);
											if (options.outHeight > key.height
													&& options.outWidth > key.width)
												options.inSampleSize = options.outHeight
														/ key.height;
											options.inJustDecodeBounds = false;
										}
										bitmap = BitmapFactory.decodeByteArray(
												content, 0, content.length,
												options);
										// The bitmap is saved under the sized name, and with
										// remain it is also saved under the size-less name. It is
										// not put into this LRU, so a later miss for the key finds
										// the file through mBsCache.
										mDiskCache.saveBitmap(key.uri, bitmap,
												key.height, key.width);
										if (remain && key.height != -1
												&& key.width != -1)
											mDiskCache.saveBitmap(key.uri,
													bitmap, -1, -1);
									}
									return bitmap;
								}
							}).continueWith(new Continuation<Bitmap, Void>()
							{
								@Override
								public Void then(Task<Bitmap> task)
										throws Exception
								{
									Bitmap bitmap = task.getResult();
									// Pending listeners are cleared whatever came, so that a
									// later miss starts a new download; they are called only
									// when decoding produced a bitmap.
									List<onResponse> list_listener = mRequestingLinsteners
											.remove(key);
									if (bitmap != null)
									{
										Object[] objs = new Object[]
												{ uri, bitmap };
										for (onResponse onResponse : list_listener)
											onResponse.resultBack(objs);
									}
									return null;
								}
							}, Task.UI_THREAD_EXECUTOR);
						}
					});
			}
			return bitmap;
		}

		@Override
		protected void entryRemoved(boolean evicted, ImgKey key,
				Bitmap oldValue, Bitmap newValue)
		{
			// Every bitmap that leaves the cache is recycled, whether it was evicted, removed or
			// replaced. Callers still holding it may therefore see it recycled, which getBitmap
			// checks for.
			super.entryRemoved(evicted, key, oldValue, newValue);
			Log.d(TAG, "entryRemoved " + key.uri);
			oldValue.recycle();
		}

		public void freeMemory()
		{
			// The byte cache is cleared first, then the bitmap cache, whose evictAll recycles
			// every cached bitmap through entryRemoved; files on disk are kept.
			mBsCache.evictAll();
			evictAll();
		}
	}

	private static class ImgInMemoryCache extends LruCache<ImgKey, byte[]>
	{
		public static final String TAG = "tk:ImgInMemoryCache";

		/**
		 * It reads the same app files directory that BitmapInMemoryCache's disk cache writes,
		 * through the same Context.
		 */
		ImgDiskCache			   diskCache;

		Context					   mContext;

		public ImgInMemoryCache(Context context, int maxSize)
		{
			super(maxSize);
			this.mContext = context;
			diskCache = new ImgDiskCache(mContext);
		}

		@Override
		public int sizeOf(ImgKey key, byte[] content)
		{
			// Sized like the bitmap cache but by array length; for example, a 10-character uri
			// with 20000 bytes costs 20018.
			return key.uri.getBytes().length + content.length + 8;
		}

		@Override
		protected byte[] create(ImgKey key)
		{
			// A missing file yields null, which LruCache does not store, so every later miss reads
			// the disk again.
			return diskCache.getImgInBsFrom(key.uri, key.height,
					key.width);
		}

		@Override
		protected void entryRemoved(boolean evicted, ImgKey key,
				byte[] oldValue, byte[] newValue)
		{
			super.entryRemoved(evicted, key, oldValue, newValue);
			Log.d(TAG, "entryRemoved " + key.uri);
		}
	}

	/**
	 * Keeps images as files in the app's private files directory, named by getFileName from the
	 * uri and the size.
	 */
	public static class ImgDiskCache
	{
		public static final String CACHE_PATH = "cache";
		private Context			   context;

		public ImgDiskCache(Context c)
		{
			this.context = c;
		}

		public static Uri toUri(Context context, String imgUri, int heigh, int width)
		{
			return null;
		}

		/**
		 * Decodes the file for this uri and size; a missing file gives null.
		 */
		public Bitmap getBitmap(String filePathHash, int heigh, int width)
		{
			Bitmap bitmap = null;
			try
			{
				FileInputStream fis = context.openFileInput(getFileName(
						filePathHash, heigh, width));
				bitmap = BitmapFactory.decodeStream(fis);
			} catch (FileNotFoundException e)
			{
			}
			return bitmap;
		}

		/**
		 * Reads the whole file into an array sized from file.length(); a missing file or an
		 * IOException gives null.
		 */
		public byte[] getImgInBsFrom(String filePathHash, int heigh, int width)
		{
			byte[] datas = null;
			try
			{
				File file = context.getFileStreamPath(getFileName(
						filePathHash, heigh, width));
				FileInputStream fileInputStream = new FileInputStream(file);
				datas = new byte[(int) file.length()];
				fileInputStream.read(datas);
				fileInputStream.close();
			} catch (FileNotFoundException e)
			{
				datas = null;
			} catch (IOException e)
			{
				e.printStackTrace();
				datas = null;
			}
			return datas;
		}

		/**
		 * 将下载下来的bitmap保存于硬盘中(覆盖原文件)
		 */
		public String saveBitmap(String filePathHash, Bitmap bitmap,
				int heigh, int width)
		{
			// Any existing file with the target name is deleted before writing.
			String fileName = getFileName(filePathHash, heigh, width);
			String[] fileNames = context.fileList();
			for (String string : fileNames)
			{
				if (string.equals(fileName))
				{
					context.deleteFile(fileName);
				}
			}
			try
			{
				// Written under a temporary name, so that a reader never gets half a file.
				FileOutputStream fos = context.openFileOutput(fileName + ".part",
						Context.MODE_PRIVATE);
				BufferedOutputStream bos = new BufferedOutputStream(fos, 16384);
				// The format follows the target name's extension: ".png" or ".PNG" gives lossless
				// PNG, and anything else, such as ".jpg" or ".cache", gives JPEG at quality 100.
				String type = getExtensionName(fileName);
				if (!Tiffany.isStringEmpty(type)
						&& (type.equals(".png") || type.equals(".PNG")))
					bitmap.compress(CompressFormat.PNG, 100, bos);
				else
					bitmap.compress(CompressFormat.JPEG, 100, bos);
				// The streams are flushed and closed before the rename, so the final name only
				// ever points at complete data.
				bos.flush();
				bos.close();
				fos.close();
				context.getFileStreamPath(fileName + ".part").renameTo(context.getFileStreamPath(fileName));
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				Out.print(e);
				e.printStackTrace();
			}
			return null;
		}

		public static String getFileName(String url, int heigh, int width)
		{
			String lastname = getExtensionName(url);
			if (heigh != -1 && width != -1)
				lastname = "_" + width + "_" + heigh + lastname;
			return "c" + url.hashCode() + lastname;
		}

		public static String getExtensionName(String filename)
		{
			String ext = "";
			if (Tiffany.isStringEmpty(filename))
				ext = "";
			else
			{
				int dotIndex = filename.lastIndexOf(".", filename.length());
				if (-1 == dotIndex)
					ext = ".cache";
				else
				{
					ext = filename.substring(dotIndex);
					if (ext.contains("/"))
						ext = "";
				}
			}
			return ext;
		}

		protected static String getFileName(String url)
		{
			return getFileName(url, -1, -1);
		}

		/**
		 * 缓存全部垃圾回收
		 */
		public void wipeAllImg()
		{
			// This removes every file under getFilesDir, not only images, while the directories
			// themselves stay.
			File file = context.getFilesDir();
			deleteFile(file);
		}

		// 递归删除所有文件
		private void deleteFile(File file)
		{
			if (file.isDirectory())
			{
				for (File f : file.listFiles())
				{
					deleteFile(f);
				}
			} else
			{
				file.delete();
			}
		}
	}
}
