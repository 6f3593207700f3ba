/*
 * Connects WebView page events to the owning CordovaFragment. Load progress drives the fragment's
 * progress bar. Console messages are stored for the debug screen while Debug.isDebug is 1. WebView
 * permission requests are translated into Android runtime permissions and passed to
 * PermissionUtil. PermissionGrantListener then grants or denies the original PermissionRequest
 * with the result.
 */
package app.shopui

import android.Manifest
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.WebView
import com.dradator.shopcore.manager.ConsoleLogStore
import com.dradator.shopcore.model.Debug
import com.dradator.shopcore.model.MessageEvent
import com.dradator.shopcore.ui.CordovaFragment
import com.dradator.shopcore.utils.AppUtil
import com.dradator.shopcore.utils.PermissionUtil
import org.apache.cordova.engine.SystemWebChromeClient
import org.apache.cordova.engine.SystemWebViewEngine
import org.greenrobot.eventbus.EventBus

class CordovaWebChromeClient(
    private val fragment: CordovaFragment, engine: SystemWebViewEngine?
) : SystemWebChromeClient(engine) {

    override fun onProgressChanged(view: WebView, progress: Int) {
        super.onProgressChanged(view, progress)
        val progressBar = fragment.progressBar
        // The bar is driven only when AppUtil.isHttpUrl accepts the launch URL; otherwise it is
        // left untouched.
        if (progressBar != null && AppUtil.isHttpUrl(fragment.launchUrl)) {
            // For example, progress 40 shows the bar at 40, and 100 hides it.
            if (progress == 100) {
                progressBar.visibility = View.GONE
            } else {
                if (progressBar.visibility != View.VISIBLE) {
                    progressBar.visibility = View.VISIBLE
                }
                progressBar.progress = progress
            }
        }
    }

    /** The page title goes to the fragment's Cordova interface, which shows it in the title bar. */
    override fun onReceivedTitle(view: WebView, title: String) {
        fragment.cordovaInterface.onReceivedTitle(title)
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        if (Debug.isDebug == 1) {
            // The message is stored before the event is posted, so a subscriber to MessageEvent(7)
            // finds it in ConsoleLogStore.
            ConsoleLogStore.getInstance().messages.add(consoleMessage)
            EventBus.getDefault().post(MessageEvent(7))
        }
        return super.onConsoleMessage(consoleMessage)
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        val resources = request.resources
        // Each resource maps by index to one permission: VIDEO_CAPTURE becomes CAMERA,
        // AUDIO_CAPTURE becomes RECORD_AUDIO, and any other resource string is passed through
        // unchanged.
        val permissions = Array(resources.size) { "" }
        resources.forEachIndexed { index, resource ->
            val permission = when (resource) {
                PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA
                PermissionRequest.RESOURCE_AUDIO_CAPTURE -> // For audio request
                    Manifest.permission.RECORD_AUDIO

                else -> resource
            }
            permissions[index] = permission
        }
        // The result is reported to PermissionGrantListener, which keeps the WebView request so it
        // can answer it.
        PermissionUtil(
            fragment.activity, PermissionGrantListener(request), *permissions
        )
    }

    class PermissionGrantListener(private val request: PermissionRequest) : PermissionUtil.PerListener {

        override fun onPermissionSuccess() {
            // All requested resources are granted together; there is no partial grant.
            request.grant(request.resources) // Grant the permission request
        }

        override fun onPermissionFail() {
            request.deny()
        }

        /**
         * Returns 0, so no description string resource is given for these requests.
         */
        override fun permissionDescRes(): Int {
            return 0
        }
    }
}
