/*
 * Downloads a file over HTTP into a sibling .tmp file and renames it to the target when done,
 * optionally resuming from the bytes already in that temp file; it also posts hotspot lists as
 * JSON with an MD5 sign. download drives the work: prepareTempFile picks the start offset,
 * fetchContentLength makes a separate request for the total size, and the GET body streams into a
 * RandomAccessFile while events go to the one shared DownloadCallback. Other classes read the
 * public state and progress fields, and every return from download leaves state at NORMAL.
 */
package com.garlevel.wifisdk;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.garlevel.wifisdk.http.HttpClient2;
import com.garlevel.wifisdk.http.HttpClientFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HttpDownloader {
	//下载状态常量

	private static class CancelException extends Exception{}

	public enum DownloadState {
		NORMAL,     //初始
		DOWNING,     //下载中
	}

	//下载结果常量

	public enum DownloadResult {
		SUCCESS,    //成功
		FAILED,     //失败
		CANCELED    //取消
	}


	/**
	 * There is one downloader, created lazily, so its listener and progress are shared by all
	 * callers.
	 */
	private static HttpDownloader instance = null;
	public DownloadState state = DownloadState.NORMAL;
	private DownloadCallback listener = null;
	/**
	 * Percentage from 0 to 100, updated only while a listener is set; TipDialog reads it when it
	 * redraws.
	 */
	public int progress = 0;
	private HttpClient2 httpClient = null;

	public static HttpDownloader getInstance(){
		if( instance == null ){
			instance = new HttpDownloader();
		}
		return instance;
	}

	private HttpDownloader(){
	}

	public interface DownloadCallback {
		public abstract void onStart();
		public abstract void onProgress(int curSize, int totalSize);
		public abstract void onError(String error);
		public abstract void onComplete();
	}

	/**
	 * download polls isCancelled after each buffer write; true leads to onCancel, a cleared
	 * listener and a CANCELED result.
	 */
	public interface CancellableCallback extends DownloadCallback{
		public abstract boolean isCancelled();
		public abstract void onCancel();
	}

	/**
	 * 根据downloadMode准备临时文件,临时文件的后缀为.tmp
	 * @param file		要下载的文件
	 * @param tempFile	临时文件
	 * @param downloadMode	下载模式
	 * @return		若文件已下完,返回-1;否则返回临时文件中的数据长度
	 */
	private long prepareTempFile(File file,String tempFile,boolean downloadMode){
		File parent = file.getParentFile();
		if( !parent.exists() || !parent.isDirectory() ){
			parent.mkdirs();
		}

		File temp = new File(tempFile);
		// Non-resume mode deletes both files so the download starts at offset 0. Resume mode
		// returns -1 if the target exists, else the temp length, e.g. 3000 for a 3000-byte partial
		// file.
		if( !downloadMode ){
			if( file.exists() )
				file.delete();
			if( temp.exists() )
				temp.delete();
			return 0;
		}
		else if( file.exists() ){
			return -1;
		}
		else if( temp.exists() ){
			return temp.length();
		}

		return 0;
	}

	private boolean renameFile(String src,String des){
		File file = new File(src);
		return file.renameTo(new File(des));
	}

	public void setListener(DownloadCallback callback){
		listener = callback;
	}

	public String postHotspots(ArrayList<WifiHotspot> hots, String appId, String secretKey) {
		// The client is made once and reused; each call only changes its URL, which carries the
		// app id and sign while the JSON list is the body.
		if(httpClient==null){
			httpClient = HttpClientFactory.create("http://api.hotspot-service.example/wifi/hotspots/any");
		}
		String sign = buildSign(hots, appId, secretKey);
		String httpPostPath = "http://api.hotspot-service.example/wifi/hotspots/any" + "?appId=" + appId + "&sign="
				+ sign;
		httpClient.setUrl(httpPostPath);
		String json = toJson(hots);
		String result = null;
		try {
			result = httpClient.post(json, null);
			LogUtil.log("HttpUtil", "提交wifi信息的结果是:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// md5加密
	private static final String md5(String string) {
		byte[] hash;
		String result = null;
		try {
			StringBuffer hexString = new StringBuffer();
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(string.getBytes());
			hash = md.digest();
			for (int i = 0; i < hash.length; i++) {
				// Bytes under 0x10 get a leading zero, e.g. 0x0a becomes 0a, so a successful
				// digest is always 32 hex characters.
				if ((0xff & hash[i]) < 0x10) {
					hexString.append("0" + Integer.toHexString((0xFF & hash[i])));
				} else {
					hexString.append(Integer.toHexString(0xFF & hash[i]));
				}
			}
			result = hexString.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	// 获取md5校验值
	private String buildSign(ArrayList<WifiHotspot> hotspots, String appId, String secretKey) {
		// The sign input is the app id, the optional key and each hotspot's signValue, sorted and
		// joined without separators; e.g. values b, c, a hash as abc, so list order never changes
		// the sign.
		List<String> list = new ArrayList<String>();
		list.add(appId);
		// setAppId is optional; without a key the sign covers the app id and hotspots only.
		if (secretKey != null) {
			list.add(secretKey);
		}
		if (hotspots != null && hotspots.size() > 0) {
			for (WifiHotspot h : hotspots) {
				list.add(h.signValue);
			}
		}
		Collections.sort(list);// 按照字典顺序对数组字符串维度进行排序。
		StringBuilder sb = new StringBuilder();
		for (String str : list) {
			sb.append(str);
		}
		LogUtil.log("HttpUtil", "getSign");
		return md5(sb.toString()); // 返回md5值
	}

	private String toJson(ArrayList<WifiHotspot> hotspots) {
		return JSON.toJSONString(hotspots);
	}

	/**
	 * 断点模式下载文件
	 * @param path	下载文件地址
	 * @param file	下载文件本地位置
	 * @param downloadMode	断点模式下载标志(true:断点模式;false:新下载模式)
	 * @return	下载结果 DownloadResult
	 */
	public DownloadResult download(String path, File file, boolean downloadMode){
		state = DownloadState.DOWNING;
		progress = 0;
		InputStream inputStream = null;
		//文件下载无法获取时，删除下载失败文件
		boolean needDel = false;
		// 临时文件，下载工作完成后应该重命名为正式文件
		String tempFile = file.getAbsolutePath() + ".tmp";
		RandomAccessFile fz = null;
		try {
			// 获取本地文件已下载的数据长度
			long curLength = prepareTempFile(file, tempFile, downloadMode);
			// rwd mode creates the file if it is missing and writes content straight to storage.
			// The file is opened even on the already-done path, where finally deletes the empty
			// file again.
			fz = new RandomAccessFile(tempFile, "rwd");
			Log.i("HttpUtil", "tempFile = " + tempFile);
			if( -1 == curLength ){
				Log.i("HttpUtil", "文件已经下载完成，请执行下一步的操作");
				// 说明文件已经下载完了
				state = DownloadState.NORMAL;
				if( listener != null) {
					listener.onComplete();
				}
				return DownloadResult.SUCCESS;
			}

			// 获取文件总长度
			int totalLength = fetchContentLength( path );

			// 说明文件大小已经获取到了
			if( -1 != totalLength ){


				// 创建URL
				URL url = new URL( path );

				// 与服务器建立链接
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(15000);          // 超时的时间
				// Identity encoding keeps the body uncompressed, so the bytes written match
				// Content-Length and the Range offset.
				conn.setRequestProperty( "Accept-Encoding" , "identity");
				conn.setRequestMethod("GET");
				// Range这个参数是用来做分段请求的,作用就是请求服务器上这个资源时候,只请求这个资源的一部分, RANGE格式为 starPos-endPos，包括starPos,endPos本身
				// 设置获取实体数据的范围 - 断点续传
				if( curLength>0 )
					conn.setRequestProperty("RANGE", "bytes=" + curLength + "-");

				// The temp file already has the full length, so it is renamed without reading; no
				// request has been sent yet, because HttpURLConnection connects at
				// getResponseCode. A zero Content-Length also ends here, before the percentage
				// math.
				if( curLength >= totalLength ){
					LogUtil.log("HttpUtil", "文件已经下载完成" );

					renameFile(tempFile,file.getAbsolutePath());
					state = DownloadState.NORMAL;
					if( listener != null) {
						listener.onComplete();
					}
					return DownloadResult.SUCCESS;
				}

				int responseCode = conn.getResponseCode();
				// 206 is accepted only in resume mode; any other code goes to onError as text and
				// ends as FAILED.
				if ( ((responseCode == 200) || (downloadMode && (responseCode == 206)))) {
					if( listener != null )
						listener.onStart();
					// 获取返回的数据
					inputStream = conn.getInputStream();
					byte[] buffer = new byte[4096];
					int length = 0;
					// A 200 means the whole file is coming despite Range, so the temp file is
					// truncated and writing restarts at 0.
					if( responseCode == 200 ){
						curLength = 0;
						fz.setLength(0);
					}
					int total = (int) curLength;
					fz.seek(curLength);
					int news = 0,olds = 0;
					// i is one percent of the total, at least 1, and a report fires when total
					// passes a new multiple of i. With a total of 1000, i is 10, and a first
					// 4096-byte read gives news 4090, so one report is sent.
					int i = totalLength/100;
					if( i == 0 )
						i = 1;
					while( -1 != (length = inputStream.read(buffer))){
						fz.write(buffer,0,length);
						if( listener != null ){
							//在应用安装的过程中监听取消操作
							if( listener instanceof CancellableCallback ){
								// This is checked after the chunk is written, so the temp file
								// keeps everything received so far.
								if( ((CancellableCallback) listener).isCancelled() )
									throw new CancelException();
							}
							total += length;
							news = total - total % i;
							if( news - olds >= i){
								olds = news;
								listener.onProgress(total, totalLength);
								progress = Math.round(((float) total/totalLength)*100);
								LogUtil.log("HttpUtil", "文件已经下载=="+total+"  "+totalLength);
							}

						}
					}
					renameFile(tempFile,file.getAbsolutePath());
					if( listener != null ) {
						listener.onComplete();
						progress = 0;
					}
					state = DownloadState.NORMAL;
					return DownloadResult.SUCCESS;
				}
				else {
					if( listener != null )
						listener.onError(String.valueOf(responseCode));
				}
			}
			else{
				needDel = true;
				Log.i("HttpUtil", "获取文件大小失败");
				//网络连接不上也认为是下载失败，清理失败文件
				if( listener != null )
					listener.onError("获取文件大小失败");
			}

		} catch (CancelException e) {
			//在应用安装的过程中监听取消操作
			needDel = true;
			// The listener is cleared, so the next download needs setListener again to report
			// anything.
			if( listener != null && listener instanceof  CancellableCallback ) {
				((CancellableCallback) listener).onCancel();
				listener = null;
			}
			state = DownloadState.NORMAL;
			return DownloadResult.CANCELED;
		} catch (Exception e) {
			// Network, I/O and URL errors report their message and end as FAILED.
			needDel = true;
			LogUtil.log("HttpUtil", "EEEE=="+e.getMessage() );
			if( listener != null )
				listener.onError(e.getMessage());
		}
		finally{
			if( inputStream != null ){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if( fz != null ){
				try {
					fz.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// needDel removes the target only in non-resume mode and keeps the temp file, so a
			// resume call can continue from its length. Without needDel, a leftover temp is
			// deleted, such as the empty one from the already-done path or one left after an error
			// code.
			if( !downloadMode && needDel && file != null ){
				try{
					file.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			File temp = new File(tempFile);
			if( !needDel && temp.exists()) {
				temp.delete();
			}
		}
		state = DownloadState.NORMAL;
		return DownloadResult.FAILED;
	}
	// 获取下载文件的大小
	private int fetchContentLength( String path ){
		HttpURLConnection conn = null;
		// len stays -1 for a bad URL or a failed connection, and getContentLength also gives -1
		// when the server sends no length; download opens its own connection for the body.
		int len = -1;
		try {
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			len = conn.getContentLength();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if( conn != null)
				conn.disconnect();
		}
		return len;
	}
}
