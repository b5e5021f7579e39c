/*
 * Background job started by VideoLauncher.play: it waits VideoLauncher.delay milliseconds, then
 * prepares the media and records in playable whether preparation succeeded.
 */
package com.opera.core;

final class CheckTask implements Runnable
{

    String url;
    int requestId;
    String cookies;
    boolean playable;

    CheckTask(int requestId, String url, String cookies)
    {
        this.requestId = requestId;
        this.url = url;
        this.cookies = cookies;
    }

    @Override
    public final void run()
    {
        try
        {
            Thread.sleep(VideoLauncher.delay);
        }
        catch(InterruptedException ie)
        {
        }
        finally
        {
            // play adds 300 to the shared delay per task, and each task takes 300 back after
            // sleeping, even when interrupted.
            if(VideoLauncher.delay >= 300)
            {
                VideoLauncher.delay -= 300;
            }
        }
        playable = VideoLauncher.prepareAndPlay(url, cookies, requestId);
    }
}
