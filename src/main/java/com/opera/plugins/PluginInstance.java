/*
 * State for one plugin that appears in the surfaces group. The view, its geometry and an optional
 * video surface are held here. The attach and detach runnables are built once so they can be
 * cancelled or reposted by identity on the surfaces group's handler. requestVideoSurface and
 * releaseVideoSurface block the calling thread while tasks posted to that handler add or remove
 * the video surface. layoutVideoSurface moves the video surface on screen or off screen together
 * with the plugin's view.
 */
package com.opera.plugins;

import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.opera.common.SignalWaiter;

final class PluginInstance
{
    final Runnable attachRunnable;
    final Runnable detachRunnable;
    
    public View view;
    public PluginElement geometry;
    public boolean attached; // Set once the fixed surface size has been applied.
    public long pluginId;
    public OperaPluginVideoSurface videoSurface;
    boolean videoPending;
    /**
     * Starts true and becomes false only when LayoutUpdateTask adds the view.
     */
    boolean hidden;
    
    final PluginSurfacesManager manager;
    
    PluginInstance(final PluginSurfacesManager manager)
    {
        this.manager = manager;
        attached = false;
        videoPending = false;
        hidden = true;
        videoSurface = null;
        
        attachRunnable = new LayoutUpdateTask(this);
        detachRunnable = new RemoveViewTask(this);
    }
    
    public final void removeView()
    {
        if (view == null)
        {
            return;
        }
        
        // Removing before posting leaves at most one detach queued, however often this is called.
        manager.surfacesGroup.getHandler().removeCallbacks(detachRunnable);
        manager.surfacesGroup.getHandler().post(detachRunnable);
    }
    
    public final SurfaceView requestVideoSurface()
    {
        
        if (videoSurface == null)
        {
            videoSurface = new OperaPluginVideoSurface(manager.surfacesGroup.getContext());
        }
        
        // A surface that is already in a parent is returned at once, with no wait and no new task.
        if (videoSurface.getParent() != null)
        {
            return videoSurface;
        }
        
        final SignalWaiter sw = new SignalWaiter();
        
        // The video rectangle is captured now. ShowVideoSurfaceTask uses these values only to
        // decide whether the rectangle is empty.
        final int left = geometry.videoLeft;
        final int right = geometry.videoRight;
        final int top = geometry.videoTop;
        final int bottom = geometry.videoBottom;
        final int width = geometry.videoScreenWidth;
        final int height = geometry.videoScreenHeight;
        
        videoSurface.setReadySignal(sw);
        // Arguments are passed as right, left, bottom, top to match the task's constructor order.
        manager.surfacesGroup.getHandler().postDelayed(new ShowVideoSurfaceTask(this, right, left, bottom, top, width, height), 1000);
        
        // If the surface never signals ready, it is dropped so a later call starts over with a new
        // one.
        if (!videoSurface.awaitReady())
        {
            videoSurface = null;
            return null;
        }
        
        // LayoutUpdateTask reads this flag to give the plugin's own surface an RGBA_8888 format
        // when it attaches.
        videoPending = true;
        return videoSurface;
    }
    
    public final void releaseVideoSurface()
    {
        if (videoSurface != null)
        {
            final SignalWaiter sw = new SignalWaiter();
            
            if (videoSurface.getParent() != null)
            {
                manager.surfacesGroup.getHandler().post(new RemoveVideoSurfaceTask(this, sw));
                // Waits at most 1000 ms for RemoveVideoSurfaceTask, which clears videoSurface on
                // the handler thread.
                sw.awaitSignal(1000);
            }
            else
            {
                // A surface that was never added is simply forgotten.
                videoSurface = null;
            }
            
            // Reset geometry info from video surface
            geometry.videoRequested = false;
            // Zeroed geometry lets later layout passes size any new video surface from fresh
            // values.
            geometry.videoScreenLeft = 0;
            geometry.videoScreenTop = 0;
            geometry.videoScreenWidth = 0;
            geometry.videoScreenHeight = 0;
        }
    }
    
    final void layoutVideoSurface(final boolean display)
    {
        if (videoSurface != null)
        {
            // When hidden, the surface is shifted so only its last pixel stays inside the group.
            // For example, a width of 320 gives a left margin of 1 - 320 = -319, leaving one
            // column at x = 0.
            final int left = display ? geometry.videoScreenLeft : 1 - geometry.videoScreenWidth;
            final int top = display ? geometry.videoScreenTop : 1 - geometry.videoScreenHeight;
            
            final RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(geometry.videoScreenWidth, geometry.videoScreenHeight);
            layout.setMargins(left, top, Integer.MIN_VALUE, Integer.MIN_VALUE);
            
            videoSurface.setLayoutParams(layout);
        }
    }
}
