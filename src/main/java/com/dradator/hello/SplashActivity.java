/*
 * First-screen logic. Below Android N it only shows a notice dialog that cannot be cancelled.
 * Otherwise it drops a duplicate launcher start and hands this activity to SQShopApi.loadFacade
 * through a SplashNavigator. The public intent field holds the latest launch intent: onCreate sets
 * it, and onNewIntent replaces it before loading the facade again. As an ISALog it tags itself
 * with the page name landing and reports no screen URL.
 */
package com.dradator.hello;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.imageload.ExitClickListener;
import app.imageload.SplashNavigator;

import com.dradator.shopcore.manager.PrivacyManager;
import com.dradator.shopcore.open.api.SQShopApi;
import com.dradator.shopcore.ui.ISALog;
import com.dradator.shopcore.utils.ActivityLifecycleHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app一启动，第一个activity
 */

public class SplashActivity extends AppCompatActivity implements ISALog {
    /**
     * Latest launch intent; onNewIntent overwrites it before reloading the facade, so a later read
     * returns the newest one.
     */
    public Intent intent;

    @Nullable
    @Override
    public final JSONObject getTrackProperties() throws JSONException {
        JSONObject trackProperties = new JSONObject();
        trackProperties.put("current_page_name", "landing");
        return trackProperties;
    }

    @Override
    public final void setSATrackProperties(@NonNull JSONObject trackProperties) {
    }

    @Nullable
    @Override
    public final String getScreenUrl() {
        return null;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        // The status is set before super.onCreate, and on every path, including the
        // unsupported-version one below.
        ActivityLifecycleHelper.build().setAppStatus(ActivityLifecycleHelper.STATUS_NORMAL);
        super.onCreate(savedInstanceState);
        // Below API 24 the method returns after showing the dialog, so no facade is loaded and the
        // intent field stays null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //新建一个AlertDialog.Builder对象
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            //设置Message显示的内容
            dialog.setMessage("您当前系统页面可能不兼容, 请升级手机系统后重试");
            //设置Dialog的Title，也可以setCustomTitle，自定义标题
            dialog.setTitle("提示");
            //设置Dialog是否可以点击取消，true为可以，false为不可以
            dialog.setCancelable(false);
            dialog.setPositiveButton("我知道了", new ExitClickListener(this));
            //最后创建并显示Dialog
            dialog.create();
            dialog.show();
            return;
        }
        intent = this.getIntent();

        // When other activities already sit below this one and the intent is a plain launcher
        // start, with MAIN action and LAUNCHER category, finishing here returns to the activity
        // underneath instead of starting the flow again.
        if (!isTaskRoot() && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
            finish();
            return;
        }

        SQShopApi.loadFacade(new SplashNavigator(SplashActivity.this));
        // touching the singleton makes sure it is created
        PrivacyManager.getInstance();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Unlike onCreate, no version or task-root check runs here.
        super.onNewIntent(intent);
        this.intent = intent;
        SQShopApi.loadFacade(new SplashNavigator(SplashActivity.this));
    }

}
