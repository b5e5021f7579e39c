/*
 * Runs on the surfaces group's thread to show a plugin's view fullscreen and then wake the caller
 * of attachPlugin. It dismisses any current fullscreen view. On ICE_CREAM_SANDWICH and later it
 * builds a FullscreenPluginView and pushes the main view off screen, saving the main view's layout
 * first. Older versions use LegacyFullscreenView and leave the main view alone.
 */
package com.opera.plugins;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.opera.common.AppContext;
import com.opera.common.SignalWaiter;

final class ShowFullscreenTask implements Runnable
{
    final PluginSurfacesManager manager;
    final SignalWaiter completion;
    final PluginInstance plugin;
    final ViewGroup group;
    
    ShowFullscreenTask(final PluginSurfacesManager manager, final PluginInstance plugin, final ViewGroup parent, final SignalWaiter waiter)
    {
        this.manager = manager;
        this.plugin = plugin;
        this.group = parent;
        this.completion = waiter;
    }
    
    @Override
    public final void run()
    {
        // Any earlier fullscreen view is dismissed, so at most one exists at a time. While one is
        // shown, the main view is already off-screen and its own layout already saved.
        final boolean replacing = manager.fullscreenView != null;
        if (manager.fullscreenView != null)
        {
            manager.fullscreenView.dismiss();
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            manager.fullscreenView = new FullscreenPluginView(manager.surfacesGroup.getContext(), (int) plugin.pluginId, group);
            
            
            final View mainView = AppContext.getMainView();
            if (!replacing)
            {
                manager.savedLayoutParams = mainView.getLayoutParams();
            }
            // The main view keeps its size, but negative margins move all of it off screen except
            // its bottom-right pixel. At 1280x720 the margins are -1279 and -719.
            final RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(mainView.getWidth(), mainView.getHeight());
            layout.setMargins(-mainView.getWidth() + 1, -mainView.getHeight() + 1, 0, 0);
            mainView.setLayoutParams(layout);
        }
        else
        {
            manager.fullscreenView = new LegacyFullscreenView(manager.surfacesGroup.getContext(), (int) plugin.pluginId);
        }
        
        // The plugin's view becomes the content of the new fullscreen view.
        manager.fullscreenView.setContentView(plugin.view);
        manager.fullscreenView.show();
        
        // Signalling after setContentView and show lets attachPlugin return once fullscreen is set
        // up.
        completion.signal();
    }
}
