package com.qihoo.gamecenter.sdk.support.cservice;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts of the open thread, oldest first, each once, at most capacity of them (the oldest
 * drop out when newer ones come).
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
            merge(page);
            while (items.size() > capacity) {
                items.remove(0);
            }
        }
    }

    /** A page of older posts. */
    public synchronized void addOlder(List<MessageItem> page) {
        if (page != null) {
            merge(page);
            while (items.size() > capacity) {
                items.remove(items.size() - 1);
            }
        }
    }

    /** Puts each post of the page in its place by id; one kept already stays as it is. */
    private void merge(List<MessageItem> page) {
        for (MessageItem item : page) {
            int at = 0;
            while (at < items.size() && items.get(at).id < item.id) {
                at++;
            }
            if (at == items.size() || items.get(at).id != item.id) {
                items.add(at, item);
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
