/*
 * Touch-to-focus state machine. setParameters records the shared Camera.Parameters and whether
 * focus and metering areas are supported. initialize supplies the views and listener, and until it
 * gets non-null ones the public methods do nothing. A tap writes areas into the Parameters object
 * and starts focusing through the listener. onAutoFocus then moves the state to success or fail,
 * and a shutter press made during focusing is held until that result and then captures. The class
 * only edits the Parameters object and never passes it to a Camera itself.
 */
package com.melvolix.poppy.lib.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.Collections;
import java.util.List;

/**
 * Touch to focus: a tap on the preview moves the focus indicator there, puts focus and metering
 * areas around that point into the camera parameters and asks the listener to focus. A shutter
 * press during focusing captures when focusing ends.
 */
public class FocusManager {

    /** Implemented by the camera screen, which drives the camera device. */
    public interface FocusListener {
        void autoFocus();

        void cancelAutoFocus();

        boolean capture();

        void onFocusStarted();

        void onFocusFinished();

        void onFocusCanceled();

        boolean isFocusAllowed();
    }

    /**
     * STATE_FOCUSING_SNAP_ON_FINISH means the shutter was pressed before a focus result; it blocks
     * new taps until onAutoFocus arrives. SUCCESS and FAIL stay until the next tap, a successful
     * capture or a reset.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FOCUSING_SNAP_ON_FINISH = 2;
    private static final int STATE_SUCCESS = 3;
    private static final int STATE_FAIL = 4;

    /** Side of the focus area when the indicator has no size yet, in pixels. */
    private static final int DEFAULT_AREA_SIZE = 100;

    /**
     * Focus modes to return to on reset, in order of preference; the first one the camera supports
     * is used.
     */
    private final String[] defaultFocusModes;
    private int state = STATE_IDLE;
    /**
     * True only when initialize got an indicator layout, a preview frame and a listener; focusArea
     * may still be null.
     */
    private boolean initialized;
    /**
     * Shared with the caller: focus areas, metering areas and the focus mode are written into this
     * object.
     */
    private Camera.Parameters parameters;
    private boolean focusAreaSupported;
    private boolean meteringAreaSupported;
    private RotateLayout indicatorLayout;
    private View previewFrame;
    private FocusArea focusArea;
    private FocusListener listener;
    /**
     * mirror and displayOrientation describe how the preview is drawn; toCameraArea undoes both to
     * map a tap back to sensor coordinates.
     */
    private boolean mirror;
    private int displayOrientation;

    public FocusManager(String[] defaultFocusModes) {
        this.defaultFocusModes = defaultFocusModes;
    }

    public void setParameters(Camera.Parameters parameters) {
        this.parameters = parameters;
        List<String> modes = parameters.getSupportedFocusModes();
        // Touch focus needs at least one focus area and FOCUS_MODE_AUTO, because onTouch switches
        // to that mode. A null mode list counts as unsupported.
        focusAreaSupported = parameters.getMaxNumFocusAreas() > 0 && modes != null
                && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
        // Metering is checked separately, so a camera may meter at the tap even when it cannot
        // focus there.
        meteringAreaSupported = parameters.getMaxNumMeteringAreas() > 0;
    }

    /**
     * @param displayOrientation the clockwise turn of the preview, used to map view points to
     *                           the camera's -1000..1000 area coordinates
     */
    public void initialize(RotateLayout indicatorLayout, View previewFrame, FocusArea focusArea,
                           FocusListener listener, boolean mirror, int displayOrientation) {
        this.indicatorLayout = indicatorLayout;
        this.previewFrame = previewFrame;
        this.focusArea = focusArea;
        this.listener = listener;
        this.mirror = mirror;
        this.displayOrientation = displayOrientation;
        initialized = indicatorLayout != null && previewFrame != null && listener != null;
    }

