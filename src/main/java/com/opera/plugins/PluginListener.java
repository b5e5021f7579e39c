/*
 * A pair of callbacks held by a plugin element to follow the activity's pause and resume.
 */
package com.opera.plugins;

/**
 * Told when the plugins are paused with the activity and resumed with it.
 */
public interface PluginListener
{
    void onPause();

    void onResume();
}
