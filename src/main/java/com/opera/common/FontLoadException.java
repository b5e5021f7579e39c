package com.opera.common;

public class FontLoadException extends Exception {
        public FontLoadException() {
                super();
        }

        public FontLoadException(String errorMessage) {
                super(errorMessage);
        }

        public FontLoadException(Throwable cause) {
                super(cause);
        }

        public String getErrorMessage() {
                return getMessage();
        }

        /**
         * Throws NativeError carrying the native code, not FontLoadException. Zero means success.
         */
        public static void throwIfNonZero(int nativeError, String errorMessage)
                        throws NativeError {
                if (nativeError != 0) {
                        throw new NativeError(errorMessage, nativeError);
                }
        }

        /**
         * Throws NativeError with code -1 when predicate is false.
         */
        public static void throwUnless(boolean predicate, String errorMessage)
                        throws NativeError {
                if (!predicate) {
                        throw new NativeError(errorMessage, -1);
                }
        }
}
