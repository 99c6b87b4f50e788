/*
 * Forwards a click to the owning MySpaceListAdapter's listener through onActionClick, and does
 * nothing while that listener is null.
 */
package com.melvolix.poppy.adapter;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final MySpaceListAdapter owner;

    ActionClickListener(MySpaceListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if( owner.listener != null ) {
            owner.listener.onActionClick();
        }
    }
}
