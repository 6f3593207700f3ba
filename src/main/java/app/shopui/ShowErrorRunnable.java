/*
 * Runnable that, when shouldShowError is true, hides the fragment's WebView and posts an
 * ErrorDialogRunnable to the UI thread. The dialog message is the text followed by " errorCode:"
 * and the code. When the flag is false, it does nothing.
 */
package app.shopui;

import android.view.View;

import com.dradator.shopcore.ui.CordovaFragment;

public final class ShowErrorRunnable implements Runnable {

    public final boolean shouldShowError;
    public final CordovaFragment fragment;
    public final String message;
    public final int errorCode;

    public ShowErrorRunnable(boolean shouldShowError, CordovaFragment fragment,
                      String message, int errorCode) {
        this.shouldShowError = shouldShowError;
        this.fragment = fragment;
        this.message = message;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        if (shouldShowError) {
            // Hiding the WebView keeps the failed page from showing behind the dialog. Because
            // this branch runs only when shouldShowError is true, the dialog always finishes the
            // activity when OK is pressed.
            fragment.webView.getView().setVisibility(View.GONE);
            fragment.getActivity().runOnUiThread(new ErrorDialogRunnable(fragment, fragment,
                    message + " errorCode:" + errorCode, shouldShowError));
        }
    }
}
