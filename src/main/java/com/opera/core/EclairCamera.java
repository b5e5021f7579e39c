/*
 * Adds nothing to BufferedCamera except a static create that returns a new instance typed as
 * AbstractCamera.
 */
package com.opera.core;

import com.opera.core.camera.AbstractCamera;
import com.opera.core.camera.BufferedCamera;

/**
 * The camera for platform level 7 and up: BufferedCamera.
 */
public final class EclairCamera extends BufferedCamera {
    public static AbstractCamera create() {
        return new EclairCamera();
    }
}
