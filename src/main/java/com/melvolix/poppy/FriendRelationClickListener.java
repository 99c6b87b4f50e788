/*
 * Action-sheet entry that opens FriendRelationActivity for one friend. The FriendInfo goes into
 * the extras as a Serializable under the key "friend", which the activity must read back with that
 * key, and the push-right transition follows the start.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melvolix.poppy.model.FriendInfo;

class FriendRelationClickListener implements View.OnClickListener {
    final FriendFragment owner;
    final FriendInfo friend;

    FriendRelationClickListener(FriendFragment owner, FriendInfo friend) {
        this.owner = owner;
        this.friend = friend;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(owner.context, FriendRelationActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("friend",friend);
        intent.putExtras(bundle);
        owner.context.startActivity(intent);
        owner.getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
