/*
 * Lets the user enter a code and send it to the server, and links to the share screen. init binds
 * views, sizes the header image to the screen width and turns the whole share text into a link
 * that opens ActShare and closes this screen. The submit button runs requestRecmdCode, which
 * checks the input before sending. The reply returns through receiveMessage to handleRecmdCode,
 * which closes the progress dialog and shows success or an error for the result code.
 */
package com.pelrimex.hizhua.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.StringUtils;
import com.xy.lib.info.RequestResult;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.set.ActShare;

public class ActCouponCode extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Above 10000, so receiveMessage reads the message object as a RequestResult.
	 */
	private final int Msg_RecmdCode = 10001;
	
	@BindView(R.id.iv_top)
	ImageView iv_top;
	@BindView(R.id.et_code)
	EditText et_code;
	@BindView(R.id.tv_share_my_code)
	TextView tv_share_my_code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_coupon_code);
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
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.bt_operate:
			requestRecmdCode();
			break;
		default:
			showToast(R.string.please_expect);
			break;
		}
	}
	
	private void init(){
		
		ButterKnife.bind(this);
		
		initTopBar(R.string.t_coupon_code);
		findViewById(R.id.bt_operate).setOnClickListener(this);
		
		// keep the 984x480 aspect ratio of the header image
		int imgHeight = (int) (480 * (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(20)) / 984);
		ViewUtil.setViewHeight(iv_top, imgHeight);
		ImageLoader.loadResImageWithOption(this, R.drawable.img_bk_coupon_code, iv_top);
		
		String text = ResourceUtil.getString(R.string.share_my_coupon_code);
		SpannableString spannable = new SpannableString(text);
		// Draws the link in the menu text color with an underline, replacing the default link
		// styling.
		ClickableSpan click = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(ResourceUtil.getColor(R.color.font_menu_text_s));
				ds.setUnderlineText(true);
			}
			@Override
			public void onClick(View widget) {
				// mIntent and mContext are fields inherited from BaseActivity.
				mIntent = new Intent();
	    		mIntent.setClass(mContext, ActShare.class);
	    		startActivity(mIntent);
	    		// This screen closes as the share screen opens, so Back does not return here.
	    		finish();
			}
		};
		// The span covers the full string, so a tap anywhere on the text opens the share screen.
		spannable.setSpan(click, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A transparent highlight hides the colored background that a pressed span would otherwise
		// show.
		tv_share_my_code.setHighlightColor(Color.TRANSPARENT);
		tv_share_my_code.setText(spannable);
		// The movement method is required for ClickableSpan taps to reach onClick.
		tv_share_my_code.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void requestRecmdCode(){
		String code = ViewUtil.getText(et_code);
		// A blank code is caught here, and no request or progress dialog is started.
		if(StringUtils.isBlank(code)){
			showDialogTips(R.string.error_recmd_code_null);
			return;
		}
		showProgressDialog();
		getRequest().recmdCode(Msg_RecmdCode, code);
	}
	
	@Override
	protected void receiveMessage(Message msg) {
		RequestResult result = null;
		// Unlike the other screens here, the HTTP status is not checked at this point, and the
		// progress dialog is closed by the handler.
		if (msg.what > 10000) {
			result = (RequestResult) msg.obj;
		}
		switch (msg.what) {
		case Msg_RecmdCode:
			handleRecmdCode(result);
			break;
			
		default:
			break;
		}
	}
	
	
	
	private void handleRecmdCode(RequestResult result){
		closeProgressDialog();
		if(result.isOk()){
			showDialogTips(R.string.tip_get_success);
		}else{
			// Failures are reported by result code rather than by the server's message text.
			showDialogByCode(result.code);
		}
	}
}
