/*
 * Shows a remark-entry dialog. onCreate sets the layout and wires the buttons through init.
 * show(listener) then fills the title with a highlighted prize message, asks for the soft keyboard
 * on the text field and stores the listener. The left button passes the typed text to the
 * listener's onRemark, and the close area calls onClose; with no listener, both just close the
 * dialog. The right button always closes.
 */
package com.pelrimex.hizhua.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.Base.BaseDialog;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.util.HtmlUtils;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.view.ViewUtil;
import com.xy.lib.input.KeyboardUtil;
import com.pelrimex.hizhua.R;

public class DialogPrizeRemark extends BaseDialog {
	private Button bt_left;
	private Button bt_right;
	private TextView tv_title;
	private TextView tv_content;
	private EditText et_text;
	private View view_left;
	private View view_right;

	/**
	 * Null until show stores one; until then the left button and the close area fall back to
	 * close().
	 */
	private DialogPrizeRemark.onRemarkListener listener = null;

	public DialogPrizeRemark(Context context) {
		super(context, R.style.dialog_my);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		setCancelable(false);
		getWindow().setContentView(R.layout.dialog_prize_remark);

		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the EditText inside
		// this dialog window.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		init();
	}

	private void init() {
		bt_left = (Button) findViewById(R.id.bt_left);
		bt_right = (Button) findViewById(R.id.bt_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);

		LinearLayout ll_main = (LinearLayout) findViewById(R.id.ll_main);
		view_left = findViewById(R.id.view_left);
		view_right = findViewById(R.id.view_right);

		int width = DisplayUtil.getScreenWidth();
		// The dialog body spans the screen width minus 80 pixels, so a 1080-pixel screen gives a
		// 1000-pixel body.
		ll_main.getLayoutParams().width = width - 80;

		bt_left.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// et_text is looked up at the end of init, but no click can arrive before init
					// returns, so it is already set here.
					listener.onRemark(ViewUtil.getText(et_text));
				} else {
					close();
				}
			}
		});

		bt_right.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		findViewById(R.id.view_close).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClose();
				} else {
					close();
				}
			}
		});

		findViewById(R.id.iv_hint).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the hint icon only reveals the hint text; nothing in this class hides it
				// again.
				TextView tv_hint = (TextView) findViewById(R.id.tv_hint);
				if (tv_hint != null) {
					if (tv_hint.getVisibility() != android.view.View.VISIBLE) {
						tv_hint.setVisibility(android.view.View.VISIBLE);
					}
				}
			}
		});

		et_text = (EditText) findViewById(R.id.et_text);
	}

	public void show(DialogPrizeRemark.onRemarkListener listener) {
		// When showDialog returns false, the title is not filled and the earlier listener stays in
		// place.
		if (!showDialog()) return;
		String prize_contain = ResourceUtil.getString5(R.string.prize_contain,
				HtmlUtils.colorText(R.color.font_yellow_1, ResourceUtil.getString4(R.string.prize_virtual))
		);

		// The virtual-prize wording is colored, inserted into the prize format string and parsed
		// as HTML so that the color shows in the title.
		tv_title.setText(HtmlUtils.fromHtml(prize_contain));
		KeyboardUtil.showSoftInput((View) et_text, 500);
		this.listener = listener;
	}

	public interface onRemarkListener {

		public void onClose();

		public void onRemark(String remark);
	}

}
