/*
 * Reconnects the push connection in a loop while PushConnection allows it, waiting a growing delay
 * before each connect attempt. The wait counts down one second at a time through the static
 * PushConnection.remainingSeconds, and each tick and each failure is reported back to
 * PushConnection.
 */
package com.melvolix.poppy.manager;

import com.melvolix.poppy.lib.LogUtils;

import org.jivesoftware.smack.XMPPException;

class ReconnectionThread extends Thread {

    final PushConnection manager;
    private int attempts = 0;

    ReconnectionThread(PushConnection manager) {
        this.manager = manager;
    }

    /**
     * Attempts 1 to 7 wait baseDelay, attempts 8 to 13 wait six times that, and attempt 14 onward
     * waits thirty times that; with baseDelay 10 this gives 10 s, 60 s, then 300 s. The counter
     * never resets within this thread.
     */
    private int nextDelay() {
        attempts += 1;
        if (attempts > 13) {
            return manager.baseDelay * 6 * 5;
        } else if (attempts > 7) {
            return manager.baseDelay * 6;
        } else {
            return manager.baseDelay;
        }
    }

    @Override
    public void run() {
        while (manager.shouldReconnect()) {
            PushConnection.remainingSeconds = nextDelay();
            while (manager.shouldReconnect() && PushConnection.remainingSeconds > 0) {
                LogUtils.logDebug("ReconnectionManager", "remainingSeconds = " + PushConnection.remainingSeconds);
                try {
                    Thread.sleep(1000);
                    PushConnection.remainingSeconds--;
                    manager.notifyCountdown(PushConnection.remainingSeconds);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    manager.notifyError(e);
                }
            }
            try {
                if (manager.shouldReconnect()) {
                    LogUtils.logDebug("ReconnectionManager", "try connect");
                    manager.connection.connect();
                }
            } catch (XMPPException e) {
                manager.notifyError(e);
            } catch (IllegalStateException e) {
            }
        }
    }
}
