/*
 * Drives the camera bridge on an emulated device: opening the camera, choosing a preview frame
 * rate, reporting picture and preview sizes to the engine, forwarding preview frames, and writing
 * one picture file. JpegCamera replaces Robolectric's camera shadow, so a picture callback
 * receives bytes and opening a camera id the device lacks throws. Each test first declares the
 * camera feature through deviceWithCamera and adds camera info as it needs. forgetCamera then
 * clears the bridge singletons and the shadow's static state, so the next test starts with no
 * camera.
 */
package com.opera.core.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import com.opera.common.ResultCode;
import com.opera.core.location.CameraBridge;
import com.opera.stubs.Engine;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.JpegCamera.class)
public class CameraTest {
    /**
     * Every picture callback receives these bytes, and the file written by takePicture is compared
     * against them.
     */
    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9};

    /**
     * The device's camera, answering a picture with JPEG bytes (Robolectric's gives none) and
     * failing to open a camera the device lacks (Robolectric's opens any).
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int id) {
            // Ids run from 0 to getNumberOfCameras() - 1, so a test that adds no camera info sees
            // open(0) throw.
            if (id >= getNumberOfCameras()) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(id);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Passes a copy, so the code under test can't alter the array the assertions compare
            // against.
            jpeg.onPictureTaken(JPEG.clone(), null);
        }
    }

    /** The camera singletons outlive the test in this JVM: later apps start without a camera. */
    @After
    public void forgetCamera() {
        ReflectionHelpers.setStaticField(CameraPreview.class, "instance", null);
        ReflectionHelpers.setStaticField(AbstractCamera.class, "instance", null);
        ShadowCamera.clearCameraInfo();
        // The shadow also keeps camera parameters in a static map, so a frame-rate list set in one
        // test would otherwise still be there in the next.
        ReflectionHelpers.<Map<?, ?>>getStaticField(ShadowCamera.class, "cameraParameters").clear();
    }

    private static Activity deviceWithCamera() {
        Activity activity = Robolectric.buildActivity(com.opera.spx.emu.OperaActivity.class).setup().get();
        // Sets the camera system feature on the package manager, so checks for that feature
        // succeed.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        return activity;
    }

    @Test
    public void previewSizeIsNoneWhenTheCameraCannotOpen() {
        deviceWithCamera();
        // No camera info is added, so opening fails and the preview size comes back null instead
        // of the call throwing.
        assertNull(AbstractCamera.getInstance().getCurrentPreviewSize());
    }

    @Test
    public void previewTakesTheClosestFrameRateTheCameraHas() {
        deviceWithCamera();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Limits the offered preview frame rates to 30. The shadow keeps parameters per camera id,
        // which is why forgetCamera clears them, so the camera the bridge opens sees this value.
        Camera.open(0).getParameters().set("preview-frame-rate-values", "30");

        // startPreview returns 0 on success; the preview is set up through the main looper, hence
        // the idle before reading the rate.
        assertEquals(0, CameraBridge.startPreview());
        shadowOf(Looper.getMainLooper()).idle();
        // With 30 the only rate offered, 30 is the closest whatever rate is asked for.
        assertEquals(30, AbstractCamera.getInstance().camera.getParameters().getPreviewFrameRate());
    }

    @Test
    public void previewGivesSizesAndFramesAndPictureIsWrittenOnce() throws Exception {
        Activity activity = deviceWithCamera();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Engine.clear();

        // Pictures and preview sizes are reported to the engine only after the looper runs the
        // preview start.
        assertEquals(0, CameraBridge.startPreview());
        shadowOf(Looper.getMainLooper()).idle();
        // Picture sizes are [closest to the screen, largest], each list in ascending area.
        assertEquals(Arrays.asList("CameraBridge.pictureSizes([320, 240, 800, 600])",
                "CameraBridge.previewSizes([320, 240, 640, 480])"), Engine.callsTo("CameraBridge."));

        // Registers 7 as the callback id, so each preview frame afterwards is reported as
        // previewFrame(7) and kept as the last frame.
        CameraBridge.addCallback(7L);
        Camera camera = AbstractCamera.getInstance().camera;
        shadowOf(camera).invokePreviewCallback("frame".getBytes());
        assertEquals(Collections.singletonList("CameraBridge.previewFrame(7)"),
                Engine.callsTo("CameraBridge.previewFrame"));
        assertArrayEquals("frame".getBytes(), CameraBridge.getLastFrame());

        File dir = new File(activity.getFilesDir(), "DCIM");
        // Registers free-space figures for the directory, so a storage check before writing finds
        // room.
        ShadowStatFs.registerStats(dir, 100, 100, 100);
        File file = new File(dir, "a.jpg");
        // The ids 5 and 99 come back unchanged in the pictureResult call, and 0 is returned when
        // the picture is accepted.
        assertEquals(0, CameraBridge.takePicture(file.getPath(), 5L, 99L, 64, 48, 90));
        // The picture is finished only after a further preview frame and delayed work, so the test
        // feeds one frame and advances the looper by 150 ms before reading the file.
        shadowOf(camera).invokePreviewCallback("next".getBytes());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertArrayEquals(JPEG, Files.readAllBytes(file.toPath()));
        assertEquals(Collections.singletonList("CameraBridge.pictureResult(5, 99, " + file.getPath() + ", 0)"),
                Engine.callsTo("CameraBridge.pictureResult"));

        // A second picture to an existing path is refused with ERR_FILE_EXISTS, and the first
        // file's bytes are left unchanged.
        assertEquals(ResultCode.ERR_FILE_EXISTS.getCode(),
                CameraBridge.takePicture(file.getPath(), 6L, 100L, 64, 48, 90));
        assertArrayEquals(JPEG, Files.readAllBytes(file.toPath()));
    }
}
