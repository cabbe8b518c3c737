/*
 * Shows a full-width dialog at the bottom of the screen for typing barrage text, with shortcut
 * phrases read as JSON from the barrageTemplate preference. show fills the text box, builds the
 * phrase row once, opens the input method and starts an ltTimer. On each timer callback, the
 * window's on-screen y is compared with hideBottom, the y recorded at the first layout. Once the
 * window has been seen away from that spot and comes back, the input method is taken as closed and
 * the current text goes to onDanMuTextBack. Sending from the button or from a phrase goes to
 * onDanMuTextSend; without a listener the dialog dismisses or fills the box instead.
 */
package com.pelrimex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelrimex.common.ComUtils;
import com.pelrimex.common.ListUtils;
import com.pelrimex.common.LogUtils;
import com.pelrimex.common.PreferencesUtils;
import com.pelrimex.common.ScreenUtils;
import com.pelrimex.common.StringUtils;
import com.pelrimex.common.SystemUtil;
import com.pelrimex.common.ltTimer;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.BarrageTemplateInfo;

import java.util.List;

public class DialogDanMu extends AlertDialog implements ltTimer.ltTimerListener {
	private final String				TAG				= getClass().getSimpleName();
	private Context						mContext;
	private EditText					et_danmu;
	private LinearLayout				ll_phrase;
	private Button						view_send;
	private LinearLayout				ll_2;
	private onDialogDanMuListener		listener		= null;
	private ltTimer						timer;
	/**
	 * True after each show until a callback first sees the window away from hideBottom; while it
	 * is true, being at hideBottom is ignored.
	 */
	private boolean						isFirstIn		= true;
	/**
	 * Screen y of the window at its first layout. 0 means not yet recorded, and onTimerRun does
	 * nothing until it is set.
	 */
	private int							hideBottom		= 0;
	private Handler						mHandler		= new Handler() {
															@Override
															public void handleMessage(Message msg) {}
														};

	public DialogDanMu(Context context) {
		super(context, R.style.dialog_no_border);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setCancelable(false) runs last, so back and outside touches do not cancel; closing goes
		// through the listener or dismiss.
		setCanceledOnTouchOutside(true);
		setCancelable(false);
		init();
	}

	/**
	 * Stops the polling timer so no position callbacks run after the window is gone; show creates
	 * a new timer each time.
	 */
	@Override
	public void dismiss() {
		if (timer != null) {
			timer.stopTimer();
		}
		super.dismiss();
	}

