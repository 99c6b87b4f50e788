/*
 * Frame that FocusManager moves to the tapped point and, when no separate FocusArea is given, asks
 * to show the focus state. Each state call looks up the indicator child and changes only that
 * child's background, so the frame itself never changes look.
 */
package com.melvolix.poppy.lib.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.melvolix.poppy.R;

/**
 * Holds the focus indicator (child R.id.focus_indicator) and is moved to the touched point by
 * FocusManager. The focus state is shown on the child, which is usually a FocusArea.
 */
public class RotateLayout extends FrameLayout implements FocusIndicator {

    public RotateLayout(Context context) {
        super(context);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View indicator() {
        View v = findViewById(R.id.focus_indicator);
        // Falls back to the first child when no view has the focus_indicator id; with no children,
        // nothing is shown.
        return v != null ? v : getChildAt(0);
    }

    private void show(int drawable) {
        View v = indicator();
        if (v == null) {
            return;
        }
        // 0 marks clearing because it is never a valid resource id.
        if (drawable == 0) {
            v.setBackgroundDrawable(null);
        } else {
            v.setBackgroundResource(drawable);
        }
    }

    @Override
    public void showStart() {
        show(R.drawable.camera_img_focus_normal);
    }

    @Override
    public void showSuccess() {
        show(R.drawable.camera_img_focus_success);
    }

    @Override
    public void showFail() {
        show(R.drawable.camera_img_focus_failed);
    }

    @Override
    public void clear() {
        show(0);
    }
}
