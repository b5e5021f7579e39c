/*
 * Posted one second after a video surface is requested. It marks the surface as an overlay, sizes
 * and places it from the plugin's geometry, and adds it to the surfaces group so the surface can
 * become ready.
 */
package com.opera.plugins;

import android.view.View;
import android.widget.RelativeLayout;

import com.opera.common.SurfaceOverlayHelper;

final class ShowVideoSurfaceTask implements Runnable
{
    final int surfaceRight;
    final int surfaceLeft;
    final int surfaceBottom;
    final int surfaceTop;
    final int width;
    final int height;
    final PluginInstance plugin;
    
    ShowVideoSurfaceTask(final PluginInstance plugin, final int surfaceRight, final int surfaceLeft, final int surfaceBottom, final int surfaceTop, final int width, final int height)
    {
        this.plugin = plugin;
        this.surfaceRight = surfaceRight;
        this.surfaceLeft = surfaceLeft;
        this.surfaceBottom = surfaceBottom;
        this.surfaceTop = surfaceTop;
        this.width = width;
        this.height = height;
    }
    
    @Override
    public final void run()
    {
        // The surface may have been released or dropped before this delayed task ran. In that case
        // nothing is added.
        if (plugin.videoSurface == null)
        {
            return;
        }
        
        // Mark the video surface as an overlay
        SurfaceOverlayHelper.setOverlay(plugin.videoSurface, true);
        
        // Set up initial positioning and dimensions when added to the view hierarchy
        RelativeLayout.LayoutParams layout;
        // An empty or inverted rectangle, such as left 10 and right 10, gives a 1x1 surface at the
        // top-left, so the surface still exists and can become ready.
        if (surfaceRight - surfaceLeft <= 0 || surfaceBottom - surfaceTop <= 0 || width <= 0 || height <= 0)
        {
            layout = new RelativeLayout.LayoutParams(1, 1);
            layout.setMargins(0, 0, Integer.MIN_VALUE, Integer.MIN_VALUE);
        }
        else
        {
            // Size and position are read from the geometry when the task runs, not from the values
            // captured when it was posted.
            layout = new RelativeLayout.LayoutParams(plugin.geometry.videoScreenWidth, plugin.geometry.videoScreenHeight);
            layout.setMargins(plugin.geometry.videoScreenLeft, plugin.geometry.videoScreenTop, Integer.MIN_VALUE, Integer.MIN_VALUE);
        }
        
        plugin.videoSurface.setLayoutParams(layout);
        
        // Add the surface to the plugin surfaces group
        plugin.manager.surfacesGroup.addView(plugin.videoSurface, 0);
        plugin.videoSurface.setVisibility(View.VISIBLE);
    }
}
