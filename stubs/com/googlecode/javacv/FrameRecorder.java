// Stand-in for JavaCV (com.googlecode.javacv.FrameRecorder): the base of the recorder and the
// exception its calls throw.
package com.googlecode.javacv;

/**
 * Declares none of the recording methods of JavaCV's FrameRecorder; only its nested Exception is
 * kept.
 */
public abstract class FrameRecorder {

    public static class Exception extends java.lang.Exception {

        public Exception(String message) {
            super(message);
        }

        public Exception(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
