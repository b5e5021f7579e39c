/*
 * Turns Beam on for a started activity and checks that the push callback registered with the NFC
 * adapter builds a message whose first record has the opera:game type.
 */
package com.opera.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;

import com.opera.spx.emu.OperaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;

/** With Beam on, an NFC push shares the page the app shows. */
@RunWith(RobolectricTestRunner.class)
public class NfcShareTest {
    @Test
    public void beamPushesTheCurrentPage() {
        // Set before the activity is built so that an NFC adapter exists for it.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        OperaActivity activity = Robolectric.buildActivity(OperaActivity.class).setup().get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcBeamHelper.enableBeam(activity);

        // The shadow adapter hands back whichever callback enableBeam registered.
        NfcAdapter.CreateNdefMessageCallback callback =
                shadowOf(NfcAdapter.getDefaultAdapter(activity)).getNdefPushMessageCallback();
        NdefMessage message = callback.createNdefMessage(null);
        assertEquals("opera:game", new String(message.getRecords()[0].getType()));
    }
}
