package com.opera.core.location;

import android.os.Handler;
import android.os.Looper;

import com.opera.common.AppContext;
import com.opera.stubs.Engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in: the native side of AppBridge. The engine comes up when the activity that
 * loaded it hands it its first URL, and then tells the app so through
 * AppBridge.forwardBootstrap(), as the real engine does once it has started.
 */
@Implements(AppBridge.class)
public class ShadowAppBridge {
    private static Object startedFor;

    @Implementation
    protected static boolean a(String source) {
        Engine.call("AppBridge.a", source);
        return true;
    }

    @Implementation
    protected static boolean b(String url) {
        Engine.call("AppBridge.b", url);
        if (startedFor != AppContext.getActivity()) {
            startedFor = AppContext.getActivity();
            new Handler(Looper.getMainLooper()).post(AppBridge::forwardBootstrap);
        }
        return true;
    }

    @Implementation
    protected static void a() {
        Engine.call("AppBridge.a");
    }

    @Implementation
    protected static void b() {
        Engine.call("AppBridge.b");
    }

    @Implementation
    protected static void a(String state, int position) {
        Engine.call("AppBridge.a", state, position);
    }

    @Implementation
    protected static int a(int playerId) {
        Engine.call("AppBridge.a", playerId);
        return 0;
    }
}
