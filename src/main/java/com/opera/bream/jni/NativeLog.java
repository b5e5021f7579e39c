/*
 * Declares the single native method through which messages reach the engine's log.
 */
package com.opera.bream.jni;

/**
 * The engine's log entry point.
 */
public final class NativeLog {
	private NativeLog() {
	}

	public static native void log(String message);
}
