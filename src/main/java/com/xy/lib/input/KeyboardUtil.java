/*
 * Opens the soft keyboard for a view. showSoftInput posts a delayed task to the view that focuses
 * it and asks the InputMethodManager to show input, and both EditText methods make that same call
 * under other names.
 */
package com.xy.lib.input;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows the soft keyboard for a view after a delay, giving the window time to take focus.
 */
public class KeyboardUtil {
    public static void showSoftInput(final View view, int delayMs) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // SHOW_IMPLICIT is a request the system may decline, unlike a forced show.
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, delayMs);
    }

    public static void showKeyboard(EditText editText, int delayMs) {
        showSoftInput(editText, delayMs);
    }

    public static void showKeyboardDelayed(EditText editText, int delayMs) {
        showSoftInput(editText, delayMs);
    }
}
