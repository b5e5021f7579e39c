/*
 * A callback that receives the preview's width and height, in that order.
 */
package com.opera.core.camera;

/**
 * A preview target that is sized to the camera's preview.
 */
public interface PreviewSizeListener {
    void setSize(int width, int height);
}
