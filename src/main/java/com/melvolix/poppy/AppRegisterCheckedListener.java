package com.melvolix.poppy;

import android.widget.CompoundButton;

class AppRegisterCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final AppRegisterActivity activity;


    AppRegisterCheckedListener(AppRegisterActivity activity) {
        this.activity = activity;
    }

    /**
     * isChecked is ignored, so the field toggles on every change rather than following the box.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.toggleVisibleMenu(activity.passwordEditText);
    }
}
