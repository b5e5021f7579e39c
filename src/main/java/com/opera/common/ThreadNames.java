package com.opera.common;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Returns the name registered for the current thread's id, or the id in decimal when no name is
 * registered; the map is keyed by the boxed Long id.
 */
public final class ThreadNames
{
    private static ConcurrentHashMap threadNames = new ConcurrentHashMap();

    public static String currentThreadName() {
        Thread currentThread = Thread.currentThread();
        String threadName = (String) threadNames.get(currentThread.getId());
        if (threadName == null)
            threadName = Long.toString(currentThread.getId());

        return threadName;
    }
}
