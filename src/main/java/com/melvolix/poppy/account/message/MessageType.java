/*
 * Kinds of message; the constructors of each message class assign their own kind.
 */
package com.melvolix.poppy.account.message;

public enum MessageType {

    TEXT, IMAGE, IMAGE_AUDIO, AUDIO, UNKNOWN, NOTIFICATION, VIDEO

}
