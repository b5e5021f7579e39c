/*
 * Holds the EGL state that EglRenderer works on: the EGL10 handle, the chosen config, the context
 * attributes and an EglHolder with the display, context and window surface. EglRenderer fills
 * these fields during initialize and onSurfaceCreated, then calls makeCurrent and isCurrent before
 * drawing.
 */
package com.opera.bream;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;

final class EglHelper {
    final EglRenderer renderer;

    public EGL10 egl;
    public EglHolder eglState;
    public EglHolder spareState;
    public EGLConfig eglConfig;
    public int[] attribList; // context attributes
    OperaGLSurfaceView glView = null;

    public EglHelper(EglRenderer renderer, OperaGLSurfaceView glView) {
        this.renderer = renderer;
        // Key/value pairs ending in EGL_NONE; the second slot is overwritten below with glView's
        // GL version before the list is used.
        attribList = new int[]{
                EGL14.EGL_CONTEXT_CLIENT_VERSION, -1,
                EGL10.EGL_NONE
        };

        egl = (EGL10) EGLContext.getEGL();
        eglState = new EglHolder(this);
        spareState = new EglHolder(this);

        attribList[1] = glView.getGlVersion();

        this.glView = glView;
    }

    public void makeCurrent() {
        // If either the context or the surface is missing, it unbinds instead, so later GL calls
        // do not go to a half-built pair.
        if (eglState.context == EGL10.EGL_NO_CONTEXT ||
                eglState.readSurface == EGL10.EGL_NO_SURFACE) {
            egl.eglMakeCurrent(eglState.display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT);
            EglRenderer.checkEglError("eglMakeCurrent");
        } else {
            // The one window surface is bound as both the draw and the read target.
            egl.eglMakeCurrent(eglState.display, eglState.readSurface, eglState.readSurface,
                    eglState.context);
            EglRenderer.checkEglError("eglMakeCurrent");
        }
    }

    /**
     * Checks only the stored handles; it does not ask EGL which context is actually current.
     */
    public boolean isCurrent() {
        return eglState.context != EGL10.EGL_NO_CONTEXT &&
                eglState.readSurface != EGL10.EGL_NO_SURFACE;
    }
}
