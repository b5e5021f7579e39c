package com.opera.bream.jni;

import com.opera.stubs.Engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in: the native side of NativeInput2. It is always ready for input.
 */
@Implements(NativeInput2.class)
public class ShadowNativeInput2 {
    @Implementation protected static boolean isInitialized() { return true; }
    @Implementation protected static boolean isReady() { return true; }

    @Implementation
    protected static void sendKeyEvent(int action, int keyCode, int unicodeChar, int time) {
        Engine.call("NativeInput2.sendKeyEvent", action, keyCode, unicodeChar);
    }

    @Implementation
    protected static void sendTouchEvent(int type, int downX, int downY, int x, int time) {
        Engine.call("NativeInput2.sendTouchEvent", type, downX, downY, x);
    }

    @Implementation
    protected static void sendPinchEvent(int type, int centerX, int centerY, int distance, int time) {
        Engine.call("NativeInput2.sendPinchEvent", type, centerX, centerY, distance);
    }
}
