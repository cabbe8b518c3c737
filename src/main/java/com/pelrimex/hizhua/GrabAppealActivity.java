/*
 * Lets a logged-in user submit an appeal for a grab, described by a GrabAppeal read as JSON from
 * the ExtraName intent extra. Three checkboxes act as a single choice through mChangeListener, and
 * the third one enables a free-text reason. onClickSend validates the choice and the contact
 * field, then fills the GrabAppeal with the reason, contact, uid and session, and requestAppeal
 * sends it as a map under Msg_Appeal. The reply reaches handleAppeal through receiveMessage. Both
 * the success dialog and the showFinish error dialog close the activity when dismissed.
 */
package com.pelrimex.hizhua;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.pelrimex.util.DrawableUtil;
import com.pelrimex.util.JsonUtil2;
import com.pelrimex.util.LogUtil;
import com.pelrimex.util.ResourceUtil;
import com.pelrimex.util.ScreenUtil;
import com.pelrimex.util.StringUtil;
import com.pelrimex.util.UserManager;
import com.pelrimex.util.ViewUtil;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.dialog.DialogCallback;
import com.pelrimex.info.GrabAppeal;
import com.pelrimex.info.RequestResult;
import com.pelrimex.info.UserInfo;

import java.net.HttpURLConnection;
import java.util.Map;

public class GrabAppealActivity extends BaseActivity {

	@BindView(R.id.iv_top)
	ImageView iv_top;
	@BindView(R.id.et_contact)
	EditText et_contact;
	@BindView(R.id.et_other_appeal)
	EditText et_other_appeal;
	@BindView(R.id.bt_send)
	Button bt_send;
	@BindView(R.id.tv_title)
	TextView tv_title;
	@BindView(R.id.rb_0)
	CheckBox rb_0;
	@BindView(R.id.rb_1)
	CheckBox rb_1;
	@BindView(R.id.rb_2)
	CheckBox rb_2;

	/**
	 * Above 10000, so receiveMessage treats the reply as a RequestResult and screens its HTTP
	 * status before handleAppeal runs.
	 */
	private final int Msg_Appeal = 10001;
	
	GrabAppeal grabAppeal;
	UserInfo userInfo;
	
