/*
 * Input listener for an MEditText on the extra-profile screen that only writes debug logs. Before
 * and during a change it logs the text with the three offset arguments, and after a change it logs
 * the new text and its length.
 */
package com.melvolix.poppy;

import android.text.Editable;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.widget.MEditText;

class ProfileExtraTextWatcher implements MEditText.InputListener {
    final MyProfileExtraActivity activity;

    ProfileExtraTextWatcher(MyProfileExtraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAfterChanged(Editable paramEditable) {
        // Concatenating the Editable uses its toString, so the whole current text goes into the
        // log line.
        LogUtils.logDebug("ProfileExtraTextWatcher", "atextchanged --- " + paramEditable + "---" + paramEditable.length());

        if (paramEditable.length() >= 50) {

        }
    }

    @Override
    public void onBeforeChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
        // The three ints are logged in the order received, separated by dashes.
        LogUtils.logDebug("ProfileExtraTextWatcher", "textchange --- " + paramCharSequence + "---" + paramInt1 + "----" + paramInt2 + "---" + paramInt3);
    }

    @Override
    public void onChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
        LogUtils.logDebug("ProfileExtraTextWatcher", "textchanged --- " + paramCharSequence + "---" + paramInt1 + "----" + paramInt2 + "---" + paramInt3);
    }
}
