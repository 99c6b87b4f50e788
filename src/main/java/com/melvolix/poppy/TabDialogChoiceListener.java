/*
 * Choice handler for the main screen's bind tip dialog: the right button just dismisses it, while
 * the left one dismisses it and opens MyPhoneBindActivity with the slide-in-from-right transition.
 */
package com.melvolix.poppy;

import android.content.Intent;

import com.melvolix.poppy.widget.DialogCustomChoise;

class TabDialogChoiceListener implements DialogCustomChoise.ChoiceListener {
    final MainTabActivity activity;

    TabDialogChoiceListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRightClick() {
        activity.bindTipDialog.dismiss();
    }

    @Override
    public void onLeftClick() {
        activity.bindTipDialog.dismiss();
        Intent intent = new Intent(activity, MyPhoneBindActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
