/*
 * Shows a full-width result dialog with a flashing image, a message and two buttons, and can run a
 * per-second countdown on a Handler. The caller constructs it, then calls show(GlideLoader,
 * listener), which shows the window first so that onCreate binds the views, then sizes them from
 * the screen width, loads the images and fills in the text. Button and close taps go to the
 * listener when one is set and otherwise dismiss the dialog; the left and right buttons and hide()
 * also clear isCountDownRun so any pending tick stops counting.
 */
package com.pelrimex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrimex.common.AnimationCustomUtils;
import com.pelrimex.common.ComUtils;
import com.pelrimex.common.GlideLoader;
import com.pelrimex.common.ResUtils;
import com.pelrimex.common.ScreenUtils;
import com.pelrimex.common.ViewUtils;
import com.pelrimex.hizhua.R;
import com.pelrimex.listener.onDialogCountDownListener;

public class DialogGrabSuccess extends AlertDialog {
    private final String TAG = this.getClass().getSimpleName();
    private int width;
    private int height;
    private Context mContext;
    private View view_left;
    private View view_right;
    private View view_main;
    private View view_close;
    private Button bt_left;
    private Button bt_right;
    private ImageView iv_twinkle;
    private ImageView iv_main;
    private TextView tv_time;
    private TextView tv_content;
    /**
     * Seconds left; each handler tick decrements it before displaying it.
     */
    private int count=10;
    /**
     * Checked on every tick; once false, a tick does nothing and schedules no further tick.
     */
    private boolean isCountDownRun=true;
    /**
     * Null until show(GlideLoader, listener) assigns it, so taps before that just dismiss the
     * dialog.
     */
    private onDialogCountDownListener listener=null;

    public DialogGrabSuccess(Context context) {
        super(context, R.style.dialog_my);
        mContext=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        // Runs after setCanceledOnTouchOutside(true), so the back key does not cancel the dialog;
        // closing goes through the buttons, the close view or hide().
        setCancelable(false);
        getWindow().setContentView(R.layout.dialog_grab_success);
        init();
    }

    private void init() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 设置宽度
        width = ScreenUtils.getScreenWidth();
        lp.width = width;
        // Makes the window as wide as the screen; the same width drives every size computed in
        // show().
        getWindow().setAttributes(lp);
        bt_left = (Button) findViewById(R.id.bt_left);
        bt_right = (Button) findViewById(R.id.bt_right);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        view_left = (View) findViewById(R.id.view_left);
        view_right = (View) findViewById(R.id.view_right);
        iv_twinkle = (ImageView) findViewById(R.id.iv_twinkle);
        iv_main = (ImageView) findViewById(R.id.iv_main);
        view_main = findViewById(R.id.view_main);
        view_close = findViewById(R.id.view_close);

        findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a listener set the dialog stays open, and the listener decides whether to
                // close it.
                if (listener!=null)
                    listener.onClose();
                else
                    hide();
            }
        });

        bt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the countdown before handing off, so a pending tick cannot call onTimeOver
                // after a button choice.
                isCountDownRun=false;
                if (listener!=null)
                    listener.onClickLeftButton();
                else
                    hide();
            }
        });
        bt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCountDownRun=false;
                if (listener!=null)
                    listener.onClickRightButton();
                else
                    hide();
            }
        });
    }

    public void show(GlideLoader glideLoader, onDialogCountDownListener listener) {
        // Dismissing first makes a repeated call restart the dialog; the show() that follows also
        // runs onCreate the first time, binding the views used below.
        if (isShowing())
            dismiss();
        show();
        // Integer division truncates at each step; for width 1080, 1080*603/845 = 770, then
        // 770*122/603 = 155, so margin starts at 155 px before the 40 dp offset is subtracted.
        int margin = (((width * 603) / 845)*122)/603;
        margin=margin-ScreenUtils.dip2px(40);
        // Clamps to zero when the 40 dp offset exceeds the computed value.
        if (margin<=0)
            margin=0;
        ViewUtils.setMargins(iv_twinkle,0,0,0,width/6);
        ViewUtils.setMargins(view_close,0,margin,(width*130)/845,0);
        ViewUtils.setViewHeight(iv_twinkle,width);
        // Same height as the first step of the margin formula; width 1080 gives 770 px.
        ViewUtils.setViewHeight(view_main, (width * 603) / 845);
        glideLoader.load(R.drawable.img_bk_dialog_grab_success,iv_main);
        glideLoader.load(R.drawable.img_dialog_grab_twinkle,iv_twinkle);
        // Hides the left side and restyles the right button as the only action; tv_time is hidden
        // as well, so no countdown text is shown.
        view_left.setVisibility(View.GONE);
        bt_right.setBackgroundResource(R.drawable.style_bt_red_transparent);
        bt_right.setTextColor(ComUtils.getColor(R.color.Red));
        tv_time.setTextColor(ComUtils.getColor(R.color.White));
        tv_time.setVisibility(View.GONE);
        tv_content.setTextColor(ResUtils.getColor(R.color.White));
        tv_content.setText(ComUtils.getGrabResultStr(true));
        bt_right.setText("分享");
        // Assigned after show(), so the new listener only takes effect from here on.
        this.listener=listener;
        AnimationCustomUtils.twinkle(iv_twinkle,200);
    }

    @Override
    public void hide() {
        // Clears the flag even when the dialog is not showing, so a pending tick becomes a no-op.
        isCountDownRun=false;
        if (isShow())
            dismiss();
    }

    /**
     * Bound to the thread that constructs the dialog; a tick that leaves count between 9 and 0
     * shows "09" to "00" and schedules the next tick one second later, while the tick that takes
     * count below zero shows "00", calls onTimeOver and schedules nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isCountDownRun) {
                count--;
                if (count < 0) {
                    tv_time.setText("00");
                    if (listener!=null)
                        listener.onTimeOver();
                } else if (count < 10) {
                    Message message = new Message();
                    mHandler.sendMessageDelayed(message, 1000);
                    tv_time.setText("0" + count);
                } else {
                    Message message = new Message();
                    mHandler.sendMessageDelayed(message, 1000);
                    tv_time.setText("" + count);
                }
            }
        }
    };

    /**
     * The context must be an Activity or the cast throws; returns false while the Activity is
     * finishing so dismiss() is not called on a closing window.
     */
    private boolean isShow(){
        if (((Activity)mContext).isFinishing())
            return false;
        else
            return  isShowing();
    }
}
