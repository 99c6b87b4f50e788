/*
 * Contract between the discovery title bar and the pages under it. The bar reads the title and
 * button flags, then passes the chosen gender filter down.
 */
package com.melvolix.poppy.lib;

/**
 * A page shown under DiscoveryFragment's title bar: it gives the title, says which bar buttons
 * it uses (left: gender filter, right: camera) and takes the chosen gender filter.
 */
public interface TitleBarFragment {
    String getTitle();

    boolean hasLeftButton();

    boolean hasRightButton();

    /**
     * 0 = female only, 1 = male only, 2 = all.
     */
    void setGenderFilter(int gender);
}
