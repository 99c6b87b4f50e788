/*
 * Publish listener for an image upload. On success it takes the server's "oid", builds the
 * ImageMessage id from it, saves the message and sends it over chat with a MessageSendCallback.
 * Error, start and finish do nothing.
 */
package com.melvolix.poppy.manager;

import org.json.JSONObject;

import com.melvolix.poppy.account.message.BaseMessage;
import com.melvolix.poppy.account.message.ImageMessage;
import com.melvolix.poppy.account.message.MessageStatus;

class OidResponseHandler implements SendHelper.PublishListener
{

    final ImageMessage anImage;
    final CommManager manager;

    OidResponseHandler(final CommManager manager, final ImageMessage anImage) {
        this.manager = manager;
        this.anImage = anImage;
    }

    @Override
    public void onError(final String s) {
    }

    @Override
    public void onSuccess(final JSONObject jsonObject) {
        final String optString = jsonObject.optString("oid");
        anImage.setOid(optString);
        // The id is the oid plus the receiver: oid "a1" and receiver "u9" give "a1_u9".
        anImage.setMessageId(optString + "_" + anImage.getReceiver(false));
        // The row saved by update() reads FAILED while the send below is under way.
        anImage.setStatus(MessageStatus.FAILED);
        anImage.update();
        manager.sendMessage((BaseMessage) anImage, (CommManager.SendCallback) manager.new MessageSendCallback(anImage));
    }

    @Override
    public void onStart() {
    }


    @Override
    public void onFinish() {

    }
}
