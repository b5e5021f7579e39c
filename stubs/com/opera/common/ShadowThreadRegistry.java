package com.opera.common;

import com.opera.stubs.Engine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native side of ThreadRegistry; every thread attaches. */
@Implements(ThreadRegistry.class)
public class ShadowThreadRegistry {
    @Implementation protected static int attachThread(String name) {
        Engine.call("ThreadRegistry.attachThread", name);
        return 0;
    }

    @Implementation protected static void detachThread() { Engine.call("ThreadRegistry.detachThread"); }
}
