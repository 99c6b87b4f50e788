/*
 * Action-sheet item that sets gender filter 0 on the pager's current page. That page must be a
 * TitleBarFragment for the cast to succeed.
 */
package com.melvolix.poppy;

import android.view.View;

import com.melvolix.poppy.lib.TitleBarFragment;

class FilterFemaleClickListener	implements View.OnClickListener
{
    final DiscoveryFragment owner;

    FilterFemaleClickListener(DiscoveryFragment owner)
    {
	 this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
	TitleBarFragment fragment = (TitleBarFragment)owner.pagerAdapter.getItem(owner.pager.getCurrentItem());
	fragment.setGenderFilter(0);
    }
}
