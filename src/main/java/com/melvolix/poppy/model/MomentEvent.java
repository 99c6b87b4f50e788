/*
 * Plain data holder with public fields and one derived check.
 */
package com.melvolix.poppy.model;

/**
 * One entry of a friend's moments feed, filled by MomentsManager.parseMoments. type is the
 * moment kind (1001 charm level-up, 1002 real-me verified, 1011 signature, 1012 avatar, 1101
 * private photo, 1102 public photo); mtype 3 marks a video.
 */
public class MomentEvent {

    public long id;
    public int type;
    public int mtype;
    public long time;

    /**
     * Which of these fields are set depends on type.
     */
    public String imageId;
    public String newCharmType;
    public int newCharmLevel;
    public String signature;

    public String kid;
    public String nickname;
    public String avatar;
    public int gender;
    public int distanceLevel;
    public int realUser;

    public boolean isVideo() {
        return mtype == 3;
    }
}
