/*
 * Forwards the fullscreen container's input to the plugin named by the owner's pluginId. System
 * keys go to the normal FrameLayout handling. Touches are sent to PluginBridge.a, and trackball
 * events are consumed and dropped.
 */
package com.opera.plugins;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.opera.core.location.PluginBridge;

/**
 * Dedicated FrameLayout for fullscreen support of OperaPlugin instances.
 */
final class FullscreenLayout extends FrameLayout
{
    final FullscreenPluginView owner;
    
    FullscreenLayout(final FullscreenPluginView owner, final Context context)
    {
        super(context);
        this.owner = owner;
    }
    
    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        boolean isHandled = false;
        // System keys such as volume or back keep their platform behaviour. Every other key goes
        // to the plugin, and the plugin manager's result decides whether the key counts as
        // handled.
        if (event.isSystem())
        {
            isHandled = super.onKeyDown(keyCode, event);
        }
        else
        {
            isHandled = OperaPluginManager.getInstance(null).sendKeyEvent(owner.pluginId, event);
        }
        
        return isHandled;
    }
    
    @Override
    public final boolean onKeyUp(final int keyCode, final KeyEvent event)
    {
        boolean isHandled = false;
        if (event.isSystem())
        {
            isHandled = super.onKeyUp(keyCode, event);
        }
        else
        {
            isHandled = OperaPluginManager.getInstance(null).sendKeyEvent(owner.pluginId, event);
        }
        
        return isHandled;
    }
    
    @Override
    public final boolean onTouchEvent(final MotionEvent ev)
    {
        // Coordinates are truncated to whole pixels, so a touch at 10.7 is sent as 10. The raw
        // action code, pointer bits included, goes along unchanged.
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        final int action = ev.getAction();
        PluginBridge.a(owner.pluginId, x, y, action);
        // Always consuming the touch keeps the gesture's later events coming to this view.
        return true;
    }
    
    @Override
    public final boolean onTrackballEvent(final MotionEvent ev)
    {
        // Returning true without forwarding discards trackball input while fullscreen.
        return true;
    }
}
