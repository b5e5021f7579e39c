/*
 * Declares the engine's native rendering methods. Bitmap painting works through a handle:
 * lockBitmapPixels returns it, paint and renderFrame draw under it, and unlockBitmapPixels
 * releases the bitmap, with 0 from the lock meaning it failed. The other methods forward surface
 * creation, changes and destruction, size changes and frame events, and report the plugin window
 * position and region of the last frame.
 */
package com.opera.bream.jni;

import android.graphics.Bitmap;
import android.graphics.Region;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.opera.plugins.GogiWindowPosition;

/**
 * The engine's renderer entry points: surface life cycle, frame painting into a locked bitmap or a
 * native surface, and the plugin window layout of the last frame.
 */
public final class NativeRenderer {
	private NativeRenderer() {
	}

	public static native boolean is32BitEnabled();

	public static native boolean isNativeSurfaceAvailable();

	public static native boolean isGraphicBufferSupported();

	/** Locks the bitmap's pixels for the engine; 0 when the lock fails. */
	public static native int lockBitmapPixels(Bitmap bitmap);

	public static native void unlockBitmapPixels(Bitmap bitmap);

	public static native void drawTestPattern(int handle);

	public static native void setBitmapSize(int width, int height);

	public static native void setSize(int width, int height);

	public static native void surfaceSizeChanged(int width, int height);

	public static native void surfaceCreated(SurfaceHolder holder);

	public static native void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

	public static native void surfaceDestroyed(SurfaceHolder holder);

	public static native void setPluginRendering(boolean enabled);

	public static native void paintToSurface(Surface surface, int flags, boolean swapChannels);

	/** Paints a frame into the bitmap locked under handle; 0 when it fails. */
	public static native int paint(int handle);

	public static native boolean getPluginWindowPosition(GogiWindowPosition position);

	public static native void getPluginRegion(Region region);

	public static native void drawFrame();

	public static native void renderFrame(int handle);

	public static native void notifyEvent(int event);

	public static native void frameSwapped();
}
