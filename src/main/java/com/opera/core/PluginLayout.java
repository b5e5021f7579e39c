/*
 * An immutable holder: the engine's five ints are fixed at construction and read back through
 * getters. A layout can therefore wait in pendingLayouts and be attached later unchanged.
 */
package com.opera.core;

/**
 * Geometry the engine gives for an embedded player's plugin: position, size and clip (the
 * rotation value that OperaPluginManager takes with it).
 */
final class PluginLayout {

    private final int left;
    private final int top;
    private final int width;
    private final int height;
    private final int clip;

    PluginLayout(int left, int top, int width, int height, int clip) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.clip = clip;
    }

    int getLeft() {
        return left;
    }

    int getTop() {
        return top;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    int getClip() {
        return clip;
    }
}
