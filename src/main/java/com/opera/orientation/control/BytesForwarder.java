/*
 * Passes the given byte array straight to CryptoHelper.setKey, with no copying or checking here.
 */
package com.opera.orientation.control;

import com.opera.common.CryptoHelper;

/**
 * Forwards raw bytes to CryptoHelper.
 */
@SuppressWarnings("javadoc")
public class BytesForwarder {

    public static void sendBytes(byte rawchars[]) {
        CryptoHelper.setKey(rawchars);
    }
}
