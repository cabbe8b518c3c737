/*
 * A "grab failed" dialog with a seconds countdown, two buttons, a close view and a blinking appeal
 * link. show() fills the texts and starts a BaseCountDownTimer whose ticks rewrite the two-digit
 * time and whose finish reports onClose to the AppealDialogListener. Every click goes to the
 * listener when one is set and otherwise closes the dialog. close() is overridden so the timer is
 * stopped whenever the dialog closes through it.
 */
package com.pelrimex.hizhua.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xy.Base.BaseDialog;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.timer.BaseCountDownTimer;
import com.xy.lib.util.ObjectConverter;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.core.MachineUtils;
import com.pelrimex.hizhua.R;
import com.pelrimex.listener.AppealDialogListener;

public class DialogGrabFail extends BaseDialog {

    private TextView tv_time;
    private TextView tv_content;
    private TextView tv_appeal;


    private AppealDialogListener listener = null;

    public DialogGrabFail(Context mContext) {
        super(mContext, R.style.dialog_my);
        this.mContext = mContext;
    }

    private BaseCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(true);
        // Back cannot cancel, but an outside touch can, so the timer is not cancelled on that
        // path.
        setCancelable(false);
        getWindow().setContentView(R.layout.dialog_grab_fail);//设置弹出的内容布局
        init();
    }

    private void init() {
        // Width is the screen width less 40dp, converted to pixels.
        setDialogSize(DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(40), 0);
        Button bt_left = (Button) findViewById(R.id.bt_left);
        Button bt_right = (Button) findViewById(R.id.bt_right);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_appeal = (TextView) findViewById(R.id.tv_appeal);


        // With a listener set, these handlers only notify it; closing is then left to the
        // listener.
        findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                } else close();
            }
        });

        bt_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickLeftButton();
                } else close();

            }
        });

        bt_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickRightButton();
                } else close();

            }
        });

        tv_appeal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickAppeal();
                } else close();
            }
        });
    }

    /**
     * @param time     倒计时时间
     * @param listener
     */
    public void show(int time, AppealDialogListener listener) {

        // The result of showDialog() is not checked, so the rest of show() runs either way.
        showDialog();

        tv_time.setVisibility(View.VISIBLE);
        tv_content.setText(MachineUtils.buildCatchMessage(false));

        ViewUtil.blink(tv_appeal);

        // Pads to two digits, e.g. 5 shows "05" and 12 shows "12".
        if (time < 10) {
            tv_time.setText("0" + time);
        } else {
            tv_time.setText("" + time);
        }

        //开启倒计时 60s:60000
        if (countDownTimer != null) {
            // Cancelling the previous timer before replacing it keeps a repeated show() from
            // running two countdowns against the same label.
            countDownTimer.cancel();
        }
        // Total length is time seconds in milliseconds with one tick per second, e.g. 30 runs
        // 30000 ms.
        countDownTimer = new BaseCountDownTimer(time * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                log("" + millisUntilFinished);
                // Whole seconds are truncated, e.g. 8999 ms left shows "08".
                int time = ObjectConverter.toInt(millisUntilFinished / 1000);
                if (time < 10)
                    tv_time.setText("0" + time);
                else
                    tv_time.setText("" + time);
            }

            // Only notifies the listener; the dialog itself is not closed here.
            public void onFinish() {
                if (listener != null) {
                    listener.onClose();
                }
            }
        };

        // Stored before start() so the timer's onFinish reads the new listener.
        this.listener = listener;
        countDownTimer.start();
    }

    @Override
    public void close() {
        // Stops the countdown so it cannot fire onFinish after the dialog has closed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        super.close();
    }
}
