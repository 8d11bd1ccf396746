package com.qihoo.gamecenter.sdk.support.cservice;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts of the open thread, oldest first, at most capacity of them (the oldest drop out
 * when newer ones come).
 */
public class MessageCache {

    private final int capacity;
    private final List<MessageItem> items = new ArrayList<MessageItem>();

    public MessageCache(int capacity) {
        this.capacity = capacity;
    }

    /** A page of newer posts (a null page adds nothing). */
    public synchronized void addNewer(List<MessageItem> page) {
        if (page != null) {
            items.addAll(page);
            while (items.size() > capacity) {
                items.remove(0);
            }
        }
    }

    /** A page of older posts. */
    public synchronized void addOlder(List<MessageItem> page) {
        if (page != null) {
            items.addAll(0, page);
            while (items.size() > capacity) {
                items.remove(items.size() - 1);
            }
        }
    }

    public synchronized Object[] toArray() {
        return items.toArray();
    }

    public synchronized void clear() {
        items.clear();
    }

    public synchronized Object getNewest() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    public synchronized Object getOldest() {
        return items.isEmpty() ? null : items.get(0);
    }
}
