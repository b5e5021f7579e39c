/*
 * Runs one second after FullscreenPluginView.setContentView to put the plugin's content view into
 * the fullscreen container. The view fills the container and is centred. A SurfaceView also has
 * its surface size follow the layout and its format set to RGBA_8888.
 */
package com.opera.plugins;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

final class AttachViewTask implements Runnable
{
    final FullscreenPluginView owner;
    
    AttachViewTask(final FullscreenPluginView owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void run()
    {
        final FrameLayout.LayoutParams flayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        owner.container.addView(owner.contentView, flayout);
        owner.contentView.setVisibility(View.VISIBLE);
        if (owner.contentView instanceof SurfaceView)
        {
            final SurfaceView sview = (SurfaceView) owner.contentView;
            sview.getHolder().setSizeFromLayout();
            sview.getHolder().setFormat(PixelFormat.RGBA_8888);
        }
        
        // Removes the black foreground that setContentView placed over the container, which shows
        // the content that was just attached.
        owner.container.setForeground(null);
    }
}
