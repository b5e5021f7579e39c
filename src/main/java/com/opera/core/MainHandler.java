/*
 * Creates a single Handler on the main looper lazily. The synchronized getter makes concurrent
 * first calls share one instance.
 */
package com.opera.core;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler on the main looper that core posts its tasks to.
 */
public final class MainHandler {
    private static Handler instance;

    public static synchronized Handler getInstance() {
        if (instance == null) {
            instance = new Handler(Looper.getMainLooper());
        }
        return instance;
    }
}
