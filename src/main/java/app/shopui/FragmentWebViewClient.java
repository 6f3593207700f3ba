/*
 * WebView client for a CordovaFragment that keeps the fragment's title bar and loading state in
 * step with page loads. On each resource load, the title bar's second left view is shown only if
 * the WebView can go back. When a page finishes, a pending reload request clears the back history,
 * the progress bar is hidden and jsReady is set. The fragment's queued JavaScript is flushed one
 * second later.
 */
package app.shopui;

import android.view.View;
import android.webkit.WebView;

import com.dradator.shopcore.ui.CordovaFragment;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * 自定义WebviewClient扩展类
 */
public final class FragmentWebViewClient extends SystemWebViewClient {

    public final CordovaFragment fragment;

    public FragmentWebViewClient(CordovaFragment fragment, SystemWebViewEngine engine) {
        super(engine);
        this.fragment = fragment;
    }

    /**
     * 加载资源时，根据能否后退显示或隐藏返回键
     */
    @Override
    public final void onLoadResource(WebView view, String url) {
        // Only the title bar is null-checked here; fragment.webView is used directly.
        if (fragment.titleBar != null) {
            fragment.titleBar.getSecondLeftView().setVisibility(
                    fragment.webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
        }
        super.onLoadResource(view, url);
    }

    //加载完成事件，重置history
    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The flag is cleared before clearing history, so only the first page that finishes after
        // a reload request drops the history.
        if (fragment.reloadRequested) {
            fragment.reloadRequested = false;
            view.clearHistory();
        }
        if (fragment.progressBar != null && fragment.progressBar.getVisibility() != View.GONE) {
            fragment.progressBar.setVisibility(View.GONE);
        }
        // jsReady is set at once, but flushPendingJs runs 1000 ms later through the WebView's
        // message queue.
        fragment.jsReady = true;

        //页面加载完成，才执行的操作
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.flushPendingJs();
            }
        }, 1000);
    }
}
