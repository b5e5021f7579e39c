/*
 * Exposes the plugin manager to static callers. Nearly every method fetches the manager instance
 * for the current activity and forwards its arguments, adding only small conversions, and plugins
 * are named by long handles passed through unchanged. The two surface-texture getters work
 * differently: they look a plugin up by instance id and wait on its textures' ready signal before
 * reading a texture, so they can block the calling thread. The native a, b, c and d methods are
 * declarations only.
 */
package com.opera.core.location;

import android.os.Build;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import com.opera.common.AppContext;
import com.opera.plugins.OperaPluginManager;
import com.opera.plugins.PluginElement;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class PluginBridge {
    public static String getPluginDirectories() {
        final OperaPluginManager manager = OperaPluginManager
                .getInstance(AppContext.getActivity());
        // Need to refresh the plugin directories
        return manager.refreshPluginDirectories();
    }

    public static String getPluginDataDirectory() {
        final OperaPluginManager manager = OperaPluginManager
                .getInstance(AppContext.getActivity());
        return manager.getPluginDataDirectory();
    }

    /**
     * Returns the class named aClassName as the manager loads it for library aLibrary; the raw
     * Class type leaves casting or reflection to the caller.
     */
    public static Class loadPluginClass(String aLibrary, String aClassName) {
        final OperaPluginManager manager = OperaPluginManager
                .getInstance(AppContext.getActivity());
        return manager.loadPluginClassForLib(aLibrary, aClassName);
    }

    public static void showFullScreenPlugin(long aPlugin) {
        final OperaPluginManager manager = OperaPluginManager
                .getInstance(AppContext.getActivity());
        manager.showFullScreenPlugin(aPlugin);
    }

    public static void hideFullScreenPlugin(long aPlugin) {
        final OperaPluginManager manager = OperaPluginManager
                .getInstance(AppContext.getActivity());
        manager.hideFullScreenPlugin(aPlugin);
    }

    /**
     * Forwards the handles, MIME type, parent view and all geometry values in the same order, then
     * appends false and null as the manager's two extra trailing arguments. Every registration
     * made through here therefore uses those fixed values.
     */
    public static void registerPlugin(long aPlugin, long aWindow,
            String aMimeType, View superView, int rX, int rY, int rW,
            int rH, int cX, boolean isW, int scale, int rx, int ry, int ZIndex) {
        final OperaPluginManager manager = OperaPluginManager
                .getInstance(AppContext.getActivity());
        manager.registerPlugin(aPlugin, aWindow, aMimeType, superView, rX, rY, rW, rH,
                cX, isW, scale, rx, ry, ZIndex, false, null);
    }

    /**
     * The manager receives the plugin handle first, followed by the rectangle, isW, scale, rx and
     * ry in the same order registerPlugin uses.
     */
    public static void updatePluginGeometry(long aWindow, long aPlugin, int rX, int rY, int rW, int rH,
            boolean isW, int scale, int rx, int ry) {
        final OperaPluginManager manager = OperaPluginManager
                .getInstance(AppContext.getActivity());
        manager.updatePluginGeometry(aPlugin, rX, rY, rW, rH,
                isW, scale, rx, ry);
    }

    public static void unregisterPlugin(long aPlugin) {
        final OperaPluginManager manager = OperaPluginManager
                .getInstance(AppContext.getActivity());
        manager.unregisterPlugin(aPlugin);
    }

    public static void setOpenGLInvertPluginContent(long aPlugin, boolean aIsInverted) {
        final OperaPluginManager manager = OperaPluginManager
                .getInstance(AppContext.getActivity());
        manager.setOpenGLInvertPluginContent(aPlugin, aIsInverted);
    }

    /**
     * Locking and releasing both key on the plugin handle; releaseOpenGLTexture also passes
     * aSerialID to the manager.
     */
    public static int lockOpenGLTexture(long aPlugin, boolean aIsInverted) {
        final OperaPluginManager manager = OperaPluginManager
                .getInstance(AppContext.getActivity());
        return manager.lockOpenGLTexture(aPlugin, aIsInverted);
    }

    public static void releaseOpenGLTexture(long aPlugin, int aSerialID, boolean aFlag) { /* ignored */
        final OperaPluginManager manager = OperaPluginManager
                .getInstance(AppContext.getActivity());
        manager.releaseOpenGLTexture(aPlugin, aSerialID);
    }

    /**
     * Looks up the plugin's SurfaceView and converts it through toSurface, so a missing view or
     * holder yields null instead of an exception.
     */
    public static Surface getPluginSurface(long aPlugin) {
        final OperaPluginManager manager = OperaPluginManager
                .getInstance(AppContext.getActivity());
        return toSurface(manager.getPluginSurfaceView(aPlugin));
    }

    public static void redrawPluginSurface(long aPlugin) {
        final OperaPluginManager manager = OperaPluginManager
                .getInstance(AppContext.getActivity());
        manager.redrawPluginSurface(aPlugin);
    }

    public static void setVideoSurfaceDimensions(long aPlugin, int rX, int rY, int rW, int rH) {
        final OperaPluginManager manager = OperaPluginManager
                .getInstance(AppContext.getActivity());
        manager.setVideoSurfaceDimensions(aPlugin, rX, rY, rW, rH);
    }

    public static void setPowerState(long aPlugin, int aValue) {
        final OperaPluginManager manager = OperaPluginManager
                .getInstance(AppContext.getActivity());
        manager.setPowerState(aPlugin, aValue);
    }

    public static void handleKeyboardChange(long aPlugin, boolean aVisibility) {
        final OperaPluginManager manager = OperaPluginManager
                .getInstance(AppContext.getActivity());
        manager.handleKeyboardChange(aPlugin, aVisibility);
    }

    public static void setFocusedPlugin(long aPlugin, int aValue) {
        final OperaPluginManager manager = OperaPluginManager
                .getInstance(AppContext.getActivity());
        manager.setFocusedPlugin(aPlugin, aValue);
    }

    public static native void a();

    public static native long a(final EGLDisplay eglDisplay,
            final EGLContext eglContext, final int texture, final int target,
            final boolean enabled);

    public static native void a(long plugin, final int focus);

    public static native void a(long plugin, final int w, final int h);

    public static native void a(long plugin, final int x, final int y, final int action);

    public static native void a(long plugin, final int action,
            final int keyCode, final int flags, final boolean alt, final boolean shift,
            final int repeat, final int unicode);

    public static native void a(long plugin, long handle);

    public static native void a(long plugin, boolean hidden);

    public static native void a(final EGLDisplay eglDisplay,
            long texture);

    public static native boolean a(final EGLConfig eglConfig,
            final EGLDisplay eglDisplay);

    public static native void a(long plugin, final char c);

    public static native void b(long plugin);

    public static native void b(long plugin, boolean paused);

    public static native boolean b();

    public static native void c(long plugin);

    public static native void a(long plugin);

    public static native boolean d(long plugin);

    /**
     * Returns null when the view or its holder is null, and otherwise returns the holder's
     * Surface. getHolder is called twice, once to test the holder and once to read it.
     */
    public static Surface toSurface(SurfaceView surface) {
        return (surface == null || surface.getHolder() == null) ? null
                : surface.getHolder().getSurface();
    }

    /**
     * These three static manager calls need no activity-bound instance.
     */
    public static int getSdkVersion() {
        return OperaPluginManager.getSdkVersion();
    }

    public static void runGarbageCollection() {
        OperaPluginManager.runGarbageCollection();
    }

    public static int getLocaleFlag() {
        return OperaPluginManager.getLocaleFlag();
    }

    /**
     * Returns true from API level 11 (Honeycomb) upward, read from the running device's
     * Build.VERSION.SDK_INT.
     */
    public static boolean isSdkAtLeast11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static void invalidateDisplay() {
        final OperaPluginManager pluginManager =
                OperaPluginManager.getInstance(AppContext.getActivity());
        pluginManager.invalidateDisplay();
    }

    /**
     * Passes null instead of the activity to getInstance, and looks the plugin up by instance id
     * with 0L as the second key. It returns null at once when no element or no textures object is
     * found. Otherwise it waits on textures.ready with 500 as the argument and then returns
     * surfaceTexture as it stands; the result of the wait is not checked.
     */
    public static Object getSurfaceTexture(long pluginInstanceId) {
        final OperaPluginManager pluginManager =
                OperaPluginManager.getInstance(null);
        final PluginElement plugin = pluginManager.findPlugin(pluginInstanceId, 0L);
        if (plugin == null || plugin.textures == null) {
            return null;
        }
        plugin.textures.ready.awaitSignal(500);
        return plugin.textures.surfaceTexture;
    }

    /**
     * Uses the same lookup and wait as getSurfaceTexture but returns the overlay texture, and each
     * call waits on the ready signal again.
     */
    public static Object getOverlaySurfaceTexture(long pluginInstanceId) {
        final OperaPluginManager pluginManager =
                OperaPluginManager.getInstance(null);
        final PluginElement plugin = pluginManager.findPlugin(pluginInstanceId, 0L);
        if (plugin == null || plugin.textures == null) {
            return null;
        }
        plugin.textures.ready.awaitSignal(500);
        return plugin.textures.overlaySurfaceTexture;
    }
}
