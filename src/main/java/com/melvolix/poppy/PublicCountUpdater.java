/*
 * Runnable that refreshes the public photo section with a count captured at construction. It
 * recomputes the grid height, then sets the section label; for example, a count of 5 gives
 * 公开相片(5张).
 */
package com.melvolix.poppy;

class PublicCountUpdater implements Runnable {
    final MySpaceActivity.PublicImageAdapter outer;
    final int count;

    PublicCountUpdater(MySpaceActivity.PublicImageAdapter outer, int count) {
        this.outer = outer;
        this.count = count;
    }

    @Override
    public void run() {
        outer.activity.updateGridHeight();
        outer.activity.publicImageCountLabel.setText(
                String.format("公开相片(%d张)", count));
    }
}
