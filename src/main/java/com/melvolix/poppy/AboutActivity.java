/*
 * Shows the About screen. The version line comes from SessionManager when the screen is created.
 * Each button handler then opens another screen, opens a named page through PageOpener, or starts
 * an update check whose progress text is handed to UpdateCheckListener.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvolix.poppy.core.PageOpener;
import com.melvolix.poppy.core.SessionManager;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.InitMode;
import com.melvolix.poppy.lib.Log;
import com.umeng.b.b_2;
import com.umeng.fb.c_2;

public class AboutActivity extends BaseActivity {

    private String getVersionInfo() {
        SessionManager sessionManager = new SessionManager(this);
        // Prefixes the session's version name with a Chinese "Version:" label, so a version name
        // of 2.1 shows as 版本：2.1.
        return "版本：" + sessionManager.getVersionName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initActivity(savedInstanceState, InitMode.NO_USER_INIT);
        
        setContentView(R.layout.about_us);
        
        TextView textViewVersionInfo = (TextView) findViewById(R.id.versionInfo);
        textViewVersionInfo.setText(getVersionInfo());
    }
    
    public void onClickWelcome(View view) {
        
        Intent intent = new Intent(this, WelcomeActivity.class);
        // Request code 0 is used, but this class does not override onActivityResult.
        startActivityForResult(intent, 0);
        
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    public void onClickPrivacy(View view) {
        
        PageOpener pageOpener = new PageOpener(this);
        pageOpener.open("privacy");
    }

    public void onClickCheckUpdate(View view) {
        final TextView textViewStatus = (TextView) findViewById(R.id.updateStatus);
        // The wait text is set before the check starts so it shows while the check runs; the same
        // TextView is then given to UpdateCheckListener.
        textViewStatus.setText("正在检查，请稍候……");
        
        b_2.a(this);
        b_2.a(false);
        b_2.b(false);
        b_2.a(new UpdateCheckListener(this, textViewStatus));
    }
    
    public void onClickContactUs(View view) {
        
        PageOpener pageOpener = new PageOpener(this);
        pageOpener.open("contact");
    }

    public void onClickFeedBack(View view) {
        
        Log.d("view", view.toString());
        
        c_2 feedbackAgent = new c_2(this);
        feedbackAgent.f();
    }
}
