/*
 * Runnable that the download task posts with the expected total size, cached plus remaining bytes,
 * to call onStart.
 */
package com.melvolix.image;

/**
 * 在UI线程通知文件大小
 */
class ProgressRunnable implements Runnable
{
    ImageDownloadTask owner;
    int totalSize;
    ProgressRunnable(ImageDownloadTask owner, int fileSize)
    {
        this.owner = owner;
        this.totalSize = fileSize;
    }
    @Override
    public void run(){
        owner.listener.onStart(totalSize);
    }
}
