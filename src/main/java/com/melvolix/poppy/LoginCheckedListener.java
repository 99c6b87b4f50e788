/*
 * Checkbox listener for the login screen that ignores the new checked value and has the activity
 * recompute how its password input is shown.
 */
package com.melvolix.poppy;

import android.widget.CompoundButton;

class LoginCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final AppLoginActivity activity;

    LoginCheckedListener(AppLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        activity.updatePasswordVisibility(activity.passwordInput);
    }
}
