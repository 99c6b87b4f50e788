package com.melvolix.poppy.widget;

/**
 * Posts a reload of the action sheet.
 */
class ReloadTask implements Runnable {
    final ActionSheet owner;

    ReloadTask(ActionSheet owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.reload();
    }
}
