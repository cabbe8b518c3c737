/*
 * Small square loading dialog with a looping animation and an optional message. onCreate sizes the
 * window to 150 by 150 dp and loads the animation once; show(message, cancelListener) shows the
 * window, starts the animation on the image and sets the text, and close() dismisses it if
 * showing.
 */
package com.pelrimex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrimex.common.ScreenUtils;
import com.pelrimex.hizhua.R;

public class DialogProgress extends AlertDialog {
    private final String TAG = "DialogFileDown";
    private Context mContext;
    private ImageView spaceshipImage;
    Animation hyperspaceJumpAnimation;
    private TextView msgTt;

    public DialogProgress(Context context) {
        super(context, R.style.dialog_no_border);
        mContext=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        // Follows setCanceledOnTouchOutside(true), so the back key does not cancel the dialog.
        setCancelable(false);
        getWindow().setContentView(R.layout.progress_dialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //设置宽度
        lp.width=ScreenUtils.dip2px(150);
        lp.height=ScreenUtils.dip2px(150);
        getWindow().setAttributes(lp);
        init();
    }

    private void init() {
        spaceshipImage=(ImageView)findViewById(R.id.img);
        msgTt=(TextView)findViewById(R.id.message);

        //加载动画
        hyperspaceJumpAnimation = AnimationUtils.
                loadAnimation(mContext, R.anim.load_animation);
    }

    public void show(String message, DialogInterface.OnCancelListener cancelListener) {
        if (!((Activity)mContext).isFinishing()) {
            if (isShowing())
                dismiss();
            show();
            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
            // A null or empty message keeps whatever text the view already had, including text
            // from an earlier call.
            if(message != null && message.length() > 0) {
                msgTt.setText(message);
            }
            // Replaces any earlier cancel listener on each call.
            setOnCancelListener(cancelListener);
        }
    }
    public void close() {
        if (isShowing())   dismiss();
    }
}
