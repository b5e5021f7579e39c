/*
 * Broadcast receiver bound to one VideoPlayer. It handles the position broadcast sent by
 * VideoLauncher.sendPosition, and a release broadcast. It acts only when the player has a video
 * view and the broadcast names this player's type.
 */
package com.opera.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PlaybackReceiver extends BroadcastReceiver
{

    final VideoPlayer player;

    PlaybackReceiver(VideoPlayer videoplayer)
    {
        super();
        player = videoplayer;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // A broadcast without the AndroidMediaPlayer extra reads as 0, so it reaches only a player
        // whose playerType is 0.
        if(player.videoView != null && intent.getIntExtra("AndroidMediaPlayer" , 0) == player.playerType)
        {
            if(action.equals("com.opera.core.VideoPlayer.position"))
            {
                // Seeks to the broadcast position, or 0 if absent, then resumes playback.
                player.videoView.seekTo(intent.getIntExtra("position" , 0));
                player.videoView.start();
            } else
            if(action.equals("com.opera.core.VideoPlayer.release"))
            {
                player.finish();
            }
        }
    }
}
