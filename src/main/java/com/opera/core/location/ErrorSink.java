/*
 * enable and disable are shortcuts that call the native a with true or false.
 */
package com.opera.core.location;

public class ErrorSink {
	public static void enable() {
		a(true);
	}

	public static void disable() {
		a(false);
	}

	public static native void a(boolean enabled);

	public static native void a(int id, int error, int returnCode);
}
