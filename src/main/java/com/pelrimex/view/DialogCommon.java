/*
 * Two-button message dialog with a title and a close control, built from the dialog_common layout.
 * The views are looked up in onCreate, which the first show() triggers, so show(title, ...) calls
 * show() before it fills them. Each button and the close control forward to the
 * OnDialogClickListener from the last show call, or just dismiss the dialog when that listener is
 * null.
 */
package com.pelrimex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.LogUtils;
import com.pelrimex.common.ScreenUtils;
import com.pelrimex.common.StringUtils;
import com.pelrimex.hizhua.R;
import com.pelrimex.listener.OnDialogClickListener;

public class DialogCommon extends AlertDialog {
    private final String tag = "DialogFactory";
    private OnDialogClickListener listener = null;
    private Button bt_left, bt_right;
    private View view_right;

    private TextView tv_title, tv_content;
    private LinearLayout ll_main;
    private Context mContext;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public DialogCommon(Context context) {
        super(context, R.style.dialog_my);
        this.mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied after setCanceledOnTouchOutside, setCancelable(false) leaves the dialog not
        // cancelable, so the back key does not close it.
        setCanceledOnTouchOutside(true);
        setCancelable(false);
        getWindow().setContentView(R.layout.dialog_common);
        init();
    }

    private void init() {
        bt_left = (Button) findViewById(R.id.bt_left);
        bt_right = (Button) findViewById(R.id.bt_right);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        // view_right is shown only when a right button label is given.
        view_right = findViewById(R.id.view_right);
        // 宽度为屏幕宽 - 80px
        ll_main.getLayoutParams().width = ScreenUtils.getScreenWidth() - 80;
        bt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickLeftButton();
                } else {
                    dismiss();
                }
            }
        });
        bt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickRightButton();
                } else {
                    dismiss();
                }
            }
        });
        findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * @param title   标题
     * @param content 内容 必须
     * @param left_bt 左按钮内容
     * @param gravity gravity值
     */
    public void show(String title, String content, String left_bt, String right_bt, int gravity, final OnDialogClickListener listener) {
        // The context must be an Activity, and nothing happens while it is finishing. An open
        // dialog is dismissed and shown again. The texts are set only after show(), so init has
        // already bound the views.
        if (!((Activity) mContext).isFinishing()) {
            if (isShowing()) {
                dismiss();
            }
            show();
            if (StringUtils.isEmpty(title)) {
                // INVISIBLE keeps the title's space in the layout.
                tv_title.setVisibility(View.INVISIBLE);
            } else {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(title);
            }
            if (StringUtils.isEmpty(content)) {
                // A missing message logs an error and shows a fixed fallback text instead.
                LogUtils.e(tag, "content can not null");
                tv_content.setText("操作提示");
            } else {
                tv_content.setText(content);
            }

            // Passing -1 keeps the gravity from the layout.
            if (gravity != -1) {
                tv_content.setGravity(gravity);
            }
            // An empty left label keeps the text from the layout.
            if (!StringUtils.isEmpty(left_bt)) {
                bt_left.setText(left_bt);
            }

            // bt_right is always made visible, and only view_right is hidden when no right label
            // is given.
            bt_right.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(right_bt)) {
                view_right.setVisibility(View.GONE);
            } else {
                view_right.setVisibility(View.VISIBLE);
                bt_right.setText(right_bt);
            }

            // Replaces any earlier listener; a null listener makes every control simply dismiss.
            this.listener = listener;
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
