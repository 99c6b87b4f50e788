/*
 * Click handler that starts the signature save by calling saveSignature on MyProfileSignature.
 */
package com.melvolix.poppy;

import android.view.View;

class SignatureSaveClickListener implements View.OnClickListener {
    final MyProfileSignature signature;

    SignatureSaveClickListener(MyProfileSignature signature) {
        this.signature = signature;
    }

    @Override
    public void onClick(View view) {
        this.signature.saveSignature();
    }
}
