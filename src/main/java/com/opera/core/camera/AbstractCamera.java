/*
 * Keeps one process-wide camera wrapper, chosen by platform level, and counts the users of the
 * underlying android Camera. Callers pair acquireCamera with scheduleRelease. When the count
 * reaches zero, a timer releases the device after 100 ms unless another acquire cancels it first.
 * pause records whether preview was running, stops it and releases the device at once;
 * restartLater posts a start on the main handler only when that flag was set. Subclasses supply
 * the preview, sizing and binding steps, and a frame lock created on first open guards the frame
 * data shared with preview callbacks.
 */
package com.opera.core.camera;

import android.hardware.Camera;

import com.opera.common.AndroidVersion;
import com.opera.common.AppContext;
import com.opera.core.CameraSupport;
import com.opera.core.CupcakeCamera;
import com.opera.core.EclairCamera;
import com.opera.core.FroyoCamera;
import com.opera.core.GingerbreadCamera;
import com.opera.core.HoneycombCamera;
import com.opera.core.IcsCamera;
import com.opera.core.MainHandler;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AbstractCamera implements Camera.ErrorCallback, Camera.PreviewCallback {

    private static AbstractCamera instance;
    protected Camera camera;
    private int usageCount;
    protected boolean previewEnabled = false;
    private ReentrantLock frameLock;

    /**
     * Returns the cached instance, or on first use builds one for the highest matching platform
     * level. It returns null below level 5, or from level 5 up when the support check fails. A
     * null result is not cached, so the next call checks again.
     */
    public static AbstractCamera getInstance() {
        AbstractCamera result = null;
        if (instance != null) {
            result = instance;
        } else {
            if (AndroidVersion.isAtLeast(5) && !CameraSupport.isSupported(AppContext.getActivity())) {
                return null;
            }
            if (AndroidVersion.isAtLeast(14)) {
                instance = IcsCamera.create();
            } else if (AndroidVersion.isAtLeast(11)) {
                instance = HoneycombCamera.create();
            } else if (AndroidVersion.isAtLeast(9)) {
                instance = GingerbreadCamera.create();
            } else if (AndroidVersion.isAtLeast(8)) {
                instance = FroyoCamera.create();
            } else if (AndroidVersion.isAtLeast(7)) {
                instance = EclairCamera.create();
            } else if (AndroidVersion.isAtLeast(5)) {
                instance = CupcakeCamera.create();
            } else {
                instance = null;
            }
            result = instance;
        }

        return result;
    }

    public abstract void stopPreview();

    public abstract void startPreview();

    protected abstract void setSize(final int width, final int height);

    protected abstract boolean bindPreview();

    /**
     * previewEnabled is read before stopPreview changes the running state, so restartLater can
     * later tell whether preview was active when pausing.
     */
    public final void pause() {
        // sets previewEnabled flag
        previewEnabled = isRunning();
        stopPreview();
        // Releases immediately instead of through the timer; releaseCamera also zeroes the usage
        // count and cancels any pending release.
        releaseCamera();
    }

    public final void restartLater() {
        if (previewEnabled) {
            MainHandler.getInstance().post(new StartPreviewTask(this));
        }
    }

    private Timer releaseTimer;

    private void cancelReleaseTimer() {
        if (releaseTimer != null) {
            releaseTimer.cancel();
            releaseTimer = null;
        }
    }

    /**
     * Opens the device only when none is held, and calls bindPreview right after opening so the
     * current preview target is attached to the new device. The count rises on every call, even
     * when opening fails and null is returned.
     */
    public final synchronized Camera acquireCamera() {
        if (camera == null) {
            if (frameLock == null) {
                frameLock = new ReentrantLock();
            }
            camera = openCamera();

            bindPreview();
        }
        // Cancelling here stops a release queued by an earlier scheduleRelease from closing the
        // device just handed out.
        cancelReleaseTimer();
        ++usageCount;

        if (camera != null) {
            camera.setErrorCallback(this);
        }

        return camera;
    }

    @Override
    public synchronized void onError(final int code, final Camera c) {
        // Only a server-died error drops the device; the next acquireCamera then reopens it
        // because camera is null again.
        if (code == Camera.CAMERA_ERROR_SERVER_DIED && camera != null) {
            releaseCamera();
        }
    }

    /**
     * Returns null until acquireCamera has run once, since the lock is created there.
     */
    public final Lock getFrameLock() {
        return frameLock;
    }

    public final synchronized void scheduleRelease() {
        // The count is clamped at zero, so surplus calls cannot push it negative.
        --usageCount;
        if (usageCount < 0) {
            usageCount = 0;
        }

        // release shortly after the last user is gone
        if (usageCount == 0 && camera != null) {
            if (releaseTimer == null) {
                releaseTimer = new Timer();
            }
            // The same Timer is reused, and each call that reaches zero adds another 100 ms
            // ReleaseTask.
            releaseTimer.schedule(new ReleaseTask(this), 100);
        }
    }

    /**
     * Used by the timer task, by onError, by pause and by PreviewCamera; it resets the count to
     * zero whatever its value, so all holders lose the device together.
     */
    final synchronized void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        cancelReleaseTimer();
        usageCount = 0;
    }

    protected PreviewSizeListener previewTarget = null;

    public final synchronized void setPreviewTarget(final PreviewSizeListener previewArg) {
        previewTarget = previewArg;
    }

    public abstract byte[] getFrameData();

    public abstract Camera.Size getCurrentPreviewSize();

    public abstract List getPictureSizes();

    public abstract List getPreviewSizes();

    public abstract boolean isRunning();

    public abstract void restartPreview();

    /**
     * A RuntimeException from Camera.open, such as when the device is in use, yields null instead
     * of propagating.
     */
    protected Camera openCamera() {
        Camera opened = null;
        try {
            opened = Camera.open();
        } catch (RuntimeException e) {
        }
        return opened;
    }

    @Override
    protected void finalize() throws Throwable {
        if (camera != null) {
            camera.release();
        }
        super.finalize();
    }

    public abstract int getCameraOrientation();

}
