/*
 * Holds one nested enum with five cache kinds; the outer class declares no members of its own.
 */
package com.melvolix.poppy.widget;

/**
 * Cache kinds for downloaded media; AppUtils.getShowImagePath picks a storage folder for each.
 */
public class CacheTypes {

    public enum CacheType {
        FRESH_IMAGE, CHAT, HALL, FRIEND_SPACE, MY_SPACE
    }
}
