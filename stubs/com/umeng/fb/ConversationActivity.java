// Stand-in for Umeng feedback's screen (com.umeng.fb.ConversationActivity), opened by k.f(): a
// plain screen built in code, with the ids the app's resources name for it. It lists this device's
// thread (the texts sent and the replies, kept by k) and fetches it again on opening; a text typed
// and sent goes to the stand-in server through k (an empty one is not sent), and the thread the
// server answers is listed.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationActivity extends Activity {

    private LinearLayout list;
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is built in code here, and only its ids are looked up by name; the SDK's own
        // screen is inflated from the layout resources it ships with.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setId(id("umeng_fb_reply_list"));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        content = new EditText(this);
        content.setId(id("umeng_fb_reply_content"));
        content.setHint("请输入您的反馈意见");
        root.addView(content);
        Button send = new Button(this);
        send.setId(id("umeng_fb_send"));
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = content.getText().toString().trim();
                if (text.length() > 0) {
                    sync(text);
                }
            }
        });
        root.addView(send);
        setContentView(root);
        show();
        sync(null);
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    /** Sends the text (none when null) on a background thread, then lists the thread. */
    private void sync(final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean sent = k.sync(getApplicationContext(), text);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!sent) {
                            Toast.makeText(ConversationActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
                        } else if (text != null) {
                            content.setText("");
                        }
                        show();
                    }
                });
            }
        }, "umeng-fb-send").start();
    }

    private void show() {
        list.removeAllViews();
        JSONArray thread = k.thread(this);
        for (int i = 0; i < thread.length(); i++) {
            JSONObject item = thread.optJSONObject(i);
            TextView row = new TextView(this);
            row.setText(item.optString("content"));
            row.setGravity("user".equals(item.optString("type")) ? Gravity.END : Gravity.START);
            list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
