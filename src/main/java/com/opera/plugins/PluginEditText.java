/*
 * EditText that routes typing to the plugin whose id it holds. It always counts as a text editor,
 * so the input method attaches to it. It hands out one lazily created PluginInputConnection and
 * keeps that connection's id in step. Hardware keys are sent to the plugin before the normal
 * EditText handling.
 */
package com.opera.plugins;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * Simple EditText implementation which adds support for capturing plugin input connections during text editing.
 */
public final class PluginEditText extends EditText
{
    private long pluginId = 0;
    private PluginInputConnection inputConnection = null; // Created lazily and reused
    
    PluginEditText(final Context context)
    {
        super(context);
    }
    
    public final void setPluginId(final long pluginId)
    {
        this.pluginId = pluginId;
        
        // The connection may already exist from an earlier session, so it is retargeted here
        // rather than rebuilt.
        if (inputConnection != null)
        {
            inputConnection.setPluginId(pluginId);
        }
    }
    
    @Override
    public final boolean onCheckIsTextEditor()
    {
        return true;
    }
    
    
    @Override
    public final InputConnection onCreateInputConnection(final EditorInfo outAttrs)
    {
        // The connection is created on first request with the current id and reused afterwards.
        // Later id changes reach it through setPluginId.
        if (inputConnection == null)
        {
            inputConnection = new PluginInputConnection(pluginId);
        }
        
        return inputConnection;
    }
    
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The plugin sees the key first. Returning true afterwards stops the key from going to
        // parent views, whatever the plugin or EditText decide.
        OperaPluginManager.getInstance(null).sendKeyEvent(pluginId, event);
        super.onKeyDown(keyCode, event);
        return true;
    }
    
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event)
    {
        OperaPluginManager.getInstance(null).sendKeyEvent(pluginId, event);
        super.onKeyUp(keyCode, event);
        return true;
    }
    
}
