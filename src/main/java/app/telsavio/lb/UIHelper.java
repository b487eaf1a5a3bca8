/*
 * Shows one activity's progress dialog, alert dialogs, snackbars and toasts. The loading dialog is
 * created on its first show and kept in a field, so show, update and dismiss all act on the same
 * instance, each posting its work with runOnUiThread. showMessageDialog and snackBarShort act on
 * the calling thread, while their OnGuiThread and OnUIThread variants post to the main thread
 * first.
 */
package app.telsavio.lb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

/**
 * Dialogs, snackbars and toasts of one activity; every method may be called from any thread.
 */
public class UIHelper {

    Activity activity;
    /**
     * Created lazily by the first showLoadingDialog and reused after that; null until then.
     */
    ProgressDialog loadingDialog;

    public UIHelper(Activity activity) {
        this.activity = activity;
    }

    public void showLoadingDialog(final String strMessage, final String strTitle) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(activity);
                    // Not cancelable, so back or an outside touch cannot close it; only
                    // dismissLoadingDialog does.
                    loadingDialog.setCancelable(false);
                }
                loadingDialog.setTitle(strTitle);
                loadingDialog.setMessage(strMessage);
                loadingDialog.show();
            }
        });
    }

    public void updateLoadingDialog(final String strMessage) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing if the dialog was never shown.
                if (loadingDialog != null) {
                    loadingDialog.setMessage(strMessage);
                }
            }
        });
    }

    public void dismissLoadingDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses only while showing, so a second call does nothing.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public void showMessageDialog(String strMessage, String strTitle) {
        new AlertDialog.Builder(activity)
                .setTitle(strTitle)
                .setMessage(strMessage)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public void showErrorMessageDialog(String strMessage) {
        showMessageDialog(strMessage, activity.getString(R.string.error));
    }

    public void showMessageDialogOnGuiThread(final String strMessage, final String strTitle) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessageDialog(strMessage, strTitle);
            }
        });
    }

    public void showErrorMessageDialogOnGuiThread(final String strMessage) {
        showMessageDialogOnGuiThread(strMessage, activity.getString(R.string.error));
    }

    /**
     * A short snackbar on the view; an action text resource other than 0 adds that action.
     */
    public void snackBarShort(View view, String strText, int intActionTextID, View.OnClickListener actionListener) {
        Snackbar snackbar = Snackbar.make(view, strText, Snackbar.LENGTH_SHORT);
        if (intActionTextID != 0) {
            snackbar.setAction(intActionTextID, actionListener);
        }
        snackbar.show();
    }

    public void snackBarShortOnUIThread(final View view, final String strText, long lngDelayMs,
                                        final int intActionTextID, final View.OnClickListener actionListener) {
        // Posts through a main-looper Handler rather than runOnUiThread, so it always runs later,
        // after lngDelayMs, even when called on the main thread. A delay of 0 means the next
        // looper turn.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                snackBarShort(view, strText, intActionTextID, actionListener);
            }
        }, lngDelayMs);
    }

    public void toastLongOnUIThread(final String strText) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, strText, Toast.LENGTH_LONG).show();
            }
        });
    }
}
