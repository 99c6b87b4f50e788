/*
 * Opens PsActivity in mode 3 for a result, with request code 1, and sets the static send type from
 * the friend's kid. It reports the click with the draw label and differs from the album button
 * only in mode and label.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.view.View;

class DrawClickListener implements View.OnClickListener {
  final ChatConversationActivity activity;
  
  DrawClickListener(ChatConversationActivity activity) {
    this.activity = activity;
  }
  
  public void onClick(View v) {
    Intent i = new Intent(activity, PsActivity.class);
    i.putExtra("mode", 3);
      
    activity.startActivityForResult(i, 1);
    activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    
    //分情况分别判断
    if (activity.friendKid.startsWith("*") == true) {
  	  PsActivity.sendType = PsActivity.SendType.SEND_TYPE_OUTSITE;
    }else{
  	  PsActivity.sendType = PsActivity.SendType.SEND_TYPE_GENERAL_MESSAGE;
    }
    
    //统计点击
    com.umeng.a.f.a(activity.getApplicationContext(), "V4_Chat_Conversation_Camera", "draw");
  }
}
