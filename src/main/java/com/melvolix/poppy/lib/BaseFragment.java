/*
 * Gives support fragments a log tag, a toast and a progress dialog. showToast does nothing once
 * the fragment is detached, because getActivity() is null then.
 */
package com.melvolix.poppy.lib;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.melvolix.poppy.widget.ProgressDialogHelper;

/**
 * Base of the app's support fragments: log tag, toast and the progress dialog.
 */
public class BaseFragment extends Fragment {
    public String TAG = this.getClass().getSimpleName();
    private ProgressDialogHelper progressDialog;

    public void showToast(String text) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialogHelper(getActivity(), msg);
        } else {
            // Unlike BaseActivity, an existing dialog has its message replaced before it is shown
            // again.
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Dropped after dismiss, so the next showProgress builds a new dialog for the current
        // activity.
        progressDialog = null;
    }

    /**
     * Called by the hosting tab activity on Back. True lets the activity handle Back itself;
     * a fragment that consumed the key returns false.
     */
    public boolean onBackPressed() {
        return true;
    }
}
