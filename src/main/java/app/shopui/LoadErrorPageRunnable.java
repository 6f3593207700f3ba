/*
 * Runnable that loads a given url into the fragment's Cordova WebView through showWebPage.
 * FragmentCordovaInterface runs it on the UI thread to show the configured error page.
 */
package app.shopui;

import com.dradator.shopcore.ui.CordovaFragment;

public final class LoadErrorPageRunnable implements Runnable {
    public final CordovaFragment fragment;
    public final String url;

    public LoadErrorPageRunnable(CordovaFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public final void run() {
        // 加载错误的html文件
        fragment.webView.showWebPage(url, false, true, null);
    }
}
