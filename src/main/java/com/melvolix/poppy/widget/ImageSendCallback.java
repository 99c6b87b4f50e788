package com.melvolix.poppy.widget;

import com.melvolix.poppy.account.message.MessageStatus;
import com.melvolix.poppy.manager.CommManager;

/**
 * Both outcomes update the message status and save it.
 */
class ImageSendCallback implements CommManager.SendCallback {

    final ChatMessageImage image;

    ImageSendCallback(ChatMessageImage image) {
        this.image = image;
    }

    @Override
    public void onSuccess() {
        image.message3.setStatus(MessageStatus.SENTED);
        image.message3.update();
    }

    @Override
    public void onFailure() {
        image.message3.setStatus(MessageStatus.FAILED);
        image.message3.update();
    }

}
