/*
 * View whose background drawable shows the focus state: normal while focusing, success or failed
 * when focusing ends, and none when cleared. FocusManager draws on it directly when one is given.
 */
package com.melvolix.poppy.lib.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melvolix.poppy.R;

/**
 * The focus ring drawn at the touched point; its background follows the focus state.
 */
public class FocusArea extends View implements FocusIndicator {

    public FocusArea(Context context) {
        super(context);
    }

    public FocusArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showStart() {
        setBackgroundResource(R.drawable.camera_img_focus_normal);
    }

    @Override
    public void showSuccess() {
        setBackgroundResource(R.drawable.camera_img_focus_success);
    }

    @Override
    public void showFail() {
        setBackgroundResource(R.drawable.camera_img_focus_failed);
    }

    @Override
    public void clear() {
        // A null background leaves nothing drawn until the next show call.
        setBackgroundDrawable(null);
    }
}
