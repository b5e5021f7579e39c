/*
 * Holds a shared decryption key and decrypts buffers that start with a fixed signature followed by
 * one padding-count byte. setKey ignores null, so once a key has been set hasKey stays true.
 */
package com.opera.common;

public final class CryptoHelper {
    // Header that marks encrypted data: "opera_crypt"
    protected static byte[] key;
    private static final byte[] signature = { 'o', 'p', 'e', 'r', 'a', '_', 'c', 'r', 'y', 'p', 't' };

    /**
     * The signature bytes plus the padding-count byte; with the 11-byte signature the header is 12
     * bytes.
     */
    protected static final int headerLength = signature.length + 1;
    protected static boolean keySet = false;

    public static void setKey(byte[] localKey) {
        if (localKey != null) {
            keySet = true;
            key = localKey;
        }
    }

    protected static boolean hasKey() {
        return keySet;
    }

    /**
     * Precondition: data must hold at least as many bytes as the signature, because the bytes are
     * indexed directly.
     */
    protected static boolean matchesSignature(byte[] data) {
        boolean matches = false;
        int i = 0;
        while (i < signature.length) {
            if (data[i] != signature[i]) {
                return matches;
            }
            i++;
        }
        matches = true;
        return matches;
    }

    protected static byte[] decrypt(byte[] ciphertext) {
        BufferSink sink = new BufferSink();
        CipherFilter filter = new CipherFilter(sink);
        filter.init(key);
        // Example: a 40-byte buffer leaves 28 bytes after the 12-byte header; if the last header
        // byte is 5, then 23 bytes are returned.
        int inputDataSize = ciphertext.length - headerLength;
        byte[] output = new byte[inputDataSize];
        int outputOffset = filter.processBytes(ciphertext, headerLength, inputDataSize, output);
        try {
            filter.doFinal(output, outputOffset);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in the final block step returns null rather than partial output.
            return null;
        }
        // The last header byte gives the number of padding bytes to drop
        int length = inputDataSize - ciphertext[headerLength - 1];
        byte[] decrypted = new byte[length];
        System.arraycopy(output, 0, decrypted, 0, length);
        return decrypted;
    }
}
