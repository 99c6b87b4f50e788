/*
 * Fling-card listener for KachaFragment: removing a card drops the head of cardList and notifies
 * the adapter, and an adapter that is about to run empty asks for the next page. Left exits, right
 * exits and scroll progress are ignored.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.widget.flingcardview.SwipeFlingAdapterView;

class SwipeListener implements SwipeFlingAdapterView.FlingListener {
    final KachaFragment fragment;

    SwipeListener(KachaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCardRemoved() {
        LogUtils.logInfo("LIST", "removed object!");
        // The guard means a null or empty list leaves the adapter alone instead of failing on
        // remove(0).
        if (fragment.cardList != null && fragment.cardList.size() != 0) {
            fragment.cardList.remove(0);
            fragment.cardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLeftExit(Object data) {
    }

    @Override
    public void onRightExit(Object data) {
    }

    @Override
    public void onAdapterAboutToEmpty(int itemsInAdapter) {
        fragment.loadNextPage();
    }

    @Override
    public void onScroll(float scrollProgressPercent) {
    }
}
