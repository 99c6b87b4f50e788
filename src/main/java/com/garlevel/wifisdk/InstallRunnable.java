/*
 * Runs download completion on the main thread: it tells the owner's listener, then opens
 * garlevelSDK.apk in the upgrade directory with a VIEW intent typed as an Android package, which
 * hands the file to the system installer.
 */
package com.garlevel.wifisdk;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

class InstallRunnable implements Runnable {
    final UiDownloadListener owner;

    InstallRunnable(UiDownloadListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null)
            owner.listener.onComplete();
        Intent install = new Intent(
                "android.intent.action.VIEW");
        File file = new File(UpgradeConfig.upgradeDir,
                "garlevelSDK.apk");
        install.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        owner.context.startActivity(install);
    }
}
