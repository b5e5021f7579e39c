/*
 * Undoes a fullscreen session on the thread that owns the container. It asks the content view's
 * renderer, found by reflection, to release its surface texture and calls PluginBridge.a with the
 * plugin id. Next it removes the content view and the container, and puts back the orientation
 * saved by the FullscreenPluginView constructor. It clears the window's fullscreen flag and
 * finally reports NO_FULLSCREEN to the plugin manager.
 */
package com.opera.plugins;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.opera.common.AppContext;
import com.opera.core.location.PluginBridge;

import java.lang.reflect.Field;

final class DetachViewTask implements Runnable
{
    final FullscreenPluginView owner;
    
    DetachViewTask(final FullscreenPluginView owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void run()
    {
        // The first child is the content view that AttachViewTask added. Any reflection failure is
        // caught below, including a missing field or method or a null child.
        final View child = owner.container.getChildAt(0);
        try
        {
            final Class<?> clazz = child.getClass();
            final Field f = clazz.getDeclaredField("mRenderer");
            f.setAccessible(true);
            final Object r = f.get(child);
            if (r != null)
            {
                r.getClass().getDeclaredMethod("ReleaseSurfaceTexture").invoke(r);
            }
        }
        catch (final Exception ex)
        {
            // Releasing the renderer's surface texture is best effort.
        }
        
        PluginBridge.a(owner.pluginId);
        // The content view leaves the container before the container leaves its parent, so the
        // container is torn down empty.
        owner.container.removeView(owner.contentView);
        owner.parent.removeView(owner.container);
        // Nulling the container makes any later dismiss call on the owner return at once.
        owner.container = null;
        AppContext.getActivity().setRequestedOrientation(owner.savedOrientation);
        
        ((Activity) owner.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        OperaPluginManager.getInstance(null).setFullscreenState(FullscreenState.NO_FULLSCREEN);
    }
}
