/*
 * Declares the native methods through which the text editor calls back into the engine: a mode
 * change, the closing of a dialog or an action in it (both by dialog id), and text changes by id.
 */
package com.opera.bream.jni;

/**
 * The engine's entry points for the text editor's callbacks.
 */
public final class NativeBridge {
	private NativeBridge() {
	}

	public static native void modeChanged();

	public static native void dialogClosed(long id, boolean accept, boolean remove);

	public static native void dialogAction(long id, int index);

	public static native void textChanged(long id, String text, boolean changed, boolean modified);
}
