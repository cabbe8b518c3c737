/*
 * A dialog that counts down from a given number of seconds and calls onTimeOver when the count
 * runs out. show sets the texts and count, then posts one message to mHandler. Each message
 * decrements count, shows it as two digits and reposts itself one second later until count drops
 * below 0. Clearing isCountDownRun makes the next message return without reposting, which ends the
 * chain.
 */
package com.pelrimex.hizhua.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xy.Base.BaseDialog;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.StringUtils;
import com.pelrimex.hizhua.R;
import com.pelrimex.listener.TimeOverDialogListener;

public class DialogCountDown extends BaseDialog {

    private TextView tv_time, tv_content;
    private Button bt_left, bt_right;
    private View view_left;

    private int count = 10;
    private boolean isCountDownRun = true;
    private TimeOverDialogListener listener = null;

    /**
     * Trace for seconds 3: show displays 03, and the ticks show 02, 01 and 00. The fourth tick
     * takes count to -1, shows 00, calls onTimeOver and posts nothing, so the callback comes about
     * seconds + 1 seconds after show.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isCountDownRun)
                return;
            count--;
            if (count < 0) {
                tv_time.setText("00");
                if (listener != null)
                    listener.onTimeOver();
            } else if (count < 10) {
                Message message = new Message();
                mHandler.sendMessageDelayed(message, 1000);
                tv_time.setText("0" + count);
            } else {
                Message message = new Message();
                mHandler.sendMessageDelayed(message, 1000);
                tv_time.setText(count + "");
            }
        }
    };

    public DialogCountDown(Context mContext) {
        super(mContext, R.style.dialog_my);
        this.mContext = mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(false);
        getWindow().setContentView(R.layout.dialog_count_down);
        init();
    }

    private void init() {

        setDialogSize(DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(60), 0);

        bt_left = (Button) findViewById(R.id.bt_left);
        bt_right = (Button) findViewById(R.id.bt_right);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        view_left = findViewById(R.id.view_left);

        findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onClose();
                } else {
                    hide();
                }
            }
        });

        bt_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stopping the count before calling out keeps onTimeOver from firing after a
                // button choice.
                isCountDownRun = false;
                if (listener != null) {
                    listener.onClickLeftButton();
                } else {
                    hide();
                }
            }
        });

        bt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCountDownRun = false;
                if (listener != null) {
                    listener.onClickRightButton();
                } else {
                    hide();
                }
            }
        });
    }

    public void show(String content, String cancel, String confirm, int seconds, TimeOverDialogListener l) {
        if (!showDialog())
            return;
        view_left.setVisibility(View.VISIBLE);
        tv_time.setVisibility(View.VISIBLE);

        if (StringUtils.isEmpty(content)) {
            tv_content.setText("操作提示");
        } else {
            tv_content.setText(content);
        }

        // An empty cancel keeps the button's current label, and view_left is shown either way.
        if (!StringUtils.isEmpty(cancel)) {
            bt_left.setText(cancel);
        }

        if (StringUtils.isEmpty(confirm)) {
            bt_right.setText("确定");
        } else {
            bt_right.setText(confirm);
        }
        count = seconds;
        isCountDownRun = true;
        // The first value is drawn at once; the handler takes over one second later.
        if (count < 10) {
            tv_time.setText("0" + count);
        } else {
            tv_time.setText(count + "");
        }

        listener = l;
        // mContext must be a FragmentActivity or the cast throws. Nothing is scheduled or shown
        // while it is finishing.
        if (!((FragmentActivity) mContext).isFinishing()) {
            // Drops any tick pending from an earlier show so two chains never run at once.
            mHandler.removeCallbacksAndMessages(null);
            Message message = new Message();
            mHandler.sendMessageDelayed(message, 1000);
            super.show();
        }
    }

    @Override
    public void close() {
        // Halts the countdown first so a pending tick does nothing.
        isCountDownRun = false;
        super.close();
    }
}
