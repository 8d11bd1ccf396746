package com.zentero.framework.net;

import android.content.Context;

import com.zentero.framework.http.HttpResult;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * The requests each screen has on their way, so that a screen can drop all of its answers.
 */
public final class RequestManager {

    private static final WeakHashMap<Context, List<HttpResult>> sRequests =
            new WeakHashMap<Context, List<HttpResult>>();

    private RequestManager() {
    }

    public static synchronized void add(Context context, HttpResult request) {
        List<HttpResult> list = sRequests.get(context);
        if (list == null) {
            list = new ArrayList<HttpResult>();
            sRequests.put(context, list);
        }
        list.add(request);
    }

    public static synchronized void remove(Context context, HttpResult request) {
        List<HttpResult> list = sRequests.get(context);
        if (list != null) {
            list.remove(request);
        }
    }

    /** Cancels every request the screen has on its way. */
    public static synchronized void cancelAll(Context context) {
        List<HttpResult> list = sRequests.remove(context);
        if (list != null) {
            for (HttpResult request : list) {
                request.cancel();
            }
        }
    }
}
