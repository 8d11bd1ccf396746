package com.qihoo.gamecenter.sdk.common;

import java.util.HashMap;

/**
 * Keeps callbacks that cannot travel in an Intent. A callback gets an id, the id travels as the
 * extra callback_id, and whoever has the result takes the callback back by that id. A callback
 * can be taken once; ids start at 1, so the default 0 of a missing extra finds nothing.
 */
public class CallbackRegistry {

    private static final HashMap<Long, IDispatcherCallback> callbacks = new HashMap<Long, IDispatcherCallback>();
    private static long lastId = 0;

    public static synchronized long register(IDispatcherCallback callback) {
        lastId++;
        callbacks.put(lastId, callback);
        return lastId;
    }

    /**
     * Returns the callback put in under the id and forgets it; null if there is none (any more).
     */
    public static synchronized IDispatcherCallback get(long id) {
        return callbacks.remove(id);
    }
}
