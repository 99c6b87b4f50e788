/*
 * Action-sheet entry that opens a chat with one friend: ChatConversationActivity gets the friend's
 * kid and nickname as the extras "kid" and "nickname", and the owner's context is cast to Activity
 * to apply the push-right transition.
 */
package com.melvolix.poppy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.FriendInfo;

class OpenChatListener implements View.OnClickListener {
    final FriendFragment owner;
    final FriendInfo friend;

    OpenChatListener(FriendFragment owner, FriendInfo friend) {
        this.owner = owner;
        this.friend = friend;
    }

    @Override
    public void onClick(View view) {
        LogUtils.logDebug(owner.TAG, "kid=" + friend.kid);

        Intent intent = new Intent(owner.context,ChatConversationActivity.class);
        intent.putExtra("kid",friend.kid);
        intent.putExtra("nickname",friend.nickname);
        owner.startActivity(intent);
        ((Activity)owner.context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
