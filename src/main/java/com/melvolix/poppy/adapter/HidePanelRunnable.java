package com.melvolix.poppy.adapter;

class HidePanelRunnable implements Runnable {
    final MySpaceListAdapter.SpacePageCallback owner;

    HidePanelRunnable( MySpaceListAdapter.SpacePageCallback owner ) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Reports a failed load; outer.listener must be non-null here.
        owner.outer.listener.onLoaded( false, false );
    }
}
