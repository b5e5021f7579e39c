/*
 * Attaches NdefMessageProvider as the activity's NFC push callback; a device without an NFC
 * adapter is skipped silently.
 */
package com.opera.common;

import android.app.Activity;
import android.nfc.NfcAdapter;

public class NfcBeamHelper {
    public static void enableBeam(Activity activity) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (nfcAdapter != null) {
            nfcAdapter.setNdefPushMessageCallback(new NdefMessageProvider(), activity);
        }
    }
}
