/*
 * Intercepts activity starts made through a proxied activity manager. An ACTION_VIEW intent is
 * redirected to BrowserHelper.openUrl, and the original start is dropped, when it has neither the
 * "fapk" nor the "furl" extra and its data matches the web URL pattern. Every other call is
 * forwarded to the wrapped manager by reflection. Any call whose interception throws is also
 * forwarded this way.
 */
package com.qihoo.gamecenter.sdk.hook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityInvocationHandler implements InvocationHandler {
    /**
     * The real manager that forwarded calls run on. It is set once by the constructor.
     */
    private Object target;

    public ActivityInvocationHandler(Object target) {
        super();
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object ret = null;
        try {
            // Both start methods are matched by name alone, so every overload with either name is
            // inspected.
            if ("startActivity".equals(method.getName()) || "startActivityForResult".equals(method.getName())) {
                Intent intent = null;
                // Only the first Intent among the arguments is examined. A start call with no
                // Intent is forwarded as it is.
                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof Intent) {
                        intent = (Intent) args[i];
                        break;
                    }
                }

                if (intent != null) {
                    // DownloadHelper.installApk sets "fapk" and BrowserHelper sets "furl" on their
                    // own intents. Those launches therefore pass straight through and are not
                    // redirected again.
                    if (intent.getBooleanExtra("fapk", false) || intent.getBooleanExtra("furl", false)) {
                        HookLog.log("jw", "method.invoke===" + intent.getBooleanExtra("fapk", false));
                        ret = method.invoke(target, args);
                    } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                        Uri uri = intent.getData();
                        HookLog.log("jw", "uri=" + uri);
                        try {
                            Pattern pattern = Patterns.WEB_URL;
                            // A view intent with no data makes uri null, so this throws. The catch
                            // below then starts the caller's intent.
                            Matcher matcher = pattern.matcher(uri.toString());
                            if (matcher.matches()) {
                                // 网页链接由 BrowserHelper 处理，不再启动原 Activity
                                Log.d("jw", "WEB_URL=" + true);
                                Context context = ActivityManagerHook.getAppContext();
                                String url = "" + uri;
                                BrowserHelper.openUrl(context, url);
                                // The caller gets 0 as the start result, and its own activity is
                                // never started.
                                ret = 0;
                            } else {
                                HookLog.log("jw", "WEB_URL=" + false);
                                ret = method.invoke(target, args);
                            }
                        } catch (Exception e) {
                            // A failure in matching or in BrowserHelper, which rethrows browser
                            // errors, falls back to the caller's intent.
                            ret = method.invoke(target, args);
                        }
                    } else {
                        ret = method.invoke(target, args);
                    }
                } else {
                    ret = method.invoke(target, args);
                }
            } else {
                ret = method.invoke(target, args);
            }
        } catch (Throwable e) {
            // Any throwable from the block above leads to one more forwarded call. Only a failure
            // of that call reaches the caller.
            try {
                ret = method.invoke(target, args);
            } catch (Exception e1) {
                // the manager's own exception (such as RemoteException) goes to the caller as thrown
                throw (e1 instanceof InvocationTargetException && e1.getCause() != null) ? e1.getCause() : e1;
            }
        }
        return ret;
    }


}
