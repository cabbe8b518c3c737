/*
 * Dialog with a single close control, built from the dialog_contact_service layout. onCreate runs
 * on the first show(); it sizes the window and binds the views. show(content, listener) then
 * redisplays the dialog, passes rl_main and a drawable to ViewUtils.setAndRecycleBackground, and
 * keeps the listener that gets the close tap.
 */
package com.pelrimex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrimex.common.ScreenUtils;
import com.pelrimex.common.ViewUtils;
import com.pelrimex.hizhua.R;
import com.pelrimex.listener.onDialogCountDownListener;

public class DialogContactService extends AlertDialog {
    private final String TAG = "DialogCountDown";
    private boolean isCountDownRun = true;
    private TextView tv_content;
    private RelativeLayout rl_main;

    private onDialogCountDownListener listener = null;
    private Context mContext;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public DialogContactService(Context context) {
        super(context, R.style.dialog_my);
        this.mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(false);
        getWindow().setContentView(R.layout.dialog_contact_service);
        init();
    }

    private void init() {
        // 设置对话框宽度和高度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is the screen width less 60 dp, and height keeps the 886:616 ratio plus 40 dp. A
        // 1000 px width gives a height of 1000 * 616 / 886 = 695 px plus 40 dp.
        int width = ScreenUtils.getScreenWidth() - ScreenUtils.dip2px(60);
        // 886*616
        lp.width = width;
        lp.height = width * 616 / 886 + ScreenUtils.dip2px(40);
        getWindow().setAttributes(lp);


        tv_content = (TextView) findViewById(R.id.tv_content);
        rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the close control calls the overridden hide(), which
                // dismisses the dialog.
                if (listener != null) {
                    listener.onClose();
                } else {
                    hide();
                }
            }
        });
    }

    /**
     * @param content 内容
     */
    public void show(String content, final onDialogCountDownListener listener) {
        // The context must be an Activity, and nothing is shown while it is finishing. An open
        // dialog is dismissed first, and the drawable is applied after show() so that rl_main is
        // bound.
        if (!((Activity) mContext).isFinishing()) {
            if (isShowing()) {
                dismiss();
            }
            show();
            ViewUtils.setAndRecycleBackground(rl_main, R.drawable.img_bk_dialog_grab_fail);
            this.listener = listener;
        }
    }

    @Override
    public void hide() {
        // Clears isCountDownRun and dismisses rather than only hiding. It does nothing more while
        // the Activity is finishing or the dialog is not showing.
        isCountDownRun = false;
        if (isShow()) {
            dismiss();
        }
    }

    private boolean isShow() {
        if (((Activity) mContext).isFinishing()) {
            return false;
        } else {
            return isShowing();
        }
    }
}
