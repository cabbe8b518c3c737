/*
 * Shows a full-width dialog at the bottom of the screen for a file download, with version text, a
 * description, the total size and a percentage progress bar. show fills the text and stores the
 * listener. start, updateView and complete set the bar, and closeSlef closes the dialog.
 * updateView keeps the total from the first call that brings a non-zero size, and redraws the bar
 * only when the whole percentage changes.
 */
package com.pelrimex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrimex.common.ConvertUtils;
import com.pelrimex.common.LogUtils;
import com.pelrimex.common.ScreenUtils;
import com.pelrimex.common.StringUtils;
import com.pelrimex.hizhua.R;
import com.pelrimex.listener.onDialogCountDownListener;

public class DialogFileDown extends AlertDialog {
	private final String				TAG			= "DialogFileDown";

	private TextView					tv_content;
	private TextView					tv_size;
	private TextView					tv_version;
	private ProgressBar					progressBar;
	private Button						bt_right;
	private onDialogCountDownListener	listener	= null;
	private RelativeLayout				rl_main;

	private Context						mContext;

	public DialogFileDown(Context context) {
		super(context, R.style.dialog_my);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setCancelable(false) runs last, so neither the back key nor an outside touch cancels the
		// dialog.
		setCanceledOnTouchOutside(true);
		setCancelable(false);
		getWindow().setContentView(R.layout.dialog_file_down);

		getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		int width = ScreenUtils.getScreenWidth();
		lp.width = width;

		// Height keeps a 420:300 ratio to width: a width of 1080px gives 1080*300/420 = 771px
		// after integer division.
		lp.height = width * 300 / 420;

		LogUtils.e(TAG, "width:" + lp.width + "   height:" + lp.height);

		getWindow().setAttributes(lp);
		init();
	}

	private void init() {

		bt_right = (Button) findViewById(R.id.bt_right);
		tv_size = (TextView) findViewById(R.id.tv_size);
		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		tv_version=(TextView)findViewById(R.id.tv_version);
		tv_content = (TextView) findViewById(R.id.tv_content);

		progressBar = (ProgressBar) findViewById(R.id.progressbar);

	}

	/**
	 * Does nothing while the activity is finishing. An empty version or content shows a
	 * placeholder text.
	 */
	public void show(String version, String content, onDialogCountDownListener listener_) {

		if (!((Activity) mContext).isFinishing()) {

			if (isShowing()) {
				dismiss();
			}

			// show() comes first so onCreate has looked up the views before they are filled.
			show();
			if(StringUtils.isEmpty(version)){
				tv_version.setText("未知");
			}else{
				tv_version.setText(version);
			}
			if (StringUtils.isEmpty(content)) {
				tv_content.setText("未知");
			} else {
				tv_content.setText(content);
			}
			listener = listener_;

		}
	}

	/**
	 * Dismisses whenever the dialog is showing, without the activity check that updateView uses.
	 */
	public void closeSlef() {
		if (isShowing()) {
			dismiss();
		}
	}

	/**
	 * totalSize stays 0 until a non-zero total arrives; after that it is never reset here, so the
	 * size label is set only once per instance.
	 */
	private long			finishedSize	= 0;
	private long			totalSize		= 0;
	/**
	 * Last percentage drawn, used to skip setProgress calls that would not change the bar.
	 */
	int						progress		= 0;

	public void updateView(long finishedSize_, long totalSize_) {
		// Acts only while the activity is running and the dialog is showing.
		if (isShow()) {
			if (totalSize == 0) {
				totalSize = totalSize_;
				if (tv_size != null) {
					tv_size.setText(ConvertUtils.simpleFormatSize(totalSize));
				}
			}
			// A zero total is skipped so there is no division by zero. The product is computed in
			// long before the division, so large byte counts do not overflow: 5,242,880 of
			// 20,971,520 bytes gives 25.
			if (totalSize_ != 0) {
				int progresstmp = (int) (finishedSize_ * 100 / totalSize_);
				if (progress != progresstmp) {
					progress = progresstmp;
					if (progressBar != null) {
						progressBar.setProgress(progress);
					}
				}

			}
		}
	}

	private boolean isShow() {
		return ((Activity) mContext).isFinishing() ? false : isShowing();
	}

	/**
	 * Resets the bar only. progress keeps its last value, so a later updateView at that same
	 * percentage does not redraw.
	 */
	public void start() {
		if (progressBar != null) {
			progressBar.setProgress(0);
		}

	}

	/**
	 * Fills the bar to 100 regardless of the values last passed to updateView.
	 */
	public void complete() {
		if (progressBar != null) {
			progressBar.setProgress(100);
		}
	}
}
