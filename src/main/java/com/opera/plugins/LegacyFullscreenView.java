/*
 * Hosts a plugin view in a dialog with a black, untitled, fullscreen theme, and reports the
 * fullscreen state to OperaPluginManager. The state becomes FULLSCREEN_READY once a view is set
 * and NO_FULLSCREEN once the dialog is dismissed.
 */
package com.opera.plugins;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.opera.core.location.PluginBridge;

/**
 * Fullscreen host for a plugin view before API 14: a fullscreen dialog.
 */
final class LegacyFullscreenView extends Dialog implements FullscreenView
{
    /**
     * The id of the plugin whose view this dialog hosts; it is passed to PluginBridge.a on
     * dismiss.
     */
    final long pluginId;

    LegacyFullscreenView(final Context context, final long pluginId)
    {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.pluginId = pluginId;
    }

    @Override
    public final void setContentView(final View view)
    {
        super.setContentView(view);
        // Only this overload reports FULLSCREEN_READY; setting content by layout id leaves the
        // state unchanged.
        OperaPluginManager.getInstance(null).setFullscreenState(FullscreenState.FULLSCREEN_READY);
    }

    @Override
    public final void dismiss()
    {
        super.dismiss();
        // The plugin id goes to PluginBridge.a after the dialog is gone and before the state is
        // reset.
        PluginBridge.a(pluginId);
        OperaPluginManager.getInstance(null).setFullscreenState(FullscreenState.NO_FULLSCREEN);
    }
}
