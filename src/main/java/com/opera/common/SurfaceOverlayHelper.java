/*
 * Static setters for a SurfaceView's z-order, either as a media overlay or on top of its window.
 */
package com.opera.common;

import android.view.SurfaceView;

public class SurfaceOverlayHelper {
    public static void setOverlay(SurfaceView surface, boolean isOverlay) {
        surface.setZOrderMediaOverlay(isOverlay);
    }

    public static void setOnTop(SurfaceView surface, boolean isOnTop) {
        surface.setZOrderOnTop(isOnTop);
    }
}
