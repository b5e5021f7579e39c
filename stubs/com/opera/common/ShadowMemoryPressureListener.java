package com.opera.common;

import com.opera.stubs.Engine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native side of MemoryPressureListener. */
@Implements(MemoryPressureListener.class)
public class ShadowMemoryPressureListener {
    @Implementation protected static void memoryPressure(int level) { Engine.call("MemoryPressureListener.memoryPressure", level); }
}
