/*
 * Click handler for banner pages. It forwards each click to the owning banner's item listener with
 * the page adapter, the clicked view and the current index.
 */
package com.melvolix.poppy.widget;

import android.view.View;

class BannerItemClickListener implements View.OnClickListener {

    final BannerView.BannerPagerAdapter item;

    BannerItemClickListener(BannerView.BannerPagerAdapter item) {
        this.item = item;
    }

    // listener for item clicking
    @Override
    public void onClick(View v) {
        // Passes the adapter and the current banner index. onItemClickListener must be set.
        item.banner.onItemClickListener.onItemClick(item, v, item.banner.getCurIndex());
    }

}
