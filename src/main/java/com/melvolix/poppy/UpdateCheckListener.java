/*
 * Handles the result of an update check on the settings screen. The status code picks a toast and
 * the title text shown on the check-version row; afterwards the listener unregisters itself and
 * logs an analytics event. Each instance therefore reacts to a single result, and a new check must
 * register a listener again.
 */
package com.melvolix.poppy;

import android.view.View;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

class UpdateCheckListener implements UmengUpdateListener {
    final MySettingsActivity settingsActivity;

    UpdateCheckListener(MySettingsActivity activity) {
        settingsActivity = activity;
    }

    @Override
    public void onUpdateReturned(int code, UpdateResponse updateResponse) {
        // Code 0 opens the update dialog; code 1 reports the current version is the latest; code 2
        // reports no wifi; code 3 reports a timeout. Any other code leaves the title and toasts
        // unchanged.
        switch (code) {
            case 0:
                UmengUpdateAgent.showUpdateDialog(settingsActivity, updateResponse);
                settingsActivity.checkVersionsTitle.setText("检查新版本");
                break;

            case 1:
                Toast.makeText(settingsActivity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                // Only in the up-to-date case is the title's parent view made unclickable, so a
                // later tap on that row is not handled as a click.
                settingsActivity.checkVersionsTitle.setText("当前已是最新版本");
                ((View) settingsActivity.checkVersionsTitle.getParent()).setClickable(false);
                break;

            case 2:
                Toast.makeText(settingsActivity, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                settingsActivity.checkVersionsTitle.setText("检查新版本");
                break;

            case 3:
                Toast.makeText(settingsActivity, "网络连接超时", Toast.LENGTH_SHORT).show();
                settingsActivity.checkVersionsTitle.setText("检查新版本");
                break;

        }
        // Clearing the listener after handling means a later result is not routed to this
        // instance.
        UmengUpdateAgent.setUpdateListener((UmengUpdateListener) null);
        // The analytics event is logged for every code, including the ones not handled above.
        MobclickAgent.onEvent(settingsActivity.getApplicationContext(), "V4_My_Setting_CheckUpdate");
    }
}
