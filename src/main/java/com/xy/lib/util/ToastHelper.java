package com.xy.lib.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows short toasts through one reused Toast, so a new text replaces the one on screen.
 */
public class ToastHelper {
    private Activity activity;
    private Toast toast;

    public ToastHelper(Activity activity) {
        this.activity = activity;
    }

    public void show(String msg) {
        if (toast == null) {
            toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public void show(int resId) {
        show(activity.getString(resId));
    }
}
