/*
 * Input listener for a MyMaskActivity text field: only the after-change hook acts, re-evaluating
 * the save button each time the text is edited, while the other two hooks are empty.
 */
package com.melvolix.poppy;

import android.text.Editable;

import com.melvolix.poppy.widget.MEditText;

class MaskTextWatcher implements MEditText.InputListener {
    final MyMaskActivity activity;

    MaskTextWatcher(MyMaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onBeforeChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onAfterChanged(Editable s) {
        activity.updateSaveButtonState();
    }
}
