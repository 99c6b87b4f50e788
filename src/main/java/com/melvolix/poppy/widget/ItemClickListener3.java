package com.melvolix.poppy.widget;

import android.view.View;

class ItemClickListener3 implements View.OnClickListener {

    final BannerView.BannerPagerAdapter item;

    ItemClickListener3(BannerView.BannerPagerAdapter item) {
        this.item = item;
    }

    // listener for item clicking
    @Override
    public void onClick(View v) {
        // Passes the adapter and the current banner index. onItemClickListener must be set.
        item.banner.onItemClickListener.onItemClick(item, v, item.banner.getCurIndex());
    }

}
