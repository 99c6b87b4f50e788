/*
 * Stores the letter's audio from the given path under the letter owner's id, then plays the stored
 * copy.
 */
package com.melvolix.poppy.widget;

import com.melvolix.poppy.lib.AppUtils;

class ResolvePathTask implements Runnable {
    final SquareLetterView owner;
    final String path;

    ResolvePathTask(SquareLetterView owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void run() {
        // This work runs on whatever thread runs the task, before playback starts.
        String audioPath = AppUtils.saveAudioFile(owner.context, path, owner.letter.ownerId);
        owner.playAudio(audioPath);
    }
}
