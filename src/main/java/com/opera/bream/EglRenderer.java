/*
 * Drives OpenGL ES rendering through EGL for the GL view. initialize must run first: it creates
 * the EglHelper, opens and initializes the display and picks a config, and the surface callbacks
 * use that helper. onSurfaceCreated builds the context (only while contextLost is set) and always
 * rebuilds the window surface; onSurfaceChanged and setViewSize only record sizes, set flags and
 * request a render. paint later consumes those flags, passes pending sizes to NativeRenderer,
 * recreates the shared bitmap and, when drawing is possible, renders and swaps buffers.
 */
package com.opera.bream;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.view.SurfaceHolder;

import com.opera.BaseOpera;
import com.opera.bream.jni.NativeInput2;
import com.opera.bream.jni.NativeRenderer;
import com.opera.common.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

final class EglRenderer extends BreamSurfaceRenderer {
    OperaGLSurfaceView glView;
    EglHelper eglHelper;

    /**
     * Set by onSurfaceChanged; paint clears it only after the current surface reports the recorded
     * height.
     */
    private boolean surfaceChanged = false;
    /**
     * Starts true so the first onSurfaceCreated creates a context. It stays true when that creation
     * fails, and is set again when eglSwapBuffers fails.
     */
    private boolean contextLost = true;
    /**
     * Latest size from onSurfaceChanged, sent to the native renderer by paint.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private Bitmap bitmap = null;
    /**
     * Value returned by lockBitmapPixels for the current bitmap, or 0 if no bitmap was created;
     * passed to renderFrame.
     */
    private int bitmapPixels = 0;
    /**
     * Only positive sizes are stored here, through setViewSize.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    /**
     * Starts true, so the first paint calls NativeRenderer.setSize with the view size even before
     * setViewSize has run (0 by 0); no bitmap is created in that case.
     */
    private boolean bitmapDirty = true;
    /**
     * True from onSurfaceCreated until onSurfaceDestroyed; paint renders and swaps only while it
     * is set.
     */
    private boolean surfaceReady = false;

    /**
     * Reset to 0 on surface creation and raised by one per swap. While it is 0 or 1, paint
     * requests another render, so the first two frames after creation each schedule a follow-up
     * frame and the third does not.
     */
    private int frameSkipCount;

    /**
     * Reads and clears this thread's pending EGL error, so each call covers only the calls made
     * since the previous check. Returns false if any error was pending.
     */
    static boolean checkEglError(String tag) {
        boolean noError = true;
        int error = ((EGL10) EGLContext.getEGL()).eglGetError();
        if (error != EGL10.EGL_SUCCESS) {
            noError = false;
        }
        return noError;
    }

    EglRenderer(OperaGLSurfaceView glView) {
        this.glView = glView;
    }

    /**
     * Throws RendererException if the display cannot be obtained or initialized, or if no config
     * is found, leaving the renderer unusable.
     */
    @Override
    public void initialize() throws RendererException {
        eglHelper = new EglHelper(this, glView);
        eglHelper.eglState.display = eglHelper.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        if (!checkEglError("eglGetDisplay") ||
                eglHelper.eglState.display == EGL10.EGL_NO_DISPLAY) {
            throw new RendererException(this, "Error in eglGetDisplay");
        }

        int[] version = new int[2];
        boolean success = eglHelper.egl.eglInitialize(eglHelper.eglState.display, version);
        if (!checkEglError("eglInitialize") || !success) {
            throw new RendererException(this, "Error in eglInitialize");
        }

        // A translucent view asks for 8-bit RGBA; an opaque view asks for RGB565 with no alpha
        // (alpha 0, blue 5, green 6, red 5).
        eglHelper.eglConfig = eglHelper.glView.isTranslucent() ?
                chooseEGLConfig(eglHelper.eglState.display, 8, 8, 8, 8) :
                chooseEGLConfig(eglHelper.eglState.display, 0, 5, 6, 5);
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        // While contextLost is set, any old context is destroyed before a new one is made. A
        // failed creation leaves EGL_NO_CONTEXT, which keeps contextLost true for the next surface
        // creation.
        if(contextLost) {
            if (eglHelper.eglState.context != EGL10.EGL_NO_CONTEXT) {
                eglHelper.egl.eglDestroyContext(eglHelper.eglState.display, eglHelper.eglState.context);
                checkEglError("eglDestroyContext");
                eglHelper.eglState.context = EGL10.EGL_NO_CONTEXT;
            }
            try {
                eglHelper.eglState.context = eglHelper.egl.eglCreateContext(eglHelper.eglState.display,
                        eglHelper.eglConfig, EGL10.EGL_NO_CONTEXT, eglHelper.attribList);
            } catch (RuntimeException e) {
            }
            checkEglError("eglCreateContext");

            contextLost = eglHelper.eglState.context == EGL10.EGL_NO_CONTEXT;
        }

        // The window surface is rebuilt on every creation, even when the context is kept.
        if (eglHelper.eglState.readSurface != EGL10.EGL_NO_SURFACE) {
            eglHelper.egl.eglDestroySurface(eglHelper.eglState.display, eglHelper.eglState.readSurface);
            checkEglError("eglDestroySurface");
            eglHelper.eglState.readSurface = EGL10.EGL_NO_SURFACE;
        }
        // An exception here leaves readSurface as EGL_NO_SURFACE, so the makeCurrent below unbinds
        // instead of binding.
        try {
            eglHelper.eglState.readSurface = eglHelper.egl.eglCreateWindowSurface(eglHelper.eglState.display,
                    eglHelper.eglConfig, eglHelper.glView, null);
        } catch (RuntimeException e) {
        }
        checkEglError("eglSurface");

        eglHelper.makeCurrent();

        String extensions = eglHelper.egl.eglQueryString(
                eglHelper.eglState.display, EGL10.EGL_EXTENSIONS);
        extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);

