/*
 * Serializable holder for a draft message's image and audio paths, validity time, anonymity flag
 * and priority. The Context argument is ignored.
 */
package com.melvolix.poppy.model;

import android.content.Context;

import java.io.Serializable;

public class MessageDraft implements Serializable {
    public String imagePath;
    public String audioPath;
    public int validTime;
    public boolean anonymous;
    public int priority;

    public MessageDraft(Context context) {
    }
    
    @Override
    public String toString() {
        // imagePath must be non-null here because its length is read unguarded, while a null
        // audioPath reports length 0.
        return "validTime:" + validTime
                + "\n isAnonymous:" + anonymous
                + "\n imageLength:" + imagePath.length()
                + "\n audioLength:" + (audioPath != null ? audioPath.length() : 0);

    }

}
