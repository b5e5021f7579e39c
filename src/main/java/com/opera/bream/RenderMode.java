/*
 * Lists the ways PluginHwRenderer can draw plugin content; RENDER_VIA_BITMAP is its default.
 */
package com.opera.bream;

/**
 * Plugin render mode
 *
 */
public enum RenderMode {

    RENDER_VIA_SURFACE_TEXTURE,
    RENDER_VIA_GRAPHIC_BUFFER,
    RENDER_VIA_BITMAP

}
