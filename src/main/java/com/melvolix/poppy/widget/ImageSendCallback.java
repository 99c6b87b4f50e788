/*
 * Send callback for an image message: it sets the message status to SENTED on success or FAILED on
 * failure, and in both cases then calls update() on the message.
 */
package com.melvolix.poppy.widget;

import com.melvolix.poppy.account.message.MessageStatus;
import com.melvolix.poppy.manager.CommManager;

class ImageSendCallback implements CommManager.SendCallback {

    final ChatMessageImage image;

    ImageSendCallback(ChatMessageImage image) {
        this.image = image;
    }

    @Override
    public void onSuccess() {
        image.imageMessage.setStatus(MessageStatus.SENTED);
        image.imageMessage.update();
    }

    @Override
    public void onFailure() {
        image.imageMessage.setStatus(MessageStatus.FAILED);
        image.imageMessage.update();
    }

}
