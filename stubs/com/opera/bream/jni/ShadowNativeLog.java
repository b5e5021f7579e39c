package com.opera.bream.jni;

import com.opera.stubs.Engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in: the native side of NativeLog.
 */
@Implements(NativeLog.class)
public class ShadowNativeLog {
    @Implementation protected static void log(String message) { Engine.call("NativeLog.log", message); }
}
