/*
 * A runnable that works with any AbstractCamera, unlike RetryPreviewTask, which needs a
 * PreviewCamera.
 */
package com.opera.core.camera;

/**
 * Starts the camera's preview again on the main thread after a resume.
 */
final class StartPreviewTask implements Runnable {
    final AbstractCamera camera;

    StartPreviewTask(AbstractCamera camera) {
        this.camera = camera;
    }

    @Override
    public final void run() {
        camera.startPreview();
    }
}
