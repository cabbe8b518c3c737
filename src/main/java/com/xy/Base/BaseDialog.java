package com.xy.Base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.WindowManager;

import com.xy.lib.util.LogUtils;

/**
 * Base of the app dialogs: keeps the Context, sizes the window, shows and closes safely.
 * mContext must be an Activity, as in the dialogs beside it.
 */
public class BaseDialog extends AlertDialog {
    protected String TAG = getClass().getSimpleName();
    protected Context mContext;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    /**
     * Shows the dialog afresh (dismissing a showing one first). False while the Activity is
     * finishing, in which case nothing is shown.
     */
    protected boolean showDialog() {
        if (((Activity) mContext).isFinishing()) {
            return false;
        }
        if (isShowing()) {
            dismiss();
        }
        show();
        return true;
    }

    // True only while the Activity is alive and the dialog is on screen.
    public boolean isShow() {
        if (((Activity) mContext).isFinishing()) {
            return false;
        }
        return isShowing();
    }

    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }

    protected void log(String msg) {
        LogUtils.error(TAG, msg);
    }

    /**
     * Window size in pixels; a height of 0 or less wraps the content.
     */
    protected void setDialogSize(int width, int height) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = width;
        lp.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }
}
