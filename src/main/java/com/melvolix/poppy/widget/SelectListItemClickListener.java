/*
 * Reads the owner's listener, items list and popup window directly. The tap position is used as an
 * index into items, so items must match the adapter rows one for one.
 */
package com.melvolix.poppy.widget;

import android.view.View;
import android.widget.AdapterView;

import com.melvolix.poppy.lib.LogUtils;

/**
 * Reports the tapped item and closes the popup.
 */
class SelectListItemClickListener implements AdapterView.OnItemClickListener {
    final SelectListPopup owner;

    SelectListItemClickListener(SelectListPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        LogUtils.logDebug("ValueSelectList", "on item clicked");
        // With no listener set, a tap neither selects an item nor closes the popup.
        if (owner.listener != null) {
            String value = owner.items.get(i);
            // The listener gets the position and value before the popup is dismissed.
            owner.listener.onSelect(i, value);
            owner.popupWindow.dismiss();
        }
    }
}
