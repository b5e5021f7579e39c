/*
 * Coordinates the plugin surfaces on the surfaces group. It holds the list of attached
 * PluginInstance objects, and the tasks lock that list while adding or removing views. It also
 * holds the one fullscreen view and the main view layout saved while fullscreen is active.
 * attachPlugin blocks until ShowFullscreenTask runs or one second passes, and hideFullScreenPlugin
 * reverses what that task did.
 */
package com.opera.plugins;

import android.os.Build;
import android.view.ViewGroup;

import com.opera.common.SignalWaiter;

import java.util.ArrayList;

public final class PluginSurfacesManager
{
    private static PluginSurfacesManager instance = null;
    
    final OperaPluginSurfacesGroup surfacesGroup;
    final OperaPluginManager manager;
    final ArrayList instances = new ArrayList();
    private final int timeoutMs = 1000;
    /**
     * Flipped between 0 and 1 by LayoutUpdateTask on each layout pass.
     */
    static int toggle = 0;
    /**
     * Set by the first ShowFullscreenTask of a fullscreen session and read back by
     * RestoreLayoutTask.
     */
    ViewGroup.LayoutParams savedLayoutParams;
    FullscreenView fullscreenView = null;
    
    
    public PluginSurfacesManager(final OperaPluginSurfacesGroup surfacesGroup)
    {
        this.surfacesGroup = surfacesGroup;
        instance = this;
        // Registration happens before getInstance, so the plugin manager already knows this object
        // when it is looked up.
        OperaPluginManager.setSurfacesManager(this);
        this.manager = OperaPluginManager.getInstance(this.surfacesGroup.getContext());
    }
    
    final PluginInstance createInstance()
    {
        return new PluginInstance(this);
    }
    
    public final void attachPlugin(final PluginInstance instance, final ViewGroup parent)
    {
        final SignalWaiter sw = new SignalWaiter();
        surfacesGroup.post(new ShowFullscreenTask(this, instance, parent, sw));
        // The wait ends when ShowFullscreenTask signals or after 1000 ms, whichever comes first.
        sw.awaitSignal(timeoutMs);
    }
    
    public final void hideFullScreenPlugin()
    {
        // Only these versions moved the main view off screen in ShowFullscreenTask, so only they
        // restore it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            surfacesGroup.post(new RestoreLayoutTask(this));
        }
        
        if (fullscreenView != null)
        {
            fullscreenView.dismiss();
        }
        
        fullscreenView = null;
    }
}
