/*
 * A runnable that calls startPreview on the given PreviewCamera when it runs, leaving the
 * scheduling to the caller.
 */
package com.opera.core.camera;

/**
 * Tries to start the preview again after the camera could not be opened.
 */
final class RetryPreviewTask implements Runnable {
    final PreviewCamera camera;

    RetryPreviewTask(PreviewCamera camera) {
        this.camera = camera;
    }

    @Override
    public final void run() {
        camera.startPreview();
    }
}
