/*
 * PluginElement.updateMode treats every constant except WINDOW as windowless, NO_FLASH included.
 */
package com.opera.plugins;

/**
 * How a registered plugin draws: in its own window, or windowless into the page (opaque or
 * transparent). NO_FLASH stands for any mode the engine does not name.
 */
public enum PluginWindowMode
{
    NO_FLASH,
    WINDOW,
    OPAQUE,
    TRANSPARENT
}
