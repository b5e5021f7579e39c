/*
 * Adds nothing to RotationBufferCamera except a static create that returns a new instance typed as
 * AbstractCamera.
 */
package com.opera.core;

import com.opera.core.camera.AbstractCamera;
import com.opera.core.camera.RotationBufferCamera;

/**
 * The camera for platform level 8 and up: RotationBufferCamera.
 */
public final class FroyoCamera extends RotationBufferCamera {
    public static AbstractCamera create() {
        return new FroyoCamera();
    }
}
