/*
 * MediaController for a VideoPlayer. It keeps itself on screen during audio-only playback and will
 * not appear while the player's loading view is shown.
 */
package com.opera.core;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.MediaController;

final class PlayerController extends MediaController
{

    final VideoPlayer player;

    @Override
    public final void hide()
    {
        // In audio-only mode an ordinary hide request is ignored, so only hideForcibly removes the
        // controls.
        if(!player.audioOnly)
        {
            super.hide();
        }
    }

    public final void hideForcibly()
    {
        super.hide();
    }

    PlayerController(VideoPlayer videoplayer, Context context)
    {
        super(context);
        player = videoplayer;
    }

    @Override
    public final void show()
    {
        // Shows when no loading view exists or the loading view is not currently on screen.
        if(player.loadingView == null || !player.loadingView.isShown())
        {
            super.show();
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyevent)
    {
        // For audio-only playback a Back key-down finishes the
        // player, and the event is still passed on to the controller.
        if(player.audioOnly && keyevent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_DOWN)
        {
            player.finish();
        }
        return super.dispatchKeyEvent(keyevent);
    }
}
