/*
 * Read-only pair of saved frame data and its rotation in degrees. FrameEncodeThread uses the
 * rotation to choose between a crop with a turn and a plain crop.
 */
package com.melvolix.poppy.video.recorder;

import ffmpeg.SavedFrames;

public class TimedFrame {

    private SavedFrames frames;
    private int rotation;

    public TimedFrame(SavedFrames frames, int rotation) {
        this.frames = frames;
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    public SavedFrames getFrames() {
        return frames;
    }
}
