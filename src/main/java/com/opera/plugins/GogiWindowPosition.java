/*
 * A plain mutable record of where one plugin group sits in a painted frame; scale is a percentage,
 * so 100 means unscaled.
 */
package com.opera.plugins;

/**
 * Where the engine shows one group of plugins in the frame just painted: the group, the key of
 * its host window, the offset on screen and the scale (in percent) and zoom. Filled by the engine.
 */
public final class GogiWindowPosition
{
    public long groupId;
    public long hostKey;
    public int offsetX;
    public int offsetY;
    public int scale;
    public int zoom;
}
