/*
 * Handles the business configuration reply. getTypeReference supplies a
 * BusinessConfigTypeReference for BusinessConfigModel, and onNext reads two settings from the
 * resulting configs. From sqbuyer_ainfo it takes this app's android entry and posts an upgrade
 * event when the remote version is newer and the state allows it. Unless that upgrade is state 2,
 * it may also schedule a web package fetch through ZipConfigTask. From safe_host it replaces the
 * static TabProvider.safeHosts list, and the local version name is cached in
 * DefaultValues.versionName.
 */
package com.dradator.shopcore.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.model.BusinessConfigModel;
import com.dradator.shopcore.model.MessageEvent;
import com.dradator.shopcore.model.UpgradeModel;
import com.dradator.shopcore.utils.AppUtil;
import com.dradator.shopcore.utils.DefaultValues;

import app.util.DeviceUtils;
import app.http.BaseCallback;
import io.reactivex.rxjava3.annotations.NonNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public final class BusinessConfigCallback extends BaseCallback {

    public BusinessConfigCallback(Context context) {
        super(context);
    }

    @Override
    public final TypeReference<BusinessConfigModel> getTypeReference() {
        return new BusinessConfigTypeReference();
    }

    @Override
    public final void onError(int code, String msg) {
        // Only defers to BaseCallback; no config or host list is touched on failure.
        super.onError(code, msg);
    }

    @Override
    public final void onNext(@NonNull Object o) {
        // The cast relies on the parsed object being a BusinessConfigModel, matching
        // getTypeReference.
        BusinessConfigModel model = (BusinessConfigModel) o;
        if (model.configs != null) {
            if (!TextUtils.isEmpty(model.configs.sqbuyer_ainfo)) {
                try {
                    // sqbuyer_ainfo is itself a JSON string keyed by app name. Any parse or lookup
                    // failure jumps to the catch below and skips the rest of this block, but
                    // safe_host is still processed.
                    JSONObject jsObj = new JSONObject(model.configs.sqbuyer_ainfo);
                    if (jsObj.has(AppConfig.EN_NAME)) {
                        JSONObject appinfo = jsObj.getJSONObject(AppConfig.EN_NAME);
                        if (appinfo.has("android")) {
                            JSONObject item = appinfo.getJSONObject("android");
                            // Missing fields fall back to state 0, which posts no upgrade, an
                            // empty url, and version number 1.0.0.
                            int upgrade = item.optInt("state", 0);
                            String downurl = item.optString("url", "");
                            String remoteVersion = item.optString("number", "1.0.0");
                            Context context = DeviceUtils.appContext;
                            String local;
                            // The installed version name is read from the package manager only
                            // when the cache is empty; if that lookup throws, local stays empty.
                            if (!DefaultValues.versionName.equals("")) {
                                local = DefaultValues.versionName;
                            } else {
                                try {
                                    String packageName = context.getPackageName();
                                    DefaultValues.versionName = context.getPackageManager()
                                            .getPackageInfo(packageName, 0).versionName;
                                } catch (PackageManager.NameNotFoundException e) {
                                }
                                local = DefaultValues.versionName;
                            }
                            // A result above zero is treated as the remote version being ahead of
                            // the installed one.
                            int result = AppUtil.compareVersion(remoteVersion, local);
                            if (result > 0) {
                                // Only states 1 and 2 with a non-empty url post event 6 carrying
                                // an UpgradeModel.
                                if (upgrade == 1 || upgrade == 2) {
                                    if (!TextUtils.isEmpty(downurl)) {
                                        //升级
                                        UpgradeModel upgradeModel = new UpgradeModel(upgrade, downurl);
                                        EventBus.getDefault().post(new MessageEvent(6, upgradeModel));
                                    }
                                }
                            }
                            // Package checks are skipped only when a newer version exists with
                            // state 2. For example, a newer remote with state 1 posts the upgrade
                            // event and still checks the package.
                            if (result <= 0 || upgrade != 2) {
                                int res = item.optInt("res", 0);
                                String min = item.optString("min", "1.0.0");
                                // max defaults to the local version, so a missing max makes the
                                // upper check compare local with itself.
                                String max = item.optString("max", local);
                                int res_min = AppUtil.compareVersion(local, min);
                                ConsoleLogStore.getInstance().addConsoleMessage("sqbuyer_ainfo:" + jsObj.toString(), "");
                                // The package is scheduled only when local lies within min and max
                                // inclusive and res exceeds the loaded JS version code. For
                                // example, res 12 against code 10 schedules it, while res 10 does
                                // not.
                                if ((res_min >= 0) && (AppUtil.compareVersion(local, max) <= 0)) {
                                    if (res > PagesManager.getInstance().getJsVersionCode()) {
                                        // The package request runs 5 s later, and res is handed to
                                        // ZipConfigTask.
                                        long delay = 5000L;
                                        // new Handler() binds to the calling thread's Looper, so
                                        // onNext must run on a thread that has one.
                                        new Handler().postDelayed(new ZipConfigTask(res), delay);
                                    }
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // safe_host is comma-separated and replaces safeHosts entirely; an empty value keeps
            // the old list. Entries are not trimmed, so "a, b" yields " b".
            if (!TextUtils.isEmpty(model.configs.safe_host)) {
                String[] hostList = model.configs.safe_host.split(",");
                // clear() empties the old list object before the field points at a new one, so any
                // holder of the old reference also sees it empty.
                TabProvider.safeHosts.clear();
                TabProvider.safeHosts = new ArrayList<>(Arrays.asList(hostList));
            }
        }
    }
}
