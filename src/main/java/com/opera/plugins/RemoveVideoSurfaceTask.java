/*
 * Runs on the surfaces group's handler. It takes the video surface out of the group, clears the
 * instance's reference and then wakes the thread waiting in releaseVideoSurface.
 */
package com.opera.plugins;

import com.opera.common.SignalWaiter;

final class RemoveVideoSurfaceTask implements Runnable
{
    final PluginInstance plugin;
    final SignalWaiter completion;
    
    RemoveVideoSurfaceTask(final PluginInstance plugin, final SignalWaiter waiter)
    {
        this.plugin = plugin;
        this.completion = waiter;
    }
    
    @Override
    public final void run()
    {
        plugin.manager.surfacesGroup.removeView(plugin.videoSurface);
        plugin.videoSurface = null;
        completion.signal();
    }
}
