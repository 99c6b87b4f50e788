/*
 * Tears down a user session and reads app facts. logout wipes every local store through
 * clearAllData, then opens the login screen, finishes the other tracked activities, stops
 * CoreService and unregisters push. logoutWithMessage adds a toast after that, and
 * openForbiddenPage swaps the screens for the forbidden one. The static helpers read the channel
 * and other values from the manifest meta-data and need no instance.
 */
package com.melvolix.poppy.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.melvolix.image.CacheManager;
import com.melvolix.image.HttpRequest;
import com.melvolix.poppy.AppForbiddenActivity;
import com.melvolix.poppy.AppLoginActivity;
import com.melvolix.poppy.CoreService;
import com.melvolix.poppy.lib.ContextHolder;
import com.melvolix.poppy.lib.DatabaseHelper;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.social.AccessToken;
import com.tencent.android.tpush.XGPushManager;

public class AppManager extends ContextHolder
{

    /**
     * Shared activity stack, used to finish every tracked screen except the one just opened.
     */
    private ActivityStack navigator;

    public AppManager(Context context) {
        super(context);
        LogUtils.logDebug("AppManager", "[AppManager] -- start!");
        this.navigator = ActivityStack.getInstance();
    }

    /**
     * 退出登录
     */
    public void logout() {
        clearAllData();
        IntentLauncher.openLoginClearTask(getContext());
        // Runs after the login intent is sent, so AppLoginActivity is kept while every other
        // tracked activity is finished.
        navigator.finishAllExcept(AppLoginActivity.class);
        getContext().stopService(new Intent(getContext(), CoreService.class));
        XGPushManager.unregisterPush(getContext());
    }

    /**
     * 被禁用
     *
     * @param code 错误代码
     * @param time 时间
     */
    public void openForbiddenPage(int code, long time) {
        Intent intent = new Intent(getContext(), AppForbiddenActivity.class);
        Bundle bundle = new Bundle();
        // Extras keys are "status" for the code and "times" for the time; the receiving screen
        // must read the same keys.
        bundle.putInt("status", code);
        bundle.putLong("times", time);
        intent.putExtras(bundle);
        // API answers reach here with the application context too, as the logout's login page does.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        // Called after startActivity, so the forbidden screen is kept while all other tracked
        // activities close.
        navigator.finishAllExcept(AppForbiddenActivity.class);
    }

    public void logoutWithMessage(int code, String message) {
        logout();
        // The toast comes after logout has already sent the login intent.
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * 清除所有用户数据
     */
    public boolean clearAllData()
    {
        //清除内存中用户信息
        UserInfo.getInstance(getContext()).logout();
        //清除AccessToken数据
        AccessToken.clearAll(getContext());
        //清除数据库中所有数据
        DatabaseHelper helper = new DatabaseHelper(getContext());
        // Tables are dropped and then rebuilt through onCreate, which leaves an empty schema
        // rather than no tables; closing the helper releases the connection opened here.
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.dropTables(db);
        helper.onCreate(db);
        helper.close();

        //清除缓存中所有的数据
        clearLocalCaches();

        //清除本地数据信息
        getContext().getSharedPreferences("MELVOLIX",
                Context.MODE_PRIVATE).edit().clear().commit();
        // Each named preference file, like the default one below, is cleared with commit, which
        // writes synchronously, so the wipe is on disk before logout opens the login screen.
        getContext().getSharedPreferences("hall_user_info",
                Context.MODE_PRIVATE).edit().clear().commit();
        getContext().getSharedPreferences("com.melvolix.poppy.STAT",
                Context.MODE_PRIVATE).edit().clear().commit();
        getContext().getSharedPreferences("FRIEND_LAST_UPDATE_TIME",
                Context.MODE_PRIVATE).edit().clear().commit();
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().clear().commit();
        // Returns true on every path that reaches here; no step reports failure through the
        // result.
        return true;
    }

    /**
     * 清除本地数据
     */
    private void clearLocalCaches() {
        CacheManager.getInstance(getContext()).deleteAll();
        HttpRequest.clearCache(getContext());
    }

    public String getVersionName()
    {
        // Stays null if the package lookup throws, so callers must handle a null version name.
        String versionName = null;
        try
        {
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取所在渠道标识
     * @param context 上下文
     *
     * @return  返回所在渠道标识
     */
    public static String getChannel(Context context) {
        String channel = null;
        // channel starts as null, so the meta-data lookup runs each time; a missing or empty value
        // falls back to "Common".
        if (TextUtils.isEmpty(channel)) {
            channel = getMetaData(context, "UMENG_CHANNEL");
        }
        if (TextUtils.isEmpty(channel)) {
            channel = "Common";
        }
        return channel;
    }

    /**
     * 读取AndroidManifest.xml中的metadata
     * @param context 上下文
     * @param name metadata名
     *
     * @return 取出的metadata，如果不存在则返回null
     */
    public static String getMetaData(Context context, String name) {
        String data = null;

        // A null context or name returns null at once instead of reaching the package lookup.
        if (context == null || name == null) {
            return null;
        }

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai != null ? ai.metaData : null;
            if (bundle != null) {
                Object value = bundle.get(name);
                if (value != null) {
                    // String.valueOf turns non-string meta-data into text, so a numeric value of
                    // 100 in the manifest comes back as "100".
                    data = String.valueOf(value);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // NameNotFoundException is swallowed, so a missing package and a missing key both give
        // null.
        return data;
    }



}
