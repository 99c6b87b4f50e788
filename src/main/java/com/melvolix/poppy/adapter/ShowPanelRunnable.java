package com.melvolix.poppy.adapter;

class ShowPanelRunnable implements Runnable {
    final MySpaceListAdapter.SpacePageCallback owner;
    final boolean showing;

    ShowPanelRunnable(MySpaceListAdapter.SpacePageCallback owner, boolean showing) {
        this.owner = owner;
        this.showing = showing;
    }

    @Override
    public void run() {
        // Reports a loaded page with its hasMore flag; outer.listener must be non-null here.
        owner.outer.listener.onLoaded( true, showing );
    }
}
