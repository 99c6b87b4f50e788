/*
 * Loads bitmaps into ImageViews through a two-level memory cache: a byte-bounded LRU of strong
 * references whose evictions spill into a 40-entry map of soft references. Every entry point
 * hashes its key with Md5 and looks it up through getCachedBitmap. On a miss it either decodes
 * locally on a new thread or starts an HttpRequest whose listener stores the result via
 * putMemoryCache. Views are tagged with the request they wait for, so results for views rebound
 * since are cached but not shown. The photo methods share a CallbackRegistry so concurrent
 * requests for one key download once and notify every waiting callback.
 */
package com.melvolix.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.lib.BitmapUtils;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.model.UserInfo;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ImageLoader {

	private static final String TAG = "ImageViewRequest";
	
	/**
	 * Static and shared: at most 40 entries in access order, and the garbage collector may clear
	 * any value, so a present key can still yield no bitmap.
	 */
	static LinkedHashMap<String, SoftReference<Bitmap>> softCache = new SoftRefMap(40, 0.75f, true);
	private android.support.v4.util.LruCache<String, Bitmap> memoryCache;
	private static ImageLoader instance;
	/**
	 * Per MD5 key, the callbacks waiting on a download; a key being present means a request is
	 * already in flight.
	 */
	CallbackRegistry callbacks = new CallbackRegistry();
	
	private ImageLoader() {
		// Budget is an eighth of the heap limit with a 1 MiB floor, e.g. a 64 MiB heap gives 8
		// MiB, measured in bytes by BitmapLruCache.sizeOf.
		final int maxMemory = (int) Runtime.getRuntime().maxMemory();
		final int cacheSize = Math.max(1024*1024, maxMemory/8);
		
		LogUtils.logDebug(TAG, "cacheSize="+cacheSize);
		memoryCache = new BitmapLruCache(this, cacheSize);
	}

	/**
	 * Created lazily on first call; later calls return the same loader and caches.
	 */
	public static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * Null bitmaps are skipped so the LRU never holds null; a put may push older entries into
	 * softCache.
	 */
	void putMemoryCache(String key, Bitmap bmp) {
		
		LogUtils.logDebug(TAG, "[put cache]MemoryCache:" + memoryCache.toString()+"[size]"+memoryCache.size());
		if (bmp != null) {

			synchronized (memoryCache) {
				memoryCache.put(key, bmp);
			}
		}
	}

	/**
	 * Returns only a present, unrecycled bitmap, trying the LRU first, then the soft map; a soft
	 * entry that was cleared or recycled is removed so later lookups skip it.
	 */
	private Bitmap getCachedBitmap(String key) {
		
		LogUtils.logDebug(TAG, "[get cache]MemoryCache:" + memoryCache.toString()+"[size]"+memoryCache.size());
		Bitmap bmp = null;
		// First try the hard reference cache
		synchronized (memoryCache) {

			bmp = memoryCache.get(key);
			if (bmp != null && !bmp.isRecycled()) {
				
				LogUtils.logDebug(TAG, "get cache from LruCache");
				return bmp;
			}
		}

		synchronized (softCache) {
			SoftReference<Bitmap> bmpReference = softCache.get(key);

			if (bmpReference != null) {
				bmp = bmpReference.get();
				if (bmp != null && !bmp.isRecycled()) {
					
					LogUtils.logDebug(TAG, "get cache from SoftReference");
					return bmp;
				} else {
					softCache.remove(key);
				}
			}
		}

		return null;
	}

	/**
	 * Shows a cached bitmap for the MD5 of cacheKey at once; otherwise tags the view with that key
	 * and starts a DecodeThread that builds the bitmap from source.
	 */
	public void displayFromPath(Context context, String source, String cacheKey, ImageView view) {

		String urlMD5 = Md5.md5(cacheKey);
		Bitmap bmp = getCachedBitmap(urlMD5);

		if (bmp != null) {
			view.setImageBitmap(bmp);
		} else {
			final String tagUrl = urlMD5;
			// the tag marks which request the view is waiting for
			view.setTag(tagUrl);
			Thread decodeTask = new DecodeThread(urlMD5, source, view);
			decodeTask.start();
		}
	}

	/**
	 * The Handler is created in the constructor, so it binds to the Looper of the thread calling
	 * displayFromPath, and the view update runs there.
	 */
	class DecodeThread extends Thread {
		private String cacheKey;
		private String sourceUrl;
		ImageView view;
		private Handler handler;

		public DecodeThread(String cacheKey, String sourceUrl, ImageView view) {
			this.cacheKey = cacheKey;
			this.sourceUrl = sourceUrl;
			this.view = view;

			handler = new Handler();
		}

		@Override
		public void run() {
			// Decode, blur, then pixelate; each intermediate bitmap is recycled once the next
			// stage has produced its output.
			Bitmap bmm = BitmapUtils.decodeBase64Bitmap(sourceUrl);
			Bitmap blurBm = BitmapUtils.blurBitmap(bmm);

			if (!bmm.isRecycled()) {
				LogUtils.logDebug(TAG, "String To Bitmap is Recyced");
				bmm.recycle();
			}

			bmm = BitmapUtils.pixelate(blurBm);

			if (!blurBm.isRecycled()) {
				LogUtils.logDebug(TAG, "bmm To Bitmap is Recyced");
				blurBm.recycle();
			}

			putMemoryCache(cacheKey, bmm);

			// A view tagged for another key since keeps its image; the result stays cached.
			final String tagUrl = (String) view.getTag();
			if (cacheKey.equals(tagUrl)) {
				handler.post(new SetBitmapRunnable(this, bmm));
			}
		}
	}

	public void displayImage(Context context, String url, ImageView view) {
		getInstance().displayImageWithPlaceholder(context, url, view, -1);
	}

	/**
	 * The placeholder is set before the URL check, so a null or non-http URL still shows it. The
	 * view's tag is the raw URL while the cache key is its MD5; ViewImageListener compares against
	 * the raw URL.
	 */
	public void displayImageWithPlaceholder(Context context, String url,
			ImageView view, int def) {
		LogUtils.logDebug(TAG, "(URL) " + url);

		if (def != -1) {
			view.setImageResource(def);
		}

		if (url == null || !url.startsWith("http")) {
			return;
		}

		String urlMD5 = Md5.md5(url);
		Bitmap bmp = getCachedBitmap(urlMD5);

		if (bmp != null) {
			LogUtils.logDebug("GalHttpRequest",
					"get bitmap from Memory Cache: " + url);
			view.setImageBitmap(bmp);
		} else {
			final String tagUrl = url;
			view.setTag(tagUrl);

			HttpRequest request = HttpRequest.create(context, url);
			request.setCacheEnabled(true);
			request.requestBitmap(new ViewImageListener(this, urlMD5, view, tagUrl));
		}
	}

	/**
	 * 清除某个图片的所有缓存（硬盘、内存）
	 */
	public void clearCache(Context context, String url) {
		// Clears one URL from CacheManager, the LRU, and the file named by its MD5 in the cache
		// directory's http_cache folder; file errors are only printed.
		String md5 = Md5.md5(url);

		CacheManager.getInstance(context).deleteUrl(url);

		// 清除内存缓存
		memoryCache.remove(md5);

		// 清除硬盘缓存
		try {
			File cacheDir = context.getCacheDir();
			File httpCacheDir = new File(cacheDir, "http_cache");
			if (httpCacheDir.exists()) {
				File cacheFile = new File(httpCacheDir, md5);
				if (cacheFile.exists()) {
					cacheFile.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// interface
	public interface ImageCallback {

		/**
		 * For the photo methods, tag is the request's MD5 key, the same value set as the view's
		 * tag.
		 */
		void onBitmapLoaded(Bitmap bitmap, String tag);

		void onLoadFailed(String tag);
	}

	public void displayPublicPhoto(Context context, String id, ImageView view,
			final ImageCallback callback) {
		displayThumbnail(context, id, "space_public_photo", view, callback);
	}

	public void displayPrivatePhoto(Context context, String id,
			ImageView view, final ImageCallback callback) {
		displayThumbnail(context, id, "space_private_photo", view, callback);
	}

	/**
	 * 显示缩略图
	 */
	public void displayThumbnail(Context context, String id, String type,
			ImageView view, final ImageCallback callback) {

		// Cleared first so a reused view does not show a previous photo while this one loads.
		view.setImageBitmap(null);
		UserInfo userInfo = UserInfo.getInstance(context);
		String sessionId = "?token=" + userInfo.token;
		String kid = "&kid=" + userInfo.kid;
		String device = "&dv=" + "Android";
		String ver = "&app_ver=" + AppUtils.getVersionName(context);
		String id_param = "&id=" + id;
		String type_param = "&type=" + type;

		// Any change to these parameters changes the MD5 key and so misses earlier cache entries.
		String param = sessionId + kid + device + ver + id_param + type_param;
		String url = "http://api.example/api/appsecure/get_image_thumbnail.php" + param;

		String urlMD5 = Md5.md5(url);
		view.setTag(urlMD5);
		
		// A pending key means a download is running; this callback joins the list and is notified
		// by that request's SpaceImageListener.
		if(callbacks.hasCallbacks(urlMD5)){
			callbacks.addCallback(urlMD5, callback);
			return;
		}
		
		callbacks.addCallback(urlMD5, callback);

		Bitmap bmp = getCachedBitmap(urlMD5);
		LogUtils.logDebug("GalHttpRequest", "getImage: " + urlMD5);

		if (bmp != null) {
			LogUtils.logDebug("GalHttpRequest",
					"get bitmap from Memory Cache: " + urlMD5);

			// On a hit every registered callback receives the bitmap synchronously, and clearing
			// the key lets the next call start fresh.
			for(ImageCallback cb : callbacks.getCallbacks(urlMD5)) {
				cb.onBitmapLoaded(bmp, urlMD5);
			}
			callbacks.removeCallbacks(urlMD5);
		} else {
			HttpRequest request = HttpRequest.create(context, url);
			request.setCacheEnabled(true);
			request.requestBitmap(new SpaceImageListener(this, urlMD5));
		}
	}

	/**
	 * 获取大图
	 * 
	 * @param original 是否使用真实图片尺寸
	 */
	public void displaySinglePhoto(Context context, String id, ImageView view,
			final ImageCallback callback, boolean original) {

		view.setImageBitmap(null);
		UserInfo userInfo = UserInfo.getInstance(context);
		StringBuilder sb = new StringBuilder();
		sb.append("?token=" + userInfo.token);
		sb.append("&kid=" + userInfo.kid);
		sb.append("&dv=" + "Android");
		sb.append("&app_ver=" + AppUtils.getVersionName(context));
		sb.append("&id=" + id);
		sb.append("&type=" + "space_public_photo");

		// 真实尺寸
		if (original) {
			// The flag changes the URL, so the original-size image gets its own cache entry.
			sb.append("&original=1");
		}
		
		String url = "http://api.example/api/appsecure/get_single_image.php" + sb.toString();
		loadWithCallbacks(context, view, callback, url);
	}

	/**
	 * 多个控件同时获取一张图的情况， 只请求一次
	 */
	public void loadWithCallbacks(Context context, ImageView view,
								  final ImageCallback callback, String url) {

		// One HttpRequest per MD5 key, as in displayThumbnail; UrlImageListener notifies and
		// clears every queued callback.
		String urlMD5 = Md5.md5(url);
		view.setTag(urlMD5);
		
		if(callbacks.hasCallbacks(urlMD5)){
			callbacks.addCallback(urlMD5, callback);
			return;
		}
		
		callbacks.addCallback(urlMD5, callback);
		
		Bitmap bmp = getCachedBitmap(urlMD5);
		LogUtils.logDebug("GalHttpRequest", "getImage: " + urlMD5);

		if (bmp != null) {
			LogUtils.logDebug("GalHttpRequest",
					"get bitmap from Memory Cache: " + urlMD5);

			for(ImageCallback cb : callbacks.getCallbacks(urlMD5)) {
				cb.onBitmapLoaded(bmp, urlMD5);
			}

			callbacks.removeCallbacks(urlMD5);
		} else {
			HttpRequest request = HttpRequest.create(context, url);
			request.setCacheEnabled(true);
			request.requestBitmap(new UrlImageListener(this, urlMD5));
		}
	}

	public void displayLetterThumb(Context context, String oid, ImageView view, boolean isGray) {

		LogUtils.logDebug(TAG, "load letter thumb of oid:" + oid);
		UserInfo userInfo = UserInfo.getInstance(context);
		// 100×150 dp in pixels, e.g. 200×300 at density 2; LetterThumbListener stretches the
		// download to exactly this size.
		int w = ScreenUtils.dpToPx(context.getResources(), 100);
		int h = ScreenUtils.dpToPx(context.getResources(), 150);
		String sessionId = "?token=" + userInfo.token;
		String kid = "&kid=" + userInfo.kid;
		String device = "&dv=" + "Android";
		String ver = "&app_ver=" + AppUtils.getVersionName(context);
		String oid_param = "&o=" + oid;

		String param = sessionId + kid + device + ver + oid_param;
		String url = "http://api.example/api/appsecure/get_message_thumbnail.php" + param;

		String urlMD5 = Md5.md5(url);
		Bitmap bmp = getCachedBitmap(urlMD5);
		// Tagged with the raw URL, not its MD5, to match the tagUrl LetterThumbListener checks.
		view.setTag(url);

		if(bmp != null) {

			LogUtils.logDebug("GalHttpRequest",
					"get bitmap from Memory Cache: " + urlMD5);

			// A desaturated copy is made on each hit; the cached bitmap stays in colour.
			if(isGray) {
				view.setImageBitmap(BitmapUtils.desaturate(bmp));
			} else {
				view.setImageBitmap(bmp);
			}
		} else {
			HttpRequest request = HttpRequest.create(context, url);
			request.setCacheEnabled(true);
			request.requestBitmap(new LetterThumbListener(this, w, h, urlMD5, view, url, isGray));
		}
	}
	
	/**
	 * 多个控件显示同一张图时统一处理
	 */
	class CallbackRegistry {
		// key: url MD5
		private HashMap<String, ArrayList<ImageCallback>> callbackMap;
		
		public CallbackRegistry() {
			callbackMap = new HashMap<String, ArrayList<ImageCallback>>();
		}
		
		/**
		 * Returns null when no request is pending for the key.
		 */
		public ArrayList<ImageCallback> getCallbacks(String key) {
			return callbackMap.get(key);
		}
		
		/**
		 * The list is created on first use; a callback added twice is called twice.
		 */
		public void addCallback(String key, ImageCallback callback) {
			ArrayList<ImageCallback> list = callbackMap.get(key);
			if(list == null) {
				list = new ArrayList<ImageCallback>();
			}
			
			list.add(callback);
			callbackMap.put(key, list);
		}
		
		public boolean hasCallbacks(String key) {
			return callbackMap.containsKey(key);
		}
		
		public void removeCallbacks(String key) {
			callbackMap.remove(key);
		}
	}
}
