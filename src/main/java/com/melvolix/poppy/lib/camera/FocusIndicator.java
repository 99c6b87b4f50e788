/*
 * The four display states FocusManager switches between as focusing starts, succeeds, fails or is
 * reset.
 */
package com.melvolix.poppy.lib.camera;

/**
 * A view that shows the state of a focus run.
 */
public interface FocusIndicator {
    void showStart();

    void showSuccess();

    void showFail();

    void clear();
}
