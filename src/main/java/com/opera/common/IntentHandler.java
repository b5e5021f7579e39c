/*
 * Ignores intents below API level 9, and calls handleData only when IntentParser extracts a
 * non-null data string.
 */
package com.opera.common;

import android.content.Intent;

public abstract class IntentHandler {
    protected abstract void handleData(String dataString);

    public final void dispatchIntent(Intent intent) {
        if (!AndroidVersion.isAtLeast(9))
            return;

        String dataStr = IntentParser.extractData(intent);
        if (dataStr != null)
            handleData(dataStr);
    }
}
