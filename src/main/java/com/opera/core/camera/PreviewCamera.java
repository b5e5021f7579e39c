/*
 * Drives the preview lifecycle on the Camera API. startPreview acquires the device, retrying every
 * 500 ms on the main handler; restartPreview applies preview size, frame rate and rotation,
 * enables the frame callback and starts the preview; stopPreview undoes this and schedules
 * release. A static rotationFixState records whether the preview must be bound to a visible
 * surface. While it is unspecified, a 5 s restart timer runs: the first delivered frame cancels it
 * and marks the fix not needed, and if the timer fires first, RestartTask marks it needed and
 * rebinds. Frames are stored in frameData under the frame lock, and supported sizes are cached
 * after the first query.
 */
package com.opera.core.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceView;

import com.opera.common.AppContext;
import com.opera.core.MainHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class PreviewCamera extends AbstractCamera {

    /**
     * Static, so the state is shared by every instance and is written directly by RestartTask.
     */
    static FixState rotationFixState = FixState.UNSPECIFIED;
    protected boolean running;
    protected List pictureSizes;
    protected List previewSizes;
    protected Camera.Size cachedPreviewSize;
    protected byte[] frameData;
    protected byte[] lastFrame;
    protected int retryCount;

    protected final HashSet unsupportedModels = new UnsupportedModelSet(this);

    protected void applyRotation(final Camera.Parameters params) {
        // Maps orientation 0..3 to degrees: 0 gives 450%360 = 90, 1 gives 0, 2 gives 270 and 3
        // gives 180.
        int orient = (5 - getCameraOrientation()) * 90 % 360;

        params.setRotation(orient);
    }

    @Override
    public final synchronized void stopPreview() {
        // Cancelled without success, so stopping never changes rotationFixState.
        cancelRestartTimer(false);
        retryCount = 0;

        // When already stopped, only previewEnabled is cleared, so a later restartLater does not
        // start the preview.
        if (!running) {
            if (previewEnabled) {
                previewEnabled = false;
            }
            return;
        }
        running = false;
        if (camera != null) {
            camera.stopPreview();
            disablePreviewCallback();
            frameData = null;
            lastFrame = null;

            // Gives back the use taken by acquireCamera in startPreview.
            scheduleRelease();
        }
    }

    @Override
    public final synchronized void startPreview() {
        if (running) {
            return;
        }
        // Listed models skip the timer-based probe and always bind the preview to the surface.
        if (unsupportedModels.contains(Build.MODEL)) {
            rotationFixState = FixState.NEEDED;
        }
        // After ten failed retries the preview is marked running even without a device;
        // restartPreview then does nothing because camera is null.
        if (acquireCamera() != null || retryCount >= 10) {
            running = true;
            // Cleared because a start is now underway, so a pending restartLater does not start it
            // twice.
            previewEnabled = false;
            retryCount = 0;
            restartPreview();
        } else {
            // Retries after 500 ms on the main handler, counting attempts toward the limit of ten.
            MainHandler.getInstance().postDelayed(new RetryPreviewTask(this), 500);
            retryCount++;
        }
    }

    /**
     * Aims for a quarter of the screen's pixels, so a size of half the width and half the height
     * matches exactly and is taken at once. Otherwise the closest pixel count wins, and the
     * earlier size wins a tie. For example, on a 1280x720 screen the target is 230400; 640x480
     * (307200) and 480x320 (153600) both differ by 76800, so whichever is listed first stays. The
     * result is cached, and stays null when no sizes are reported.
     */
    private Camera.Size computePreviewSize() {
        if (cachedPreviewSize != null) {
            return cachedPreviewSize;
        }

        int actWidth = AppContext.getScreenWidth(AppContext.getActivity());
        int actHeight = AppContext.getScreenHeight(AppContext.getActivity());
        int targetPixels = actWidth * actHeight / 4;

        List allSizes = getPreviewSizes();
        if (allSizes != null && allSizes.size() > 0) {
            Camera.Size optimalSize = null;
            // Iterates the cached field, which the getPreviewSizes call just above fills.
            for (Object o : previewSizes) {
                Camera.Size currentSize = (Camera.Size) o;
                // a size of exactly half the screen is taken right away
                if (currentSize.width * 2 == actWidth
                        && currentSize.height * 2 == actHeight) {
                    optimalSize = currentSize;
                    break;
                }
                if (optimalSize == null) {
                    optimalSize = currentSize;
                } else {
                    int pixelDiff = Math.abs(currentSize.width * currentSize.height - targetPixels);
                    int bestSizeDiff = Math.abs(optimalSize.width * optimalSize.height - targetPixels);
                    if (pixelDiff < bestSizeDiff) {
                        optimalSize = currentSize;
                    }
                }
            }
            cachedPreviewSize = optimalSize;
        }
        return cachedPreviewSize;
    }

    @Override
    public byte[] getFrameData() {
        try {
            // Waits up to 100 ms for the lock; on timeout or interrupt the previous lastFrame is
            // returned.
            if (getFrameLock().tryLock(100, TimeUnit.MILLISECONDS)) {
                try {
                    lastFrame = frameData;
                } finally {
                    getFrameLock().unlock();
                }
            }
        } catch (InterruptedException ie) {  }

        return lastFrame;
    }

    @Override
    public final Camera.Size getCurrentPreviewSize() {
        // The size the open device reports wins whenever both sides are nonzero; otherwise the
        // computed size is used.
        Camera.Size result = computePreviewSize();
        if (camera != null) {
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            if (previewSize.width != 0 && previewSize.height != 0) {
                result = previewSize;
            }
        }
        return result;
    }

    @Override
    public final List getPictureSizes() {
        // Returns null while no device is held. The computed list holds two entries: the size
        // closest to the screen, then the largest size. After computing, releaseCamera closes the
        // device and resets the usage count.
        if (camera == null) {
            return null;
        }

        if (pictureSizes == null) {
            acquireCamera();
            List<Camera.Size> allSizes = camera.getParameters().getSupportedPictureSizes();
            if (allSizes.size() <= 0) {
                return null;
            }

            Camera.Size optimalSize = allSizes.get(0);
            Camera.Size maxSize = allSizes.get(0);
            int actWidth = AppContext.getScreenWidth(AppContext.getActivity());
            int actHeight = AppContext.getScreenHeight(AppContext.getActivity());

            for (Camera.Size currentSize : allSizes) {
                // On the model matched by that name, while the current maximum exceeds 6371328
                // pixels it is replaced by each next size in turn; after that, only larger sizes
                // up to that limit are taken.
                if (Build.MODEL.toLowerCase().contains("desire hd")) {
                    if (maxSize.width * maxSize.height > 6371328) {
                        maxSize = currentSize;
                    } else if (currentSize.width * currentSize.height > maxSize.width * maxSize.height
                                    && currentSize.width * currentSize.height <= 6371328) {
                        maxSize = currentSize;
                    }
                } else {
                    if (currentSize.width * currentSize.height > maxSize.width * maxSize.height) {
                        maxSize = currentSize;
                    }
                }
                // A size equal to the screen with width and height swapped has a pixel difference
                // of zero, so no later non-matching size can replace it by area.
                if (currentSize.width == actHeight
                                && currentSize.height == actWidth) {
                    optimalSize = currentSize;
                } else if (currentSize.width == currentSize.height) {
                    // square sizes are never taken as the optimal size
                } else if (Math.abs(currentSize.width * currentSize.height - actWidth * actHeight)
                                < Math.abs(optimalSize.width * optimalSize.height - actWidth * actHeight)) {
                    optimalSize = currentSize;
                }
            }

            pictureSizes = new ArrayList(2);
            pictureSizes.add(optimalSize);
            pictureSizes.add(maxSize);
            releaseCamera();
        }
        return pictureSizes;
    }

    @Override
    public final List getPreviewSizes() {
        // Cached after the first success; the device is released afterwards either way, and if
        // opening fails the query is repeated on the next call.
        if (previewSizes == null) {
            if (acquireCamera() != null) {
                previewSizes = camera.getParameters().getSupportedPreviewSizes();
            }
            releaseCamera();
        }
        return previewSizes;
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera cam) {
        cancelRestartTimer(true);
        if (data == null) {
            return;
        }
        // When the lock is busy this frame is simply skipped, since this class does not queue
        // buffers.
        if (getFrameLock().tryLock()) {
            try {
                frameData = data;
                CameraPreview.getInstance();
                CameraPreview.notifyCallbacks();
            } finally {
                getFrameLock().unlock();
            }
        }
    }

    @Override
    public final synchronized void restartPreview() {
        if (running && camera != null) {
            // Picture size is passed as 0,0 below, so only preview settings, frame rate and
            // rotation are changed.
            Camera.Size cameraSize = computePreviewSize();
            if (cameraSize != null) {
                int width = cameraSize.width;
                int height = cameraSize.height;
                cameraSize = computePreviewSize();
                if (width == 0 && cameraSize != null) {
                    width = cameraSize.width;
                }
                if (height == 0 && cameraSize != null) {
                    height = cameraSize.height;
                }
                applySizes(0, 0, width, height);
            }
            enablePreviewCallback();

            // While unspecified, the timer detects a preview that delivers no frames; once the fix
            // is known to be needed, the surface is bound first and the timer is still armed.
            if (rotationFixState == FixState.UNSPECIFIED) {
                scheduleRestartTimer();
            } else if (rotationFixState == FixState.NEEDED) {
                bindPreview();
                scheduleRestartTimer();
            }

            try {
                // A failed start is ignored and running stays true, so the restart timer, if
                // armed, is what retries.
                camera.startPreview();
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Each pair is applied only when both values are nonzero; pictures are set to JPEG at quality
     * 95. Rotation and the write-back of parameters always happen, even when both pairs are zero.
     */
    private void applySizes(
                final int pictureWidth, final int pictureHeight,
                final int previewWidth, final int previewHeight
                ) {
        if (camera == null) {
            return;
        }
        Camera.Parameters cameraParams = camera.getParameters();
        if (cameraParams == null) {
            return;
        }
        if (pictureWidth != 0 && pictureHeight != 0) {
            cameraParams.setPictureSize(pictureWidth, pictureHeight);
            cameraParams.setPictureFormat(ImageFormat.JPEG);
            cameraParams.setJpegQuality(95);
        }

        if (previewWidth != 0 && previewHeight != 0) {
            // Uses 10 when it is supported or the list is null or empty; otherwise the closest
            // supported rate, where the earlier one wins ties. For example, [15, 30] gives 15 and
            // [30] gives 30.
            final int DEFAULT_FRAME_RATE = 10;
            List<Integer> supportedFrameRates = cameraParams.getSupportedPreviewFrameRates();
            if (supportedFrameRates == null) {
                cameraParams.setPreviewFrameRate(DEFAULT_FRAME_RATE);
            } else if (supportedFrameRates.contains(DEFAULT_FRAME_RATE)) {
                cameraParams.setPreviewFrameRate(DEFAULT_FRAME_RATE);
            } else {
                // pick the supported rate closest to the default one
                Integer bestFoundRate = 0;
                for (Integer rate : supportedFrameRates) {
                    int rateDiff = Math.abs(rate - DEFAULT_FRAME_RATE);
                    int bestDiff = Math.abs(bestFoundRate - DEFAULT_FRAME_RATE);
                    if (bestFoundRate == 0 || rateDiff < bestDiff) {
                        bestFoundRate = rate;
                    }
                }
                // bestFoundRate stays 0 only when every reported rate is 0, and then the default
                // is used.
                if (bestFoundRate != 0) {
                    cameraParams.setPreviewFrameRate(bestFoundRate);
                } else {
                    cameraParams.setPreviewFrameRate(DEFAULT_FRAME_RATE);
                }
            }
            cameraParams.setPreviewSize(previewWidth, previewHeight);
        }

        applyRotation(cameraParams);

        camera.setParameters(cameraParams);
    }

    @Override
    protected final void setSize(final int width, final int height) {
        applySizes(width, height, 0, 0);
    }

    protected void enablePreviewCallback() {
        if (camera != null) {
            camera.setPreviewCallback(this);
        }
    }

    protected void disablePreviewCallback() {
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
    }

    protected int getDisplayRotation() {
        // Uses the Display's older orientation call; RotationBufferCamera overrides this with
        // getRotation.
        return AppContext.getActivity().getWindowManager()
                        .getDefaultDisplay().getOrientation();
    }

    /**
     * Returns 0..3. When the screen proportions match the reported rotation, it is shifted by one
     * (0 becomes 1, 3 becomes 0). Otherwise the raw rotation is returned, as it also is for a
     * square screen. For example, a wide screen at ROTATION_0 gives 1, while a tall one
     * gives 0.
     */
    @Override
    public int getCameraOrientation() {
        int orientation = Surface.ROTATION_90;
        Activity activity = AppContext.getActivity();
        int screenWidth = AppContext.getScreenWidth(activity);
        int screenHeight = AppContext.getScreenHeight(activity);
        int displayOrientation = getDisplayRotation();

        // The rotation is shifted when the screen proportions disagree with the reported rotation.
        if (!((screenWidth > screenHeight
                        && (displayOrientation == Surface.ROTATION_0
                        || displayOrientation == Surface.ROTATION_180))
                || (screenWidth < screenHeight
                        && (displayOrientation == Surface.ROTATION_90
                        || displayOrientation == Surface.ROTATION_270)))) {
            orientation = displayOrientation;
        } else {
            switch (displayOrientation) {
            case Surface.ROTATION_0:
                orientation = Surface.ROTATION_90;
                break;
            case Surface.ROTATION_90:
                orientation = Surface.ROTATION_180;
                break;
            case Surface.ROTATION_180:
                orientation = Surface.ROTATION_270;
                break;
            case Surface.ROTATION_270:
                orientation = Surface.ROTATION_0;
                break;
            default:
                orientation = displayOrientation;
                break;
            }
        }
        return orientation;
    }

    @Override
    protected boolean bindPreview() {
        // Without the fix, it succeeds without attaching any display. When the fix is needed, it
        // sizes the target to the device's current preview size and attaches the SurfaceView's
        // holder. It returns false when the target is not a SurfaceView, no device is held, or
        // attaching throws.
        boolean result = false;

        if (previewTarget != null && previewTarget instanceof SurfaceView && camera != null) {
            if (rotationFixState != FixState.NEEDED) {
                result = true;
            } else {
                Camera.Size cameraSize = camera.getParameters().getPreviewSize();
                int width = 0;
                int height = 0;

                if (cameraSize != null) {
                    width = cameraSize.width;
                    height = cameraSize.height;
                }

                previewTarget.setSize(width, height);

                try {
                    camera.setPreviewDisplay(((SurfaceView)previewTarget).getHolder());
                    result = true;
                } catch (IOException e) { }
            }
        }
        return result;
    }

    private Timer restartTimer;

    protected final synchronized void cancelRestartTimer(final boolean success) {
        if (restartTimer != null) {
            // Cancelled while holding the timer's own monitor; a success only moves the state from
            // unspecified to not needed and never overrides needed.
            synchronized (restartTimer) {
                restartTimer.cancel();
                restartTimer = null;
            }
            if (success && rotationFixState == FixState.UNSPECIFIED) {
                rotationFixState = FixState.NOT_NEEDED;
            }
        }
    }

    protected synchronized void scheduleRestartTimer() {
        // Reuses one Timer, so each call queues another RestartTask to run after 5000 ms.
        if (restartTimer == null) {
            restartTimer = new Timer();
        }
        restartTimer.schedule(new RestartTask(this, this), 5000);
    }
}
