/*
 * Posted to show or hide the soft keyboard for the shared PluginEditText. Showing first points the
 * edit text, and its input connection, at the given plugin and gives it focus. Only then is the
 * input method asked to show, because showSoftInput acts on the focused view.
 */
package com.opera.plugins;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class SoftInputTask implements Runnable
{
    final OperaPluginManager manager;
    final boolean show;
    final PluginEditText editText;
    final long pluginId;
    
    SoftInputTask(final OperaPluginManager manager, final boolean show, final PluginEditText editText, final long pluginId)
    {
        this.manager = manager;
        this.show = show;
        this.editText = editText;
        this.pluginId = pluginId;
    }
    
    @Override
    public final void run()
    {
        final InputMethodManager imm = (InputMethodManager) manager.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show)
        {
            // The plugin is retargeted before focus, so the first committed text already goes to
            // the right plugin.
            editText.setPluginId(pluginId);
            editText.setVisibility(View.VISIBLE);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        }
        else
        {
            // Hiding uses the edit text's window token. INVISIBLE keeps the view's layout space
            // while it is not shown.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            editText.setVisibility(View.INVISIBLE);
        }
    }
}
