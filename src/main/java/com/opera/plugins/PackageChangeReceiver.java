/*
 * Listens for package broadcasts that may affect the set of available plugins. A removed package
 * triggers PluginBridge.a only if it is one of the manager's known plugin packages. An added
 * package triggers it only if it requests the plugin permission. Each broadcast makes at most one
 * call.
 */
package com.opera.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.opera.core.location.PluginBridge;

import java.util.List;

/**
 * Receiver for checking other packages which could initiate a rescan for connected plugins.
 */
final class PackageChangeReceiver extends BroadcastReceiver
{
    final OperaPluginManager manager;
    
    PackageChangeReceiver(final OperaPluginManager manager)
    {
        this.manager = manager;
    }
    
    @Override
    public final void onReceive(final Context ctx, final Intent intent)
    {
        final PackageManager pm = ctx.getPackageManager();
        // Drops the scheme and its colon from the data URI. For "package:com.example.app", the
        // scheme length 7 plus 1 gives substring(8), which is "com.example.app".
        String ssp = intent.getDataString().substring(intent.getScheme().length() + 1);
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()))
        {
            synchronized (manager.pluginPaths)
            {
                for (final PackageInfo pkg : (List<PackageInfo>) manager.pluginPackages)
                {
                    if (pkg.packageName.equals(ssp))
                    {
                        PluginBridge.a();
                        // Stopping at the first match means a single rescan request even if the
                        // list holds duplicates.
                        break;
                    }
                }
            }
        }
        else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()))
        {
            PackageInfo pi = null;
            try
            {
                // A package that cannot be found leaves pi null, so the broadcast is ignored.
                pi = pm.getPackageInfo(ssp, PackageManager.GET_PERMISSIONS);
            }
            catch (final PackageManager.NameNotFoundException e)
            {
                // nothing to do here, continue
            }
            
            // A package that requests no permissions has a null array and is skipped.
            if (pi != null && pi.requestedPermissions != null)
            {
                final String[] perms = pi.requestedPermissions;
                for (final String permission : perms)
                {
                    if ("android.webkit.permission.PLUGIN".equals(permission))
                    {
                        PluginBridge.a();
                        break;
                    }
                }
            }
        }
    }
}
