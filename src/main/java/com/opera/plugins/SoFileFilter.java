/*
 * Filename filter that accepts names ending in ".so". The check is case-sensitive, so "libx.SO" is
 * rejected.
 */
package com.opera.plugins;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Utility class for OperaPluginManager.
 */
final class SoFileFilter implements FilenameFilter
{
    final OperaPluginManager manager;
    
    SoFileFilter(final OperaPluginManager manager)
    {
        this.manager = manager;
    }
    
    @Override
    public final boolean accept(final File dir, final String name)
    {
        return name.endsWith(".so");
    }
}
