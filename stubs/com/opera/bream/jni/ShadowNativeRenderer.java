package com.opera.bream.jni;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Region;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.opera.plugins.GogiWindowPosition;
import com.opera.stubs.Engine;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in: the native side of NativeRenderer. It has 32-bit colour and no native surface,
 * so the app paints through locked bitmaps; a frame it paints is one plain colour.
 */
@Implements(NativeRenderer.class)
public class ShadowNativeRenderer {
    /** The colour of every frame the stand-in paints. */
    public static final int FRAME_COLOR = 0xFF2060A0;

    private static final Map<Integer, Bitmap> locked = new HashMap<>();
    private static int nextHandle = 1;

    @Implementation protected static boolean is32BitEnabled() { Engine.call("NativeRenderer.is32BitEnabled"); return true; }
    @Implementation protected static boolean isNativeSurfaceAvailable() { Engine.call("NativeRenderer.isNativeSurfaceAvailable"); return false; }
    @Implementation protected static boolean isGraphicBufferSupported() { Engine.call("NativeRenderer.isGraphicBufferSupported"); return false; }

    @Implementation
    protected static synchronized int lockBitmapPixels(Bitmap bitmap) {
        int handle = nextHandle++;
        locked.put(handle, bitmap);
        Engine.call("NativeRenderer.lockBitmapPixels", bitmap.getWidth() + "x" + bitmap.getHeight());
        return handle;
    }

    @Implementation
    protected static synchronized void unlockBitmapPixels(Bitmap bitmap) {
        locked.values().remove(bitmap);
        Engine.call("NativeRenderer.unlockBitmapPixels", bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Implementation
    protected static synchronized void drawTestPattern(int handle) {
        Engine.call("NativeRenderer.drawTestPattern", handle);
        Bitmap bitmap = locked.get(handle);
        if (bitmap != null) {
            bitmap.setPixel(0, 0, Color.RED);
        }
    }

    @Implementation
    protected static synchronized int paint(int handle) {
        Engine.call("NativeRenderer.paint", handle);
        Bitmap bitmap = locked.get(handle);
        if (bitmap == null) {
            return 0;
        }
        bitmap.eraseColor(FRAME_COLOR);
        return 1;
    }

    @Implementation protected static void setBitmapSize(int width, int height) { Engine.call("NativeRenderer.setBitmapSize", width, height); }
    @Implementation protected static void setSize(int width, int height) { Engine.call("NativeRenderer.setSize", width, height); }
    @Implementation protected static void surfaceSizeChanged(int width, int height) { Engine.call("NativeRenderer.surfaceSizeChanged", width, height); }
    @Implementation protected static void surfaceCreated(SurfaceHolder holder) { Engine.call("NativeRenderer.surfaceCreated"); }
    @Implementation protected static void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { Engine.call("NativeRenderer.surfaceChanged", format, width, height); }
    @Implementation protected static void surfaceDestroyed(SurfaceHolder holder) { Engine.call("NativeRenderer.surfaceDestroyed"); }
    @Implementation protected static void setPluginRendering(boolean enabled) { Engine.call("NativeRenderer.setPluginRendering", enabled); }
    @Implementation protected static void paintToSurface(Surface surface, int flags, boolean swapChannels) { Engine.call("NativeRenderer.paintToSurface", flags, swapChannels); }
    @Implementation protected static boolean getPluginWindowPosition(GogiWindowPosition position) { Engine.call("NativeRenderer.getPluginWindowPosition"); return false; }
    @Implementation protected static void getPluginRegion(Region region) { Engine.call("NativeRenderer.getPluginRegion"); }
    @Implementation protected static void drawFrame() { Engine.call("NativeRenderer.drawFrame"); }
    @Implementation protected static void renderFrame(int handle) { Engine.call("NativeRenderer.renderFrame", handle); }
    @Implementation protected static void notifyEvent(int event) { Engine.call("NativeRenderer.notifyEvent", event); }
    @Implementation protected static void frameSwapped() { Engine.call("NativeRenderer.frameSwapped"); }
}
