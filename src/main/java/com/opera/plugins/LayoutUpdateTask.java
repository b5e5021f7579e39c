package com.opera.plugins;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.opera.common.AndroidVersion;
import com.opera.common.AppContext;
import com.opera.common.SurfaceOverlayHelper;

/**
 * A layout pass for one plugin: sizes and places its view and video surface, applies a pending
 * fixed size, and attaches the view once.
 */
final class LayoutUpdateTask implements Runnable
{
    final PluginInstance plugin;
    
    LayoutUpdateTask(final PluginInstance plugin)
    {
        this.plugin = plugin;
    }
    
    @Override
    public final void run()
    {
        final PluginSurfacesManager manager = plugin.manager;
        final PluginElement geom = plugin.geometry;
        
        final ViewGroup.LayoutParams playout = plugin.view.getLayoutParams();
        RelativeLayout.LayoutParams layout = null;
        // Existing RelativeLayout params are changed in place. Views without them get fresh
        // params, with no one-pixel toggle.
        if (playout instanceof RelativeLayout.LayoutParams)
        {
            layout = (RelativeLayout.LayoutParams) playout;
            layout.width = geom.screenWidth;
            layout.height = geom.screenHeight;
            
            // Alternate the left margin by one pixel on every layout pass so the layout always changes.
            PluginSurfacesManager.toggle = 1 - PluginSurfacesManager.toggle;
            layout.setMargins(geom.left + PluginSurfacesManager.toggle, geom.top, Integer.MIN_VALUE, Integer.MIN_VALUE);
        }
        else
        {
            layout = new RelativeLayout.LayoutParams(geom.screenWidth, geom.screenHeight);
            layout.setMargins(geom.left, geom.top, Integer.MIN_VALUE, Integer.MIN_VALUE);
        }
        
        plugin.view.setLayoutParams(layout);
        
        // For SurfaceViews, we need to set the fixed size of the surface when it becomes ready.
        if (geom.fixedSizePending && plugin.view instanceof SurfaceView)
        {
            final SurfaceView sview = (SurfaceView) plugin.view;
            // Without a holder the fixed size stays pending and is retried on the next layout pass.
            if (sview.getHolder() != null)
            {
                sview.getHolder().setFixedSize(geom.fixedWidth, geom.fixedHeight);
                plugin.attached = true;
                geom.fixedSizePending = false;
            }
        }
        
        // If there's a video surface, make sure it's been properly positioned
        final SurfaceView sv = plugin.videoSurface;
        // The video surface is placed again on every pass, whether or not the view is already
        // attached.
        if (sv != null)
        {
            final RelativeLayout.LayoutParams slayout = new RelativeLayout.LayoutParams(geom.videoScreenWidth, geom.videoScreenHeight);
            slayout.setMargins(geom.videoScreenLeft, geom.videoScreenTop, Integer.MIN_VALUE, Integer.MIN_VALUE);
            sv.setLayoutParams(slayout);
        }
        
        // Attaching happens only once, while the plugin is not yet in instances.
        if (!manager.instances.contains(plugin))
        {
            // avoid attaching a plugin when the activity is paused.
            if (manager.manager.isPaused())
            {
                // Returning before the add leaves the plugin out of instances, so a later pass
                // attaches it.
                return;
            }
            
            // start by adding a hole in the window via the surface
            if (plugin.view instanceof SurfaceView)
            {
                final SurfaceView sview = (SurfaceView) plugin.view;
                final SurfaceHolder holder = sview.getHolder();
                
                if (AndroidVersion.isAtLeast(5))
                {
                    // Windowless plugins are never overlays. Below API 11 the main view is made
                    // the overlay instead of the plugin surface.
                    SurfaceOverlayHelper.setOverlay(sview, !(geom.isWindowless() || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB));
                    
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    {
                        SurfaceOverlayHelper.setOverlay((SurfaceView) AppContext.getMainView(), true);
                    }
                }
                
                if (plugin.videoPending)
                {
                    holder.setFormat(PixelFormat.RGBA_8888);
                }
            }
            
            // The same lock as RemoveViewTask keeps the view in the group and the instances list
            // in step.
            synchronized (manager.instances)
            {
                // Index 0 puts the plugin view behind the group's other children.
                manager.surfacesGroup.addView(plugin.view, 0);
                manager.instances.add(plugin);
            }
            
            plugin.view.setVisibility(View.VISIBLE);
            plugin.hidden = false;
            
            // Attach the video surface if the plugin is being brought back into view
            plugin.layoutVideoSurface(true);
        }
    }
}
