/*
 * Defines the app's checked exception, plus static helpers that turn a native status or a failed
 * check into a NativeError.
 */
package com.opera.common;

public class AppException extends Exception {
        public AppException() {
                super();
        }

        public AppException(String errorMessage) {
                super(errorMessage);
        }

        public AppException(Throwable cause) {
                super(cause);
        }

        /**
         * Gives the same text as getMessage(): with only a cause this is the cause's toString(),
         * and with no arguments it is null.
         */
        public String getErrorMessage() {
                return getMessage();
        }

        /**
         * Throws NativeError carrying the native code, not AppException. Zero means success.
         */
        public static void throwIfNonZero(int nativeError, String errorMessage)
                        throws NativeError {
                // For example, throwIfNonZero(-5, msg) throws with code -5, while a code of 0
                // returns normally.
                if (nativeError != 0) {
                        throw new NativeError(errorMessage, nativeError);
                }
        }

        /**
         * Throws NativeError with code -1 when predicate is false.
         */
        public static void throwUnless(boolean predicate, String errorMessage)
                        throws NativeError {
                // A false predicate always reports code -1, so failures from different checks
                // cannot be told apart by their code.
                if (!predicate) {
                        throw new NativeError(errorMessage, -1);
                }
        }
}
