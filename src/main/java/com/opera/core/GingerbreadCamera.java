/*
 * Adds nothing to FacingCamera except a static create that returns a new instance typed as
 * AbstractCamera.
 */
package com.opera.core;

import com.opera.core.camera.AbstractCamera;
import com.opera.core.camera.FacingCamera;

/**
 * The camera for platform level 9 and up: FacingCamera.
 */
public final class GingerbreadCamera extends FacingCamera {
    public static AbstractCamera create() {
        return new GingerbreadCamera();
    }
}
