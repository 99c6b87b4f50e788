/*
 * Handles the two buttons of a choice dialog: the right one only dismisses it, while the left one
 * also marks the letter for more watching, hides the badge and re-renders.
 */
package com.melvolix.poppy.widget.flingcardview;

import android.view.View;

import com.melvolix.poppy.model.SquareLetter;
import com.melvolix.poppy.widget.DialogCustomChoise;

class MoreWatchDialogListener implements DialogCustomChoise.ChoiceListener {
	final FlingCardItemView view;

	MoreWatchDialogListener(FlingCardItemView view) {
		this.view = view;
	}

	@Override
	public void onRightClick() {
		view.choiceDialog.dismiss();

	}

	@Override
	public void onLeftClick() {
		view.choiceDialog.dismiss();
		view.letter.status = SquareLetter.LetterStatus.SQUARE_LETTER_MORE_WATCH;
		view.badgeView.setVisibility(View.GONE);
		view.renderView();
	}
}
