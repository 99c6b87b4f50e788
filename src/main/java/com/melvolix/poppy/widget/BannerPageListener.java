/*
 * Keeps the banner's dot indicator in step with the pager: when a page is selected, the previously
 * highlighted dot is reset and the dot for the new item is highlighted.
 */
package com.melvolix.poppy.widget;

import android.support.v4.view.ViewPager;

import com.melvolix.poppy.R;

class BannerPageListener implements ViewPager.OnPageChangeListener {

    final BannerView banner;

    BannerPageListener(BannerView banner) {
        this.banner = banner;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    @Override
    public void onPageSelected(int index) {
        // Page indices can run past the item count, so the index is wrapped; e.g. page 7 with 3
        // items gives item 1.
        banner.curIndex = index % banner.items.size();

        banner.pointContainer.getChildAt(banner.position).findViewById(R.id.ad_item_v)
                .setBackgroundResource(R.drawable.banner_dot_normal);

        banner.pointContainer.getChildAt(banner.curIndex).findViewById(R.id.ad_item_v)
                .setBackgroundResource(R.drawable.banner_dot_focused);

        // Remembers the highlighted dot so the next selection knows which one to reset.
        banner.position = banner.curIndex;
    }

}
