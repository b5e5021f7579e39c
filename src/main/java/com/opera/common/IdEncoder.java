/*
 * Hashes a serial with MD5 and writes the 16-byte digest as 32 lower-case hex characters, two per
 * byte.
 */
package com.opera.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a device serial into the fixed-length hex id that the engine sends: the lower-case hex of
 * the serial's MD5 digest, so the same serial always gives the same id.
 */
public final class IdEncoder {
    public static String encode(String serial) {
        try {
            // A null serial is hashed as the empty string, so every null serial gives the same id.
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    (serial != null ? serial : "").getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The masks undo sign extension: byte -1 gives 15 and 15, written ff, and byte
                // 0x0A gives 0a, keeping its leading zero.
                hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both failures give an empty string instead of an id.
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
