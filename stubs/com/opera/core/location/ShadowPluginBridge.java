package com.opera.core.location;

import com.opera.stubs.Engine;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in: the native side of PluginBridge (plugin packages, size, focus, input, pause,
 * fullscreen and the plugins' GL textures). Each call is named for what it carries.
 */
@Implements(PluginBridge.class)
public class ShadowPluginBridge {
    @Implementation
    protected static void a() {
        Engine.call("PluginBridge.packagesChanged");
    }

    @Implementation
    protected static long a(EGLDisplay display, EGLContext context, int texture, int target, boolean enabled) {
        Engine.call("PluginBridge.createTexture", texture, target, enabled);
        return 1L;
    }

    @Implementation
    protected static void a(long plugin, int focus) {
        Engine.call("PluginBridge.focus", plugin, focus);
    }

    @Implementation
    protected static void a(long plugin, int width, int height) {
        Engine.call("PluginBridge.size", plugin, width, height);
    }

    @Implementation
    protected static void a(long plugin, int x, int y, int action) {
        Engine.call("PluginBridge.touch", plugin, x, y, action);
    }

    @Implementation
    protected static void a(long plugin, int action, int keyCode, int flags, boolean alt, boolean shift,
            int repeat, int unicode) {
        Engine.call("PluginBridge.key", plugin, action, keyCode, flags, alt, shift, repeat, unicode);
    }

    @Implementation
    protected static void a(long plugin, long handle) {
        Engine.call("PluginBridge.handle", plugin, handle);
    }

    @Implementation
    protected static void a(long plugin, boolean hidden) {
        Engine.call("PluginBridge.hidden", plugin, hidden);
    }

    @Implementation
    protected static void a(EGLDisplay display, long texture) {
        Engine.call("PluginBridge.releaseTexture", texture);
    }

    @Implementation
    protected static boolean a(EGLConfig config, EGLDisplay display) {
        Engine.call("PluginBridge.initGl");
        return true;
    }

    @Implementation
    protected static void a(long plugin, char c) {
        Engine.call("PluginBridge.char", plugin, c);
    }

    @Implementation
    protected static void b(long plugin) {
        Engine.call("PluginBridge.invalidate", plugin);
    }

    @Implementation
    protected static void b(long plugin, boolean paused) {
        Engine.call("PluginBridge.paused", plugin, paused);
    }

    @Implementation
    protected static boolean b() {
        Engine.call("PluginBridge.b");
        return true;
    }

    @Implementation
    protected static void c(long plugin) {
        Engine.call("PluginBridge.changed", plugin);
    }

    @Implementation
    protected static void a(long plugin) {
        Engine.call("PluginBridge.fullscreenExited", plugin);
    }

    @Implementation
    protected static boolean d(long plugin) {
        Engine.call("PluginBridge.d", plugin);
        return true;
    }
}
