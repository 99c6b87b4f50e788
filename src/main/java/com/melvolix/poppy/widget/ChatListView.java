/*
 * A chat ListView that turns off overscroll on API 9 and later and skips child layout while
 * LetterStageView.fullScreen is set. It also reports events to an optional Handler by message
 * code: 1 when the height drops by more than 180 dp, 0 for any other size change, and 2 on each
 * touch down.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvolix.poppy.lib.ScreenUtils;

public class ChatListView extends ListView {
    private Handler messageHandler;

    public ChatListView(Context c) {
        super(c);
        init();
    }

    public ChatListView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        init();
    }

    public ChatListView(Context c, AttributeSet attrs) {
        super(c, attrs);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    @Override
    protected void layoutChildren() {
        // Skipping the layout pass while full screen leaves the rows where they were until a
        // layout runs with the flag cleared.
        if (!LetterStageView.fullScreen) {
            super.layoutChildren();
        }
    }

    /**
     * With no handler set, size and touch events are still handled but no messages are sent.
     */
    public void setInputHandler(Handler handler) {
        this.messageHandler = handler;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A fresh Message is built for each send, because a Message already sent cannot be queued
        // again. what stays 0 for every size change that is not a large shrink.
        Message msg = new Message();
        msg.what = 0;
        // a large height loss means the soft keyboard was opened
        if (oldh - h > ScreenUtils.dpToPx(getResources(), 180)) {
            ListAdapter adapter = getAdapter();
            if (adapter != null) {
                // Jumps to the last row so the newest message stays in view after the list
                // shrinks.
                setSelection(adapter.getCount() - 1);
            }
            msg.what = 1;
        } else if (h > oldh) {
            msg.what = 0;
        }
        if (messageHandler != null) {
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Message msg = new Message();
            msg.what = 2;
            if (messageHandler != null) {
                messageHandler.sendMessage(msg);
            }
        }
        // The event still reaches the ListView, so sending code 2 does not consume the touch.
        return super.onTouchEvent(ev);
    }
}
