/*
 * A raw map of rejected MIME types, each mapped to itself, so a lookup by type tells whether it is
 * listed.
 */
package com.opera.core;

import java.util.HashMap;

final class UnsupportedTypes extends HashMap
{
    UnsupportedTypes()
    {
        // video/webm is listed only below API 10, so only there is it rejected as unplayable.
        if (android.os.Build.VERSION.SDK_INT < 10) {
            put("video/webm", "video/webm");
        }
         
        put("audio/3gpp", "audio/3gpp");
        put("video/wmv", "video/wmv");
    }
}
