/*
 * Wraps the engine's handle to one table. get looks the handle up by name once, and every put
 * passes it with the key and value to the native setter for the value's type.
 */
package com.opera.core;

/**
 * A named value table the engine keeps (such as "DeviceInfo"); Java fills it with put. get answers
 * null when the engine has no table of that name.
 */
public final class SurfaceRendererBase {
    private final long handle;

    /**
     * The constructor is private so that every instance comes from get and holds a non-zero
     * handle.
     */
    private SurfaceRendererBase(long handle) {
        this.handle = handle;
    }

    public static SurfaceRendererBase get(String name) {
        long handle = findTable(name);
        return handle != 0 ? new SurfaceRendererBase(handle) : null;
    }

    public void put(String key, int value) {
        putInt(handle, key, value);
    }

    /**
     * Java picks the overload by the argument's static type, so an int literal goes through
     * putInt, not putLong.
     */
    public void put(String key, long value) {
        putLong(handle, key, value);
    }

    public void put(String key, String value) {
        putString(handle, key, value);
    }

    public static native long findTable(String name);

    public static native void putInt(long table, String key, int value);

    public static native void putLong(long table, String key, long value);

    public static native void putString(long table, String key, String value);
}
