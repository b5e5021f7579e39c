/*
 * Gives the URI string of an intent's data, accepting a null intent as well as an intent with no
 * data.
 */
package com.opera.common;

import android.content.Intent;

/**
 * Reads the address an intent carries.
 */
public final class IntentParser {
    /** The intent's data as a string, or null when there is no intent or no data. */
    public static String extractData(Intent intent) {
        return intent != null ? intent.getDataString() : null;
    }
}
