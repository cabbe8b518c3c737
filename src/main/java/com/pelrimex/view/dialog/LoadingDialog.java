/*
 * Shows a borderless 150dp square loading dialog with a spinning image and an optional message.
 * onCreate builds the views and loads the animation, show starts the spin, and close stops it
 * before closing.
 */
package com.pelrimex.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.Base.BaseDialog;
import com.xy.lib.display.DisplayUtil;
import com.pelrimex.hizhua.R;

/**
 * 加载对话框
 */
public class LoadingDialog extends BaseDialog {
    private ImageView spinnerImage;
    private TextView messageText;
    Animation rotateAnimation;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog_no_border);
        // The context is stored in mContext, which initViews uses to load the spin animation.
        this.mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化对话框
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        getWindow().setContentView(R.layout.progress_dialog);

        // 设置对话框框大小
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Both sides are 150dp converted to pixels.
        lp.width = DisplayUtil.dp2px(150);
        lp.height = DisplayUtil.dp2px(150);
        getWindow().setAttributes(lp);

        initViews();
    }

    private void initViews() {
        // 获取控制
        spinnerImage = (ImageView) findViewById(R.id.img);
        messageText = (TextView) findViewById(com.xy.lib.R.id.message);

        // 获取动画
        rotateAnimation = AnimationUtils.loadAnimation(mContext, com.xy.lib.R.anim.load_animation);
    }

    public void show(String message, DialogInterface.OnCancelListener onCancelListener) {
        // 如果不能显示对话框,直接返回
        if (!showDialog())
            return;

        // 播放动画
        spinnerImage.startAnimation(rotateAnimation);
        // A null or empty message leaves the text as it was.
        if (message != null && message.length() > 0)
            messageText.setText(message);

        // 设置取消监听器
        setOnCancelListener(onCancelListener);
    }

    @Override
    public void close() {
        // spinnerImage is null until onCreate has run, so close() may be reached before the views
        // exist.
        if (spinnerImage != null) {
            spinnerImage.clearAnimation();
        }
        super.close();
    }
}
