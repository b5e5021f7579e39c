package com.opera.core.location;

import com.opera.stubs.Engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native side of CameraBridge (sizes, frame callbacks, picture results). */
@Implements(CameraBridge.class)
public class ShadowCameraBridge {
    @Implementation
    protected static void a(long id, long timestamp, String filePath, int result) {
        Engine.call("CameraBridge.pictureResult", id, timestamp, filePath, result);
    }

    @Implementation
    protected static void a(int[] sizes) {
        Engine.call("CameraBridge.pictureSizes", sizes);
    }

    @Implementation
    protected static void b(int[] sizes) {
        Engine.call("CameraBridge.previewSizes", sizes);
    }

    @Implementation
    protected static void a(long callbackId) {
        Engine.call("CameraBridge.previewFrame", callbackId);
    }
}
