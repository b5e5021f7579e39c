/*
 * Binds the preview to a SurfaceTexture target instead of a SurfaceView, and overrides
 * scheduleRestartTimer with an empty method, so no RestartTask is ever queued for this class.
 * bindPreview returns false when the target is not a SurfaceTexture, no device is held, or
 * attaching the texture throws.
 */
package com.opera.core.camera;

import android.graphics.SurfaceTexture;

import java.io.IOException;

public class TexturePreview extends FacingCamera {

    @Override
    protected final boolean bindPreview() {
        boolean result = false;

        if (previewTarget != null
                        && previewTarget instanceof SurfaceTexture
                        && camera != null) {

            try {
                camera.setPreviewTexture((SurfaceTexture)previewTarget);
                result = true;
            } catch (IOException e) { }
        }
        return result;
    }

    @Override
    protected final synchronized void scheduleRestartTimer() { }
}
