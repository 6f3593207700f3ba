/*
 * Handles the reply that names the web package. getTypeReference supplies a ZipConfigTypeReference
 * for BusinessConfigModel. onNext passes the package URL to PagesManager.loadZip, switching it to
 * the _debug.zip file in debug mode.
 */
package com.dradator.shopcore.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.dradator.shopcore.model.BusinessConfigModel;
import com.dradator.shopcore.model.Debug;

import app.http.BaseCallback;
import io.reactivex.rxjava3.annotations.NonNull;

public final class ZipConfigCallback extends BaseCallback {
    /**
     * Version given by the caller at construction and forwarded unchanged to loadZip.
     */
    public final int resVersion;
    public ZipConfigCallback(Context context, int resVersion) {
        super(context);
        this.resVersion = resVersion;
    }

    @Override
    public final TypeReference<BusinessConfigModel> getTypeReference() {
        return new ZipConfigTypeReference();
    }

    @Override
    public final void onError(int code, String msg) {
        super.onError(code, msg);
    }

    /**
     * Loads the package URL from sqbuyer_www_package at resVersion. Null configs or an empty value
     * load nothing.
     */
    @Override
    public final void onNext(@NonNull Object obj) {
        BusinessConfigModel model = (BusinessConfigModel)obj;
        String pkgUrl;
        if (model.configs != null) {
            if (!TextUtils.isEmpty(model.configs.sqbuyer_www_package)) {
                pkgUrl = model.configs.sqbuyer_www_package;
                if (Debug.Companion.isDebug() == 1) {
                    // Replaces every .zip occurrence, so for example pages.zip becomes
                    // pages_debug.zip.
                    pkgUrl = pkgUrl.replace(".zip", "_debug.zip");
                }
                PagesManager.getInstance().loadZip(pkgUrl,resVersion);
            }
        }
    }
}
