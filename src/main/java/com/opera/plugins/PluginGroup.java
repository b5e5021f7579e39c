/*
 * A mutable record: a raw-typed element list that starts empty, plus position fields matching
 * GogiWindowPosition's and a positionValid flag.
 */
package com.opera.plugins;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugin elements of one engine window, with the last window position the engine gave for it.
 */
final class PluginGroup
{
    long groupId;
    long hostKey;
    final List elements = new ArrayList();
    int offsetX;
    int offsetY;
    int scale;
    int zoom;
    boolean positionValid;
}
