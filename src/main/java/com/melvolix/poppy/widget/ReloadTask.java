package com.melvolix.poppy.widget;

/**
 * Posts the action sheet's slide-in, once the popup is laid out.
 */
class ReloadTask implements Runnable {
    final ActionSheet owner;

    ReloadTask(ActionSheet owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showAnimation();
    }
}
