package com.melvolix.poppy;

import android.widget.CompoundButton;

class AppRegisterCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final AppRegisterActivity activity;


    AppRegisterCheckedListener(AppRegisterActivity activity) {
        this.activity = activity;
    }

    /**
     * isChecked is not passed on; the activity reads the box itself.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.togglePasswordVisibility(activity.passwordEditText);
    }
}
