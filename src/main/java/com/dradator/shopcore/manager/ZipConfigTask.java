/*
 * Asks for the business config list for the single key sqbuyer_www_package through
 * ShopRequest.requestData. The reply goes to a ZipConfigCallback built with the application
 * context and the resVersion given here.
 */
package com.dradator.shopcore.manager;

import app.util.DeviceUtils;
import shop.request.ShopRequest;

import java.util.HashMap;

/**
 * Requests the "sqbuyer_www_package" config. The constructor value goes unchanged to
 * ZipConfigCallback as its resVersion.
 */
public final class ZipConfigTask implements Runnable {
    public final int resVersion;
    public ZipConfigTask(int resVersion) {
        this.resVersion = resVersion;
    }
    @Override
    public final void run() {
        ShopRequest shopRequest = ShopRequest.getInstance();
        HashMap<String, String> param = new HashMap<>();
        // The key goes under "keys[0]", as the first entry of a keys list.
        param.put("keys[0]", "sqbuyer_www_package");
        ZipConfigCallback callback = new ZipConfigCallback(DeviceUtils.appContext, resVersion);
        shopRequest.requestData("api/globalconf/businessconfiglist", param, callback);
    }
}
