/*
 * Tracks each activity that has been created and not yet destroyed through lifecycle callbacks
 * registered in onCreate, and exposes the application through a static getter; quitApp finishes
 * all tracked activities and kills the process.
 */
package com.normelor.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the running application in a static field and the open activities in a list, so quitApp
 * can close them all.
 */
public abstract class BaseApplication extends Application {

    /**
     * Set in onCreate, so it is null before the application has been created.
     */
    protected static BaseApplication application;

    private List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the callbacks are registered, so getInstance already works in every activity,
        // since activities are created only after this.
        application = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removing an activity on destroy stops the list from holding finished activities.
                activities.remove(activity);
            }
        });
    }

    public static BaseApplication getInstance() {
        return application;
    }

    /**
     * @return 状态栏着色用的颜色资源id
     */
    public abstract int getBackgroundColor();

    /**
     * 退出应用：关闭所有页面并结束进程
     */
    public void quitApp() {
        // Loops over a copy, so removals made by onActivityDestroyed cannot change the list being
        // iterated.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
        // Ends the process at once, without waiting for the finished activities to be destroyed.
        Process.killProcess(Process.myPid());
    }
}
