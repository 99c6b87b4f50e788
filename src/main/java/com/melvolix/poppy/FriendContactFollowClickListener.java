/*
 * Toggles the follow relation for one contact row. The button's current label chooses follow or
 * unfollow, and the adapter's FollowCallback handles the response.
 */
package com.melvolix.poppy;

import android.view.View;

import com.melvolix.poppy.model.ContactInfo;

class FriendContactFollowClickListener implements View.OnClickListener {
    final FriendContactAddActivity.ContactAdapter adapter;
    final FriendContactAddActivity.ContactViewHolder holder;
    final ContactInfo contact;

    FriendContactFollowClickListener(FriendContactAddActivity.ContactAdapter adapter,
            FriendContactAddActivity.ContactViewHolder holder, ContactInfo contact) {
        this.adapter = adapter;
        this.holder = holder;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        // A match with the follow string means the button offers following, so the contact id is
        // followed. Any other label unfollows. Each click builds a fresh FollowCallback bound to
        // the adapter.
        if (holder.relationButton.getText().equals(
                adapter.activity.getString(R.string.friends_button_alert_follow)))
            adapter.activity.contactLoader.follow(contact.getKid(),
                    adapter.new FollowCallback());
        else
            adapter.activity.contactLoader.unfollow(contact.getKid(),
                    adapter.new FollowCallback());
    }

}
