/*
 * Sends each click on the attached view to the holder's onTap, so the holder handles the tap
 * itself.
 */
package com.melvolix.poppy.widget;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final SquareLetterView.MySpaceView holder;

    ButtonClickListener(SquareLetterView.MySpaceView holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        holder.onTap();
    }
}
