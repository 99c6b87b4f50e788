package com.melvolix.poppy.adapter;

class HidePanelRunnable implements Runnable {
    final MySpaceListAdapter.SpacePageCallback owner;

    HidePanelRunnable( MySpaceListAdapter.SpacePageCallback owner ) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Reports the panel closed; outer.listener must be non-null here.
        owner.outer.listener.onPanelStateChanged( false, false );
    }
}
