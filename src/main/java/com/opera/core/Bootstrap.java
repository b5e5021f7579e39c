/*
 * Loads the app's native libraries and stores the Forwarder that forward() later delegates to, so
 * init must run before forward. init loads three fixed libraries, then a per-OS binding library
 * whose name comes from Build.VERSION.SDK_INT. If the binding library fails to load, a "fallback"
 * variant is tried. A failure of that variant is swallowed, and init returns 0 whenever it
 * completes.
 */
package com.opera.core;

import android.content.Intent;
import android.os.Build;

import com.opera.common.AppContext;

public final class Bootstrap {

    private static Forwarder handler;

    public static void forward() {
        handler.forward();
    }

    public static int init(Intent intent, Forwarder forwarder) {
        handler = forwarder;

        // These three loads have no handler here, unlike the libandroid and OS binding loads
        // below.
        AppContext.loadLibrary("ogg");
        AppContext.loadLibrary("vorbis");
        AppContext.loadLibrary("opera");

        // Clear the native debugger launch action.
        if (null != intent && null != intent.getAction()) {
            if (intent.getAction().equals("com.opera.spx.lib.intent.action.NativeDebugger")) {
                intent.setAction(null);
            }
        }

        // Only API level 13 loads the system libandroid by absolute path, and a load error there
        // is ignored.
        if (Build.VERSION.SDK_INT == 13) {
            try {
                System.load("/system/lib/libandroid.so");
            } catch (UnsatisfiedLinkError e) {
            }
        }

        StringBuilder osBinding = new StringBuilder("OS");
        // Maps the API level to a binding name: for example 6 gives "OS7", 10 gives "OS9", and any
        // level above 14 (or below 4) gives "OS15".
        switch (Build.VERSION.SDK_INT) {
        case 4:
            osBinding.append(4);
            break;
        case 5:
        case 6:
        case 7:
            osBinding.append(7);
            break;
        case 8:
            osBinding.append(8);
            break;
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
            osBinding.append(9);
            break;
        case 14:
            osBinding.append(14);
            break;
        default:
            osBinding.append(15);
            break;
        }
        try {
            String bindingVersion = osBinding.toString();
            AppContext.loadLibrary(bindingVersion);
        } catch (UnsatisfiedLinkError e) {
            // For example "OS9" that fails to load is retried as "OS9fallback".
            String bindingVersion = osBinding.toString() + "fallback";
            try {
                AppContext.loadLibrary(bindingVersion);
            } catch (UnsatisfiedLinkError ex) {
            }
        }

        return 0;
    }
}
