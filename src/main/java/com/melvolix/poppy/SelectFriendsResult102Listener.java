/*
 * Confirms the friend selection. It puts the selected list into a bundle as the serializable
 * "selectFriends" extra, sets result code 102 with that intent and closes the activity through
 * ActivityStack.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import com.melvolix.poppy.manager.ActivityStack;

class SelectFriendsResult102Listener implements View.OnClickListener {
    final ChatNewConversationActivity activity;
    final ArrayList friends;

    SelectFriendsResult102Listener(ChatNewConversationActivity activity, ArrayList friends) {
        this.activity = activity;
        this.friends = friends;
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        // Stored through putSerializable as a plain ArrayList, so every element must itself be
        // serializable to travel back to the caller.
        mBundle.putSerializable("selectFriends", friends);
        intent.putExtras(mBundle);//传递一个选择的集合列表
        // The result is set before the activity is finished, so the caller receives code 102 with
        // the list.
        activity.setResult(102, intent);
        ActivityStack.getInstance().finishActivity(activity);
    }
}
