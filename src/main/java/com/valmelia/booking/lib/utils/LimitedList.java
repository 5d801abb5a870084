package com.valmelia.booking.lib.utils;

import java.util.LinkedList;

/**
 * Keeps the last added items, the newest at index 0; the oldest is dropped past the limit.
 */
public class LimitedList<T> {
    private final int limit;
    private final LinkedList<T> items = new LinkedList<T>();

    public LimitedList(int limit) {
        this.limit = limit;
    }

    public void add(T item) {
        items.addFirst(item);
        if (items.size() > limit) {
            items.removeLast();
        }
    }

    /**
     * Returns null past the end.
     */
    public T get(int index) {
        return index < items.size() ? items.get(index) : null;
    }
}
