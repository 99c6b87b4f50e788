/*
 * Hides the banner before reporting the index of the item that was showing to the banner's item
 * click listener.
 */
package com.melvolix.poppy.widget;

import android.view.View;

// listener for banner clicking event
class BannerClickListener implements View.OnClickListener {

    final BannerView banner;

    BannerClickListener(BannerView banner) {
        this.banner = banner;
    }

    @Override
    public void onClick(View v) {
        banner.setVisibility(View.GONE);
        banner.onItemClickListener.onItemClick(banner.getCurIndex());
    }

}
