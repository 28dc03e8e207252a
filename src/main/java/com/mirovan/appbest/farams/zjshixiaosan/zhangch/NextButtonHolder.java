/*
 * Wraps a footer view and the NextBtn text view inside it. It toggles the footer's visibility and
 * exposes the button so a click listener can be attached.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.view.View;
import android.widget.TextView;

class NextButtonHolder {
    private TextView nextButton = null;
    private View rootView = null;

    public NextButtonHolder(View parent) {
        rootView = parent;
        nextButton = (TextView) parent.findViewById(R.id.NextBtn);
    }

    public void show() {

        // Calls setVisibility only when the state actually changes.
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {

        if (rootView.getVisibility() != View.GONE) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Changes only the button itself; it stays unseen while the footer is GONE.
     */
    public void showNextButton() {
        nextButton.setVisibility(View.VISIBLE);
    }

    public void setNextClickListener(View.OnClickListener listener) {
        nextButton.setOnClickListener(listener);
    }

    public TextView getNextButton() {
        return nextButton;
    }

}