    public boolean onTouch(MotionEvent event) {
        // Taps are refused while a capture waits for a focus result and whenever the listener
        // forbids focusing. A false return tells the caller the event was not used.
        if (!initialized || state == STATE_FOCUSING_SNAP_ON_FINISH || !listener.isFocusAllowed()) {
            return false;
        }
        // The tap is handled when the finger is lifted.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // A new tap replaces any earlier run or result: it is cancelled, and the listener told,
        // before the new area is set.
        if (state == STATE_FOCUSING || state == STATE_SUCCESS || state == STATE_FAIL) {
            cancelAutoFocus();
        }
        int x = Math.round(event.getX());
        int y = Math.round(event.getY());
        // The area's side is the indicator's width in view pixels, or 100 before the indicator has
        // been laid out.
        int size = indicatorLayout.getWidth() > 0 ? indicatorLayout.getWidth() : DEFAULT_AREA_SIZE;
        // One area with weight 1 serves for both focus and metering.
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(toCameraArea(x, y, size), 1));
        // parameters is null only before setParameters, when both flags are still false, so in
        // that case only the indicator moves.
        if (parameters != null) {
            if (focusAreaSupported) {
                parameters.setFocusAreas(areas);
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            if (meteringAreaSupported) {
                parameters.setMeteringAreas(areas);
            }
        }
        moveIndicator(x, y);
        // Without focus area support the state is idle here, so updateIndicator clears the ring
        // that was just moved.
        if (focusAreaSupported) {
            autoFocus();
        } else {
            updateIndicator();
        }
        return true;
    }

    public void onShutterPressed() {
        if (!initialized) {
            return;
        }
        // After a result the shutter captures at once. In any other state, idle included, the snap
        // state is set and capture waits for onAutoFocus.
        if (state == STATE_SUCCESS || state == STATE_FAIL) {
            capture();
        } else {
            // Focusing is under way; the picture is taken when it ends.
            state = STATE_FOCUSING_SNAP_ON_FINISH;
            updateIndicator();
        }
    }

    /**
     * Takes the camera's focus result. In any state other than the two focusing ones, for example
     * idle after cancelAutoFocus, the result is ignored.
     */
    public void onAutoFocus(boolean focused) {
        if (state == STATE_FOCUSING_SNAP_ON_FINISH) {
            // The result is shown before capture. If capture reports success, the state goes idle
            // and the ring clears; otherwise it stays at success or fail.
            state = focused ? STATE_SUCCESS : STATE_FAIL;
            updateIndicator();
            capture();
        } else if (state == STATE_FOCUSING) {
            state = focused ? STATE_SUCCESS : STATE_FAIL;
            updateIndicator();
            // onFocusFinished is sent only on this path; the snap path calls capture instead.
            if (listener != null) {
                listener.onFocusFinished();
            }
        }
    }

