/*
 * Fullscreen lifecycle states given to OperaPluginManager.setFullscreenState, for example READY
 * after setContentView.
 */
package com.opera.plugins;

public enum FullscreenState
{
    FULLSCREEN_REQUESTED,
    FULLSCREEN_READY,
    FULLSCREEN_IS_TERMINATING,
    NO_FULLSCREEN
}
