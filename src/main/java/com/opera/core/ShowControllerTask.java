/*
 * Main-thread task that shows the player's media controller if it is non-null when the task runs.
 */
package com.opera.core;

final class ShowControllerTask implements Runnable
{

    final VideoPlayer player;

    ShowControllerTask(VideoPlayer videoplayer)
    {
        this.player = videoplayer;
    }

    @Override
    public final void run()
    {
        if (player.mediaController != null)
        {
            player.mediaController.show();
        }
    }
}
