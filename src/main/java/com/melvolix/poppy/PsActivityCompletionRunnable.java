/*
 * Chooses the end state of a slide from the first value: a positive speed shows the left panel and
 * the header and footer, while zero or a negative speed hides them.
 */
package com.melvolix.poppy;

class PsActivityCompletionRunnable implements Runnable {
    final PsActivity.SlideTask owner;
    final Integer[] values;

    PsActivityCompletionRunnable(PsActivity.SlideTask task, Integer[] values) {
        this.owner = task;
        this.values = values;
    }

    @Override
    public void run() {
        // values needs at least one non-null element, or unboxing fails. With 20 the panels show;
        // with 0 or -20 they hide.
        int speed = values[0];
        if (speed > 0) {
            owner.showLeftPanel();
            owner.showHeaderFooter();
        } else {
            owner.hideLeftPanel();
            owner.hideHeaderFooter();
        }
    }
}
