/*
 * Runs when no preview frame has arrived within the restart delay. It marks the rotation fix as
 * needed before binding, so bindPreview takes the surface path, points the camera at the shared
 * preview surface, and restarts the preview. It then clears the restart timer without counting a
 * success.
 */
package com.opera.core.camera;

import java.util.TimerTask;

final class RestartTask extends TimerTask {

    final PreviewCamera preview;
    private AbstractCamera camera;

    public RestartTask(final PreviewCamera preview, final AbstractCamera camera) {
        super();
        this.preview = preview;
        this.camera = camera;
    }

    @Override
    public final synchronized void run() {
        PreviewCamera.rotationFixState = FixState.NEEDED;
        camera.setPreviewTarget(PreviewSurface.getInstance());
        camera.bindPreview();
        camera.restartPreview();
        preview.cancelRestartTimer(false);
    }
}
