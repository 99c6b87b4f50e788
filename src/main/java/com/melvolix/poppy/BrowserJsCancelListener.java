/*
 * Cancels the pending JavaScript dialog result when its button is clicked, which lets the page's
 * script continue as if the user cancelled.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;
import android.webkit.JsResult;

class BrowserJsCancelListener implements DialogInterface.OnClickListener {
    final BrowserActivity.BrowserChromeClient owner;
    final JsResult result;

    BrowserJsCancelListener(BrowserActivity.BrowserChromeClient listener, JsResult result) {
        this.owner = listener;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }

}
