/*
 * Picks the first screen: on the first run the "gotoLoginPage" flag is marked done before that web
 * page opens, so it is not shown again; later runs go to the guide.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.manager.UserManager;

class LoginCheckRunnable implements Runnable {
    final AppEntryActivity activity;

    LoginCheckRunnable(AppEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (UserManager.isFirstOpenPage(activity, "gotoLoginPage")) {
            UserManager.markFirstOpenPageDone(activity, "gotoLoginPage");
            activity.gotoWebPage("gotoLoginPage");
        } else{
            activity.gotoGuide();
        }
    }
}
