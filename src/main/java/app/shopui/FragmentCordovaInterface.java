/*
 * Cordova interface bound to one CordovaFragment that answers plugin messages and page titles. For
 * an "onReceivedError" message it reads errorCode, description and url from a JSONObject. It then
 * loads the "errorUrl" preference page, or, on the UI thread, runs ShowErrorRunnable with fail set
 * to false only for host lookup errors. An "exit" message finishes the activity. onReceivedTitle
 * blanks titles that look like addresses and mirrors the result into the fragment's pageTitle and
 * title bar.
 */
package app.shopui;

import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.dradator.shopcore.ui.CordovaFragment;

import org.apache.cordova.CordovaInterfaceImpl;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment的Cordova接口扩展类
 */
public final class FragmentCordovaInterface extends CordovaInterfaceImpl {
    public final CordovaFragment fragment;

    public FragmentCordovaInterface(CordovaFragment fragment, FragmentActivity fragmentActivity) {
        // The fragment's activity must be an AppCompatActivity; any other FragmentActivity fails
        // this cast with ClassCastException.
        super((AppCompatActivity) fragmentActivity);
        this.fragment = fragment;
    }

    public final boolean isHaveTitleBar() {
        // Returns true for any titleStyle except "custom". titleStyle must be non-null here.
        return !fragment.titleStyle.equals("custom");
    }

    /**
     * Called when a message is sent to plugin.
     */
    @Override
    @Nullable
    public final Object onMessage(String id, Object data) {
        if ("onReceivedError".equals(id)) {
            // data must be a JSONObject holding errorCode, description and url. A missing key
            // throws JSONException, which is printed and ends handling for that message.
            JSONObject error = (JSONObject) data;
            try {
                int errorCode = error.getInt("errorCode");
                String description = error.getString("description");
                String url = error.getString("url");

                /** 加载错误页面的页面地址，跳转到自定义错误页面 */
                final String errorUrl = fragment.preferences.getString("errorUrl", null);
                // The error page is loaded only when it is configured, differs from the failing
                // url and the WebView exists. The url check keeps a failing error page from
                // reloading itself again and again.
                if (errorUrl != null && !url.equals(errorUrl)
                        && fragment.webView != null) {
                    fragment.getActivity().runOnUiThread(
                            new LoadErrorPageRunnable(fragment, errorUrl));
                } else {
                    // fail is false only for WebViewClient.ERROR_HOST_LOOKUP (-2). For code -2,
                    // ShowErrorRunnable gets false and shows nothing. For code -6 (ERROR_CONNECT),
                    // it hides the WebView and opens the dialog.
                    boolean fail = !(errorCode == WebViewClient.ERROR_HOST_LOOKUP);
                    fragment.getActivity().runOnUiThread(
                            new ShowErrorRunnable(fail,
                                    fragment,
                                    description, errorCode));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else if ("exit".equals(id)) {
            fragment.getActivity().finish();
        }
        // Every message id, handled or not, gets null back.
        return null;
    }

    /**
     * Called when the title is received.
     */
    public final void onReceivedTitle(String title) {
        if (title.contains("http://") ||
                title.contains("https://") ||
                title.contains("file://") ||
                title.contains(".html?")) {// 如果获取的标题是url地址或者本地资源地址
            title = "";
        }
        fragment.pageTitle = title;
        // The text is set only when the title bar and its center view exist. pageTitle is stored
        // either way.
        if (fragment.titleBar != null && fragment.titleBar.getCenterTextView() != null) {
            fragment.titleBar.getCenterTextView().setText(title);
        }
    }
}
