/*
 * Repeats the three-buffer frame scheme of its parent but calls the Camera buffer methods
 * directly, and takes the display rotation from getRotation. It skips picture rotation for one
 * listed model. Buffers are queued before the buffered callback is registered, and a frame that
 * arrives while the lock is busy is returned to the camera and dropped.
 */
package com.opera.core.camera;

import android.hardware.Camera;
import android.os.Build;

import com.opera.common.AppContext;

public class RotationBufferCamera extends BufferedCamera {

    private byte[][] bufferPool;

    @Override
    protected void applyRotation(final Camera.Parameters params) {
        if (!Build.MODEL.equals("GT-P1000")) {
            super.applyRotation(params);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera cam) {
        cancelRestartTimer(true);
        if (data == null) {
            return;
        }
        if (getFrameLock().tryLock()) {
            try {
                // The buffer being replaced goes back to the camera so the pool keeps circulating.
                cam.addCallbackBuffer(frameData);
                frameData = data;
                CameraPreview.getInstance();
                CameraPreview.notifyCallbacks();
            } finally {
                getFrameLock().unlock();
            }
        } else {
            // Lock busy: the frame is dropped and its buffer is requeued at once.
            cam.addCallbackBuffer(data);
        }
    }

    @Override
    protected final void enablePreviewCallback() {
        if (camera != null) {
            getFrameLock().lock();
            // Allocated only when absent; disablePreviewCallback clears the pool, so each enable
            // after a stop sizes the buffers for the current preview.
            if (bufferPool == null) {
                int dataBufferSize = computeBufferSize();
                bufferPool = new byte[3][];
                for (int i = 0; i < 3; i++) {
                    bufferPool[i] = new byte[dataBufferSize];
                }
            }
            frameData = null;
            getFrameLock().unlock();

            // Buffers are queued outside the lock, and then the callback is registered.
            for (byte[] data : bufferPool) {
                camera.addCallbackBuffer(data);
            }
            camera.setPreviewCallbackWithBuffer(this);
        }
    }

    @Override
    protected final void disablePreviewCallback() {
        if (camera != null) {
            bufferPool = null;
            frameData = null;
            camera.setPreviewCallbackWithBuffer(null);
        }
    }

    @Override
    protected final int getDisplayRotation() {
        // Returns a Surface.ROTATION_* constant, which FacingCamera uses as the display rotation.
        return AppContext.getActivity().getWindowManager()
                        .getDefaultDisplay().getRotation();
    }
}
