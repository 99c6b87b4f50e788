/*
 * Click handler that empties the inner text field of an MEditText and hides its delete button,
 * reading both fields directly.
 */
package com.melvolix.poppy.widget;

import android.view.View;

class ClearTextClickListener implements View.OnClickListener {
	final MEditText editText;

	ClearTextClickListener(MEditText editText) {
		this.editText = editText;
	}

	@Override
	public void onClick(View arg0) {
		editText.editText.setText("");
		editText.delButton.setVisibility(View.GONE);
	}
}
