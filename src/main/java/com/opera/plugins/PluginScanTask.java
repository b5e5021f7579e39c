package com.opera.plugins;

/**
 * Runs OperaPluginManager.scanPlugins on whichever thread runs this task.
 */
final class PluginScanTask implements Runnable
{
    final OperaPluginManager manager;
    
    PluginScanTask(final OperaPluginManager manager)
    {
        this.manager = manager;
    }
    
    @Override
    public final void run()
    {
        manager.handleOnResumeUIThread();
    }
}
