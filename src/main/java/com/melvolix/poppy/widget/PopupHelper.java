/*
 * Wraps a PopupWindow around an inflated layout, shows it centred just below an anchor view and
 * tracks whether it is showing. Clicking the content and the window's own dismissal both route
 * through dismiss(), which clears the flag, closes the window and notifies an optional
 * PopupCallback. It also attaches click listeners to views inside the layout and updates two
 * flash-mode buttons so that their tags and icons offer the two modes other than the current one.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.ScreenUtils;

public class PopupHelper {

    /**
     * True from show() until the next dismiss().
     */
    public boolean showing = false;
    private Context context;
    private View contentView;
    private PopupWindow popup;

    private PopupCallback callback;

    public PopupHelper(Context context, int resource) {
        this.context = context;
        contentView = LayoutInflater.from(this.context).inflate(resource, null);
        initPopup();
    }

    public void setCallback(PopupCallback callback) {
        this.callback = callback;
    }

    private void initPopup() {
        // Wraps the content at its natural size and is created without focus, so the window
        // beneath keeps input focus.
        popup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        popup.setOutsideTouchable(true);

//        Menu background
        popup.setBackgroundDrawable(context.getResources().getDrawable(R.color.total_transparent));

        popup.setFocusable(false);

        contentView.setOnClickListener(new PopupClickListener(this));

        popup.setOnDismissListener(new PopupDismissListener(this));
    }

    public void show(View v) {
        showing = true;

        Point p = ScreenUtils.getViewPosition(v);

        // Measuring with zero specs gives the layout's natural size before it is shown, which the
        // centring below needs.
        contentView.measure(0,0);

        // Centres the popup on the anchor and places it directly under it; e.g. anchor at x 100
        // with width 80 and popup width 40 gives x = 100 + 40 - 20 = 120.
        int x = p.x + v.getWidth() / 2 - contentView.getMeasuredWidth() / 2;
        int y = p.y + v.getHeight();

        popup.showAtLocation(v.getRootView(), Gravity.NO_GRAVITY, x, y);

        if (callback != null) callback.onShow();
    }

    /**
     * Reached directly and also from PopupClickListener and PopupDismissListener.
     */
    public void dismiss() {
        showing = false;

        popup.dismiss();

        if (callback != null) callback.onDismiss();
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        View btn = contentView.findViewById(id);
        // Ids not found in the layout are skipped.
        if (btn != null) btn.setOnClickListener(listener);
    }

    /**
     * Given the current flash mode, each button's tag becomes one of the two other modes and its
     * icon matches; e.g. "off" makes left auto and right on, and an unrecognised mode changes
     * nothing.
     */
    public void updateFlashButtons (int btnLeftId, int btnRightId, String mode) {
        ImageButton btnLeft = (ImageButton) contentView.findViewById(btnLeftId);
        ImageButton btnRight = (ImageButton) contentView.findViewById(btnRightId);

        if (mode.equals("auto")) {
            btnLeft.setTag("on");
            btnRight.setTag("off");

            btnLeft.setImageResource(R.drawable.camera_icon_flash_on_selector);
            btnRight.setImageResource(R.drawable.camera_icon_flash_off_selector);
        } else if (mode.equals("off")) {
            btnLeft.setTag("auto");
            btnRight.setTag("on");

            btnLeft.setImageResource(R.drawable.camera_icon_flash_auto_selector);
            btnRight.setImageResource(R.drawable.camera_icon_flash_on_selector);
        } else if (mode.equals("on")) {
            btnLeft.setTag("off");
            btnRight.setTag("auto");

            btnLeft.setImageResource(R.drawable.camera_icon_flash_off_selector);
            btnRight.setImageResource(R.drawable.camera_icon_flash_auto_selector);
        }
    }


    /**
     * Optional observer told after the popup is shown and after dismiss runs.
     */
    public interface PopupCallback {

        void onShow();

        void onDismiss();

    }

}