        // Marks the surface drawable and restarts the follow-up-frame count before asking for the
        // first frame.
        this.surfaceReady = true;
        this.frameSkipCount = 0;
        RenderScheduler.getInstance().requestRender();
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int width, int height) {
        // Only records the size; paint passes it to native code once the EGL surface reports the
        // same height.
        this.surfaceChanged = true;
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        RenderScheduler.getInstance().requestRender();
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        // Unbinds before destroying so the surface is no longer current. The context is kept and
        // can be reused by the next onSurfaceCreated.
        eglHelper.egl.eglMakeCurrent(eglHelper.eglState.display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_CONTEXT);
        checkEglError("eglMakeCurrent");
        eglHelper.egl.eglDestroySurface(eglHelper.eglState.display, eglHelper.eglState.readSurface);
        checkEglError("eglDestroySurface");
        eglHelper.eglState.readSurface = EGL10.EGL_NO_SURFACE;

        this.surfaceReady = false;
        RenderScheduler.getInstance().requestRender();
    }

    @Override
    public void setViewSize(int width, int height) {
        // Ignores repeated sizes and any non-positive dimension: 800x600 given twice marks the
        // bitmap dirty once, and 0x600 is dropped.
        if ((this.viewWidth != width || this.viewHeight != height) &&
                width > 0 && height > 0) {
            this.bitmapDirty = true;
            this.viewWidth = width;
            this.viewHeight = height;
            RenderScheduler.getInstance().requestRender();
        }
    }

    @Override
    public void onResized() {
        // SizeUpdateTask reads the view size when it runs, 500 ms later, not the size at the time
        // of this call.
        AppContext.postDelayed(new SizeUpdateTask(this), 500L);
    }

    private static void logConfig(EGLDisplay display, EGLConfig config, String tag) {
        EGL10 egl10 = (EGL10) EGLContext.getEGL();

        Map<Integer, String> attributeNames = new HashMap<Integer, String>();
        attributeNames.put(EGL10.EGL_CONFIG_ID, "EGL_CONFIG_ID");
        attributeNames.put(EGL10.EGL_CONFIG_CAVEAT, "EGL_CONFIG_CAVEAT");
        attributeNames.put(EGL10.EGL_BUFFER_SIZE, "EGL_BUFFER_SIZE");
        attributeNames.put(EGL10.EGL_ALPHA_SIZE, "EGL_ALPHA_SIZE");
        attributeNames.put(EGL10.EGL_BLUE_SIZE, "EGL_BLUE_SIZE");
        attributeNames.put(EGL10.EGL_GREEN_SIZE, "EGL_GREEN_SIZE");
        attributeNames.put(EGL10.EGL_RED_SIZE, "EGL_RED_SIZE");
        attributeNames.put(EGL10.EGL_ALPHA_SIZE, "EGL_ALPHA_SIZE");
        attributeNames.put(EGL10.EGL_DEPTH_SIZE, "EGL_DEPTH_SIZE");
        attributeNames.put(EGL10.EGL_STENCIL_SIZE, "EGL_STENCIL_SIZE");
        attributeNames.put(EGL10.EGL_SURFACE_TYPE, "EGL_SURFACE_TYPE");
        attributeNames.put(EGL10.EGL_TRANSPARENT_TYPE, "EGL_TRANSPARENT_TYPE");
        attributeNames.put(EGL10.EGL_RENDERABLE_TYPE, "EGL_RENDERABLE_TYPE");

        int[] value = new int[1];

        for (Map.Entry<Integer, String> entry : attributeNames.entrySet()) {
            if (egl10.eglGetConfigAttrib(display, config, entry.getKey(), value)) {
                String line = String.format("    %s: %d", entry.getValue(), value[0]);
            }
        }
    }

    /**
     * Keeps, in input order, each config whose every listed attribute equals the requested value
     * exactly; a config whose attribute query fails is dropped. Throws IllegalArgumentException
     * for empty or mismatched arrays or a null list.
     */
    private static List<EGLConfig> filterConfigs(EGLDisplay display, List<EGLConfig> configs,
                                                 int[] attributes, int[] values) {
        EGL10 egl10 = (EGL10) EGLContext.getEGL();

        if (attributes.length == 0 || attributes.length != values.length || configs == null) {
            throw new IllegalArgumentException();
        }

        List<EGLConfig> matchingConfigs = new ArrayList<EGLConfig>();

        int[] value = new int[1];
        for (EGLConfig config : configs) {
            boolean allMatching = true;

            for (int i = 0; i < attributes.length; i++) {
                if (!egl10.eglGetConfigAttrib(display, config, attributes[i], value) ||
                        value[0] != values[i]) {
                    allMatching = false;
                    break;
                }
            }

            if (allMatching) {
                matchingConfigs.add(config);
            }
        }

        return matchingConfigs;
    }

    /**
     * Calls eglChooseConfig twice, first to count matches and then to fetch them. It then narrows
     * the result with exact-match filters and falls back step by step, so it returns a config
     * whenever EGL reports at least one.
     */
    private EGLConfig chooseEGLConfig(EGLDisplay display, int alphaSize, int blueSize, int greenSize, int redSize)
            throws RendererException {

        EGL10 egl10 = (EGL10) EGLContext.getEGL();

        final int[] attributes = {
                EGL10.EGL_ALPHA_SIZE, alphaSize,
                EGL10.EGL_BLUE_SIZE, blueSize,
                EGL10.EGL_GREEN_SIZE, greenSize,
                EGL10.EGL_RED_SIZE, redSize,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_STENCIL_SIZE, 8,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };

        int[] numConfigs = new int[1];
        boolean success = egl10.eglChooseConfig(display, attributes, null, 0, numConfigs);
        if (!checkEglError("eglChooseConfig") || !success) {
            throw new RendererException(this, "Error in eglChooseConfig");
        }

        int numberConfigs = numConfigs[0];
        // A count of zero throws, so the later get(0) calls always have an element.
        if (numberConfigs <= 0) {
            throw new RendererException(this, "No EGLConfig found");
        }
        EGLConfig[] configs = new EGLConfig[numberConfigs];
        success = egl10.eglChooseConfig(display, attributes, configs, numberConfigs, numConfigs);
        if (!checkEglError("eglChooseConfig") || !success) {
            throw new RendererException(this, "Error in eglChooseConfig");
        }

        List<EGLConfig> configList = Arrays.asList(configs);

        int[] colorAttributes = {
                EGL10.EGL_ALPHA_SIZE, EGL10.EGL_BLUE_SIZE,
                EGL10.EGL_GREEN_SIZE, EGL10.EGL_RED_SIZE};

        int[] colorSizes = {alphaSize, redSize, greenSize, blueSize};
        List<EGLConfig> matchingColorConfigList = filterConfigs(display, configList, colorAttributes, colorSizes);

        EGLConfig chosenConfig;
        // If no config has the exact color sizes, EGL's first result is used; for example, an
        // RGB565 request on a device that lists only 8-bit configs gets its first 8-bit config.
        // Otherwise exact 16-bit depth and 8-bit stencil are preferred among the color matches,
        // and the first color match is the last fallback.
        if (matchingColorConfigList.size() == 0) {
            logConfig(display, configList.get(0), "Chosen EGLConfig");
            chosenConfig = configList.get(0);
        } else {
            List<EGLConfig> depthMatchingColorConfigList;
            depthMatchingColorConfigList = filterConfigs(display, matchingColorConfigList,
                        new int[]{EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE}, new int[]{16, 8});

            if (depthMatchingColorConfigList.size() == 0) {
                logConfig(display, matchingColorConfigList.get(0), "Chosen EGLConfig");
                chosenConfig = matchingColorConfigList.get(0);
            } else {
                logConfig(display, depthMatchingColorConfigList.get(0), "Chosen EGLConfig");
                chosenConfig = depthMatchingColorConfigList.get(0);
            }
        }

        return chosenConfig;
    }

    @Override
    public boolean shouldSkipDraw() {
        if(!NativeInput2.isInitialized()) {
            // OperaView not inited. Do not draw yet.
            return false;
        }

        eglHelper.makeCurrent();

        if (eglHelper.isCurrent()) {
            NativeRenderer.drawFrame();
        }
        return true;
    }

    @Override
    public void paint() {
        // Returning here leaves dirty and bitmapDirty set, so the pending work is done by the next
        // paint.
        if (((BaseOpera) AppContext.getActivity()).isScreenStateOff())
            return;

        // The flags are read and cleared before any work, so a request that arrives during this
        // paint sets them again for the next pass.
        boolean contentChanged = this.dirty;
        boolean resizeBitmap = this.bitmapDirty;
        this.dirty = false;
        this.bitmapDirty = false;

        // Binding first makes eglGetCurrentSurface below return this renderer's surface.
        eglHelper.makeCurrent();
        if (this.surfaceChanged) {
            // make extra sure that the surface size is still the same as preset.
            // It might have changed in onSurfaceChanged
            EGL10 egl10 = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl10.eglGetCurrentDisplay();
            int[] height = new int[1];
            EGLSurface surface = egl10.eglGetCurrentSurface(EGL10.EGL_READ);
            // With no current display or surface, the recorded height is treated as matching. For
            // example, if onSurfaceChanged recorded 1920 but the surface still reports 1794, the
            // flag stays set and another render is requested.
            if (display != EGL10.EGL_NO_DISPLAY && surface != EGL10.EGL_NO_SURFACE) {
                egl10.eglQuerySurface(display, surface, EGL10.EGL_HEIGHT, height);
            } else {
                height[0] = surfaceHeight;
            }
            if (height[0] == surfaceHeight) {
                this.surfaceChanged = false;
                NativeRenderer.setSize(this.surfaceWidth, this.surfaceHeight);
                NativeRenderer.surfaceSizeChanged(this.surfaceWidth, this.surfaceHeight);
            } else {
                // call again
                RenderScheduler.getInstance().requestRender();
            }
        }

        // Unlocks the old bitmap before replacing it, then locks the new one. When both branches
        // run in one paint, this setSize with the view size is the last one sent.
        if (resizeBitmap) {
            int width = this.viewWidth;
            int height = this.viewHeight;
            if (width > 0 && height > 0) {
                boolean bitmapCreated = false;
                if (this.bitmap != null) {
                    NativeRenderer.unlockBitmapPixels(this.bitmap);
                }

                this.bitmap = Bitmap.createBitmap(width, height, this.bitmapConfig);
                if (this.bitmap == null) {
                    this.bitmapPixels = 0;
                } else {
                    this.bitmapPixels = NativeRenderer.lockBitmapPixels(this.bitmap);
                    bitmapCreated = true;
                }
                if (bitmapCreated) {
                    NativeRenderer.setBitmapSize(width, height);
                }
            }

            NativeRenderer.setSize(this.viewWidth, this.viewHeight);
        }

        // Drawing needs native input initialized, changed content and both a context and a
        // surface; surfaceReady is checked as well.
        if (NativeInput2.isInitialized() && contentChanged && eglHelper.isCurrent()) {
            boolean canDraw = true;

            if (!surfaceReady) {
                canDraw = false;
            }

            if (canDraw) {
                // Hand the locked bitmap pixels to the native renderer
                NativeRenderer.renderFrame(this.bitmapPixels);
            }

            if (canDraw) {
                if (this.frameSkipCount <= 1) {
                    RenderScheduler.getInstance().requestRender();
                }
                NativeRenderer.notifyEvent(11);
                // A failed swap sets contextLost, so the next onSurfaceCreated rebuilds the
                // context; frameSwapped and the frame count still run.
                if (!eglHelper.egl.eglSwapBuffers(eglHelper.eglState.display, eglHelper.eglState.readSurface)) {
                    checkEglError("eglSwapBuffers");
                    contextLost = true;
                }
                NativeRenderer.frameSwapped();
                this.frameSkipCount++;
            }

        }
    }
}
