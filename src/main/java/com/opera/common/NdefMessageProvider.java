/*
 * Builds the NDEF message offered when an NFC push starts, using the app's current share text as a
 * single absolute-URI record.
 */
package com.opera.common;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;

final class NdefMessageProvider implements NfcAdapter.CreateNdefMessageCallback {
    @Override
    public final NdefMessage createNdefMessage(NfcEvent nfcEvent) {
        NdefMessage ndefMessage;
        String shareText = AppContext.getShareText();
        // For null or empty share text it returns null, so no message is pushed.
        if (shareText != null && !shareText.isEmpty()) {
            // The text is the record type, with empty id and payload, encoded in the default
            // charset.
            ndefMessage = new NdefMessage(new NdefRecord[]{new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI, shareText.getBytes(), new byte[0], new byte[0])});
        } else {
            ndefMessage = null;
        }
        return ndefMessage;
    }
}
