/*
 * Handles the result of saving a new password. On success it records an event and logs in with the
 * activity's user name and the new password; on error it shows the message and dismisses progress.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;

class FindPasswordSaveCallback implements ResultCallback {
		
    final FindPasswordSecondActivity activity;
    final String password;

    FindPasswordSaveCallback(FindPasswordSecondActivity activity, String password) {
        this.activity = activity;
        this.password = password;
    }
    
	@Override
	public void onSuccess(Object data) {
        com.umeng.a.f.a(activity.getApplicationContext(),
                "V4_My_Profile_FindPassword_SaveNewPassword");
        // Unlike onError, this path leaves progress up, and the activity's inner SaveCallback
        // receives the login result.
        activity.presenter.login(activity.userName, password, activity.new SaveCallback() );
	}

	@Override
	public void onError(String errorMessage) {
		activity.showToast(errorMessage);
		activity.dismissProgress();
	}

}
