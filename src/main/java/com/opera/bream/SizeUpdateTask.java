/*
 * Runnable that, when run, reports the GL view's current width and height to the native renderer
 * as the new surface size.
 */
package com.opera.bream;

import com.opera.bream.jni.NativeRenderer;

final class SizeUpdateTask implements Runnable {
    final EglRenderer renderer;

    SizeUpdateTask(EglRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        NativeRenderer.surfaceSizeChanged(renderer.glView.getViewWidth(), renderer.glView.getViewHeight());
    }
}
