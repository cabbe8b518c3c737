/*
 * Callbacks for a dialog with close, two buttons and appeal actions.
 */
package com.pelrimex.listener;

public interface AppealDialogListener {
    public void onClose();

    public void onClickLeftButton();

    public void onClickRightButton();

    public void onClickAppeal();
}
