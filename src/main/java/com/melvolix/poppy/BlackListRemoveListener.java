/*
 * Confirm button of the blacklist removal dialog. It reads the row's kid value and asks
 * blacklistApi to remove it, with a new RemoveCallback of the activity handling the result.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

import java.util.HashMap;

class BlackListRemoveListener implements DialogInterface.OnClickListener {
    final MyPrivacyBlackActivity activity;
    final HashMap params;

    BlackListRemoveListener(MyPrivacyBlackActivity activity, HashMap params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onClick(DialogInterface dialog, int paramInt) {
        Object localObject = this.params.get("kid");
        MyPrivacyBlackActivity.RemoveCallback removeCallback = this.activity.new RemoveCallback();
        // String concatenation turns a missing kid into the text null instead of throwing.
        this.activity.blacklistApi.removeFromBlackList("" + localObject, removeCallback);
    }
}
