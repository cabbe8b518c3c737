/*
 * Shows a modal countdown dialog for three game states, each with its own background, button
 * colours and preset labels. The overloaded show methods fill the text, restyle the views for the
 * given DialogType, then start a tick on mHandler every second. Each tick decrements count,
 * updates the two-digit timer text, and calls onTimeOver once the count passes zero. The two
 * buttons and the close view forward to the stored listener, or hide the dialog when none is set.
 * Clearing isCountDownRun stops the ticking, and the context must be a FragmentActivity because
 * show casts it.
 */
package com.pelrimex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrimex.common.ComUtils;
import com.pelrimex.common.LogUtils;
import com.pelrimex.common.ScreenUtils;
import com.pelrimex.common.StringUtils;
import com.pelrimex.common.ViewUtils;
import com.pelrimex.hizhua.R;
import com.pelrimex.listener.onDialogCountDownListener;

/**
 * When a listener is set, button and close clicks do not dismiss the dialog; the listener decides
 * what happens.
 */
public class DialogCountDown extends AlertDialog {

	private final String				TAG						= getClass().getSimpleName();

	/**
	 * The type picks the background drawable, the button colours, whether the left slot and the
	 * timer are visible, and the preset labels used by the four-argument show.
	 */
	public enum DialogType {
		/** 排队*/
		queue,
		/** 抓取成功*/
		grab_success,
		/** 抓取失败*/
		grab_fail
	}

	private TextView					tv_content;
	private TextView					tv_time;
	private Button						bt_left;
	private Button						bt_right;
	private View				      view_left;
	private View				      view_right;
	private RelativeLayout				rl_main;

	private Context						mContext;

	/**
	 * Seconds left. It is set from the time argument on each show, decremented by mHandler, and
	 * reaches -1 when the timeout fires.
	 */
	private int							count					= 10;
	/**
	 * Read by each tick; false makes the next tick do nothing and post nothing further, which ends
	 * the countdown.
	 */
	private boolean						isCountDownRun		= true;

	/**
	 * Window size in pixels, computed in init and passed to ViewUtils.setAndRecycleBackground so
	 * the background matches the window.
	 */
	private int width;
	private int height;
	
	/**
	 * Null until a show passes a listener, and replaced on every show; while it is null the click
	 * handlers fall back to hide().
	 */
	private onDialogCountDownListener	listener				= null;

	public DialogCountDown(Context context) {
		super(context, R.style.dialog_my);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setCancelable(false) runs last, so it overrides the touch-outside setting and neither
		// the back key nor an outside touch cancels the dialog.
		setCanceledOnTouchOutside(true);
		setCancelable(false);
		getWindow().setContentView(R.layout.dialog_count_down);
		// init runs inside onCreate, so the views exist only after the dialog has been shown or
		// created once.
		init();
	}

