/*
 * Shows a full-screen lucky-bag dialog with a value, an appeal link and a play-again countdown.
 * onCreate wires the close, left, right and appeal controls to the AppealDialogListener, falling
 * back to close() when none is set. show() stores that listener, fills the value text, starts an
 * endless pulsing fade on the bag image and starts a one-second countdown whose end closes the
 * dialog by the same rule. close() cancels the countdown before closing.
 */
package com.pelrimex.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.Base.BaseDialog;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.timer.BaseCountDownTimer;
import com.xy.lib.util.HtmlUtils;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.hizhua.R;
import com.pelrimex.listener.AppealDialogListener;

/**
 * 福袋对话框
 */
public class LuckyBagDialog extends BaseDialog implements View.OnClickListener {
    private View mainView;                        // 对话框主容器
    private ImageView bagImage;                    // 福袋图片
    private TextView cpText;                    // 数值文本
    private TextView appealText;                // 申诉文本
    private TextView countDownText;                // 倒计时文本

    private AppealDialogListener listener;        // 申诉对话框监听器
    BaseCountDownTimer countDownTimer;        // 再玩一次倒计时定时器

    /**
     * Holds the screen width in pixels, read in onCreate and used to size the bag image and the
     * main view.
     */
    int duration;

    public LuckyBagDialog(Context context) {
        super(context, R.style.dialog_my);
        this.mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化对话框
        setCanceledOnTouchOutside(false);
        // Neither the back key nor outside touches dismiss the dialog; only its controls or the
        // end of the countdown do.
        setCancelable(false);
        getWindow().setContentView(R.layout.dialog_lucky_bag);
        // Dims the window behind the dialog to 80 percent.
        getWindow().setDimAmount(0.8f);

        duration = DisplayUtil.getScreenWidth();

        // 关闭按钮
        findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With a listener set, closing is left to it; close() is called only when there is
                // none.
                if (listener != null)
                    listener.onClose();
                else
                    close();
            }
        });

        // 左边按钮
        findViewById(R.id.bt_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same rule as the close button: the listener decides, otherwise the dialog
                // closes.
                if (listener != null)
                    listener.onClickLeftButton();
                else
                    close();
            }
        });

        // 右边按钮
        findViewById(R.id.bt_right).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null)
                    listener.onClickRightButton();
                else
                    close();
            }
        });

        // 获取控件
        mainView = findViewById(R.id.view_main);
        bagImage = (ImageView) findViewById(R.id.iv_bag_open);
        appealText = (TextView) findViewById(R.id.tv_appeal);
        ViewUtil.setViewSize(bagImage, 0, duration);

        // The main view takes the full screen width and height.
        ViewUtil.setViewSize(mainView, duration, DisplayUtil.getScreenHeight());
        cpText = (TextView) findViewById(R.id.tv_cp);
        countDownText = (TextView) findViewById(R.id.tv_countdown);

        // 申诉文本
        ViewUtil.setUnderline(appealText);
        appealText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null)
                    listener.onClickAppeal();
                else
                    close();
            }
        });

        // 数值文本
        ViewUtil.setBoldText(cpText);
    }

    /**
     * @param outTime 离倒计时多少秒,单位为秒
     */
    public void show(int outTime, final AppealDialogListener listener, int cpNum) {
        // 如果不能显示对话框,直接返回
        if (!showDialog())
            return;

        // Stored only after showDialog() succeeds, so a failed show leaves the earlier listener in
        // place.
        this.listener = listener;

        ImageLoader.loadResImage((Activity) mContext, R.drawable.img_lucky_bag, bagImage, ImageLoader.defaultOptions);

        // 显示数值
        String sCpNum = HtmlUtils.colorText("#dd2c2c", "" + cpNum);
        // The value is wrapped in red HTML colour markup, placed into the lucky_bag_cp format
        // string, and rendered through fromHtml.
        String cpText = String.format(ResourceUtil.getString4(R.string.lucky_bag_cp), sCpNum);
        this.cpText.setText(HtmlUtils.fromHtml(cpText));

        // 如果动画已经开始,停止
        bagImage.clearAnimation();

        // 播放透明动画
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.8f);
        // Alpha swings between 1.0 and 0.8, each leg taking 500 ms, reversing forever until
        // cleared. The earlier clearAnimation call stops any pulse left from a previous show().
        animation.setDuration(500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        bagImage.setAnimation(animation);
        animation.start();

        // 显示倒计时
        countDownTimer = new BaseCountDownTimer(outTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast binds before the division, so millisUntilFinished is truncated to int
                // and then divided: 9500 ms gives 9.
                updateCountDown((int) millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // Shows 00 before the listener captured at show time, or close(), takes over.
                updateCountDown(0);
                if (listener != null)
                    listener.onClose();
                else
                    LuckyBagDialog.this.close();
            }
        };
        // outTime seconds become outTime * 1000 ms, with a tick every second.
        countDownTimer.start();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * 更新倒计时
     */
    private void updateCountDown(int countdown) {
        // 求出倒计时文本
        String countdownText = String.format(ResourceUtil.getString4(R.string.bt_play_again_count_down), (countdown > 9 ? "" + countdown : (countdown > 0 ? "0" + countdown : "00")));
        // The number is padded to two digits: 12 stays 12, 7 becomes 07, and 0 or less shows 00.
        Spannable span = new SpannableString(countdownText);

        // 设置文本的样式
        span.setSpan(new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.font_normal)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The first four characters use font_normal and the rest use font_small_s, so the
        // formatted text must be at least four characters long.
        span.setSpan(new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.font_small_s)), 4, countdownText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 显示更新
        countDownText.setText(span);
    }

    @Override
    public void close() {
        // The timer exists only after show() has run.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.close();
    }
}
