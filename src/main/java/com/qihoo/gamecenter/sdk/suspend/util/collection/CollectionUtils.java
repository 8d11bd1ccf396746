/*
 * Null-tolerant emptiness check: a null list counts as empty.
 */
package com.qihoo.gamecenter.sdk.suspend.util.collection;

import java.util.List;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }
}
