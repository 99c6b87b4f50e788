/*
 * Handles the result of verifying the SMS code. On success it opens the second recovery step and
 * passes it the user name from the result plus the phone and code stored here. The first step is
 * then handed to the session manager instead of being finished.
 */
package com.melvolix.poppy;

import android.content.Intent;

import com.melvolix.image.ResultCallback;

class FindPasswordVerifyCallback implements ResultCallback {

    final FindPasswordActivity activity;

    FindPasswordVerifyCallback(FindPasswordActivity activity, String phoneNumber, String verifyCode) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
        this.verifyCode = verifyCode;
    }

    final String phoneNumber;
    final String verifyCode;

    @Override
    public void onSuccess(Object data) {
        activity.dismissProgress();
        // The success payload must be a String holding the user name; any other type fails this
        // cast with ClassCastException.
        String userName = (String) data;
        Intent intent = new Intent(activity, FindPasswordSecondActivity.class);
        intent.putExtra("KEY_USER_NAME", userName);
        intent.putExtra("KEY_USER_PHONE", phoneNumber);
        intent.putExtra("KEY_CODE", verifyCode);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
        // Registration happens after the next step is started and its slide transition is set.
        activity.sessionManager.pushActivity(activity);
        com.umeng.a.f.a(activity.getApplicationContext(),
                "V4_My_Profile_FindPassword_SendCode");
    }

    @Override
    public void onError(String errorMessage) {
        activity.showToast(errorMessage);
        activity.dismissProgress();
    }
}
