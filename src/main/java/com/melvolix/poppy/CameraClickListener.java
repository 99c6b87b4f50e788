/*
 * Launches CameraActivity for a result, with request code 1 and a slide transition, and passes no
 * mode extra. It sets PsActivity's static send type from the friend's kid and reports the click
 * under the same event name as the album and draw buttons, with the shoot label.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.view.View;

class CameraClickListener implements View.OnClickListener {
    final ChatConversationActivity activity;
    
    CameraClickListener(ChatConversationActivity activity) {
      this.activity = activity;
    }
    
    public void onClick(View v) {
      Intent i = new Intent(activity, CameraActivity.class);
      activity.startActivityForResult(i, 1);
      //滑出
      activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
       
      //分情况分别判断
      if (activity.friendKid.startsWith("*") == true) {
    	  PsActivity.sendType = PsActivity.SendType.SEND_TYPE_OUTSITE;
      }else{
    	  PsActivity.sendType = PsActivity.SendType.SEND_TYPE_GENERAL_MESSAGE;
      }

      //统计点击
      com.umeng.a.f.a(activity.getApplicationContext(), "V4_Chat_Conversation_Camera", "shoot");
    }
}
