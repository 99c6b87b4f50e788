package com.melvolix.poppy;

class LoginCheckRunnable implements Runnable {
    final AppEntryActivity activity;

    LoginCheckRunnable(AppEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.userManager.isLoginRequired()) {
            // The flag is cleared before going to the login page, so this path runs only once.
            activity.userManager.setLoginRequired(false);
            activity.gotoWebPage("gotoLoginPage");
        } else{
            activity.gotoGuide();
        }
    }
}
