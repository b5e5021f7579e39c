/*
 * Adds nothing to PreviewCamera except a static create that returns a new instance typed as
 * AbstractCamera.
 */
package com.opera.core;

import com.opera.core.camera.AbstractCamera;
import com.opera.core.camera.PreviewCamera;

/**
 * The camera for platform level 5 and up: PreviewCamera.
 */
public final class CupcakeCamera extends PreviewCamera {
    public static AbstractCamera create() {
        return new CupcakeCamera();
    }
}
