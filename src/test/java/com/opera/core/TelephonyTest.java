/*
 * Starts telephony monitoring through EventSink, sets the SIM operator and network type on the
 * shadow TelephonyManager, and then pushes a service state and a cell location. Each must reach
 * the engine stub as one radio call, and nothing must be reported after releaseTelephony. The
 * second test calls handleServiceState directly, with no manager and a malformed operator.
 */
package com.opera.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.opera.core.location.EventSink;
import com.opera.stubs.Engine;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelephonyTest {

    @Test
    public void radioChangesReachTheEngineWithOperatorAndCell() {
        Activity activity = Robolectric.buildActivity(com.opera.spx.emu.OperaActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        EventSink.startTelephony();
        shadowOf(Looper.getMainLooper()).idle();
        TelephonyManager manager = TelephonyMonitor.telephonyManager;
        // 24201 splits into MCC 242 and MNC 01, which are reported below as 242 and 1.
        shadowOf(manager).setSimOperator("24201");
        shadowOf(manager).setNetworkType(TelephonyManager.NETWORK_TYPE_HSDPA);
        Engine.clear();

        ServiceState state = new ServiceState();
        // The numeric operator 24002 gives network MCC 240 and MNC 2 in the first call.
        state.setOperatorName("Telenor", "TN", "24002");
        shadowOf(manager).setServiceState(state);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(1234, 5678);
        // The cell call carries only cell id 5678 and area 1234; every other field is -1 or null.
        shadowOf(manager).setCellLocation(cell);

        // type, operator, sim MNC, sim MCC, cell, area, network MNC, network MCC, signal, extra
        assertEquals(Arrays.asList("EventSink.radio(3, Telenor, 1, 242, -1, -1, 2, 240, -1, -1)",
                "EventSink.radio(0, null, -1, -1, 5678, 1234, -1, -1, -1, -1)"),
                Engine.callsTo("EventSink.radio"));

        EventSink.releaseTelephony();
        shadowOf(Looper.getMainLooper()).idle();
        // Setting the cell again after the release must add no call.
        shadowOf(manager).setCellLocation(cell);
        assertEquals(2, Engine.callsTo("EventSink.radio").size());
    }

    @Test
    public void unparsableOperatorKeepsWhatWasReadAndStillReports() {
        ServiceState state = new ServiceState();
        state.setOperatorName("Net", "N", "310abc");
        // With no manager, the SIM fields stay -1, so only the service state's own values appear.
        TelephonyMonitor.telephonyManager = null;
        Engine.clear();
        TelephonyMonitor.handleServiceState(state);
        // The MCC is kept, the MNC after it fails to parse stays unknown.
        assertEquals(Collections.singletonList("EventSink.radio(0, Net, -1, -1, -1, -1, -1, 310, -1, -1)"),
                Engine.callsTo("EventSink.radio"));
    }
}
