/*
 * Runs Cordova plugin actions the way a page's bridge would and captures the answer. call() wraps
 * the plugin's web view in a Bridge, passes it as the CallbackContext and records whether execute
 * handled the action. It then drains the main looper so work posted there has answered before the
 * test asserts.
 */
package com.dradator.shopcore.plugins.jsbridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dradator.shopcore.ui.ISQShop;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;

/** A CallbackContext that keeps what a plugin sends back; plugins reached and called the way Cordova does. */
public class Bridge extends CallbackContext {
    /**
     * Last result sent. It stays null when the plugin answers only later, as getLocation does
     * before a fix arrives.
     */
    public PluginResult result;
    public boolean handled;

    Bridge(CordovaPlugin plugin) {
        super("test", plugin.webView);
    }

    @Override
    public void sendPluginResult(PluginResult r) {
        result = r;
    }

    public boolean ok() {
        return result.getStatus() == PluginResult.Status.OK.ordinal();
    }

    public String msg() {
        // String results expose getStrMessage, while other payloads such as JSON are read through
        // getMessage.
        return result.getStrMessage() != null ? result.getStrMessage() : result.getMessage();
    }

    /** The plugin as the page's plugin manager creates it from res/xml/config.xml. */
    public static CordovaPlugin plugin(Activity activity, String name) {
        return ((ISQShop) activity).getCurrentSQShopFragment().webView.getPluginManager().getPlugin(name);
    }

    /** execute(action, rawArgs, callbackContext) with the JSON args the page sends, then the main looper run. */
    public static Bridge call(CordovaPlugin plugin, String action, String args) throws Exception {
        Bridge cb = new Bridge(plugin);
        cb.handled = plugin.execute(action, args, cb);
        shadowOf(Looper.getMainLooper()).idle();
        return cb;
    }
}
