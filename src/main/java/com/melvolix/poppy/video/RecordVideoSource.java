/*
 * Lists the places a recording can be started from. MergeFinishRunnable reads this value from the
 * KEY_RECORD_VIDEO_FROM intent extra.
 */
package com.melvolix.poppy.video;

public class RecordVideoSource {

    public enum RecordSourceType {

        RecordVideoFromHall,
        RecordVideoPersonPublic,
        RecordVideoPersonPrivate,
        RecordVideoFromReal,
        RecordVideoFromChat,
        RecordVideoFromChatGroup
    }
}
