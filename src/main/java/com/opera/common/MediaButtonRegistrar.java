/*
 * Static pass-throughs that register or unregister a component name as the audio manager's media
 * button event receiver.
 */
package com.opera.common;

import android.content.ComponentName;
import android.media.AudioManager;

public class MediaButtonRegistrar {
    public static void registerReceiver(AudioManager audioManager, ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }

    public static void unregisterReceiver(AudioManager audioManager, ComponentName receiver) {
        audioManager.unregisterMediaButtonEventReceiver(receiver);
    }
}