	private void init() {

		// Runs only once: it unregisters itself on the first layout pass, using the method name
		// available on the running API level.
		ViewTreeObserver.OnGlobalLayoutListener l = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT > 15) {
					getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				// Remember the dialog's on-screen position once it is first laid out
				int[] location = new int[2];
				getWindow().getDecorView().getLocationOnScreen(location);
				hideBottom = location[1];
				LogUtils.e(TAG, "onGlobalLayout:hideBottom:" + hideBottom + "   " + location[1]);

			}
		};
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(l);

		getWindow().setContentView(R.layout.dialog_send_danmu);
		// Clearing this flag lets the window interact with the soft keyboard, which the EditText
		// needs to receive input.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Bottom gravity at full screen width. The keyboard check relies on the window's y
		// changing when the input method opens.
		getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		int width = ScreenUtils.getScreenWidth();

		lp.width = width;

		getWindow().setAttributes(lp);

		ll_phrase = (LinearLayout) findViewById(R.id.ll_phrase);

		et_danmu = (EditText) findViewById(R.id.et_danmu);
		// With a listener, the dialog stays open and the listener gets the typed text; without
		// one, the click only dismisses.
		findViewById(R.id.view_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDanMuTextSend(ComUtils.getEditText(et_danmu));
				} else {
					dismiss();
				}
			}
		});
	}

	/**
	 * Does nothing while the activity is finishing. An empty oldDanMu clears the box, so text from
	 * an earlier show is not kept.
	 */
	public void show(String oldDanMu, onDialogDanMuListener listener_) {
		if (!((Activity) mContext).isFinishing()) {

			if (isShowing()) {

				dismiss();
			}

			// show() comes first so onCreate has run and et_danmu and ll_phrase exist.
			show();

			// Re-armed so the new session waits for the keyboard to move the window before a
			// return counts as closing.
			isFirstIn = true;

			listener = listener_;
			if (!StringUtils.isEmpty(oldDanMu)) {
				et_danmu.setText(oldDanMu);
			} else {
				et_danmu.setText("");
			}

			addPhraseList();
			SystemUtil.openInputMethodA(et_danmu, 100);

			timer = new ltTimer();
			timer.startTimer(this, 0, 300);

		}
	}

	private boolean isShow() {
		return ((Activity) mContext).isFinishing() ? false : isShowing();
	}

	public void hide() {
		if (isShow()) {
			dismiss();
		}
	}

	/**
	 * 添加快捷语
	 */
	private void addPhraseList() {
		// Phrases are built only while the container is empty, so they load once per dialog
		// instance and later preference changes are not picked up.
		if (ll_phrase.getChildCount() <= 0) {
			ll_phrase.removeAllViews();
		} else {
			return;
		}
		String data = PreferencesUtils.getString("barrageTemplate", null);
		if (StringUtils.isBlank(data)) {
			return;
		}

		List<BarrageTemplateInfo> list = null;
		try {
			// A parse failure is caught and leaves list null.
			list = JSON.parseArray(data, BarrageTemplateInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A result of size 0 resets the stored preference to an empty string.
		if (ListUtils.getSize(list) == 0) {
			PreferencesUtils.putString("barrageTemplate", "");
			return;
		}
		TextView tv;
		for (BarrageTemplateInfo info : list) {
			tv = new TextView(mContext);
			tv.setText(info.getName());
			// The label shows the name, and the tag carries the content that a click sends.
			tv.setTag(info.getContent());
			tv.setPadding(ScreenUtils.dip2px(20), 0, ScreenUtils.dip2px(20), 0);
			tv.setOnClickListener(new phraseOnClick());
			ll_phrase.addView(tv);
		}
	}

	class phraseOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Sends the phrase content at once through the listener; without a listener it is only
			// placed in the edit box.
			if (v != null && v instanceof TextView) {
				TextView tv = (TextView) v;
				String str = (String) tv.getTag();
				if (listener != null) {
					listener.onDanMuTextSend(str);
				} else {
					et_danmu.setText(str);
				}
			}
		}

	}

	/**
	 * onDanMuTextSend receives text sent on purpose; onDanMuTextBack receives the text present
	 * when the keyboard is detected as closed.
	 */
	public interface onDialogDanMuListener {
		public void onDanMuTextSend(String str);

		public void onDanMuTextBack(String str);
	}

	/**
	 * Example with hideBottom 1500: after show, callbacks at y 1500 are ignored and one at y 900
	 * clears isFirstIn. The next callback at 1500 calls onDanMuTextBack, and every later callback
	 * at 1500 calls it again until the dialog is dismissed.
	 */
	public void isBottom(boolean isBottom) {

		if (isFirstIn) {
			if (!isBottom) {
				isFirstIn = false;
			}

		} else {
			if (isBottom) {
				if (listener != null) {
					listener.onDanMuTextBack(ComUtils.getEditText(et_danmu));
				} else {
					dismiss();
				}
			}

		}
	}

	private void bottom(int y) {
		if (hideBottom == 0) {

			hideBottom = y;

		} else {
			if (hideBottom != y) {
				isBottom(false);
			} else {
				isBottom(true);
			}
		}
	}

	// Polls the dialog position; returning to the remembered position means the input method was closed
	@Override
	public void onTimerRun(ltTimer timer) {
		LogUtils.e(TAG, "hideBottom:" + hideBottom);
		// Skips until the layout listener has recorded hideBottom. After that, each callback reads
		// the window's current screen y and reports whether it is back at that spot.
		if (hideBottom != 0) {
			int[] location = new int[2];
			getWindow().getDecorView().getLocationOnScreen(location);
			int y = location[1];
			LogUtils.e(TAG, "y:" + y);
			if (y != hideBottom) {
				isBottom(false);
			} else {
				isBottom(true);
			}
		}
	}
}
