/*
 * Callbacks for a dialog's close action and its left and right buttons.
 */
package com.pelrimex.listener;

public interface DialogListener {
    public void onClose();

    public void onClickLeftButton();

    public void onClickRightButton();
}
