/*
 * Puts a plugin's view on screen as a fullscreen overlay inside a parent ViewGroup. The
 * constructor forces a landscape orientation and saves the previous one. setContentView marks the
 * window fullscreen, adds a black-covered container, and posts AttachViewTask to insert the
 * content one second later. dismiss cancels that pending attach and posts DetachViewTask, which
 * restores the orientation and window flags and sets the container back to null.
 */
package com.opera.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.opera.common.AppContext;

final class FullscreenPluginView implements FullscreenView
{
    final long pluginId;
    Context context; // Expected to be the Activity hosting the plugin.
    ViewGroup parent; // The view group that hosts the fullscreen container.
    FullscreenLayout container; // The fullscreen view that will hold the enclosed plugin view.
    View contentView;
    /**
     * Read by DetachViewTask to restore the activity's orientation when fullscreen ends.
     */
    int savedOrientation = 0;
    
    /**
     * One instance is kept so that dismiss can cancel the delayed attach with removeCallbacks.
     */
    private final Runnable attachRunnable = new AttachViewTask(this);
    
    FullscreenPluginView(final Context context, final long pluginId, final ViewGroup parent)
    {
        this.pluginId = pluginId;
        // The orientation change happens as soon as the object is built, before setContentView is
        // called.
        savedOrientation = AppContext.getActivity().getRequestedOrientation();
        // Keep reverse landscape if the screen is already there, otherwise force landscape.
        AppContext.getActivity().setRequestedOrientation(AppContext.getScreenOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        
        this.context = context;
        container = null;
        
        this.parent = parent;
    }
    
    @Override
    public final void setContentView(final View view)
    {
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        container = new FullscreenLayout(this, context);
        contentView = view;
        container.setVisibility(View.VISIBLE);
        parent.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The black foreground hides the container until AttachViewTask removes it.
        container.setForeground(new ColorDrawable(Color.BLACK));
        container.requestFocus();
        
        // The delay is 1000 ms. Until it runs, the screen shows only the black container.
        parent.getHandler().postDelayed(attachRunnable, 1000); // Attach the content view one second later
        
        OperaPluginManager.getInstance(null).setFullscreenState(FullscreenState.FULLSCREEN_READY);
    }
    
    @Override
    public final void show()
    {
        // NOP
    }
    
    @Override
    public final void dismiss()
    {
        // Before setContentView, or after a detach has run, there is no container and dismiss does
        // nothing.
        if (container == null)
        {
            return;
        }
        
        // Cancelling first stops an attach from adding the content after a dismiss made within the
        // first second.
        container.getHandler().removeCallbacks(attachRunnable);
        container.getHandler().post(new DetachViewTask(this));
    }
}
