/*
 * Dialog click handler tied to the about screen; its onClick changes no state in the dialog or the
 * activity.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

class AppAboutDialogListener implements DialogInterface.OnClickListener {
  final AppAboutActivity activity;
   
  AppAboutDialogListener(AppAboutActivity acivity) {
    this.activity = acivity;
  }
  
  public void onClick(DialogInterface dialog, int which) {
	//对话框点击事件 nothing
  }
}
