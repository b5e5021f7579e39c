/*
 * Declares the native method that receives each line AssetLineReader reads.
 */
package com.opera.common;

/**
 * The engine's receiver for the lines AssetLineReader reads: the engine creates it and each line
 * goes to the engine.
 */
public class LineCallback {
    public native void onLine(String line);
}
