/*
 * Wraps the static native isVisible in an instance method, so callers that hold a PluginHost can
 * query a host window through it.
 */
package com.opera.plugins;

/**
 * Asks the engine whether the host window of a plugin group is still shown; used when a frame
 * brings no window position.
 */
public class PluginHost
{
    public boolean isWindowVisible(long hostKey)
    {
        return isVisible(hostKey);
    }

    public static native boolean isVisible(long hostKey);
}
