/*
 * Groups an EGL display, context and read and draw surfaces with the EglHelper that owns them; the
 * context and surfaces start at EGL10's no-context and no-surface values, and the display starts
 * at null.
 */
package com.opera.bream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

final class EglHolder {

    EglHolder(EglHelper manager) {
        owner = manager;
        context = EGL10.EGL_NO_CONTEXT;
        readSurface = EGL10.EGL_NO_SURFACE;
        drawSurface = EGL10.EGL_NO_SURFACE;
    }

    public EGLDisplay display;

    final EglHelper owner;

    public EGLContext context;

    public EGLSurface readSurface;

    public EGLSurface drawSurface;
}
