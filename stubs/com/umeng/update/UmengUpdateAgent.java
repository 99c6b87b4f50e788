// Stand-in for Umeng auto-update (com.umeng.update.UmengUpdateAgent): holds the listener that a
// check (c_2) answers, and shows a newer version in a plain dialog, with its notes, whose button
// opens its download address (ACTION_VIEW).
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class UmengUpdateAgent {

    static UmengUpdateListener listener;

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void showUpdateDialog(final Context context, final UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + response.version)
                .setMessage(response.notes)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Here the button just opens the address in whatever app handles it,
                        // whereas the real agent downloads the new package itself.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.url)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
