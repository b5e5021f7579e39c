/*
 * Extends the library activity by publishing the live instance in a static field and giving it a
 * Handler bound to the main looper. The only message that Handler handles itself, MSG_MENU, just
 * prints a line.
 */
package com.opera.spx.lib.ext;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.opera.spx.lib.SpxActivity;

public class SpxExt extends SpxActivity {
    private static final int MSG_MENU = 0x01;

    public static SpxExt instance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new MyHandler(Looper.getMainLooper());
        instance = this;
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if no newer instance has replaced it, so a late destroy
        // cannot wipe out a fresh one.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_MENU:
                System.out.println("Receiving msg_menu");
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    }

    public Handler mHandler = null;
}
