/*
 * Shows a banner and a field where the user types a coupon code to redeem, plus a text link that
 * opens the sharing screen. The redeem button sends the code with message id 10001. The reply
 * returns through receiveMessage, which drops non-200 HTTP replies and passes the rest to
 * handleRecmdCode.
 */
package com.pelrimex.hizhua;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrimex.util.ResourceUtil;
import com.pelrimex.util.ScreenUtil;
import com.pelrimex.util.StringUtil;
import com.pelrimex.util.ViewUtil;
import com.pelrimex.util.UserManager;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.info.RequestResult;

/**
 *
 *	优惠券
 */
public class CouponCodeActivity extends BaseActivity implements View.OnClickListener {

	@BindView(R.id.iv_top) ImageView iv_top;
	@BindView(R.id.et_code) EditText et_code;
	@BindView(R.id.tv_share_my_code) TextView tv_share_my_code;

	private final int Msg_RecmdCode = 1_0001;

	@Override
	protected void receiveMessage(Message msg) {
		RequestResult result = null;
		// Ids over 10000 hold a RequestResult. The progress dialog is closed before the HTTP
		// status is checked, so it is dismissed on both success and failure.
		if(msg.what > 10000) {
			result = (RequestResult) msg.obj;
			this.closeProgressDialog();
			if(result.httpStatus != 200) {
				this.showToast(R.string.bad_request);
				return;
			}
		}
		switch(msg.what) {
			case Msg_RecmdCode:
				this.handleRecmdCode(result);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_code);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_operate:
				this.requestRecmdCode();
				break;

			default:
				this.showToast(R.string.please_expect);
				break;
		}
	}

	private void init() {
		ButterKnife.bind(this);
		this.initTopBarBack("输入优惠码");
		this.findViewById(R.id.bt_operate).setOnClickListener(this);

		// The value passed is 480/1080 of the screen width. Multiplying before dividing keeps
		// integer precision: a 1080 px screen gives 480, and a 720 px screen gives 320.
		ViewUtil.setViewWidth(this.iv_top, ScreenUtil.getScreenWidth() * 480 / 1080);
		this.getImageLoader().display(R.drawable.img_bk_coupon_code, this.iv_top);

		String str = ResourceUtil.getString(R.string.share_my_coupon_code);
		SpannableString spanStr = new SpannableString(str);
		// Tapping the link opens ShareActivity and finishes this screen, so pressing back does not
		// return here.
		ClickableSpan clickSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				mIntent = new Intent();
				mIntent.setClass(mContext, ShareActivity.class);
				startActivity(mIntent);
				finish();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(ResourceUtil.getColor(R.color.font_grey_3));
				ds.setUnderlineText(true);
			}
		};
		// The span covers the whole string, so a tap anywhere on the text triggers it.
		spanStr.setSpan(clickSpan, 0, str.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A transparent highlight hides the tap flash. LinkMovementMethod is what routes touches
		// to the span; without it the text would not react to clicks.
		tv_share_my_code.setHighlightColor(Color.TRANSPARENT);
		tv_share_my_code.setText(spanStr);
		tv_share_my_code.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void requestRecmdCode() {
		String code = UserManager.getText(this.et_code);
		// A blank code is rejected locally, and no request is sent.
		if (StringUtil.isBlank(code)) {
			this.showDialogTips(ResourceUtil.getString(R.string.error_recmd_code_null));
			return;
		}
		this.showProgressDialog();
		this.getRequest().requestRecmdCode(Msg_RecmdCode, code);
	}

	private void handleRecmdCode(RequestResult result) {
		// Business code 0 means the code was redeemed. Any other code is turned into message text
		// by ErrorMessages.
		if (result.code == 0) {
			this.showDialogTips("领取成功！");
		} else {
			this.showDialogTips(ErrorMessages.getMessage(result.code));
		}
	}
}
