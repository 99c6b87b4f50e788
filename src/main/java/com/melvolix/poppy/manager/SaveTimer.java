/*
 * Countdown whose finish uploads the settings and clears SettingsManager.saveTimer; its ticks do
 * nothing.
 */
package com.melvolix.poppy.manager;

import android.os.CountDownTimer;

class SaveTimer extends CountDownTimer {

    final SettingsManager manager;

    SaveTimer(SettingsManager manager, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.manager = manager;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        this.manager.saveToServer();
        // Clearing the field means a later scheduleSave finds no finished timer to cancel.
        this.manager.saveTimer = null;
    }
}
