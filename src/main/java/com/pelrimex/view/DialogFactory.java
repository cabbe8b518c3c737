/*
 * Shows a generic prompt dialog with an optional title, a message and one or two buttons, sized to
 * the screen width minus 80 pixels. show dismisses any open instance, shows it again so the views
 * exist, then fills them and stores the listener. Each button and the close view call the matching
 * listener method, or dismiss the dialog when no listener is set. With a listener, the dialog
 * stays open until the caller closes it.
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

/**
 * 自定义弹出框
 */
public class DialogFactory extends AlertDialog {
	private final String	tag			= "DialogFactory";
	private TextView		tv_content;
	private TextView		tv_title;
	private Button			bt_left;
	private Button			bt_right;
	private LinearLayout	ll_main;

	private Context			mContext;
	public interface OnDialogClickListener {
		public void onClickLeftButton();

		public void onClickRightButton();

		public void onClose();
	}

	/**
	 * Replaced on every show, including by null, which turns the clicks back into plain dismisses.
	 */
	private OnDialogClickListener	listener	= null;

	public DialogFactory(Context context) {
		super(context, R.style.dialog_my);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCanceledOnTouchOutside(true);
		// setCancelable(false) runs last, so neither the back key nor an outside touch cancels the
		// dialog.
		setCancelable(false);
		getWindow().setContentView(R.layout.dialog_custom);
		init();
	}

	private void init() {
		bt_left = (Button) findViewById(R.id.bt_left);
		bt_right = (Button) findViewById(R.id.bt_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		// The width is in raw pixels, not dp, so a 1080px screen gives a 1000px wide panel. It is
		// set before the first layout and takes effect when the view is measured.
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

	public void show(String title,String content, String leftbutton, String rightbutton, OnDialogClickListener listener_) {

		// Does nothing while the activity is finishing; the cast requires an Activity context.
		if (!((Activity) mContext).isFinishing()) {

			if (isShowing()) {
				dismiss();
			}

			// Showing first runs onCreate on the first call, so the views filled below are
			// non-null.
			show();

			// An empty title is made INVISIBLE, not GONE, so it still takes its space. An empty
			// left label, by contrast, removes the left button with GONE.
			if (StringUtils.isEmpty(title)) {
				tv_title.setVisibility(View.INVISIBLE);
			} else {
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText(title);
			}
			if (StringUtils.isEmpty(content)) {
				LogUtils.e(tag, "content can not null");
				tv_content.setText("操作提示");
			} else {
				tv_content.setText(content);
			}

			if (StringUtils.isEmpty(leftbutton)) {
				bt_left.setVisibility(View.GONE);
			} else {
				bt_left.setVisibility(View.VISIBLE);
				bt_left.setText(leftbutton);
			}
			// The right button is always shown, with a default label when rightbutton is empty.
			bt_right.setVisibility(View.VISIBLE);
			if (StringUtils.isEmpty(rightbutton)) {
				bt_right.setText("确定");
			} else {
				bt_right.setText(rightbutton);
			}

			listener = listener_;

		}
	}




	private boolean isShow() {
		return ((Activity) mContext).isFinishing() ? false : isShowing();
	}
}
