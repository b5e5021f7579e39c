/*
 * A Runnable that captures an OperaPluginManager, so its resume handling can be queued and run
 * later on whichever thread takes the task.
 */
package com.opera.plugins;

/**
 * Runs OperaPluginManager.handleOnResumeUIThread on whichever thread runs this task.
 */
final class ResumePluginsTask implements Runnable
{
    final OperaPluginManager manager;
    
    ResumePluginsTask(final OperaPluginManager manager)
    {
        this.manager = manager;
    }
    
    @Override
    public final void run()
    {
        manager.handleOnResumeUIThread();
    }
}
