/*
 * Installs the start-call proxy by reflection. It reads the static ActivityManagerNative.gDefault
 * singleton and takes the IActivityManager in its mInstance field. It then writes back a dynamic
 * proxy whose ActivityInvocationHandler wraps that original, so later activity starts in this
 * process go through the handler. It also keeps the given activity, whose application context
 * getAppContext supplies to BrowserHelper.
 */
package com.qihoo.gamecenter.sdk.hook;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

public class ActivityManagerHook {

    /**
     * This is assigned before any reflection runs, so getAppContext works even when installing the
     * proxy fails.
     */
    private static Activity activity;

    public static void installHook(Activity activityTemp) {
        try {
            activity = activityTemp;
            Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
            Field gDefaultField = activityManagerNative.getDeclaredField("gDefault");
            gDefaultField.setAccessible(true);

            // The null receiver works because gDefault is a static field.
            Object gDefault = gDefaultField.get(null);
            // gDefault是一个 android.util.Singleton<T>对象; 我们取出这个单例里面的mInstance字段
            Class<?> singleton = Class.forName("android.util.Singleton");
            Field mInstance = singleton.getDeclaredField("mInstance");
            mInstance.setAccessible(true);
            Object rawIActivityManager = mInstance.get(gDefault);

            // 用代理替换原 IActivityManager，拦截 startActivity 调用
            Class<?> iActivityManagerClass = Class.forName("android.app.IActivityManager");
            Object proxy = Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class<?>[]{iActivityManagerClass}, new ActivityInvocationHandler(rawIActivityManager));
            mInstance.set(gDefault, proxy);
        } catch (Throwable e) {
        }
    }

    /**
     * Returns null until installHook has run. openUrl and openInBrowser then do nothing.
     */
    public static Context getAppContext() {
        if (activity != null) {
            return activity.getApplicationContext();
        } else {
            return null;
        }
    }
}