	@Override
	protected void receiveMessage(Message msg) {
		// result stays null for codes up to 10000; only Msg_Appeal, which is above that, uses it.
		RequestResult result = null;
		if(msg.what > 10000) {
			result = (RequestResult) msg.obj;
			closeProgressDialog();
			if (result.httpStatus != HttpURLConnection.HTTP_OK) {
				showToast(R.string.bad_request);
				return;
			}
			if (result.data!=null) {
				LogUtil.d(TAG, StringUtil.toText(result.data));
			}
		}
		switch (msg.what) {
		case Msg_Appeal:
			handleAppeal(result);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grab_appeal);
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
	
	private void init() {
		ButterKnife.bind(this);
		
		int with = ScreenUtil.getScreenWidth();
		// Keeps a 1080:596 ratio for the header image using integer division, e.g. width 720 gives
		// 720*596/1080 = 397.
		int height = with*596/1080;
		ViewUtil.setHeight(iv_top, height);
		ViewUtil.setBoldFont(tv_title);
		
		getImageLoader().load(R.drawable.img_bk_appeal_top, iv_top);
		
		// Checked before the listener is attached, so this first check does not run
		// mChangeListener.
		rb_0.setChecked(true);

		Drawable drawable = DrawableUtil.getDrawable(this, R.drawable.style_radio_appeal);
		// setCompoundDrawables draws with the drawable's own bounds, so each one is sized to an
		// 18dp square first.
		drawable.setBounds(0, 0, ScreenUtil.dpToPx(18.0F), ScreenUtil.dpToPx(18.0F));
		rb_0.setCompoundDrawables(drawable, null, null, null);

		Drawable drawable1 = DrawableUtil.getDrawable(this, R.drawable.style_radio_appeal);
		drawable1.setBounds(0, 0, ScreenUtil.dpToPx(18.0F), ScreenUtil.dpToPx(18.0F));
		rb_1.setCompoundDrawables(drawable1, null, null, null);

		Drawable drawable2 = DrawableUtil.getDrawable(this, R.drawable.style_radio_appeal);
		drawable2.setBounds(0, 0, ScreenUtil.dpToPx(18.0F), ScreenUtil.dpToPx(18.0F));
		rb_2.setCompoundDrawables(drawable2, null, null, null);

		rb_0.setOnCheckedChangeListener(mChangeListener);
		rb_1.setOnCheckedChangeListener(mChangeListener);
		rb_2.setOnCheckedChangeListener(mChangeListener);

		userInfo = UserManager.getUserInfo();
		// Only users of type 1 get their name prefilled as the contact.
		if (userInfo != null && userInfo.getUserType() == 1) {
			et_contact.setText(userInfo.getName());
		}
		
		String str = getIntent().getStringExtra("ExtraName");
		// grabAppeal may be null here; onClickSend checks it before use.
		grabAppeal = (GrabAppeal)parseJsonObject(str, GrabAppeal.class);
	}
	
	@OnClick(R.id.bt_send)
	public void onClickSend() {
		// The checks run in a fixed order: user, then appeal, then reason and contact. The first
		// two end in a dialog that closes the activity; the rest show a toast and keep the form
		// open.
		if (userInfo == null) {
			showFinish(ErrorMessages.getMessage(10020));
			return;
		}
		if (grabAppeal == null) {
			showFinish(ErrorMessages.getMessage(10100));
			return;
		}
		String reason = null;
		if (!rb_0.isChecked() && !rb_1.isChecked() && !rb_2.isChecked()) {
			showToast(R.string.tip_check_appeal_reason);
			return;
		}
		// If more than one box were checked, rb_0 wins, then rb_1; mChangeListener normally keeps
		// only one checked. Only the third reason comes from typed text, and it must be non-empty.
		if (rb_0.isChecked()) {
			reason = ResourceUtil.getString(R.string.text_grab_error);
		}
		else if (rb_1.isChecked()) {
			reason = ResourceUtil.getString(R.string.text_machine_error);
		}
		else if (rb_2.isChecked()) {
			reason = ViewUtil.getText(et_other_appeal);
			if (StringUtil.isEmpty(reason)) {
				showToast(R.string.tip_input_other_appeal_reason);
				return;
			}
		}
		String contactInfo = ViewUtil.getText(et_contact);
		if (StringUtil.isEmpty(contactInfo)) {
			showToast(R.string.tip_input_contact);
			return;
		}
		grabAppeal.setContactInfo(contactInfo);
		grabAppeal.setAppealReason(reason);
		// The uid is sent as a string, and the session token is read from the user's session
		// object.
		grabAppeal.setUid(userInfo.getUid()+"");
		grabAppeal.setSession(userInfo.getSession().getSession());

		requestAppeal();
	}
	
    private void requestAppeal() {
    	log(JSON.toJSONString(grabAppeal));
    	showProgressDialog();
    	// The reply comes back through receiveMessage with Msg_Appeal.
    	getRequest().requestGrabAppeal(Msg_Appeal, (Map) JsonUtil2.toMap(grabAppeal));
    }
    
    private void handleAppeal(RequestResult result) {
    	closeProgressDialog();
		// Non-200 replies never get here because receiveMessage returns first, so the else branch
		// handles a non-zero result code using the message from ErrorMessages.
		if (result.httpStatus == HttpURLConnection.HTTP_OK && result.code == 0) {
        	showDialog(ResourceUtil.getString(R.string.text_appeal_success), ResourceUtil.getString(R.string.ok), new DialogCallback() {
    			// The left button and closing both dismiss all dialogs and finish the activity;
    			// the right button does nothing.
    			@Override
    			public void onClickRightButton() {
    			}
    			@Override
    			public void onClickLeftButton() {
    				closeAllDialog();
    				finish();
    			}
    			@Override
    			public void onClose() {
    				closeAllDialog();
    				finish();
    			}
    		});
		}else {
			showFinish(ErrorMessages.getMessageForCode(result.code));
		}
    }

	private void showFinish(String msg) {
		// Error dialog whose left button or close dismisses every dialog and finishes the
		// activity, so the form cannot be retried after it; the right button does nothing.
		showDialog(ResourceUtil.getString(R.string.title_error), msg, ResourceUtil.getString(R.string.ok), null, 1, new DialogCallback() {
			@Override
			public void onClickRightButton() {
			}

			@Override
			public void onClickLeftButton() {
				closeAllDialog();
				finish();
			}

			@Override
			public void onClose() {
				closeAllDialog();
				finish();
			}
		});
	}

	final CompoundButton.OnCheckedChangeListener mChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking is ignored, so the user can clear all boxes, which onClickSend then
			// rejects. Checking one box unchecks the other two, whose callbacks arrive with
			// isChecked false and do nothing. The free-text field is enabled when rb_2 is checked
			// and disabled when rb_0 or rb_1 is.
			if (isChecked) {
				switch (buttonView.getId()) {
					case R.id.rb_0:{
						rb_1.setChecked(false);
						rb_2.setChecked(false);
						et_other_appeal.setEnabled(false);
					}
					break;
					case R.id.rb_1:{
						rb_0.setChecked(false);
						rb_2.setChecked(false);
						et_other_appeal.setEnabled(false);
					}
					break;
					case R.id.rb_2: {
						rb_0.setChecked(false);
						rb_1.setChecked(false);
						et_other_appeal.setEnabled(true);
					}
					break;
				}
			}
		}
	};
}
