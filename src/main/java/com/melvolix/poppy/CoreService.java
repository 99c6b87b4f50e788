/*
 * Keeps a background service running for a signed-in user. On creation it builds a UserManager,
 * and only when the profile's userState is USER_OK does it register connectivity and screen-on
 * receivers, start the shared CommManager connection and register for push. The receivers reuse
 * startCommManager and the commManager field to reconnect when the network returns or the screen
 * turns on. StartupThread calls HttpRequest.resendFrozen at creation and again on each regained
 * network. onDestroy tears down the receivers and the connection, then launches
 * RestartServiceRunnable while the user is still USER_OK.
 */
package com.melvolix.poppy;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.melvolix.image.HttpRequest;
import com.melvolix.poppy.lib.CrashHandler;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.manager.CommManager;
import com.melvolix.poppy.manager.NotificationManager2;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.UserInfo;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class CoreService extends Service
{

    /**
     * Both receivers stay null unless registerReceivers ran, which is why onDestroy checks each
     * one before unregistering it.
     */
    private ConnectivityReceiver connectivityReceiver;
    private ScreenOnReceiver screenOnReceiver;
    /**
     * Set only by startCommManager and reset in onDestroy; the receivers read null as meaning no
     * connection has been started yet.
     */
    private CommManager commManager = null;
    private NotificationManager2 pushNotificationManager;
    /**
     * Created first in onCreate; every status check reads userSession.getProfile().userState, so
     * it must exist before any other step runs.
     */
    private UserManager userSession;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        LogUtils.logDebug("CoreService", "[Core] onCreate");
        super.onCreate();
        // Any exception during startup is handed to CrashHandler.saveCrash instead of propagating
        // out of onCreate.
        try {
            initUserSession();
            // When the status check fails it has already called stopSelf, so receivers, connection
            // and push are all skipped; StartupThread still starts on both paths.
            if (checkUserStatus()) {
                registerReceivers();
                startCommManager();
                registerPush();
            }

            new StartupThread().start();

        }
        catch (Exception e) {
            CrashHandler.getInstance().saveCrash(e);
        }
    }

    private void startCommManager()
    {
        // Network and USER_OK are checked again here because ConnectivityReceiver also calls this
        // method later, long after onCreate's own check.
        if (ScreenUtils.isNetworkAvailable(getApplicationContext()) && userSession.getProfile().userState == UserInfo.UserState.USER_OK) {

            // Logged before the assignment, so this shows the previous value, which is null on
            // first start.
            LogUtils.logDebug("CoreService", "[Coreservice onCreate]  commManager == " + commManager);
            commManager = CommManager.getInstance(this);
            // The first connect passes 0, while the screen-on path reconnects with connect(3000).
            commManager.connect(0);
        }
    }

    private void registerPush()
    {
        XGPushConfig.enableDebug(this.getApplicationContext(), false);
        // The registration string is KID_ followed by the profile's kid, e.g. kid 123 gives
        // KID_123; the same string is logged on the next line.
        XGPushManager.registerPush(this.getApplicationContext(), "KID_" + userSession.getProfile().kid);
        LogUtils.logInfo(CoreService.class.getSimpleName(), "KID_" + userSession.getProfile().kid);
        LogUtils.logInfo(CoreService.class.getSimpleName(), "token_" + XGPushConfig.getToken(getApplicationContext()));

        pushNotificationManager = NotificationManager2.getInstance(this.getApplicationContext());
        // The builder from NotificationManager2 is installed under id 1 on the application
        // context.
        XGPushManager.setPushNotificationBuilder(this.getApplicationContext(), 1, pushNotificationManager.createNotificationBuilder());
    }

    private void initUserSession()
    {
        this.userSession = new UserManager(this);
    }

    private boolean checkUserStatus()
    {
        // Besides returning false this stops the service, which leads to onDestroy; its userState
        // check fails again there, so no restart is launched.
        if (userSession.getProfile().userState != UserInfo.UserState.USER_OK)
        {
            LogUtils.logDebug("CoreService", "[Core] check userStatus error");
            stopSelf();
            return false;
        }

        return true;
    }

    private void registerReceivers()
    {
        this.connectivityReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);

        // ACTION_SCREEN_ON is delivered only to receivers registered at runtime, so this receiver
        // has to be registered here rather than declared statically.
        this.screenOnReceiver = new ScreenOnReceiver();
        IntentFilter onFilter = new IntentFilter();
        onFilter.setPriority(Integer.MAX_VALUE);
        onFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenOnReceiver, onFilter);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent,
        // flags and startId are ignored.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try {
            if (connectivityReceiver != null)
                unregisterReceiver(connectivityReceiver);

            if (screenOnReceiver != null)
                unregisterReceiver(screenOnReceiver);

            LogUtils.logDebug("CoreService", "[Core] onDestroy");

            if (commManager != null) {
                LogUtils.logDebug("CoreService", "[core] commManager.disCommManager ...");
                commManager.destroy();
                // Reset after destroy() so the field once more means no connection.
                commManager = null;
            }

            // A restart is requested only while the user is still USER_OK, so a service stopped by
            // checkUserStatus stays stopped.
            if (userSession.getProfile().userState == UserInfo.UserState.USER_OK) {

                LogUtils.logDebug("CoreService", "[Core] reStartService");
                new Thread(new RestartServiceRunnable(this)).start();

            }
        }
        catch (Exception e) {
            CrashHandler.getInstance().saveCrash(e);
        }
    }

    /**
     * Runs HttpRequest.resendFrozen off the main thread. A new instance is started each time, so
     * runs started from onCreate and from network changes can overlap.
     */
    private class StartupThread extends Thread {

        @Override
        public void run()
        {
            HttpRequest.resendFrozen(getApplicationContext());
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        /**
         * Reassigned on every broadcast; nothing outside onReceive reads them.
         */
        private NetworkInfo networkInfo;
        private ConnectivityManager connectivityManager;

        @Override
        public void onReceive(Context arg0, Intent arg1)
        {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // A partial wake lock keeps the CPU awake while this handler runs. It is released at
            // the end of onReceive, so the StartupThread started below may still be running after
            // the release.
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "core");
            wakeLock.acquire();

            LogUtils.logDebug("CoreService", "[Core] 网络状态发生变化");
            String netTypeName;
            if (arg1.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();
                // Only an available active network counts as connected. A null or unavailable
                // network is just logged, and nothing else happens.
                if (networkInfo != null && networkInfo.isAvailable())
                {
                    netTypeName = networkInfo.getTypeName();

                    if (networkInfo != null) {
                        LogUtils.logDebug(CoreService.class.getSimpleName(), "[NetStatus] ======================");
                        LogUtils.logDebug(CoreService.class.getSimpleName(), "[NetStatus]" + networkInfo.getState());
                        LogUtils.logDebug(CoreService.class.getSimpleName(), "[NetStatus] details state:" + networkInfo.getDetailedState());
                        LogUtils.logDebug(CoreService.class.getSimpleName(), "[NetStatus] ======================");
                    }

                    LogUtils.logDebug("CoreService", "[NetStatus] 连接网络网 " + netTypeName);
                    // With no manager this tries to create and connect one, subject to
                    // startCommManager's own network and USER_OK checks; with an existing manager,
                    // stopService() is called on it instead.
                    if (commManager == null) {

                        startCommManager();
                    }
                    else {
                        commManager.stopService();
                    }

                    // Queued work is resent after every regained connection, whichever branch ran
                    // above.
                    new StartupThread().start();
                }
                else
                {
                    LogUtils.logDebug("CoreService", "[NetStatus] 断网");
                }
            }

            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }

    private class ScreenOnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1)
        {
            if (TextUtils.equals(arg1.getAction(), Intent.ACTION_SCREEN_ON)) {
                LogUtils.logDebug("CoreService", "-- [screen on] --");
                if (ScreenUtils.isNetworkAvailable(arg0))
                {
                    // The non-short-circuit | calls both isAuthenticated() and isConnected(), and
                    // either one returning false triggers a reconnect. A null commManager falls to
                    // the else branch, so this receiver never creates a manager.
                    if (commManager != null && (!commManager.isAuthenticated() | !commManager.isConnected())) {
                        // Connection is disabled first, then connect is called with 3000 rather
                        // than the 0 used at startup.
                        commManager.setConnectionEnabled(false);
                        commManager.connect(3000);
                    } else {
                        LogUtils.logDebug("CoreService", "-- [连接状态正常...ing...] --");
                    }
                }
                else {
                    // Without a network only the current state is logged; no reconnect is tried.
                    if (commManager != null) {
                        LogUtils.logDebug("CoreService", "-- [连接状态...ing...] --" + commManager.isConnected() + "---" + commManager.isAuthenticated());
                    } else {
                        LogUtils.logDebug("CoreService", "-- [无网络下启动程序] --");
                    }
                }
            }
        }

    }
}
