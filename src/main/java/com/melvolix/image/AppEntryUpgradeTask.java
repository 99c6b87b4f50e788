/*
 * Runnable that the download task posts to report a generic failure, error code -1, to its
 * listener.
 */
package com.melvolix.image;

class AppEntryUpgradeTask implements Runnable
{
    ImageDownloadTask owner;
    AppEntryUpgradeTask(ImageDownloadTask owner)
    {
        this.owner = owner;
    }
    @Override
    public void run(){
        owner.listener.onError(-1);
    }
}
