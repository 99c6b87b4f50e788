/*
 * Tab change listener for MainTabActivity that keeps the kacha icon in step with the selection,
 * showing the pressed image while fragment_kaca is checked and the normal image for any other tab.
 */
package com.melvolix.poppy;

import android.widget.RadioGroup;

import com.melvolix.poppy.adapter.FragmentTabController;

class TabCheckedListener implements FragmentTabController.OnTabChangeListener {
    final MainTabActivity activity;

    TabCheckedListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChanged(RadioGroup group, int checkedId, int realIndex) {
        if (checkedId == R.id.fragment_kaca) {
            activity.kachaIcon.setImageResource(R.drawable.icon_kacha_fragment_press);
        } else {
            activity.kachaIcon.setImageResource(R.drawable.icon_kacha_fragment_normal);
        }
    }
}
