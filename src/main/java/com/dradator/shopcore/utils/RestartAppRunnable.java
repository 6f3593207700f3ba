/*
 * Relaunches the app's launcher activity with FLAG_ACTIVITY_CLEAR_TOP and then kills the current
 * process.
 */
package com.dradator.shopcore.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 重启应用
 */
public final class RestartAppRunnable implements Runnable {
    public final Context context;

    public RestartAppRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // 创建重新启动的Intent
        Intent restartIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The start is issued before killProcess, because nothing runs after the process is
        // killed.
        context.startActivity(restartIntent);

        // 终止当前的应用程序进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
