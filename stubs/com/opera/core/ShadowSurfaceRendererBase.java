package com.opera.core;

import com.opera.stubs.Engine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native side of SurfaceRendererBase; every table name has a table. */
@Implements(SurfaceRendererBase.class)
public class ShadowSurfaceRendererBase {
    @Implementation protected static long findTable(String name) {
        Engine.call("SurfaceRendererBase.findTable", name);
        return 1;
    }

    @Implementation protected static void putInt(long table, String key, int value) { Engine.call("SurfaceRendererBase.put", table, key, value); }

    @Implementation protected static void putLong(long table, String key, long value) { Engine.call("SurfaceRendererBase.put", table, key, value); }

    @Implementation protected static void putString(long table, String key, String value) { Engine.call("SurfaceRendererBase.put", table, key, value); }
}
