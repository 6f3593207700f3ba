/*
 * Tracks the app's live activities in creation order and reports when the app moves between
 * foreground and background. As lifecycle callbacks, onActivityCreated appends each new activity
 * to the shared list and onActivityDestroyed removes it. The started and stopped callbacks keep a
 * static count of started activities, and when that count crosses zero the registered switch
 * listeners are told. The static accessors go through build(), so every caller reads the one
 * instance and its list, which has the newest activity at the end. Outside SDK mode, adding an
 * activity also trims the stack by finishing older product-detail pages and, past 15 entries, the
 * second activity.
 */
package com.dradator.shopcore.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.ui.CordovaFragment;
import com.dradator.shopcore.ui.ISQShop;
import com.dradator.shopcore.ui.TabActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class ActivityLifecycleHelper implements Application.ActivityLifecycleCallbacks{
    /**
     * Guards the lazy creation in build(), so callers on different threads get the same instance.
     */
    private static final Object lockObj = new Object();
    private static ActivityLifecycleHelper singleton;
    /**
     * Counts activities between onActivityStarted and onActivityStopped. A rise from 0 to 1
     * signals foreground, and a fall to 0 or below signals background.
     */
    private static int mActivityCount = 0;
    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_RECYCLE = -1;
    /**
     * Starts as STATUS_RECYCLE and changes only through setAppStatus.
     */
    public int appStatus = STATUS_RECYCLE;

    private ActivityLifecycleHelper(){
        activities = new LinkedList<>();
    }

    /**
     * The constants are the values passed to onFrontBackSwitch: BACKGROUND is 0 and FOREGROUND is
     * 1.
     */
    public interface AppFrontBackSwitchListener{
        public int BACKGROUND = 0;
        public int FOREGROUND = 1;
        void onFrontBackSwitch(int type);
    }

    /**
     * Returns the single instance, creating it under lockObj on the first call.
     */
    public static ActivityLifecycleHelper build(){
        synchronized (lockObj){
            if(singleton == null){
                singleton = new ActivityLifecycleHelper();
            }
            return singleton;
        }
    }

    /**
     * Holds the activities oldest first. onActivityDestroyed sets it to null when it empties, so
     * every reader checks for null first.
     */
    private List<Activity> activities = new LinkedList<>();

    /**
     * Walks from newest to oldest and counts activities whose current shop fragment is a product
     * detail. The fifth such activity and every older one are finished, so at most four
     * product-detail pages stay. For example, with six detail pages, the two oldest are finished.
     */
    private void checkProductDetail()
    {
        // Starting the iterator at size and stepping with previous() visits the newest first,
        // which decides which pages survive.
        ListIterator<Activity> listIterator = activities.listIterator(activities.size());
        int productDetailCount = 0;
        while (listIterator.hasPrevious()) {
            Activity activity = listIterator.previous();
            if(activity instanceof ISQShop){
                CordovaFragment sqShopFrag = ((ISQShop) activity).getCurrentSQShopFragment();
                if (sqShopFrag != null && sqShopFrag.isProdDetail()) {
                    ++productDetailCount;
                    if (productDetailCount >= 5) {
                        // Skips activities that are already finishing, so finish() is not
                        // requested twice.
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                }
            }
        }
    }

    public void addActivity(Activity activity)
    {
        // The list is recreated here because onActivityDestroyed nulls it once the last activity
        // is gone.
        if(activities == null)
            activities = new LinkedList<>();
        activities.add(activity);
        // In SDK mode the activity is only recorded and no pages are trimmed.
        if (AppConfig.IS_SDK == 1) {
            return;
        }
        checkProductDetail();
        // Past 15 entries, the activity at index 1 is finished, so the root at index 0 survives.
        // For example, adding the 16th activity finishes the second-oldest. Finished activities
        // stay in the list until onActivityDestroyed removes them.
        if (activities.size() > 15) {
            if (!activities.get(1).isFinishing())
                activities.get(1).finish();
        }
    }


    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    /**
     * 获取当前栈顶activity
     */
    public static Activity getLatestActivity(){
        ActivityLifecycleHelper helper = ActivityLifecycleHelper.build();
        // Returns null when nothing is tracked, whether the list is null or empty.
        if(helper.activities == null)
            return null;
        int size = helper.activities.size();
        if(size == 0)
            return null;
        return helper.activities.get(size-1);
    }


    /**
     * Returns the activity added just before the newest one, or null when fewer than two are
     * tracked.
     */
    public static Activity getPreviousActivity() {
        ActivityLifecycleHelper helper = ActivityLifecycleHelper.build();
        if (helper.activities == null)
            return null;
        int size = helper.activities.size();
        if (size < 2)
            return null;
        return helper.activities.get(size - 2);
    }

    /**
     * True only when more than one activity is tracked. Activities that are finishing still count
     * until they are destroyed.
     */
    public static boolean isMultipleActivity(){
        ActivityLifecycleHelper helper = ActivityLifecycleHelper.build();
        if(helper.activities == null)
            return false;
        return helper.activities.size() > 1;
    }

    /**
     * Null until the first listener is added. contains() compares by equals, so a listener that is
     * already registered is not added twice.
     */
    private List<AppFrontBackSwitchListener> mAppFrontBackSwitchListeners = null;

    public void addAppFrontBackSwitchListener(AppFrontBackSwitchListener listener) {
        if (mAppFrontBackSwitchListeners == null) {
            mAppFrontBackSwitchListeners = new ArrayList<>();
        }
        if (!mAppFrontBackSwitchListeners.contains(listener)) {
            mAppFrontBackSwitchListeners.add(listener);
        }
    }

    /**
     *
     * @return return true if binging to tabbar
     */
    public boolean hasTabActivity() {
        if(activities == null)
            return false;
        int size = activities.size();
        if(size <= 0)
            return false;
        // Scans newest to oldest and stops at the first TabActivity. Returns false when the list
        // is null or empty.
        ListIterator<Activity> listIterator = activities.listIterator(size);
        while (listIterator.hasPrevious()) {
            Activity activity = listIterator.previous();
            if (activity instanceof TabActivity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls the listeners in registration order, on the calling thread. Does nothing when none are
     * registered.
     */
    public void frontAndBackSwitch(int frontOrBack) {
        if (mAppFrontBackSwitchListeners != null && !mAppFrontBackSwitchListeners.isEmpty()) {
            for (AppFrontBackSwitchListener appFrontBackSwitchListener : mAppFrontBackSwitchListeners) {
                appFrontBackSwitchListener.onFrontBackSwitch(frontOrBack);
            }
        }
    }

    public int getAppStatus() {
        return appStatus;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        ActivityLifecycleHelper.build().addActivity(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // The post-increment compares the old value, so only the start that takes the count from 0
        // to 1 reports FOREGROUND. For example, A starts (0 to 1, reported), then B starts (1 to
        // 2, not reported).
        if (mActivityCount++ == 0) {
            ActivityLifecycleHelper.build().frontAndBackSwitch(AppFrontBackSwitchListener.FOREGROUND);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // The pre-decrement compares the new value, so BACKGROUND is reported when the last
        // started activity stops (1 to 0).
        if (--mActivityCount <= 0){
            ActivityLifecycleHelper.build().frontAndBackSwitch(AppFrontBackSwitchListener.BACKGROUND);
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Removes the activity by equals and nulls the list once it is empty.
        if(activities == null || activities.size() == 0)   return;
        activities.remove(activity);
        if(activities.size() == 0)
            activities = null;
    }

}
