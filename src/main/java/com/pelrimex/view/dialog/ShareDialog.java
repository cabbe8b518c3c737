/*
 * Presents a bottom-anchored, screen-wide share sheet that reports taps to a ShareListener.
 * setListener both opens the dialog and stores the listener. Each share view passes a mode code to
 * check, while the close view calls onClose and dismisses the dialog.
 */
package com.pelrimex.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.xy.Base.BaseDialog;
import com.xy.lib.display.DisplayUtil;
import com.pelrimex.hizhua.R;

/**
 * 分享界面
 */
public class ShareDialog extends BaseDialog {
    // 分享监听器
    public interface ShareListener {
        /**
         * mode is 1 for the view_share_wx view, 2 for view_share_wx_pyq and 3 for
         * view_share_weibo.
         */
        void check(int mode);

        void onClose();
    }

    // 分享监听器
    private ShareListener listener;

    public ShareDialog(Context context) {
        super(context, R.style.dialog_my);
        this.mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化对话框
        setCanceledOnTouchOutside(false);
        // Only the close view dismisses the dialog.
        setCancelable(false);
        getWindow().setContentView(R.layout.dialog_share);

        getWindow().setGravity(Gravity.BOTTOM);
        // The width is the full screen width, and the dialog is anchored to the bottom.
        setDialogSize(DisplayUtil.getScreenWidth(), 0);

        bindClicks();
    }

    // 绑定点击
    private void bindClicks() {
        // 分享到微信
        findViewById(R.id.view_share_wx).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps made before a listener is set do nothing.
                if (listener != null)
                    listener.check(1);
            }
        });

        // 分享到朋友圈
        findViewById(R.id.view_share_wx_pyq).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null)
                    listener.check(2);
            }
        });

        // 分享到微博
        findViewById(R.id.view_share_weibo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null)
                    listener.check(3);
            }
        });

        // 关闭按钮
        findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null)
                    listener.onClose();
                // Dismisses the dialog even when no listener is set.
                dismiss();
            }
        });
    }

    /**
     * Calling this is what opens the dialog. If showDialog() fails, the listener is not stored and
     * the call ends.
     */
    public void setListener(ShareListener listener) {
        // 显示对话框
        // 如果不能显示对话框,直接返回
        if (!showDialog())
            return;

        this.listener = listener;
    }

}
