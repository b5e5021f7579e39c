/*
 * Puts back the main view layout that ShowFullscreenTask saved, which undoes its off-screen shift.
 */
package com.opera.plugins;

import com.opera.common.AppContext;

final class RestoreLayoutTask implements Runnable
{
    final PluginSurfacesManager manager;
    
    RestoreLayoutTask(final PluginSurfacesManager manager)
    {
        this.manager = manager;
    }
    
    @Override
    public final void run()
    {
        AppContext.getMainView().setLayoutParams(manager.savedLayoutParams);
    }
}
