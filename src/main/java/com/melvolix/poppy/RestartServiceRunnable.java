/*
 * Blocks its thread for 30000 ms and then starts CoreService again, so it belongs on a background
 * thread. An interrupt during the wait prints the trace and skips the restart.
 */
package com.melvolix.poppy;

import android.content.Intent;

class RestartServiceRunnable implements Runnable {
    final CoreService service;

    RestartServiceRunnable(CoreService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(30000L);
            Intent intent = new Intent(service, CoreService.class);
            service.startService(intent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
