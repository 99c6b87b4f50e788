/*
 * Abstract Handler that routes each message by its what code to one of four callbacks supplied by
 * subclasses.
 */
package com.melvolix.poppy.widget;

import android.os.Handler;
import android.os.Message;

public abstract class MessageHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        // Codes 88880 to 88883 map in order to the first through fourth callback; any other code
        // is ignored.
        switch (msg.what) {
            case 88880:
                onFirstMessage(msg);
                break;
            case 88881:
                onSecondMessage(msg);
                break;
            case 88882:
                onThirdMessage(msg);
                break;
            case 88883:
                onFourthMessage(msg);
                break;
        }
    }

    public abstract void onFirstMessage(Message msg);
    public abstract void onSecondMessage(Message msg);
    public abstract void onThirdMessage(Message msg);
    public abstract void onFourthMessage(Message msg);

}
