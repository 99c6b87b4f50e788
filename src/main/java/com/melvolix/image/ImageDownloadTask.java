/*
 * AsyncTask that downloads one URL into a byte array, capped at maxFileSize. It can resume from
 * bytes left in a static LRU cache shared by all tasks by sending an HTTP Range header. When a
 * download is cancelled partway through, the bytes read so far go into that cache, and the next
 * task for the same url continues from there. onStart and onError reach the listener through a
 * Handler posted from the background thread. onProgress, onComplete and onCancel arrive through
 * AsyncTask's own callbacks. The task must be constructed on a thread with a Looper, because the
 * Handler binds to it.
 */
package com.melvolix.image;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.util.LruCache;

import com.melvolix.poppy.lib.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载
 */
public class ImageDownloadTask extends AsyncTask<String, Integer, byte[]>
{
    /**
     * Set from params[0] in doInBackground, so it is null until the task runs.
     */
    public String url;
    /**
     * Package-private so the posted runnables can call it; they are only posted when it is
     * non-null.
     */
    DownloadListener listener;
    private Context context;
    private Handler handler;

    public interface DownloadListener {
        void onStart(int fileSize);

        void onProgress(int progress);

        void onError(int ErrorCode);
        
        void onCancel();

        void onComplete(ImageDownloadTask task, byte[] fileBody);
    }

    public ImageDownloadTask(Context context, DownloadListener downloadListener)
    {
        this.context = context;
        this.listener = downloadListener;
        // Bound to the Looper of the constructing thread; onStart and onError callbacks run there.
        handler = new Handler();
    }

    // 默认2M，此变量表示允许下载的最大的文件大小
    private static int maxFileSize = 1024 * 1024 * 2;
    /**
     * Static, so all tasks share it; sizeOf counts bytes, so all partial downloads together stay
     * within 2 MiB.
     */
    private static LruCache<String, byte[]> cache = new ByteArrayLruCache(maxFileSize);

    @Override
    protected byte[] doInBackground(String... params)
    {
        HttpURLConnection connection = null;
        byte[] outputByte = null;
        this.url = params[0];
        try
        {
            LogUtils.logDebug("DownloadAsyncTask", "开始下载: " + url);
            // 利用HttpURLConnection对象从网络中获取数据
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5 * 1000);
            // 设置客户端可以接受的MIME类型以及编码格式
            connection.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            connection.setRequestProperty("Accept-Language", "zh-CN");
            // 设置引用URL地址
            connection.setRequestProperty("Referer", url);
            // 设置字符编码信息
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            connection.setRequestProperty("Connection", "Keep-Alive");

            byte[] exist = cache.get(url);
            if (exist == null){
                exist = new byte[0];
            }
            LogUtils.logDebug("DownloadAsyncTask", "缓存大小： " + exist.length);
            // The Range header must be set before getContentLength, which sends the request. With
            // 300000 bytes cached this asks for "bytes=300000-"; with nothing cached it asks for
            // "bytes=0-".
            connection.setRequestProperty("Range", "bytes=" + (exist.length) + "-");
            int fileBodyLength = connection.getContentLength();
            // The content length covers only the remaining bytes, so 300000 cached plus 700000
            // remaining gives 1000000; an unknown length is -1.
            int fileSize = fileBodyLength + exist.length;
            LogUtils.logDebug("DownloadAsyncTask", "文件大小: " + fileSize);
            // onStart is posted even when the size check below then rejects the file.
            if (listener != null)
            	handler.post(new ProgressRunnable(this, fileSize));
            // Rejecting the file here, before any body is read, returns null: onPostExecute then
            // skips onComplete, and no onError is sent.
            if (fileSize > maxFileSize )
        	{// 尺寸过大则终止
            	LogUtils.logDebug("DownloadAsyncTask", "文件太大，取消下载");
            	return outputByte;
        	}
            int response = connection.getResponseCode();
            LogUtils.logDebug("DownloadAsyncTask", "ResponseCode: " + response);
            // A 200 reply means the server sent the whole file, so the cached prefix is dropped
            // and the size becomes the body length alone.
            if (response == 200 && exist.length > 0)
            {// 服务器忽略了Range，返回完整文件
                exist = new byte[0];
                fileSize = fileBodyLength;
            }
            if (response == 200 || response == 206)
            {
                // The cached part is removed before reading, so a read failure leaves nothing
                // cached; only a cancel stores bytes back.
                cache.remove(url);
                InputStream inputStream = null;
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                outputStream.write(exist);
                byte[] buffer = new byte[1024];
                int divideSize = exist.length;
                int length = 0;
                inputStream = connection.getInputStream();
                // Cancellation is checked after each read of up to 1024 bytes.
                while ((length = inputStream.read(buffer)) != -1 && !isCancelled() )
                {
                    outputStream.write(buffer, 0, length);
                    // Counts the resumed prefix as well, so progress values and the size limit
                    // apply to the whole file.
                    divideSize += length;
                    if (divideSize > maxFileSize)
                    {// 尺寸过大则终止
                        LogUtils.logDebug("DownloadAsyncTask", "文件太大，取消下载");
                        return null;
                    }
                    // Triggers onProgressUpdate, which passes this cumulative byte count to
                    // onProgress.
                    publishProgress(divideSize);
                }
                outputByte = outputStream.toByteArray();
                outputStream.close();
                // Cancelled with bytes still missing: the partial data is cached for resuming and
                // null is returned. If the cancel lands after the last byte, divideSize equals
                // fileSize and nothing is cached.
                if (isCancelled() && divideSize != fileSize)
                {
                    cache.put(url, outputByte);
                    LogUtils.logDebug("DownloadAsyncTask", "下载取消，写入缓存,size: " + outputByte.length);
                    outputByte = null;
                    
                }else
                	publishProgress(fileSize);
            }
            else if (response >= 400 && response < 600)
            {
                // Statuses from 400 to 599 reach the listener with that code; other codes, such as
                // 304, finish with a null result and no callback.
                LogUtils.logDebug("DownloadAsyncTask", "下载失败");
                if (listener != null)
                	handler.post(new ErrorRunnable(this, response));
            }
         } 
    	catch (Exception e)
        {
            // Any exception, such as a malformed URL, a timeout or an IO error, yields null plus
            // onError(-1).
            outputByte = null;
            e.printStackTrace();
            if (listener != null)
        		handler.post(new AppEntryUpgradeTask(this));
            return outputByte;
        } 
        // 请求正常结束后断开连接
        try 
        {   
            // Reached after every path that did not return early; a failure here posts onError(-1)
            // but still returns outputByte.
            connection.disconnect();
        } 
        catch (Exception e) 
        {   
            e.printStackTrace();
            if (listener != null)
                handler.post(new AppEntryUpgradeTask(this));
        }   
        return outputByte;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

	@Override
    protected void onPostExecute(byte[] result)
    {
        super.onPostExecute(result);
        LogUtils.logDebug("DownloadAsyncTask", "下载完成");
        // A null result (file too large, HTTP error or exception) ends without onComplete;
        // AsyncTask runs this method only when the task was not cancelled.
        if (listener != null && result != null)
            listener.onComplete(this, result);
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);
        if (listener != null){
            // values[0] is the cumulative byte count, including any resumed prefix.
            listener.onProgress(values[0]);
        }
       
    }
    @Override
    protected void onCancelled() 
    {
    	// Runs instead of onPostExecute after a cancel; any partial bytes are already in the
    	// cache.
    	super.onCancelled();
    	if (listener != null){
            listener.onCancel();
        }
    }
}
