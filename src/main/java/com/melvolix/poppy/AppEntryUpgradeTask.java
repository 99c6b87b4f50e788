/*
 * Deferred action that, when run, asks the entry activity to open its web page keyed
 * "gotoUpgradePage".
 */
package com.melvolix.poppy;

class AppEntryUpgradeTask implements Runnable {

    final AppEntryActivity activity;

    AppEntryUpgradeTask(AppEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.gotoWebPage("gotoUpgradePage");
    }
}
