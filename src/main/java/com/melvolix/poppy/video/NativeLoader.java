/*
 * Guards a one-time load: the synchronized static method forces both classes' static initialisers
 * and records success, so later calls return at once.
 */
package com.melvolix.poppy.video;

import com.googlecode.javacv.cpp.opencv_core;

import ffmpeg.FFmpegRecorder;

/**
 * Loads the recorder's native code before the first recorder or IplImage is made. The JavaCV
 * classes bring in their libraries when they are initialised, so loading means initialising them.
 */
class NativeLoader {

    private static boolean loaded;

    static synchronized void load() {
        if (loaded) {
            return;
        }
        try {
            Class.forName(opencv_core.class.getName(), true, NativeLoader.class.getClassLoader());
            Class.forName(FFmpegRecorder.class.getName(), true, NativeLoader.class.getClassLoader());
            // loaded is set only after both classes are initialised, so a failed load is tried
            // again on the next call. The checked exception is rethrown unchecked.
            loaded = true;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
