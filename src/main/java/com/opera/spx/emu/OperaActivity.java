/*
 * Runs the base activity's emulator setup, then loads the opera:game page on creation.
 */
package com.opera.spx.emu;

import android.os.Bundle;

public class OperaActivity extends com.opera.spx.OperaActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreateEmu(savedInstanceState);
        openUrl("opera:game");
    }
}
