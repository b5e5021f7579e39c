/*
 * Watches cell location, service state and GSM signal strength, and forwards each as a partly
 * filled RadioInfo to EventSink.a. startListening creates the singleton, which registers itself
 * with ActivationRegistry. It then fetches the TelephonyManager and posts a ListenTask, so the
 * subscription is made on the main handler's thread. onActivate and onDeactivate map to
 * startListening and stopListening. release stops listening and unregisters the singleton. Each
 * handler fills only the fields it knows, and the rest keep RadioInfo's defaults.
 */
package com.opera.core;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.opera.common.AppContext;
import com.opera.core.location.EventSink;

public final class TelephonyMonitor extends ActivationRegistry {

    /**
     * Records that a subscription was requested, not that the posted ListenTask has run yet.
     */
    private static boolean listening = false;
    private static TelephonyMonitor instance = null;
    /**
     * Shared with ListenTask, which uses this manager and replaces phoneListener.
     */
    static TelephonyManager telephonyManager = null;
    static PhoneStateListener phoneListener = null;

    /**
     * Flattens every RadioInfo field into EventSink.a in this fixed order, sending the network
     * type as its enum ordinal.
     */
    private static void dispatch(RadioInfo radioInfo) {
        EventSink.a(radioInfo.networkType.ordinal(), radioInfo.operatorName, radioInfo.simMnc, radioInfo.simMcc, radioInfo.cellId, radioInfo.areaCode, radioInfo.networkMnc, radioInfo.networkMcc, radioInfo.signalStrength, radioInfo.extra);
    }


    /**
     * Registering in the constructor is what connects the singleton to activation callbacks.
     */
    private TelephonyMonitor() {
        register(this);
    }

    @Override
    public final void onActivate() {
        startListening();
    }

    @Override
    public final void onDeactivate() {
        stopListening();
    }

    /**
     * Repeated calls do nothing while listening. Without a TelephonyManager, listening stays false
     * so a later call retries. Fetching the manager needs a current activity.
     */
    public static synchronized void startListening() {
        if (!listening) {
            if (instance == null) {
                instance = new TelephonyMonitor();
            }
            if (telephonyManager == null) {
                telephonyManager = (TelephonyManager) AppContext.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            }
            if (telephonyManager != null) {
                int event = PhoneStateListener.LISTEN_CELL_LOCATION |
                            PhoneStateListener.LISTEN_SIGNAL_STRENGTHS |
                            PhoneStateListener.LISTEN_SERVICE_STATE;

                listen(event);
                listening = true;
            }
        }
    }

    /**
     * LISTEN_NONE is posted only if a subscription was requested earlier.
     */
    private static synchronized void stopListening() {
        if (listening) {
            if (telephonyManager != null) {
                listen(PhoneStateListener.LISTEN_NONE);
            }

            listening = false;
        }

    }

    public static synchronized void release() {
        stopListening();
        if (instance != null) {
            unregister(instance);
            instance = null;
        }
    }

    /**
     * Posting keeps subscribe and unsubscribe requests in call order on the main handler's thread.
     */
    private static void listen(final int event) {
        MainHandler.getInstance().post(new ListenTask(event));
    }

    /**
     * CDMA-only strengths are ignored here.
     */
    public static void handleSignalStrength(SignalStrength signalStrength) {
        if (signalStrength.isGsm()) {
            int strength = signalStrength.getGsmSignalStrength();
            if (strength == 99) // Unknown
            {
                return;
            }

            // Convert ASU (0..31) into dBm (-113..-51)
            int dBm = -113 + 2 * strength;
            RadioInfo radioInfo = new RadioInfo();
            radioInfo.signalStrength = dBm;
            dispatch(radioInfo);
        }
    }

    public static void handleServiceState(ServiceState serviceState) {
        RadioInfo rinfo = new RadioInfo();
        try {
            String name = serviceState.getOperatorNumeric();
            if (null != name && !name.equals("")) {
                // The first three digits are the country code and the rest the network code, so
                // "310260" gives 310 and 260.
                rinfo.networkMcc = Integer.parseInt(name.substring(0, 3));
                rinfo.networkMnc = Integer.parseInt(name.substring(3));
            }

            if (null != telephonyManager) {
                name = telephonyManager.getSimOperator();
                if (null != name && !name.equals("")) {
                    rinfo.simMcc = Integer.parseInt(name.substring(0, 3));
                    rinfo.simMnc = Integer.parseInt(name.substring(3));
                }
            }
        } catch (NumberFormatException ex) {
        }

        NetworkType networkType = NetworkType.UNKNOWN;
        if (telephonyManager != null) {
            // Any network type not listed stays UNKNOWN.
            switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkType = NetworkType.GSM;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkType = NetworkType.WCDMA;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkType = NetworkType.CDMA;
                break;
            default:
                break;
            }
        }
        rinfo.networkType = networkType;
        rinfo.operatorName = serviceState.getOperatorAlphaLong();

        dispatch(rinfo);
    }

    public static void handleCellLocation(CellLocation location) {
        RadioInfo rinfo = new RadioInfo();
        // GSM uses location area code and cell ID. CDMA uses network ID and base station ID. Any
        // other location type dispatches nothing.
        if (location instanceof GsmCellLocation) {
            GsmCellLocation gsm = (GsmCellLocation) location;

            rinfo.areaCode = gsm.getLac();
            rinfo.cellId = gsm.getCid();

            dispatch(rinfo);
        } else if (location instanceof CdmaCellLocation) {
            CdmaCellLocation cdma = (CdmaCellLocation) location;

            rinfo.areaCode = cdma.getNetworkId();
            rinfo.cellId = cdma.getBaseStationId();

            dispatch(rinfo);
        }
    }
}
