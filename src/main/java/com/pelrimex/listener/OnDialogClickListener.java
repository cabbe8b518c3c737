/*
 * Callbacks for a dialog's left button, right button and closing.
 */
package com.pelrimex.listener;

public interface OnDialogClickListener {

    void onClickLeftButton();

    void onClickRightButton();

    void onClose();
}
