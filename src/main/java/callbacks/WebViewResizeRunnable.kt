/*
 * Changes only the height in the view's existing layout params; a view without any is left as it
 * is.
 */
package callbacks

import com.dradator.shopcore.plugins.jsbridge.JsBridgePlugin

/** Sets the height of the plugin's WebView to the given pixels (adjustSdkWindowSize). */
class WebViewResizeRunnable(private val plugin: JsBridgePlugin, private val height: Int) : Runnable {
    override fun run() {
        val view = plugin.webView.view
        val params = view.layoutParams ?: return
        params.height = height
        // Assigning the params back makes the view lay itself out again.
        view.layoutParams = params
    }
}
