/*
 * Deferred step of showAt: it enters fullscreen, builds the viewer's views only when there is no
 * dialog, then moves to the page and shows the dialog.
 */
package com.melvolix.poppy.widget;

class ShowViewerRunnable implements Runnable {

    final SpaceImageViewer viewer;
    final int index;
    ShowViewerRunnable(SpaceImageViewer viewer,int index){
        this.viewer = viewer;
        this.index = index;
    }

    @Override
    public void run() {
        viewer.setFullscreen(true);
        // The dialog is null after dismissViewer, so a dismissed viewer is rebuilt while a hidden
        // one keeps its pages.
        if (viewer.dialog == null) {
            viewer.createViews();
        }

        viewer.viewPager.setCurrentItem(index);
        viewer.dialog.show();
    }
}
