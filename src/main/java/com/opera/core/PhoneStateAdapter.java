/*
 * Telephony callback that passes cell location, service state and signal strength changes straight
 * to TelephonyMonitor's static handlers. ListenTask creates it and subscribes it through
 * TelephonyManager.listen. It keeps the creating task in task.
 */
package com.opera.core;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

final class PhoneStateAdapter extends PhoneStateListener
{

    final ListenTask task;

    PhoneStateAdapter(ListenTask listentask)
    {
        super();
        task = listentask;
    }

    @Override
    public final void onCellLocationChanged(CellLocation celllocation)
    {
        TelephonyMonitor.handleCellLocation(celllocation);
    }

    @Override
    public final void onServiceStateChanged(ServiceState servicestate)
    {
        TelephonyMonitor.handleServiceState(servicestate);
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalstrength)
    {
        TelephonyMonitor.handleSignalStrength(signalstrength);
    }
}
