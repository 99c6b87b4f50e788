/*
 * Limits the signature input to 50 characters and keeps sizeLabel showing the length.
 * beforeTextChanged keeps a reference to the text, and onTextChanged writes the new length.
 * afterTextChanged compares the kept text's length with 50 and trims at the cursor when it is
 * larger.
 */
package com.melvolix.poppy;

import android.text.Editable;
import android.text.TextWatcher;

class SignatureTextWatcher implements TextWatcher {
    /**
     * Set in beforeTextChanged, which the platform calls before afterTextChanged reads it.
     */
    private CharSequence text;
    private int selectionEnd;

    private int selectionStart;
    final MyProfileSignature signature;

    SignatureTextWatcher(MyProfileSignature signature) {
        this.signature = signature;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        this.selectionStart = this.signature.signatureInput.getSelectionStart();
        this.selectionEnd = this.signature.signatureInput.getSelectionEnd();
        int size = this.text.length();

        // Over the 50-character limit: drop the character just typed
        if (size > 50) {
            // With the cursor at 51 after typing, start and end are both 51, so the range 50 to 51
            // holds exactly one character.
            editable.delete(this.selectionStart - 1, this.selectionEnd);
            this.signature.showToast("文字太多了");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
        this.text = paramCharSequence;
    }

    @Override
    public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
        int len = paramCharSequence.length();

        // For example 12 characters shows 12/50. The delete in afterTextChanged fires this watcher
        // again, so the label then shows the trimmed length.
        this.signature.sizeLabel.setText(len + "/50");
    }
}
