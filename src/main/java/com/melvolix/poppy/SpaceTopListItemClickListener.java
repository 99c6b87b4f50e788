/*
 * Opens a friend's space when a row of the ranking list is tapped. The row's map in rankList is
 * read, its kid, nickname and relation values are copied into a new FriendInfo, and
 * IntentLauncher.openFriendSpace starts the space screen with it.
 */
package com.melvolix.poppy;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.FriendInfo;

class SpaceTopListItemClickListener implements AdapterView.OnItemClickListener {
    final MySpaceTopListActivity activity;

    SpaceTopListItemClickListener(MySpaceTopListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row id, cast to int, indexes rankList, so the adapter's ids must match indexes in
        // that list.
        HashMap nextUserInfo = (HashMap) activity.rankList.get((int) id);
        LogUtils.logDebug("MySpaceTopListActivity", "enter space");

        FriendInfo friendInfo = new FriendInfo();

        // Concatenating with an empty string turns each value into text, so a missing key becomes
        // the text null rather than a null field.
        friendInfo.kid = "" + nextUserInfo.get("kid");
        friendInfo.nickname = "" + nextUserInfo.get("nickname");
        // relation must parse as an integer; a missing or non-numeric value makes parseInt throw
        // NumberFormatException.
        friendInfo.relation = Integer.parseInt("" + nextUserInfo.get("relation"));

        IntentLauncher.openFriendSpace(activity, friendInfo);
    }
}