	private void init() {

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Width is the screen width minus 60dp. Height follows the 886:616 background ratio plus
		// 40dp, e.g. a width of 1020px gives 1020*616/886 = 709px after integer division, plus
		// dip2px(40).
		width =ScreenUtils.getScreenWidth()- ScreenUtils.dip2px(60);
		height=(width*616/886)+ScreenUtils.dip2px(40);
		lp.width = width;
		
		lp.height = height;
		getWindow().setAttributes(lp);

		bt_left = (Button) findViewById(R.id.bt_left);
		bt_right = (Button) findViewById(R.id.bt_right);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		rl_main=(RelativeLayout)findViewById(R.id.rl_main);
		view_left=(View)findViewById(R.id.view_left);
		view_right=(View)findViewById(R.id.view_right);
		// Unlike the two buttons, the close view forwards to onClose without clearing
		// isCountDownRun.
		findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
				// The countdown is stopped before the listener is notified, so a pending tick
				// cannot fire onTimeOver after a button choice.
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

	/**
	 * type must not be null, since switching on a null enum throws. An empty leftButton keeps
	 * whatever label the left button already had.
	 */
	public void show(String title,String content, String leftButton, String rightButton, int time, DialogType type,
			onDialogCountDownListener listener_) {

		// Drops any tick still queued from an earlier show, so a re-show does not run two
		// countdowns side by side.
		mHandler.removeCallbacksAndMessages(null);
		if (isShowing()) {
			dismiss();
		}
		// The cast requires a FragmentActivity context. A finishing activity gets no dialog and no
		// countdown.
		if (((FragmentActivity) mContext).isFinishing()) {
			return;
		}
		
		// Showing first makes onCreate run on the first call, so init has looked up the views that
		// are styled below.
		show();
		switch (type) {
		// The success state hides the left slot and the timer, leaving only the right button.
		case grab_success:
			ViewUtils.setAndRecycleBackground(rl_main, R.drawable.img_bk_dialog_grab_success,width, height);
			view_left.setVisibility(View.GONE);
			bt_right.setBackgroundResource(R.drawable.style_bt_red_transparent);
			bt_right.setTextColor(ComUtils.getColor(R.color.Red));
			tv_time.setTextColor(ComUtils.getColor(R.color.White));
			tv_time.setVisibility(View.GONE);
			tv_content.setTextColor(ComUtils.getColor(R.color.White));
			break;
		case grab_fail:
			view_left.setVisibility(View.VISIBLE);
			ViewUtils.setAndRecycleBackground(rl_main, R.drawable.img_bk_dialog_grab_fail,width, height);
			bt_left.setBackgroundResource(R.drawable.style_bt_grey_transparent);
			bt_left.setTextColor(ComUtils.getColor(R.color.bk_line_grey));
			
			bt_right.setBackgroundResource(R.drawable.style_bt_red_transparent);
			bt_right.setTextColor(ComUtils.getColor(R.color.Red));
			tv_time.setTextColor(ComUtils.getColor(R.color.font_grey));
			tv_time.setVisibility(View.VISIBLE);
			tv_content.setTextColor(ComUtils.getColor(R.color.font_grey));
			break;
		case queue:
			view_left.setVisibility(View.VISIBLE);
			ViewUtils.setAndRecycleBackground(rl_main, R.drawable.img_bk_dialog_queue,width, height);
			bt_left.setBackgroundResource(R.drawable.style_bt_grey_transparent);
			bt_left.setTextColor(ComUtils.getColor(R.color.bk_line_grey));
			bt_right.setBackgroundResource(R.drawable.style_bt_blue_transparent);
			bt_right.setTextColor(ComUtils.getColor(R.color.bk_bt_blue_1));
			tv_time.setTextColor(ComUtils.getColor(R.color.White));
			tv_content.setTextColor(ComUtils.getColor(R.color.White));
			tv_time.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// Empty content falls back to a default prompt text, and an empty right label falls back
		// to a default confirm label.
		if (StringUtils.isEmpty(content)) {
			tv_content.setText("操作提示");
		} else {
			tv_content.setText(content);
		}
		if (!StringUtils.isEmpty(leftButton)) {
			bt_left.setText(leftButton);
		}
		if (StringUtils.isEmpty(rightButton)) {
			bt_right.setText("确定");
		} else {
			bt_right.setText(rightButton);
		}

		// The timer text is padded to two digits: time 5 shows "05", and time 12 shows "12".
		count = time;
		if (count < 10) {
			tv_time.setText("0" + count);
		} else {
			tv_time.setText("" + count);
		}
		listener = listener_;
		// The activity is checked again. Only then is isCountDownRun re-armed and the first tick
		// posted one second out.
		if (!((FragmentActivity) mContext).isFinishing()) {
			isCountDownRun = true;

			Message message = new Message();
			mHandler.sendMessageDelayed(message, 1000);

			super.show();
		}
	}
	/**
	 * Same as the full show, with no title.
	 */
	public void show(String content, String leftButton, String rightButton, int time, DialogType type,
			onDialogCountDownListener listener_){
	     this.show(null, content, leftButton, rightButton, time, type, listener_);
	}
	/**
	 * Defaults the type to queue.
	 */
	public void show(String content, String leftbutton, String rightbutton, int time,
			onDialogCountDownListener listener_) {
		this.show(null,content, leftbutton, rightbutton, time, DialogType.queue, listener_);
	}

	/**
	 * Supplies the preset button labels for each type. grab_success passes no left label, so the
	 * left button keeps its earlier text.
	 */
	public void show(String content, int time, DialogType type, onDialogCountDownListener listener_) {

		switch (type) {
		case grab_success:
			this.show(null,content, null,"分享", time, type, listener_);
			break;
		case grab_fail:
			this.show(null,content, "不玩了","再来一局", time, type, listener_);
			break;
		case queue:
			this.show(null,content, "不玩了", "开始游戏", time, type, listener_);
			break;
		default:
			LogUtils.e(TAG, "error DialogType");
			break;
		}
	}

	// Counts down once per second until the count drops below zero
	private Handler	mHandler	= new Handler() {
									public void handleMessage(Message msg) {

										// A tick that arrives after a button press or hide() is
										// ignored, and the chain ends there because only a
										// processed tick posts the next one.
										if (isCountDownRun) {
											count--;
											// Trace for time 2: show displays "02", then the ticks
											// show "01" and "00". On the next tick count is -1,
											// "00" stays, onTimeOver fires and no further tick is
											// posted, about three seconds after show.
											if (count < 0) {
												tv_time.setText("00");
												if (listener != null) {
													listener.onTimeOver();
												}
											} else if (count < 10) {
												// Each tick posts the next one before updating the
												// text, so the chain runs until count goes negative
												// or isCountDownRun is cleared.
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
	 * Clears isCountDownRun first so the pending tick does nothing. It dismisses only while the
	 * activity is not finishing and the dialog is showing.
	 */
	@Override
	public void hide() {
		isCountDownRun = false;
		if (isShow()) {
			dismiss();
		}
	}

	/**
	 * Treats a finishing activity as not showing. The cast requires an Activity context.
	 */
	private boolean isShow() {
		return ((Activity) mContext).isFinishing() ? false : isShowing();
	}

}
