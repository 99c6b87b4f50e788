/*
 * Checked exception that carries the cause of a failed camera open.
 */
package com.melvolix.poppy.lib.camera;

/**
 * Thrown when the camera device cannot be opened.
 */
public class CameraException extends Exception {

    public CameraException(Throwable cause) {
        super(cause);
    }
}
