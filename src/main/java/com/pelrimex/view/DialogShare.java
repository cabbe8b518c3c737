/*
 * Bottom-anchored, full-width share dialog with two targets and a close view. show(listener)
 * stores the listener and then shows the window, whose first showing runs onCreate to bind the
 * views and click handlers. Tapping a target reports index 1 or 2 through check() and leaves the
 * dialog open; the close view calls onClose and then always dismisses.
 */
package com.pelrimex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.pelrimex.common.ScreenUtils;
import com.pelrimex.hizhua.R;

public class DialogShare extends AlertDialog {
    private final String TAG = "DialogShare";
    private Context mContext;
    private RelativeLayout rl_main;
    private View view_share_wx,view_share_wx_pyq;

    public DialogShare(Context context) {
        super(context, R.style.dialog_my);
        mContext=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither outside taps nor the back key close this dialog; only the close view or close()
        // does.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        getWindow().setContentView(R.layout.dialog_share);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //设置宽度
        int width = ScreenUtils.getScreenWidth();
        lp.width = width;

        getWindow().setAttributes(lp);
        init();
    }

    private void init() {
        view_share_wx=findViewById(R.id.view_share_wx);
        view_share_wx_pyq=findViewById(R.id.view_share_wx_pyq);
        view_share_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does not dismiss, so the listener must close the dialog if needed.
                if (listener!=null)
                    listener.check(1);
            }
        });
        view_share_wx_pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null)
                    listener.check(2);
            }
        });

        findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null)
                    listener.onClose();
                dismiss();
            }
        });
    }

    public void show(onShareCheckListener l) {
        if (!((Activity)mContext).isFinishing()) {
            if (isShowing())
                dismiss();
            // Set before show() so the handlers see it as soon as the window appears.
            listener=l;
            show();
        }
    }

    public void close() {
        if (isShow())
            dismiss();
    }

    onShareCheckListener listener;
    public interface onShareCheckListener  {
        void check(int index);
        void onClose();
    }

    /**
     * Requires an Activity context; returns false while the Activity is finishing.
     */
    private boolean isShow(){
        if (((Activity)mContext).isFinishing())
            return false;
        else
            return  isShowing();
    }
}
