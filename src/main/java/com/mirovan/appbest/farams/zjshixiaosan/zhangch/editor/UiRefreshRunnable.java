/*
 * Runnable that restores the editor's view state: it focuses the focus view, moves the display
 * view to a stored position and scale, then redraws.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor;

class UiRefreshRunnable
implements Runnable {
    final RingdroidEditActivity activity;
    final int position;

     UiRefreshRunnable(RingdroidEditActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        this.activity.focusView.requestFocus();
        this.activity.handleFocus(this.activity.focusView);
        this.activity.displayView.setPosition(this.position);
        // The scale is read from the activity when this runs, not when the runnable was built.
        this.activity.displayView.setScale(this.activity.displayScale);
        this.activity.refreshDisplay();
    }
}
