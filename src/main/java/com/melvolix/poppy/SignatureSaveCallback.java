/*
 * Result of saving the signature. Both outcomes hide the progress indicator and re-enable
 * saveButton so the user can save again. Success shows a confirmation toast and closes the top
 * activity through sessionManager. Failure shows the message.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;

class SignatureSaveCallback implements ResultCallback {
    final MyProfileSignature signature;

    SignatureSaveCallback(MyProfileSignature signature) {
        this.signature = signature;
    }

    @Override
    public void onSuccess(Object paramObject) {
        this.signature.dismissProgress();
        this.signature.saveButton.setEnabled(true);

        this.signature.showToast("修改成功");
        this.signature.sessionManager.finishTopActivity();
    }

    @Override
    public void onError(String paramString) {
        this.signature.dismissProgress();
        this.signature.saveButton.setEnabled(true);

        this.signature.showToast(paramString);
    }
}
