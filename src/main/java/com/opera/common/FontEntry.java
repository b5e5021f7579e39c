/*
 * Pairs a font file with its priority, so files can be sorted by priority while keeping the file
 * object.
 */
package com.opera.common;

final class FontEntry
{
    public Object file;
    public FontPriority priority;

    public FontEntry(Object f, FontPriority p) {
        file = f;
        priority = p;
    }
}
