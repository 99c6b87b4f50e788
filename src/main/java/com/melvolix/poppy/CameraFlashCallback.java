/*
 * Drives the flash-mode popup. On show it reloads the camera parameters, logs each supported flash
 * mode and marks the current mode on the popup's buttons. On dismiss it stamps the time into
 * lastClickTime.
 */
package com.melvolix.poppy;

import java.util.List;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.widget.PopupHelper;

class CameraFlashCallback implements PopupHelper.PopupCallback {
    final CameraActivity.FlashButtonClickListener owner;

    CameraFlashCallback(CameraActivity.FlashButtonClickListener listener) {
        owner = listener;
    }

    @Override
    public void onShow() {
        owner.activity.parameters = owner.activity.camera.getParameters();
        List<String> list = owner.activity.parameters.getSupportedFlashModes();

        // A null list means the camera reports no flash modes; the popup buttons are then left
        // unchanged.
        if (list != null) {
            for (String mode : list) {
                LogUtils.logDebug("CameraActivity", "support flash mode: " + mode);
            }

            String current = owner.activity.parameters.getFlashMode();
            owner.activity.flashPopup.updateFlashButtons(R.id.camera_falsh_up,
                    R.id.camera_falsh_down, current);
        }

    }

    @Override
    public void onDismiss() {
        owner.activity.lastClickTime = System.currentTimeMillis();
    }

}
