/*
 * Runnable that shows the fragment's introduction, but does nothing if the fragment is no longer
 * added when it runs.
 */
package com.melvolix.poppy;

class DelayedLoadTask implements Runnable {
    final KachaFragment fragment;

    DelayedLoadTask(KachaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            fragment.showIntroduction();
        }
    }
}
