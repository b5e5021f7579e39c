/*
 * Tracks whether this SurfaceView's surface exists, and lets another thread wait for it through a
 * SignalWaiter. surfaceCreated sets ready and signals; surfaceDestroyed clears ready.
 * setReadySignal must be called before awaitReady. It signals at once if the surface already
 * exists, so a creation that came earlier is not missed.
 */
package com.opera.plugins;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.opera.common.SignalWaiter;

/**
 * The surface a plugin plays video into. It is ready once its surface has been created.
 */
final class OperaPluginVideoSurface extends SurfaceView implements SurfaceHolder.Callback
{
    private SignalWaiter readySignal;
    /**
     * Volatile so that a thread waiting in awaitReady sees the value the surface callbacks write.
     */
    private volatile boolean ready = false;

    OperaPluginVideoSurface(final Context context)
    {
        super(context);
        getHolder().addCallback(this);
    }

    final void setReadySignal(final SignalWaiter signal)
    {
        readySignal = signal;
        if (ready)
        {
            signal.signal();
        }
    }

    /** Waits for the surface, longer than the delay before it is added. */
    final boolean awaitReady()
    {
        // readySignal must have been set first. The wait has a limit of 3000, and the result is
        // the flag itself, so a timeout gives false unless the surface came up meanwhile.
        readySignal.awaitSignal(3000);
        return ready;
    }

    @Override
    public final void surfaceCreated(final SurfaceHolder holder)
    {
        ready = true;
        if (readySignal != null)
        {
            readySignal.signal();
        }
    }

    @Override
    public final void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height)
    {
    }

    @Override
    public final void surfaceDestroyed(final SurfaceHolder holder)
    {
        ready = false;
    }
}
