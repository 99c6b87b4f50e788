/*
 * Click handler that starts playback of the voice message held by the given ChatMessageAudio view.
 */
package com.melvolix.poppy.widget;

import android.view.View;

class AudioClickListener implements View.OnClickListener {

    final ChatMessageAudio audio;

    AudioClickListener(ChatMessageAudio audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(View v) {
        audio.playAudio();
    }

}
