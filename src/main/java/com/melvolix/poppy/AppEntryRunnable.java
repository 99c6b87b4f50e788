/*
 * Decides where the app goes once entry finishes. A user marked as on the old version has that
 * flag cleared and is sent to the web main page. Every other user goes to the recommendation
 * screen.
 */
package com.melvolix.poppy;

class AppEntryRunnable implements Runnable{
    final AppEntryActivity activity;
    AppEntryRunnable(AppEntryActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {
        if(activity.userManager.isOldVersion()){
            activity.userManager.setVersionFlag(false);
            activity.gotoWebPage("gotoMainPage");
        }else{
            activity.gotoRecommend();
        }
    }
}
