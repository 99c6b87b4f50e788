/*
 * Confirms removing a timestamp row from the chat list. It drops the row and saves the current
 * time through NotificationManager2 as the delete time. It then lowers the unread badge by the
 * count held in the Badge object.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

import com.melvolix.poppy.lib.Timestamp;
import com.melvolix.poppy.manager.NotificationManager2;
import com.melvolix.poppy.model.Badge;

class ConfirmTimeoutDialogListener implements DialogInterface.OnClickListener {
    final ChatFragment.ItemLongClickListener outer;
    final Timestamp item;
    final Badge settings;

    ConfirmTimeoutDialogListener(ChatFragment.ItemLongClickListener outer, Timestamp item, Badge settings) {
        this.outer = outer;
        this.item = item;
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.fragment.adapter.remove(item);
        NotificationManager2.getInstance(outer.fragment.activity).saveDeleteTime(System.currentTimeMillis());

        // For example, 7 unread minus a badge count of 10 gives -3. That is clamped to 0, so the
        // badge never shows a negative number.
        int newCount = outer.fragment.activity.getUnreadCount() - settings.getCount();
        if (newCount <= 0) newCount = 0;
        outer.fragment.activity.updateBadge(newCount);
    }
}
