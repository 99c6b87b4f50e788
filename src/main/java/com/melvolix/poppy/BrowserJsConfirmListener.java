/*
 * Confirms the pending JavaScript dialog result when its button is clicked, which lets the page's
 * script continue with a positive answer.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;
import android.webkit.JsResult;

class BrowserJsConfirmListener implements DialogInterface.OnClickListener {
    final BrowserActivity.BrowserChromeClient owner;
    final JsResult result;

    BrowserJsConfirmListener(BrowserActivity.BrowserChromeClient listener, JsResult result) {
        owner = listener;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }

}
