/*
 * Exposes the camera preview singleton through static calls and declares native methods. Every
 * call that needs a preview first asks CameraPreview.getInstance(), and when that is null it
 * returns a fixed fallback instead of failing. The fallbacks are ERR_NOT_AVAILABLE's code for
 * startPreview and takePicture, null for the preview size and last frame, 0 for the camera count,
 * and no action for stopPreview. The three callback methods go straight to CameraPreview without
 * that check.
 */
package com.opera.core.location;

import android.os.Build;

import com.opera.common.ResultCode;
import com.opera.core.camera.CameraPreview;

import java.util.HashSet;

public class CameraBridge {
    /**
     * Holds model names that isBlockedModel compares with Build.MODEL by exact string equality.
     */
    private static final HashSet blockedModels = new HashSet();

    public static native void a(long id, long timestamp,
            String filePath, int result);

    public static native void a(int[] sizes);

    public static native void b(int[] sizes);

    public static native void a(long callbackId);

    public static void addCallback(final long aCallback) {
        CameraPreview.addCallback(aCallback);
    }

    public static boolean hasCallback(final long aCallback) {
        return CameraPreview.hasCallback(aCallback);
    }

    public static void removeCallback(final long aCallback) {
        CameraPreview.removeCallback(aCallback);
    }

    public static int startPreview() {
        final CameraPreview preview = CameraPreview.getInstance();
        if (preview != null) {
            return preview.startPreview().getCode();
        }
        return ResultCode.ERR_NOT_AVAILABLE.getCode();
    }

    public static void stopPreview() {
        final CameraPreview preview = CameraPreview.getInstance();
        if (preview != null) {
            preview.stopPreview();
        }
    }

    public static int[] getPreviewSize() {
        int[] size = null;
        if (CameraPreview.getInstance() != null) {
            size = CameraPreview.getPreviewSize();
        }
        return size;
    }

    public static int getCameraCount() {
        int value = 0;
        if (CameraPreview.getInstance() != null) {
            value = CameraPreview.getCameraCount();
        }
        return value;
    }

    public static byte[] getLastFrame() {
        byte[] frame = null;
        if (CameraPreview.getInstance() != null) {
            frame = CameraPreview.getLastFrame();
        }
        return frame;
    }

    /**
     * Passes the file name, id, timestamp, width and height to the preview, and turns the
     * ResultCode it returns into an integer code for the caller.
     */
    public static int takePicture(final String dstFileName, final long id,
            final long timestamp, final int width, final int height,
            final int quality) {
        final CameraPreview preview = CameraPreview.getInstance();
        if (preview != null) {
            return preview.takePicture(dstFileName, id, timestamp, width, height)
                    .getCode();
        }
        return ResultCode.ERR_NOT_AVAILABLE.getCode();
    }

    public static boolean isBlockedModel() {
        return (blockedModels.contains(Build.MODEL));
    }

}
