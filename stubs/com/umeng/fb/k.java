// Stand-in for Umeng feedback under the obfuscated name the app calls (com.umeng.fb.k, the
// FeedbackAgent of one SDK build): opening the feedback screen and syncing replies do nothing.
package com.umeng.fb;

import android.content.Context;

public class k {

    public k(Context context) {
    }

    /** startFeedbackActivity */
    public void f() {
    }

    /** sync */
    public void c() {
    }
}
