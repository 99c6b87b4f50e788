/*
 * Load states; MySpaceListAdapter uses DONE and LOADING to gate page requests.
 */
package com.melvolix.poppy.adapter;

public enum LoadState {
    DONE, LOADING, DISABLE
}
