/*
 * Applies gender filter 2 to whichever page the DiscoveryFragment pager is showing, by casting the
 * current pager item to BaseListFragment.
 */
package com.melvolix.poppy;

import android.view.View;

import com.melvolix.poppy.lib.BaseListFragment;

class PagerItemClickListener implements View.OnClickListener {

    final DiscoveryFragment fragment;

    PagerItemClickListener(DiscoveryFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The cast throws ClassCastException if the current page is not a BaseListFragment.
     */
    @Override
    public void onClick(View v) {
        ((BaseListFragment) fragment.pagerAdapter.getItem(
                fragment.pager.getCurrentItem())).setGenderFilter(2);
    }
}