    /**
     * Drops the touched areas, puts the indicator back in the middle and returns to the default
     * focus mode.
     */
    public void resetTouchFocus() {
        if (!initialized) {
            return;
        }
        // The state goes straight to idle without asking the listener to cancel focusing.
        state = STATE_IDLE;
        if (parameters != null) {
            if (focusAreaSupported) {
                // null removes the tapped areas so the camera picks its own.
                parameters.setFocusAreas(null);
            }
            if (meteringAreaSupported) {
                parameters.setMeteringAreas(null);
            }
            // If no preferred mode is supported, the focus mode stays as it was, which after a tap
            // is auto.
            String mode = getDefaultFocusMode();
            if (mode != null) {
                parameters.setFocusMode(mode);
            }
        }
        ViewGroup.LayoutParams lp = indicatorLayout.getLayoutParams();
        // Margins are zeroed so the tap position no longer offsets the centred indicator.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(0, 0, 0, 0);
        }
        // The centring rule or gravity undoes what moveIndicator set for the same layout type.
        if (lp instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;
        }
        indicatorLayout.requestLayout();
        updateIndicator();
    }

    /**
     * The state is set to FOCUSING before the listener is called, so a result delivered during
     * listener.autoFocus is still accepted by onAutoFocus.
     */
    private void autoFocus() {
        state = STATE_FOCUSING;
        listener.onFocusStarted();
        listener.autoFocus();
        updateIndicator();
    }

    private void cancelAutoFocus() {
        // The state goes idle first, so a result from the cancelled run that arrives during these
        // calls is ignored.
        state = STATE_IDLE;
        listener.cancelAutoFocus();
        listener.onFocusCanceled();
        updateIndicator();
    }

    private void capture() {
        // When capture returns false, the state and indicator stay as they are, so a later shutter
        // press tries again.
        if (listener != null && listener.capture()) {
            state = STATE_IDLE;
            updateIndicator();
        }
    }

    /** The first of the default focus modes that the camera supports. */
    private String getDefaultFocusMode() {
        // Returns null when no preferred mode is supported or either list is missing;
        // resetTouchFocus then keeps the current mode.
        List<String> supported = parameters.getSupportedFocusModes();
        if (defaultFocusModes != null && supported != null) {
            for (String mode : defaultFocusModes) {
                if (supported.contains(mode)) {
                    return mode;
                }
            }
        }
        return null;
    }

    private FocusIndicator indicator() {
        // Uses focusArea when given; otherwise the layout shows the state on its own child.
        return focusArea != null ? focusArea : indicatorLayout;
    }

    private void updateIndicator() {
        FocusIndicator indicator = indicator();
        if (state == STATE_FOCUSING || state == STATE_FOCUSING_SNAP_ON_FINISH) {
            indicator.showStart();
        } else if (state == STATE_SUCCESS) {
            indicator.showSuccess();
        } else if (state == STATE_FAIL) {
            indicator.showFail();
        } else {
            indicator.clear();
        }
    }

    /** Centres the indicator on the touched point, kept inside the preview. */
    private void moveIndicator(int x, int y) {
        ViewGroup.LayoutParams lp = indicatorLayout.getLayoutParams();
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        // Before the first layout both sizes are 0, so the indicator's top-left corner lands on
        // the tap.
        int w = indicatorLayout.getWidth();
        int h = indicatorLayout.getHeight();
        // Example: a 1080-wide preview, a 200-wide indicator and x = 1050 give left = min(950,
        // 880) = 880. If the indicator is wider than the preview, left is 0.
        int left = clamp(x - w / 2, 0, Math.max(0, previewFrame.getWidth() - w));
        int top = clamp(y - h / 2, 0, Math.max(0, previewFrame.getHeight() - h));
        ((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, 0, 0);
        // Drops the centring rule that resetTouchFocus may have added, so the margins place the
        // indicator.
        if (lp instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        } else if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = Gravity.LEFT | Gravity.TOP;
        }
        indicatorLayout.requestLayout();
    }

    /**
     * Maps a square of the given side around a preview point to camera area coordinates, where
     * the whole sensor spans -1000..1000 on both axes.
     */
    private Rect toCameraArea(int x, int y, int size) {
        // toView maps sensor coordinates onto the view: mirror, rotate by displayOrientation,
        // scale 2000 units to the view size, then move the origin from the centre to the top-left.
        // Its inverse maps view pixels back.
        int viewWidth = previewFrame.getWidth();
        int viewHeight = previewFrame.getHeight();
        Matrix toView = new Matrix();
        toView.setScale(mirror ? -1 : 1, 1);
        toView.postRotate(displayOrientation);
        toView.postScale(viewWidth / 2000f, viewHeight / 2000f);
        toView.postTranslate(viewWidth / 2f, viewHeight / 2f);
        // Example with no mirror, orientation 0 and a 1000x2000 view: point (500, 1000) maps to
        // (0, 0), and point (1000, 2000) maps to (1000, 1000).
        Matrix toCamera = new Matrix();
        toView.invert(toCamera);
        // The square is kept inside the view, like the indicator, so a tap near an edge is not cut
        // short.
        int left = clamp(x - size / 2, 0, Math.max(0, viewWidth - size));
        int top = clamp(y - size / 2, 0, Math.max(0, viewHeight - size));
        RectF rect = new RectF(left, top, left + size, top + size);
        // mapRect stores the bounds of the mapped square, so left and top stay the smaller values
        // after a rotation or mirror.
        toCamera.mapRect(rect);
        // Rounding can land just outside the sensor range, so each side is clamped back into
        // -1000..1000.
        return new Rect(clamp(Math.round(rect.left), -1000, 1000), clamp(Math.round(rect.top), -1000, 1000),
                clamp(Math.round(rect.right), -1000, 1000), clamp(Math.round(rect.bottom), -1000, 1000));
    }

    /**
     * Returns min when v is below it and max when v is above it. Callers keep min at or below max
     * by using Math.max.
     */
    private static int clamp(int v, int min, int max) {
        return v < min ? min : (v > max ? max : v);
    }
}
