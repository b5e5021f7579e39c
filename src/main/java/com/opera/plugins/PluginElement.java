/*
 * A mutable record of one plugin instance, shared by the plugin manager, the layout tasks and the
 * GL renderer, which read and write its fields directly. The few methods derive the mode, sizes,
 * bounds and GL resources from those fields. flags chooses the drawing path: needsSurfaceTextures
 * and usesTexture test for exactly 2, and usesVideoSurface for exactly 3. Texture plugins get two
 * SurfaceTextures from prepareSurface, freed by releaseSurface, and a GL texture name made lazily
 * by lockTexture.
 */
package com.opera.plugins;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.opera.common.SignalWaiter;

/**
 * One registered plugin instance: the geometry the engine gives in plugin coordinates, the screen
 * geometry OperaPluginManager derives from it, and the view, surface or texture it draws into.
 * The renderer type (flags) is 1 for a plugin view, 2 for GL textures and 3 for a video surface.
 */
public final class PluginElement
{
    /** The surface textures of a texture plugin; ready is signalled once they exist. */
    public static final class Textures
    {
        /**
         * Signalled once by prepareSurface after both textures are assigned, so a waiter can then
         * read them.
         */
        public final SignalWaiter ready = new SignalWaiter();
        public SurfaceTexture surfaceTexture;
        public SurfaceTexture overlaySurfaceTexture;
    }

    public long pluginId;
    PluginGroup group;
    PluginInstance instance;
    PluginListener listener;
    String packageName;
    PluginWindowMode windowMode;
    int flags;
    int rotation;
    boolean windowless;

    /* Geometry in plugin coordinates, as the engine gives it */
    int x;
    int y;
    int width;
    int height;
    int sourceWidth;
    int sourceHeight;
    int defaultWidth;
    int defaultHeight;
    boolean visible;
    /** The group's scale is in percent. */
    int scaleDivisor = 100;

    /* Fixed surface size, applied by LayoutUpdateTask */
    int fixedWidth;
    int fixedHeight;
    /**
     * Set by updateGeometry to mark fixedWidth and fixedHeight as not yet applied.
     */
    boolean fixedSizePending;

    /* Geometry on screen */
    int screenLeft;
    int screenTop;
    int screenWidth;
    int screenHeight;
    int left;
    int top;

    /* Video rectangle in plugin coordinates, and on screen */
    int videoLeft;
    int videoTop;
    int videoRight;
    int videoBottom;
    int videoScreenLeft;
    int videoScreenTop;
    int videoScreenWidth;
    int videoScreenHeight;
    boolean videoRequested;

    boolean layoutDirty;
    boolean layoutValid;
    boolean needsRedraw;
    boolean showSurface;
    boolean hidden;
    boolean fullscreen;
    boolean useScreenRect;
    boolean keepAwake;
    boolean invertContent;

    /* GL state, shared with the page view's plugin renderer */
    public Textures textures;
    public long texture;
    public boolean textureReady;
    /**
     * The GL name made by lockTexture; it is 0 until then.
     */
    public int deleteTextureId;

    final void updateMode()
    {
        // The result is cached, so call this again after changing windowMode. Every mode but
        // WINDOW counts as windowless, including NO_FLASH and null.
        windowless = windowMode != PluginWindowMode.WINDOW;
    }

    final boolean isWindowless()
    {
        return windowless;
    }

    /** The source size becomes the plugin's default size and its pending surface size. */
    final void updateGeometry()
    {
        // For example, a 320x240 source sets both the default size and the fixed size to 320x240
        // and marks the fixed size pending.
        defaultWidth = sourceWidth;
        defaultHeight = sourceHeight;
        fixedWidth = sourceWidth;
        fixedHeight = sourceHeight;
        fixedSizePending = true;
    }

    final void setRotation(int rotation)
    {
        this.rotation = rotation;
    }

    final boolean needsSurfaceTextures()
    {
        // This is an exact match, so any other value, such as 1 for a plugin view, is neither a
        // texture nor a video plugin.
        return flags == 2;
    }

    final boolean usesVideoSurface()
    {
        return flags == 3;
    }

    public final boolean usesTexture()
    {
        return needsSurfaceTextures();
    }

    public final boolean isVisible()
    {
        return visible;
    }

    final Rect getBounds()
    {
        // Rect takes right and bottom, so the sizes are added: left 10 with width 100 gives right
        // 110.
        return new Rect(screenLeft, screenTop, screenLeft + screenWidth, screenTop + screenHeight);
    }

    /** Makes the detached surface textures that the plugin draws into. */
    final void prepareSurface()
    {
        textures = new Textures();
        // The argument is singleBufferMode; false keeps the normal buffer queue.
        textures.surfaceTexture = new SurfaceTexture(false);
        textures.overlaySurfaceTexture = new SurfaceTexture(false);
        // The signal comes only after both fields are set, so a waiter never sees either of them
        // null.
        textures.ready.signal();
    }

    final void releaseSurface()
    {
        // The null check makes a call before prepareSurface, or a second call, do nothing, because
        // textures is cleared after the release.
        if (textures != null) {
            textures.surfaceTexture.release();
            textures.overlaySurfaceTexture.release();
            textures = null;
        }
    }

    /** The GL texture the plugin draws into, made on first use; the renderer deletes it. */
    final int lockTexture()
    {
        // 0 means no texture yet, and glGenTextures never hands out 0, so the name is made once
        // and reused. A GL context must be current on the calling thread.
        if (deleteTextureId == 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            deleteTextureId = ids[0];
        }
        return deleteTextureId;
    }
}
