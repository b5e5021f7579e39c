/*
 * Declares the engine's native input methods. InputEventHandler sends keys through sendKeyEvent,
 * using action 0 for down and 1 for up, with times narrowed to int milliseconds. isInitialized and
 * isReady report whether the engine takes input yet.
 */
package com.opera.bream.jni;

/**
 * The engine's input entry points: key, touch and pinch events, and whether it takes input yet.
 * Event types are 0 begin (or key down), 1 move (or key up) and 2 end.
 */
public final class NativeInput2 {
	private NativeInput2() {
	}

	public static native boolean isInitialized();

	public static native boolean isReady();

	public static native void sendKeyEvent(int action, int keyCode, int unicodeChar, int time);

	public static native void sendTouchEvent(int type, int downX, int downY, int x, int time);

	public static native void sendPinchEvent(int type, int centerX, int centerY, int distance, int time);
}
