/*
 * Handles taps on a WeeklyTopItemView by building a FriendInfo from the item's bound user and
 * opening either the own space or that friend's space through IntentLauncher. It reads user,
 * session and context from the item at tap time, so the item must have been bound first and its
 * context must be an Activity.
 */
package com.melvolix.poppy.widget;

import android.app.Activity;
import android.view.View;

import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.model.FriendInfo;

class ItemClickListener
  implements View.OnClickListener
{
  final WeeklyTopItemView target;

  ItemClickListener(WeeklyTopItemView target)
  {
    this.target = target;
  }

  @Override
  public void onClick(View v)
  {
    FriendInfo friend = new FriendInfo();
    // The user's name goes into kid and its url into nickname, and kid is what gets compared with
    // the signed-in profile.
    friend.kid = this.target.user.name;
    friend.nickname = this.target.user.url;

    // Own profile opens the own space, anyone else the friend's space
    if (friend.kid.equals(this.target.session.getProfile().kid))
      IntentLauncher.openMySpace((Activity)this.target.context);
    else
      IntentLauncher.openFriendSpace((Activity)this.target.context, friend);
  }
}
