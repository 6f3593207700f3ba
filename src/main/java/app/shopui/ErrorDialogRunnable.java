/*
 * Runnable that shows a modal error dialog over a CordovaFragment's activity, with the fixed title
 * "Application Error" and one "OK" button. Pressing OK dismisses the dialog and, when
 * finishOnDismiss is set, finishes that activity. If building or showing the dialog throws, the
 * owner fragment's activity is finished instead.
 */
package app.shopui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dradator.shopcore.ui.CordovaFragment;

public final class ErrorDialogRunnable implements Runnable {
    public final String title;

    public final String message;
    /** 按钮显示文字 */
    public final String buttonText = "OK";
    public final boolean finishOnDismiss;
    public final CordovaFragment fragment;
    public final CordovaFragment owner;

    /**
     * Only the message and finish behavior vary; the title and button text are fixed.
     */
    public ErrorDialogRunnable(CordovaFragment owner, CordovaFragment fragment,
                        String message, boolean finishOnDismiss) {
        this.owner = owner;
        this.fragment = fragment;
        title = "Application Error";
        this.message = message;
        this.finishOnDismiss = finishOnDismiss;
    }

    @Override
    public final void run() {
        try {
            // The dialog uses fragment's activity, but the fallback in the catch block finishes
            // owner's activity. ShowErrorRunnable passes the same fragment for both.
            AlertDialog.Builder dlg = new AlertDialog.Builder(fragment.getActivity());

            dlg.setMessage(message);
            dlg.setTitle(title);
            // The dialog is not cancelable, so back presses and outside touches do not close it
            // and the OK button is the only way out.
            dlg.setCancelable(false);
            dlg.setPositiveButton(buttonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (finishOnDismiss) {
                                fragment.getActivity().finish();
                            }
                        }
                    });
            dlg.create();
            dlg.show();
        } catch (Exception e) {
            owner.getActivity().finish();
        }
    }
}
