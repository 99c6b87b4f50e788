/*
 * Downloads a URL into a local file over HttpURLConnection, writing into a sibling '.tmp' file and
 * renaming it to the target only after the stream ends. download first asks resolveResumeOffset
 * where to start and then getContentLength for the server's size. It then sends a GET, with a
 * Range header when resuming, and streams 4 KB chunks while reporting through DownloadListener.
 * The cancel flag set by cancel() is checked between steps and between chunks; download clears it
 * on entry, so a cancel made before a call has no effect.
 */
package com.melvolix.poppy.lib;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {
    private static HttpDownloader instance = null;
    private boolean cancel = false;

    /**
     * Returns -1 when the target file already exists, the temp file's length when a partial temp
     * file exists, and 0 otherwise. With ifResume false it deletes both files first and always
     * returns 0. Example: a 5000-byte temp file gives 5000, which is later sent as 'bytes=5000-'.
     */
    private long resolveResumeOffset(File targetFile, String tempPath, boolean ifResume) {
        long resumeOffset = 0;

        // 确保文件所在的目录一定存在(目录不存在创建目录;文件不存在会报错)
        File dir = targetFile.getParentFile();
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }

        File tempFile = new File(tempPath);
        if (!ifResume) {
            // 如果不支持断点续传,删除目标文件和临时文件
            if (targetFile.exists()) {
                targetFile.delete();
            }
            if (tempFile.exists()) {
                tempFile.delete();
            }
        } else {
            if (targetFile.exists()) {
                resumeOffset = -1;
            } else if (tempFile.exists()) {
                // 找到本地临时文件的大小，作为断点请求的字节
                resumeOffset = tempFile.length();
            } else {
                resumeOffset = 0;
            }
        }
        return resumeOffset;
    }

    /**
     * Moves the temp file onto the target path with File.renameTo and reports whether the move
     * happened.
     */
    private boolean renameFile(String sourceFile, String destFile) {
        boolean rtnRtn = false;
        File fileSource = new File(sourceFile);
        File fileDest = new File(destFile);
        rtnRtn = fileSource.renameTo(fileDest);
        return rtnRtn;
    }

    /**
     * 下载文件
     *
     * @param targetUrl  文件所在的路径
     * @param targetFile 文件下载到本地的目的路径（文件目录如果不存在会自动创建）
     * @param ifResume   是否断点续传, true表示如果下载出错,下次重连时会从上次断点继续下载,false表示不进行断点续传
     * @param listener   回调监听
     * @return 是否下载成功
     */
    public boolean download(String targetUrl, File targetFile, boolean ifResume, DownloadListener listener) {
        cancel = false;
        // 用于Java向网络传输二进制数据
        InputStream in = null;
        RandomAccessFile raFile = null;
        HttpURLConnection conn = null;
        String tempFile = null;
        // success is the return value; fail is always false and is what every cancelled path
        // returns.
        boolean success = true;
        boolean fail = false;
        // 出错标记:出错时保留临时文件,非断点续传时删除目标文件
        boolean failed = false;
        // Running byte total passed to onProgress; it starts at the resume offset so that progress
        // covers the whole file.
        int count = 0;
        try {
            // The suffix is added to the full target path, so 'a.apk' downloads into 'a.apk.tmp'
            // in the same directory.
            tempFile = targetFile.getAbsolutePath() + ".tmp";
            long resumeOffset = resolveResumeOffset(targetFile, tempFile, ifResume);
            // 用于接收文件的输出流,每次接收后保存在本地,resumeOffset为读取的流的起始位置（断点续传）
            raFile = new RandomAccessFile(tempFile, "rwd");

            LogUtils.logDebug("HttpUtil", "tempFile = " + tempFile);
            LogUtils.logDebug("HttpUtil", "url = " + targetUrl);

            // -1 means the target already exists, so nothing is fetched. The temp file that
            // RandomAccessFile just created stays empty and is removed in the finally block,
            // because failed stays false.
            if (-1 == resumeOffset) {
                LogUtils.logDebug("HttpUtil", "文件已经下载完成，请执行下一步的操作");
                // 下载完成，告知进行下一步的操作
                if (listener != null)
                    listener.onComplete();
            } else {
                // 首先，获取服务器端文件的大小
                int contentLength = getContentLength(targetUrl);
                // getContentLength returns -1 both when the probe request fails and when the
                // server sends no usable length, so either case is reported as an error.
                if (-1 != contentLength) {
                    // 设置输入流
                    conn = (HttpURLConnection) new URL(targetUrl).openConnection();
                    // 请求连接时长15s
                    conn.setConnectTimeout(15000);
                    // 禁止gzip压缩，不然可用流的长度会变化
                    // 修改请求的请求头,这里用identity
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    // 设置请求方式为GET
                    conn.setRequestMethod("GET");

                    // 断点续传，使用Range属性请求,下载流的开始位置到文件结束
                    if (resumeOffset > 0) {
                        // Only a positive offset adds this header, and resolveResumeOffset returns
                        // a value above 0 only when ifResume is true.
                        conn.setRequestProperty("RANGE", "bytes=" + resumeOffset + "-");
                    }

                    if (cancel) {
                        return fail;
                    }

                    // A temp file already as large as the server's size is treated as complete and
                    // renamed without reading the response; for example, a 20000-byte temp file
                    // against a content length of 20000.
                    if (resumeOffset >= contentLength) {
                        LogUtils.logDebug("HttpUtil", "文件已经下载完成");
                        // 说明已经下载完成
                        renameFile(tempFile, targetFile.getAbsolutePath());

                        if (cancel) {
                            return fail;
                        }

                        if (listener != null)
                            listener.onComplete();
                    } else {
                        // getResponseCode sends the request, so every request property has to be
                        // set before this line.
                        int statusCode = conn.getResponseCode();
                        // 当响应码是206时候，支持断点续传,可以设置RANGE属性,否则不行.取全部数据的响应码为200
                        if ((statusCode == HttpURLConnection.HTTP_OK) || (ifResume && statusCode == HttpURLConnection.HTTP_PARTIAL)) {
                            // 下载开始的通知类
                            if (listener != null)
                                listener.onStart();

                            if (cancel) {
                                return fail;
                            }

                            in = conn.getInputStream();
                            // 创建字节流
                            byte[] buff = new byte[1024 * 4];
                            int len = 0;
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                // 服务器返回完整内容,从头写入
                                resumeOffset = 0;
                                raFile.setLength(0);
                            }
                            // For a 206 the count continues from the offset: resuming at 5000 of
                            // 20000 reports progress from 5000 up to 20000, because contentLength
                            // came from the full-size probe.
                            count = (int) resumeOffset;
                            // seek puts new writes after the bytes already on disk; after
                            // setLength(0) the offset is 0.
                            raFile.seek(resumeOffset);
                            // read returns up to 4096 bytes, or -1 at the end of the stream.
                            // Cancel is checked before each write, so a chunk read after cancel is
                            // never written.
                            while ((len = in.read(buff)) != -1) {
                                if (cancel) {
                                    return fail;
                                }

                                raFile.write(buff, 0, len);
                                if (listener != null) {
                                    count += len;
                                    LogUtils.logDebug("HttpUtil", "文件下载=" + count + "  " + contentLength);
                                    // 文件下载进度，count为下载的总数
                                    listener.onProgress(count, contentLength);
                                }
                            }

                            // The target path receives the file only through this rename or the
                            // one in the already-complete branch.
                            renameFile(tempFile, targetFile.getAbsolutePath());

                            if (cancel) {
                                return fail;
                            }

                            // 下载完成
                            if (listener != null)
                                listener.onComplete();
                        } else {
                            // Any other status, or a 206 when ifResume is false, reports the code
                            // as text, such as "404", and returns false. failed stays false, so
                            // the temp file is deleted in finally.
                            if (listener != null)
                                listener.onError(String.valueOf(statusCode));
                            success = false;
                            return success;
                        }
                    }
                } else {
                    failed = true;
                    LogUtils.logDebug("HttpUtil", "获取文件大小失败");
                    if (listener != null)
                        listener.onError("获取文件大小失败");
                    success = false;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a timeout or an I/O error mid-stream, lands here. failed is
            // set, so the partial temp file survives, and a later call with ifResume true
            // continues from its length.
            failed = true;
            success = false;
            e.printStackTrace();
            if (listener != null)
                listener.onError(e.getMessage());
        } finally {
            // Runs on every exit, including the early returns, so every cancelled path reaches
            // onCancel.
            if (cancel && listener != null) {
                listener.onCancel();
            }

            // 关闭资源
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Both streams are closed before the deletions below, so the temp file is no longer
            // held open when it is removed.
            if (raFile != null) {
                try {
                    raFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (!ifResume && failed && targetFile != null) {
                try {
                    targetFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only the error paths set failed, so the temp file is removed after completion, after
            // a cancel, in the already-complete case and after a rejected status code.
            File file = new File(tempFile);
            if (!failed) {
                if (file.exists())
                    file.delete();
            }
        }

        return success;
    }

    public void cancel() {
        cancel = true;
    }

    /**
     * Opens a separate connection with default settings and reads its Content-Length; this
     * connects implicitly and yields -1 when the header is absent or does not parse as an int.
     */
    private int getContentLength(String targetUrl) {
        int fileLength = -1;

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(targetUrl).openConnection();
            fileLength = conn.getContentLength();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // Releases this probe connection; download opens a new one for the transfer.
                conn.disconnect();
            }
        }

        return fileLength;
    }

    /**
     * Callbacks run on the thread that called download: onStart once before streaming, onProgress
     * after each written chunk, onComplete when finished, onError with a message or status code,
     * and onCancel from the finally block.
     */
    public interface DownloadListener {
        public void onStart();

        /**
         * currentSize includes the bytes from a resumed temp file; totalSize is the full size
         * returned by getContentLength.
         */
        public void onProgress(int currentSize, int totalSize);

        public void onCancel();

        public void onComplete();

        public void onError(String error);
    }
}
