/*
 * Dialog callbacks for close, the two buttons, and time running out.
 */
package com.pelrimex.listener;

public interface TimeOverDialogListener {
    public void onClose();

    public void onClickLeftButton();

    public void onClickRightButton();

    public void onTimeOver();
}
