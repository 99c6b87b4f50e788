/*
 * Fetches URLs over HTTP with an on-disk cache and delivers strings or bitmaps to listeners. Each
 * request loads its CacheInfo for the URL from CacheManager, and the params and bodies added to it
 * decide between GET, form POST and multipart POST. fetchStream reads the status, saves 200 bodies
 * under http_cache when caching is on, and falls back to the cached file on 304, on connection
 * failure or on an error status. requestString and requestBitmap run the fetch on a shared pool
 * and post results or errors through one static Handler. With freezing on, failed connections are
 * stored and later replayed by resendFrozen.
 */
package com.melvolix.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.lib.StoragePaths;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class HttpRequest {
	public static interface ResponseListener<T> {
		public void onSuccess(final T response, boolean fromCache);

		public void onError(final int code, final String message);
	}

	/**
	 * Shared by all requests: up to ten fetches run at once, and further tasks wait in the queue.
	 */
	protected static ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);

	/**
	 * Created once by initHandler on the first caller's thread, and every later result and error
	 * is posted to that thread; while it is null, results and errors are not delivered.
	 */
	protected static Handler handler = null;

	protected Context context;

	/**
	 * Written by ErrorCodeRecorder and by onError when it freezes a request, and read by
	 * resendFrozen; -1 means nothing was recorded.
	 */
	static int errorCode = -1;

	private CacheManager cacheManager;

	/** 缓存 */
	private boolean cacheEnabled = false;
	/** 冻结指定类型请求 */
	private boolean freezeEnabled = false;

	/**
	 * Holds the URL, params, bodies and cache metadata for this request; every send and cache step
	 * reads it.
	 */
	private CacheInfo cacheInfo;
	private ArrayList<Header> headers;

	/**
	 * Set by requestString or requestBitmap; the result tasks cast it to the matching type, so it
	 * has to match the kind of fetch that was started.
	 */
	ResponseListener<?> callback;
	/**
	 * True when the returned data came from the cached file rather than the network; it is passed
	 * on to onSuccess.
	 */
	boolean fromCache = false;

	/**
	 * Cleared by each execute and set by the first onError that follows, so at most one error is
	 * posted per send, and the fetch tasks then skip posting a result.
	 */
	boolean errorReported = false;

	/**
	 * Looks up any stored CacheInfo for the URL, so the cached path, ETag and Last-Modified carry
	 * over into this request.
	 */
	public HttpRequest(Context context, String url) {
		this.context = context;
		this.cacheManager = CacheManager.getInstance(context);
		loadCacheInfo(url);
	}

	public static HttpRequest create(Context context, String url1, NameValuePair... params) {
		String url = url1 + buildQuery(params);
		return new HttpRequest(context, url);
	}

	public static HttpRequest create(Context context, String url) {
		return new HttpRequest(context, url);
	}

	/**
	 * Example: the single pair (q,"a&b") gives "?q=a%26b"; a null or empty array gives "".
	 */
	private static String buildQuery(NameValuePair[] params) {
		String paramStr = "";
		if (params != null && params.length > 0) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < params.length; i++) {
				NameValuePair param = params[i];
				if (i == 0) {
					builder.append("?");
					builder.append(URLEncoder.encode(param.getName()) + "=" + URLEncoder.encode(param.getValue()));
				} else {
					builder.append("&");
					builder.append(URLEncoder.encode(param.getName()) + "=" + URLEncoder.encode(param.getValue()));
				}
			}
			paramStr = builder.toString();
		}
		return paramStr;
	}

	public CacheInfo getCacheInfo() {
		return cacheInfo;
	}

	public void setCacheInfo(CacheInfo cacheInfo) {
		this.cacheInfo = cacheInfo;
	}

	/**
	 * Returns the same object as getCacheInfo.
	 */
	public CacheInfo getCacheState() {
		return cacheInfo;
	}

	public void setFreezeEnabled(boolean freezeEnabled) {
		this.freezeEnabled = freezeEnabled;
	}

	public void setHeaders(ArrayList<Header> headers) {
		this.headers = headers;
	}

	public ArrayList<Header> getHeaders() {
		return headers;
	}

	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	public void setCallback(ResponseListener<?> callback) {
		this.callback = callback;
	}

	/**
	 * new Handler() binds to the calling thread's Looper and throws if that thread has none; the
	 * exception is caught and the handler stays null.
	 */
	protected static void initHandler() {
		try {
			if (handler == null) {
				handler = new Handler();
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler = null;
		}
	}

	/**
	 * queryUrl can return nothing for a URL that has not been seen; a fresh CacheInfo holding only
	 * the URL is used then, so getCacheInfo is non-null after construction.
	 */
	private void loadCacheInfo(String url) {
		setCacheInfo(CacheManager.getInstance(context).queryUrl(url));
		if (getCacheInfo() == null) {
			setCacheInfo(new CacheInfo());

			getCacheInfo().setUrl(url);
		}
	}

	/**
	 * Parameters are not added to the URL; once any exist, execute switches from GET to a form
	 * POST.
	 */
	public void addParam(String key, String value) {
		if (getCacheInfo() != null) {
			getCacheInfo().getParams().put(key, value);
		}
	}

	public void addBody(String key, ContentBody body) {
		if (getCacheInfo() != null) {
			getCacheInfo().getBodies().put(key, body);
		}
	}

	// 发送请求
	private HttpResponse execute(boolean enabledIfModifiedSince, boolean enabledIfNoneMatch) {
		// Chooses the method from CacheInfo: any body gives a multipart POST, otherwise any param
		// gives a form POST, otherwise a GET. It returns null on an empty URL or on any I/O
		// failure, and fetchStream treats null as a failed connection.
		HttpResponse response = null;
		// Cleared so that an error from an earlier send on this request does not stop this send's
		// error from being posted.
		errorReported = false;

		if ((null == getCacheInfo()) || (TextUtils.isEmpty(getCacheInfo().getUrl()))) {
			// 传入数据错误
			onError(8, "请求地址为空");
		} else {
			try {

				if (getCacheInfo().getBodies().size() > 0) {
					// POST 内容是 BODY
					HttpPost request = new HttpPost(getCacheInfo().getUrl());
					MultipartEntity entity = new MultipartEntity();
					final HashMap<String, ContentBody> bodies = getCacheInfo().getBodies();

					// In a multipart request the bodies go in first, then each param as a UTF-8
					// string part; custom headers are added, but the conditional headers are not.
					for (String key : bodies.keySet()) {
						entity.addPart(key, bodies.get(key));
					}

					final HashMap<String, String> params = getCacheInfo().getParams();
					for (String key : params.keySet()) {
						final String value = params.get(key);
						entity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
					}

					if (this.headers != null) {
						for (Header header : headers) {
							request.addHeader(header);
						}
					}

					request.setEntity(entity);
					response = HttpClientHelper.execute(context, request);
				} else if (getCacheInfo().getParams().size() > 0) {
					// POST 内容是 UrlEncodedFormEntity
					HttpPost request = new HttpPost(getCacheInfo().getUrl());
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					final HashMap<String, String> params = getCacheInfo().getParams();
					for (String key : params.keySet()) {
						final String value = params.get(key);
						nameValuePairs.add(new BasicNameValuePair(key, value));
					}

					// The two flags let the 304 retry in fetchStream resend the request without
					// If-Modified-Since and If-None-Match, so the server returns the full body.
					if (!TextUtils.isEmpty(getCacheInfo().getLastModified()) && enabledIfModifiedSince)
						request.addHeader("If-Modified-Since", getCacheInfo().getLastModified());
					if (!TextUtils.isEmpty(getCacheInfo().getEtag()) && enabledIfNoneMatch)
						request.addHeader("If-None-Match", getCacheInfo().getEtag());

					if (this.headers != null) {
						for (Header header : headers) {
							request.addHeader(header);
						}
					}

					request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

					response = HttpClientHelper.execute(context, request);
				} else {
					// GET
					HttpGet request = new HttpGet(getCacheInfo().getUrl());
					// A GET sends the conditional headers whenever stored values exist, and the
					// custom headers are not applied here.
					if (!TextUtils.isEmpty(getCacheInfo().getLastModified()))
						request.addHeader("If-Modified-Since", getCacheInfo().getLastModified());
					if (!TextUtils.isEmpty(getCacheInfo().getEtag()))
						request.addHeader("If-None-Match", getCacheInfo().getEtag());
					response = HttpClientHelper.execute(context, request);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return response;
	}

	/**
	 * Logs every error, but posts only the first one after each execute. Code 3 with freezing on
	 * also stores the URL and params as a FrozenRequest and records the code, whether or not the
	 * error was posted.
	 */
	private void onError(int errorCode, String message) {
		LogUtils.logDebug("KHttpRequest", "Error: " + message);

		if (!errorReported) {
			errorReported = true;
			if (this.callback != null) {
				if (handler != null) {
					handler.post(new ErrorNotifier(this, errorCode, message));
				}
			}
		}
		if (freezeEnabled && errorCode == 3) {
			// 冻结
			LogUtils.logDebug("KHttpRequest", "冻结请求：" + getCacheInfo().getUrl());
			FrozenRequest req = new FrozenRequest();
			req.setUrl(cacheInfo.getUrl());
			req.setParams(cacheInfo.getParams());
			cacheManager.insertFrozen(req);
			// resendFrozen reads this right after its synchronous fetch; the ErrorCodeRecorder
			// callback only runs later, through the handler.
			HttpRequest.errorCode = errorCode;
		}
	}

	/**
	 * Returns the first header with that name, or null when the key is empty, the response is null
	 * or the header is absent.
	 */
	private String getHeaderValue(HttpResponse response, String key) {
		String value = null;
		Header[] headers = null;
		if (!TextUtils.isEmpty(key) && response != null) {
			headers = response.getHeaders(key);
			if (headers != null && headers.length > 0) {
				value = headers[0].getValue();
			}
		}
		return value;
	}

	/**
	 * With caching on, the body is first written to disk, the validators and a timestamp are
	 * stored through CacheManager, and the stream reads the saved file; if saving fails the result
	 * is null. Without caching the network stream is returned directly. Any exception gives null.
	 */
	private InputStream readBody(HttpResponse response) {
		InputStream srcStream = null;
		try {
			if (cacheEnabled) {
				// 缓存结果
				String path = saveToCache(response.getEntity().getContent());
				if (!TextUtils.isEmpty(path)) {
					String lastModified = getHeaderValue(response, "Last-Modified");
					String etag = getHeaderValue(response, "ETag");
					cacheInfo.setLastModified(lastModified);
					cacheInfo.setEtag(etag);
					cacheInfo.setPath(path);
					cacheInfo.setTimestamp(new Date().getTime());
					// Updating or inserting keeps one cache record per URL.
					if (cacheManager.hasUrl(cacheInfo.getUrl())) {
						cacheManager.updateUrl(cacheInfo);
					} else {
						cacheManager.insertUrl(cacheInfo);
					}
					srcStream = new BufferedInputStream(new FileInputStream(cacheInfo.getPath()));
				}
			} else {
				// 直接结果
				srcStream = new BufferedInputStream(response.getEntity().getContent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return srcStream;
	}

	// GET or POST
	private InputStream fetchStream() {
		// Example: a 404 with caching off calls onError(4) and returns null; with caching on and a
		// stored file, onError(4) is still raised, and the file is returned with fromCache set.
		HttpResponse response = execute(true, true);
		InputStream stream = null;

		if (response == null) {
			// 连接服务器失败
			stream = openCachedStream();
			if (stream == null) {
				onError(3, "网络连接失败");
				return null;
			} else {
				fromCache = true;
				return stream;
			}
		} else {
			try {
				int code = response.getStatusLine().getStatusCode();
				// SECTION OK
				if (code == HttpStatus.SC_OK) { // 200
					return readBody(response);
				}
				// SECTION NOT MODIFIED
				else if (code == HttpStatus.SC_NOT_MODIFIED) { // 304
					// The server reports no change but the file is gone, so the request is sent
					// again without conditional headers to get a full 200 body.
					stream = openCachedStream();
					if (stream == null) {
						fromCache = false;
						response = execute(false, false);
						code = response.getStatusLine().getStatusCode();
						if (code == HttpStatus.SC_OK) { // 200
							return readBody(response);
						} else if (code >= 400) { // Error
							onError(1, "获取内容失败");
						}
						// A non-200 status below 400 on the retry returns null without any error
						// being raised.
						return null;
					} else {
						fromCache = true;
						return stream;
					}
				}
				// SECTION Error
				// forbidden
				else if (code == HttpStatus.SC_FORBIDDEN) { // 403
					onError(5, "服务器禁止访问");
				} else if (code == HttpStatus.SC_NOT_FOUND) { // 404
					onError(4, "请求未找到");
				} else if (code >= 400 && code < 500) { // 400 -> 500
					onError(6, "发送请求失败");
				} else if (code >= 500) {
					onError(7, "服务器响应失败");
				}

				if (cacheEnabled && code >= 400) {
					// try read cache data from file system
					stream = openCachedStream();
					if (stream != null) {
						// OK && cache
						fromCache = true;
						return stream;
					}
				}
			} catch (Exception e) {
			}
		}

		return null;
	}

	/**
	 * Reads the whole stream into memory and decodes it with the platform default charset through
	 * ByteArrayOutputStream.toString. It returns null when fetchStream found nothing, and a read
	 * failure keeps whatever was read before it.
	 */
	public String fetchString() {
		String json = null;
		InputStream stream = fetchStream();
		if (stream == null) {
			return null;
		}
		String content = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n = 0;
		try {
			while (-1 != (n = stream.read(buffer))) {
				out.write(buffer, 0, n);
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		content = out.toString();
		json = content;
		return json;
	}

	/**
	 * For results to be delivered, this has to be called on a thread with a Looper; fetchString
	 * runs on the pool and StringResultTask posts the result back.
	 */
	public void requestString(ResponseListener<String> listener) {
		initHandler();
		setCallback(listener);

		executor.execute(new StringFetchTask(this));
	}

	/**
	 * The cached bitmap is tried first with no network call; only a missing, stale or undecodable
	 * cache file leads to fetchStream.
	 */
	public Bitmap fetchBitmap() {
		Bitmap bmp = null;
		bmp = loadCachedBitmap();
		if (null != bmp) {
			fromCache = true;
			LogUtils.logDebug("KHttpRequest", "get bitmap from Cache: " + getCacheInfo().getUrl());
		} else {
			InputStream stream = fetchStream();
			if (stream != null) {
				try {
					bmp = BitmapFactory.decodeStream(stream);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				LogUtils.logDebug("KHttpRequest", "get bitmap from Network: " + getCacheInfo().getUrl());
			}
		}

		return bmp;
	}

	/**
	 * Same flow as requestString, through BitmapFetchTask; a bitmap that fails to decode is
	 * delivered as null.
	 */
	public void requestBitmap(ResponseListener<Bitmap> listener) {
		initHandler();
		setCallback(listener);

		executor.execute(new BitmapFetchTask(this));
	}

	/**
	 * Example: the limit is 2*24*3600*1000 = 172,800,000 ms, so a file saved 49 hours ago is
	 * skipped and fetched again. A recorded path whose file is gone triggers cleanInvalidCache,
	 * and running out of memory while decoding gives null.
	 */
	private synchronized Bitmap loadCachedBitmap() {
		Bitmap bmp = null;
		if ((getCacheInfo() != null) && !TextUtils.isEmpty(getCacheInfo().getPath())) {
			long timestamp = cacheInfo.getTimestamp();
			long now = new Date().getTime();
			if ((now - timestamp) <= 2 * 24 * 3600 * 1000) {
				File file = new File(getCacheInfo().getPath());
				if (file.exists()) {
					try {
						bmp = BitmapFactory.decodeFile(getCacheInfo().getPath());
					} catch (OutOfMemoryError e) {
						bmp = null;
					}
				} else {
					cacheManager.cleanInvalidCache();
				}
			}
		}

		return bmp;
	}

	/**
	 * Unlike loadCachedBitmap, this does not check the file's age, so any existing file is used as
	 * a fallback.
	 */
	private synchronized InputStream openCachedStream() {
		BufferedInputStream stream = null;
		if ((getCacheInfo() != null) && !TextUtils.isEmpty(getCacheInfo().getPath())) {
			File file = new File(getCacheInfo().getPath());
			if (file.exists()) {
				try {
					stream = new BufferedInputStream(new FileInputStream(file));
				} catch (Exception e2) {
				}
			} else {
				cacheManager.cleanInvalidCache();
			}
		}

		return stream;
	}

	/**
	 * The file name is the MD5 hex of the URL, so each URL keeps one cached file that is replaced
	 * on every save. It returns the absolute path, or null on any failure.
	 */
	private String saveToCache(InputStream stream) {
		String path = null;
		try {
			File dir = context.getCacheDir();
			File file2 = new File(dir, "http_cache");
			if (!file2.exists()) {
				file2.mkdir();
			}
			BufferedInputStream inputStream = new BufferedInputStream(stream);

			String filename = Md5.md5(getCacheInfo().getUrl());
			File targetFile = new File(file2, filename);
			if (targetFile.exists()) {
				targetFile.delete();
			}
			BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
			byte[] buffer = new byte[4096];
			int n = 0;
			while (-1 != (n = inputStream.read(buffer))) {
				outputStream.write(buffer, 0, n);
			}

			outputStream.close();
			inputStream.close();
			path = targetFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Deletes the http_cache directory (saveToCache makes it again) and StoragePaths.kacaDir; errors
	 * are only printed.
	 */
	public static void clearCache(Context context) {
		try {
			File dir = context.getCacheDir();
			File file2 = new File(dir, "http_cache");
			if (file2.exists()) {
				StoragePaths.deleteRecursively(file2.getAbsolutePath());
			}
			StoragePaths.deleteRecursively(StoragePaths.kacaDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bytes in http_cache plus StoragePaths.kacaDir. Returns 0 or a partial sum if an exception
	 * occurs.
	 */
	public static long getCacheSize(Context context) {
		long size = 0;
		try {
			File dir = context.getCacheDir();
			File file2 = new File(dir, "http_cache");
			if (file2.exists()) {
				size = ScreenUtils.getSize(file2);
			}
			File dir1 = new File(StoragePaths.kacaDir);

			if (dir1.exists()) {
				size += ScreenUtils.getSize(dir1);
			}
		} catch (Exception e) {
		}
		return size;
	}

	/** 重新发送被冻结的请求 */
	public synchronized static void resendFrozen(Context context) {
		// Removes one frozen request and replays it on the calling thread; because freezing is on,
		// another code 3 failure stores it again. Otherwise the method recurses to the next frozen
		// request, so the chain stops at the first request that still cannot connect.
		CacheManager cacheManager = CacheManager.getInstance(context);
		FrozenRequest req = cacheManager.queryFrozen();
		if (req != null) {
			String url = req.getUrl();
			LogUtils.logDebug("KHttpRequest", "Handler Freeze URL: " + url);
			cacheManager.deleteFrozen(url);

			HttpRequest request = HttpRequest.create(context, url);
			request.setFreezeEnabled(true);
			for (Map.Entry<String, String> param : req.getParams().entrySet()) {
				request.addParam(param.getKey(), param.getValue());
			}
			// Reset so that a value left by an earlier request cannot decide whether the chain
			// continues.
			errorCode = -1;
			request.setCallback(new ErrorCodeRecorder());
			InputStream stream = request.fetchStream(); // 必须在这里同步执行
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (errorCode != 3) { // 恢复连接了，发送剩余的请求
				resendFrozen(context);
			}
		}
	}
}
