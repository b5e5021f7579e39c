/*
 * Uses the camera-id API: it opens a back-facing camera, sets picture rotation from that camera's
 * mounting angle and facing, and adjusts the reported orientation for listed device models. The
 * cameraId chosen in openCamera is reused by applyRotation and getCameraOrientation, so openCamera
 * must run before them for the id to match the open device.
 */
package com.opera.core.camera;

import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

import java.util.HashSet;

public class FacingCamera extends RotationBufferCamera {

    protected int cameraId;

    protected final HashSet mirroredModels = new MirroredModelSet(this);

    protected final HashSet orientationFlipModels = new OrientationFlipModelSet(this);

    @Override
    protected final void applyRotation(final Camera.Parameters params) {

        Camera.CameraInfo previewCameraInfo = new Camera.CameraInfo();

        int displayRotation = getDisplayRotation();

        Camera.getCameraInfo(cameraId, previewCameraInfo);

        displayRotation = (displayRotation + 45) / 90 * 90;
        int rotation = 0;
        // A front camera subtracts the display angle and a back camera adds it. For example, with
        // orientation 270 and display 90, a front camera gives (270-90+360)%360 = 180 and a back
        // camera gives (270+90)%360 = 0.
        if (previewCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (previewCameraInfo.orientation - displayRotation + 360) % 360;
        } else {
            rotation = (previewCameraInfo.orientation + displayRotation) % 360;
        }

        params.setRotation(rotation);
    }

    @Override
    protected final Camera openCamera() {
        Camera camera = null;
        // Scans upward from the current cameraId and stops at the first back-facing id; if none
        // comes before the last id, the last id is used. With two cameras where id 0 faces front,
        // the loop moves to 1 and opens camera 1. Because cameraId persists, later calls start
        // from the id found before.
        while (cameraId < Camera.getNumberOfCameras() - 1) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
            cameraId++;
        }
        try {
            // An open failure leaves camera null, which the caller treats as no device.
            camera = Camera.open(cameraId);
        } catch (RuntimeException cantOpen) {
        }

        return camera;
    }

    @Override
    public final int getCameraOrientation() {
        // Starts from the screen-based value computed in PreviewCamera, then applies the per-model
        // swaps below in order.
        int orientation = super.getCameraOrientation();

        Camera.CameraInfo previewCameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, previewCameraInfo);

        // Front cameras (or back cameras on listed models) swap the two odd orientations.
        if (previewCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && !mirroredModels.contains(Build.MODEL)
                        || previewCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK
                        && mirroredModels.contains(Build.MODEL)) {
            switch (orientation) {
            case Surface.ROTATION_90:
                orientation = Surface.ROTATION_270;
                break;
            case Surface.ROTATION_270:
                orientation = Surface.ROTATION_90;
                break;
            default:
                break;
            }
        }
        // Listed models swap the two even orientations.
        if (orientationFlipModels.contains(Build.MODEL)) {
            switch (orientation) {
            case Surface.ROTATION_0:
                orientation = Surface.ROTATION_180;
                break;
            case Surface.ROTATION_180:
                orientation = Surface.ROTATION_0;
                break;
            default:
                break;
            }
        }
        return orientation;
    }
}
