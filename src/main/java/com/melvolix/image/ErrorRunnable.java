/*
 * Runnable that hands a given error code, such as an HTTP status, to the owning task's listener.
 */
package com.melvolix.image;

class ErrorRunnable implements Runnable
{
    ImageDownloadTask owner;
    int errorCode;
    ErrorRunnable(ImageDownloadTask owner, int errorCode)
    {
        this.owner = owner;
        this.errorCode = errorCode;
    }
    @Override
    public void run(){
        owner.listener.onError(errorCode);
    }
}
