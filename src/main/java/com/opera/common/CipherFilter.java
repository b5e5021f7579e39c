/*
 * Provides the decoder calls that CryptoHelper.decrypt makes, ignoring every argument: the
 * constructor and init keep nothing, processBytes leaves out untouched, and doFinal always throws
 * IllegalStateException.
 */
package com.opera.common;

/**
 * The members CryptoHelper.decrypt calls on the app's content decoder, with no cipher behind them
 * on purpose: nothing is decoded, and doFinal fails, so decrypt answers null as it does for a
 * failed final block.
 */
final class CipherFilter {
    CipherFilter(BufferSink sink) {
    }

    void init(byte[] key) {
    }

    /** Writes nothing and answers the count of bytes written: 0. */
    int processBytes(byte[] in, int offset, int length, byte[] out) {
        return 0;
    }

    void doFinal(byte[] out, int offset) {
        throw new IllegalStateException("No decoder in this build");
    }
}
