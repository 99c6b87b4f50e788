/*
 * Opens bundled HTML pages in BrowserActivity. openPage turns a key into a file URL for a page in
 * the app's webview asset folder, so key "help" loads help.html there. openUrl passes that URL as
 * the "url" extra, starts the activity and applies a slide transition.
 */
package com.melvolix.poppy.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melvolix.poppy.BrowserActivity;
import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.ContextHolder;
import com.melvolix.poppy.lib.LogUtils;

public class BrowserManager extends ContextHolder {
    public BrowserManager(Context c) {
        super(c);
        LogUtils.logDebug("BrowserManager", "[BrowserManager] constructed");
    }

    public void openPage(String key) {
        String url = "file:///android_asset/webview/" + key + ".html";
        openUrl(url);
    }

    private void openUrl(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);

        Intent intent = new Intent(getContext(), BrowserActivity.class);
        intent.putExtras(bundle);

        // getContext() must be an Activity, because the cast on the next line fails otherwise.
        getContext().startActivity(intent);
        ((Activity) getContext()).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
