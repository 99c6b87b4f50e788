/*
 * Dismisses the owning PopupHelper when the popup's content view is clicked.
 */
package com.melvolix.poppy.widget;

import android.view.View;

class PopupClickListener implements View.OnClickListener {

    final PopupHelper helper;

    PopupClickListener(PopupHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        helper.dismiss();
    }

}
