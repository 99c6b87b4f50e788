/*
 * Builds and shows alert dialogs through one private showDialog, with an OK button and optionally
 * Cancel. Both public methods pass a non-zero OK id, so their dialogs can be cancelled with back
 * and get a DialogCancelListener. A Cancel id adds the negative button with the caller's listener.
 */
package com.melvolix.poppy.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.ContextHolder;
import com.melvolix.poppy.lib.LogUtils;

public class DialogHelper extends ContextHolder {

    public DialogHelper(Context context) {
        super(context);
    }

    private void showDialog(String title, String message,
                            int okResId, int cancelResId,
                            DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener negativeListener) {

        AlertDialog.Builder localBuilder;
        // The Builder(Context, int) constructor exists from API 11 on, so older devices use the
        // default theme; theme id 2 is passed as it stands.
        if (Build.VERSION.SDK_INT >= 11) {
            localBuilder = new AlertDialog.Builder(getContext(), 2);
            LogUtils.logDebug("DialogHelper", "dialog theme2");
        } else {
            localBuilder = new AlertDialog.Builder(getContext());
        }

        localBuilder.setTitle(title);
        localBuilder.setMessage(message);
        // A zero resource id means no button of that kind.
        if (cancelResId != 0) {
            localBuilder.setCancelable(false);
            localBuilder.setNegativeButton(cancelResId, negativeListener);
        }
        if (okResId != 0) {
            // This branch runs after the Cancel branch, so when both ids are given
            // setCancelable(true) replaces the false set above.
            localBuilder.setCancelable(true);
            localBuilder.setPositiveButton(okResId, okListener);
            localBuilder.setOnCancelListener(new DialogCancelListener(this));
        }
        localBuilder.create().show();
    }

    /**
     * 显示带OK按钮的对话框
     *
     * @param title      对话框标题
     * @param message    信息内容
     * @param okListener 点击OK键的监听
     */
    public void showOkDialog(String title, String message, final DialogInterface.OnClickListener okListener) {
        showDialog(title, message, R.string.dialog_ok, 0, okListener, null);
    }

    /**
     * 显示带OK按钮和Cancel按钮的对话框
     * @param title 对话框标题
     * @param message 信息内容
     * @param okListener 点击OK键的监听
     * @param cancelListener 点击Cancel键的监听
     */
    public void showOkCancelDialog(final String title, final String message,
                                   final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener) {
        showDialog(title, message, R.string.dialog_ok, R.string.dialog_cancel, okListener, cancelListener);
    }
}
