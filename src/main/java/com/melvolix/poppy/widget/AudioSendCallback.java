/*
 * Send callback for a voice message: on success it marks the message SENTED and calls update() on
 * it, while a failure leaves the message's status as it was.
 */
package com.melvolix.poppy.widget;

import com.melvolix.poppy.account.message.MessageStatus;
import com.melvolix.poppy.manager.CommManager;

class AudioSendCallback implements CommManager.SendCallback {

    final ChatMessageAudio audio;

    AudioSendCallback(ChatMessageAudio audio) {
        this.audio = audio;
    }

    @Override
    public void onSuccess() {
        audio.voiceMessage.setStatus(MessageStatus.SENTED);
        audio.voiceMessage.update();
    }

    @Override
    public void onFailure() {
        // do nothing
    }

}
