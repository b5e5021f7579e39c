package com.opera.plugins;

import com.opera.stubs.Engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native side of PluginHost; every host window counts as shown. */
@Implements(PluginHost.class)
public class ShadowPluginHost {
    @Implementation
    protected static boolean isVisible(long hostKey) {
        Engine.call("PluginHost.isVisible", hostKey);
        return true;
    }
}
