/*
 * Runnable posted to the main handler by TelephonyMonitor.listen. For a nonzero event mask it
 * installs a new PhoneStateAdapter as the shared listener and subscribes it. For LISTEN_NONE it
 * unsubscribes the existing listener.
 */
package com.opera.core;

import android.telephony.PhoneStateListener;

final class ListenTask implements Runnable
{

    final int event;

    ListenTask( int event )
    {
        this.event = event;
    }

    @Override
    public final void run()
    {
        // Stopping has to address the listener that was registered before
        if( event != PhoneStateListener.LISTEN_NONE || TelephonyMonitor.phoneListener == null )
        {
            TelephonyMonitor.phoneListener = new PhoneStateAdapter(this);
        }
        if( TelephonyMonitor.phoneListener != null && TelephonyMonitor.telephonyManager != null )
        {
            TelephonyMonitor.telephonyManager.listen(TelephonyMonitor.phoneListener, event);
            if( event == PhoneStateListener.LISTEN_NONE )
            {
                // Cleared after unsubscribing, so the next subscription builds a fresh adapter.
                TelephonyMonitor.phoneListener = null;
            }
        }
    }
}
