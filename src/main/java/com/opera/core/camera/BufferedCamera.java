/*
 * Passes preview frames through three preallocated buffers that are handed back to the camera,
 * reaching the buffered-callback methods by reflection. enablePreviewCallback sizes and queues the
 * buffers under the frame lock, then registers this object as the buffered callback. Each incoming
 * frame becomes frameData and the previous frameData goes back to the camera, while getFrameData
 * swaps frameData and lastFrame so the reader keeps one buffer as the camera fills the others.
 * When the frame lock is busy, the new frame goes straight back to the camera and is dropped.
 */
package com.opera.core.camera;

import android.hardware.Camera;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public class BufferedCamera extends PreviewCamera {

    private Method addCallbackBufferMethod;
    private Method setCallbackWithBufferMethod;
    private byte[][] frameBuffers;

    /**
     * Both methods are looked up once per instance; if either is absent, its field stays null.
     */
    public BufferedCamera() {
        super();
        try {
            addCallbackBufferMethod = Camera.class.getMethod(
                            "addCallbackBuffer",
                            byte[].class);
            setCallbackWithBufferMethod = Camera.class
                            .getMethod("setPreviewCallbackWithBuffer",
                                Camera.PreviewCallback.class);
        } catch (NoSuchMethodException e) {
        }
    }

    /**
     * Queues the buffer for the camera to fill again; nothing happens while no device is held, and
     * invocation failures are ignored.
     */
    private void addCallbackBuffer(final byte[] frameBuffer) {
        if (camera != null) {
            Object[] m = new Object[]{frameBuffer};
            try {
                addCallbackBufferMethod.invoke(camera, m);
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }

    private void setCallbackWithBuffer(final Camera.PreviewCallback callback) {
        if (camera != null) {
            Object[] m = new Object[]{callback};
            try {
                setCallbackWithBufferMethod.invoke(camera, m);
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }

    @Override
    protected void applyRotation(final Camera.Parameters params) {
        // Rotation is skipped for the one listed model, leaving the parameters' rotation
        // untouched.
        if (!Build.MODEL.equals("GT-I9000")) {
            super.applyRotation(params);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera cam) {
        // Any frame, even a null one, cancels the restart timer as a success, which marks the
        // rotation fix as not needed while it is still unspecified.
        cancelRestartTimer(true);
        if (data == null) {
            return;
        }
        if (getFrameLock().tryLock()) {
            try {
                // The buffer being replaced goes back to the camera so the three buffers keep
                // circulating.
                if (frameData != null) {
                    addCallbackBuffer(frameData);
                }
                frameData = data;
                CameraPreview.getInstance();
                CameraPreview.notifyCallbacks();
            } finally {
                getFrameLock().unlock();
            }
        } else {
            // The lock is held elsewhere, so this frame is dropped and its buffer is requeued at
            // once.
            addCallbackBuffer(data);
        }
    }

    /**
     * For example, a 640x480 preview needs 640*480*3/2 = 460800 bytes. Without a device the size
     * is 0.
     */
    protected final int computeBufferSize() {
        if (camera == null) {
            return 0;
        }
        Camera.Size s = camera.getParameters().getPreviewSize();
        // 12 bits per pixel
        return s.height * s.width * 3 / 2;
    }

    @Override
    protected void enablePreviewCallback() {
        getFrameLock().lock();
        try {
            int bufSize = computeBufferSize();
            frameBuffers = new byte[3][];
            for (int i = 0; i < 3; i++) {
                frameBuffers[i] = new byte[bufSize];
            }
            // Both references are cleared so no buffer of an earlier size is handed back to the
            // camera.
            frameData = null;
            lastFrame = null;
            for (byte[] frameBuffer : frameBuffers) {
                addCallbackBuffer(frameBuffer);
            }
        } finally {
            getFrameLock().unlock();
        }
        // Registered only after the buffers are queued and the lock is released.
        setCallbackWithBuffer(this);
    }

    @Override
    public final byte[] getFrameData() {
        try {
            if (getFrameLock().tryLock(100, TimeUnit.MILLISECONDS)) {
                try {
                    // Swap: the newest frame moves to lastFrame for the reader, and the reader's
                    // old buffer becomes frameData, which the next onPreviewFrame returns to the
                    // camera. If the lock is not gained within 100 ms or the wait is interrupted,
                    // the previous lastFrame is returned again.
                    byte[] temp = lastFrame;
                    lastFrame = frameData;
                    frameData = temp;
                } finally {
                    getFrameLock().unlock();
                }
            }
        } catch (InterruptedException ie) {
        }

        return lastFrame;
    }

    @Override
    protected void disablePreviewCallback() {
        frameBuffers = null;
        frameData = null;
        setCallbackWithBuffer(null);
    }
}
