/*
 * Adds nothing to TexturePreview except a static create that returns a new instance typed as
 * AbstractCamera.
 */
package com.opera.core;

import com.opera.core.camera.AbstractCamera;
import com.opera.core.camera.TexturePreview;

/**
 * The camera for platform level 14 and up: TexturePreview.
 */
public final class IcsCamera extends TexturePreview {
    public static AbstractCamera create() {
        return new IcsCamera();
    }
}
