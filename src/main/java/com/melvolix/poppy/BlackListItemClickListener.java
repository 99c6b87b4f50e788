/*
 * Click handler for one blacklist row. It records the row's data map as the activity's
 * currentItem, then asks the activity to confirm removing that entry.
 */
package com.melvolix.poppy;

import android.view.View;

import java.util.HashMap;

class BlackListItemClickListener implements View.OnClickListener {
    final MyPrivacyBlackActivity.BlacklistAdapter holder;
    final HashMap params;

    BlackListItemClickListener(MyPrivacyBlackActivity.BlacklistAdapter holder, HashMap params) {
        this.holder = holder;
        this.params = params;
    }

    @Override
    public void onClick(View view) {
        this.holder.activity.currentItem = this.params;
        this.holder.activity.confirmRemove(this.params);
    }
}
