package com.opera.plugins;

/**
 * Detaches a plugin view. The video surface is moved off-screen here, not removed.
 */
final class RemoveViewTask implements Runnable
{
    final PluginInstance plugin;
    
    RemoveViewTask(final PluginInstance plugin)
    {
        this.plugin = plugin;
    }
    
    @Override
    public final void run()
    {
        // Removal from the group and from instances happen together under the lock that
        // LayoutUpdateTask also takes.
        synchronized (plugin.manager.instances)
        {
            plugin.manager.surfacesGroup.removeView(plugin.view);
            
            // Detach the video surface if the plugin is being taken out of view
            plugin.layoutVideoSurface(false);
            
            plugin.manager.instances.remove(plugin);
        }
    }
}
