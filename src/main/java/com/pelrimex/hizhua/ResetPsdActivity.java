/*
 * Password reset screen: the user asks for an SMS code, then submits a new password with that
 * code. getSmsCode sends a signed request. Its reply gives an id, stored in smsId, and a resend
 * delay, stored in count, which starts a one-second countdown driven by delayed messages with what
 * == 1. reset requires smsId, so a reset can only be submitted after a code request has succeeded
 * on this screen. Replies reach receiveMessage as RequestResult objects under ids above 10000 and
 * go to the matching handler.
 */
package com.pelrimex.hizhua;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrimex.util.PreferenceUtil;
import com.pelrimex.util.ResourceUtil;
import com.pelrimex.util.StringUtil;
import com.pelrimex.util.UserManager;
import com.pelrimex.util.SignUtil;
import com.pelrimex.app.AppConfig;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.info.RequestResult;
import com.pelrimex.info.UserInfo;
import com.pelrimex.view.ConfirmDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 * 
 */
public class ResetPsdActivity extends BaseActivity implements View.OnClickListener {

	@BindView(R.id.et_phone)
	EditText et_phone;

	@BindView(R.id.et_psd)
	EditText et_psd;

	@BindView(R.id.et_psd_again)
	EditText et_psd_again;

	@BindView(R.id.et_code)
	EditText et_code;

	@BindView(R.id.bt_code)
	Button bt_code;

	/**
	 * Reply ids are kept above 10000 so that receiveMessage casts msg.obj to RequestResult for
	 * them.
	 */
	private final int Msg_SendSms = 10002;
	private final int Msg_Register = 10003;
	private final int Msg_Reset = 10004;
	private final int Msg_Bind = 10005;

	private String phone;
	private String psd;
	private String smsCode;

	private int count = 0;
	private final int Msg_Countdown = 1;
	/**
	 * Id returned by the SMS reply; it stays empty until handleSendSms stores one, and reset will
	 * not proceed while it is blank.
	 */
	private String smsId = "";

	@Override
	protected void receiveMessage(Message msg) {
		RequestResult result = null;
		if (msg.what > 10000) {
			result = (RequestResult) msg.obj;
			// Also dismisses the progress dialog shown before each request, so the handlers below
			// do not have to.
			closeAllDialog();
			if (result.httpStatus != 200) {
				showToast(R.string.bad_request);
				// Only the SMS request disabled a button, so only that reply enables it again on
				// transport failure.
				if(msg.what == Msg_SendSms) {
					bt_code.setEnabled(true);
				}
				return;
			}
		}
		switch (msg.what) {
		case 1:
			// Decrements before display, so with count at 10 the next label is 09s. The tick that
			// takes count to -1 restores the button, so a starting count of n keeps it disabled
			// for about n+1 seconds.
			count--;
			if (count < 0) {
				bt_code.setEnabled(true);
				bt_code.setText("获取验证码");
			} else {
				if (count < 10) {
					Message msg2 = new Message();
					msg2.what = 1;
					_handler.sendMessageDelayed(msg2, 1000);
					bt_code.setText("0" + count + "s");
				} else {
					Message msg2 = new Message();
					msg2.what = 1;
					_handler.sendMessageDelayed(msg2, 1000);
					bt_code.setText(count + "s");
				}
			}
			break;
		case Msg_SendSms:
			handleSendSms(result);
			break;
		case Msg_Register:
			handleRegister(result);
			break;
		case Msg_Reset:
			handleReset(result);
			break;
		case Msg_Bind:
			handleBind(result);
			break;
		default:

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_psd);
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
		bt_code.setOnClickListener(this);
		findViewById(R.id.bt_operate).setOnClickListener(this);
		// Fills the phone field with the logged-in user's name, which registration sets to the
		// phone number.
		if(UserManager.getCurrentUser() != null) {
			phone = getApp().getUserInfo().getName();
			if(!StringUtil.isBlank(phone)) {
				et_phone.setText(phone);
			}
		}
		initTopBarBack("重置密码");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_code:
			getSmsCode();
			break;
		case R.id.bt_operate:
			reset();
			break;
		default:
			showToast("该功能暂未开放！敬请期待！");
			break;
		}
	}

	/**
	 * 重置密码
	 */
	private void reset() {
		// Checks run in order: phone present and valid, password present and 6 to 20 characters,
		// confirmation equal, an SMS id held, then the code. The first failure shows a toast and
		// stops.
		phone = UserManager.getText(et_phone);
		if (StringUtil.isEmpty(phone)) {
			showToast(R.string.msg_input_phone);
			return;
		}
		if (!UserManager.isValidPhone(phone)) {
			showToast(R.string.msg_input_right_phone);
			return;
		}
		psd = UserManager.getText(et_psd);
		if (StringUtil.isBlank(psd)) {
			showToast(R.string.msg_input_psd);
			return;
		}
		// Bounds are inclusive: 6 and 20 characters pass, while 5 and 21 are rejected.
		if(psd.length()<6 || psd.length()>20) {
			showToast(R.string.msg_input_right_psd);
			return;
		}

		String psd_again = UserManager.getText(et_psd_again);
		// The comparison is exact, so any difference in case or spacing fails.
		if (!psd.equals(psd_again)) {
			showToast(R.string.msg_input_one_psd);
			return;
		}
		if (StringUtil.isBlank(smsId)) {
			showToast(R.string.msg_please_send_sms);
			return;
		}
		smsCode = UserManager.getText(et_code);
		if (StringUtil.isBlank(smsCode)) {
			showToast(R.string.msg_input_code);
			return;
		}
		requestReset();
	}

	/**
	 * 绑定
	 */
	private void bind() {
		// Same phone and code checks as reset, without the password or smsId checks.
		phone = UserManager.getText(et_phone);
		if (StringUtil.isEmpty(phone)) {
			showToast(R.string.msg_input_phone);
			return;
		}
		if (!UserManager.isValidPhone(phone)) {
			showToast(R.string.msg_input_right_phone);
			return;
		}
		smsCode = UserManager.getText(et_code);
		if (StringUtil.isBlank(smsCode)) {
			showToast(R.string.msg_input_code);
			return;
		}
		requestBind();
	}

	/**
	 * 重置密码
	 */
	private void requestReset() {
		showProgressDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("password", psd);
		params.put("id", smsId);
		params.put("code", smsCode);
		params.put("app", AppConfig.APP_NAME);
		params.put("device", AppConfig.DEVICE_ID);
		// The nonce is the current time in milliseconds.
		params.put("nonce", System.currentTimeMillis() + "");
		// SignUtil.sign receives the map before the sign entry is put, so every other parameter
		// has to be added above this line.
		params.put("sign", SignUtil.sign(params));
		getRequest().resetPassword(Msg_Reset, params);
	}

	/**
	 * 绑定
	 */
	private void requestBind() {
		showProgressDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		// Unlike the reset and SMS requests, this one carries no app, device, nonce or sign
		// entries.
		params.put("uid", getApp().getUid() + "");
		params.put("id", smsId);
		params.put("code", smsCode);
		getRequest().bindPhone(Msg_Bind, params);
	}

	private void handleRegister(RequestResult result) {
		// On success it opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP but does not finish this
		// screen.
		if (result.status == 200) {
			showToast(R.string.msg_register_ok);
			mIntent = new Intent();
			mIntent.setClass(this, LoginActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
		} else {
			showDialogTips(result.toErrorStr());
		}
	}

	private void handleReset(RequestResult result) {
		if (result.status == 200) {
			// Logs out before showing the dialog; here the left button is the labelled one and the
			// right label is null.
			UserManager.logout();
			showDialog("操作提示",
					ResourceUtil.getString(R.string.tip_reset_pwd_success),
					"确定", null, new ConfirmDialog.ButtonListener() {
						@Override
						public void onClickLeftButton() {
							PreferenceUtil.put("RememberPsd", false);
							mIntent = new Intent(mContext, LoginActivity.class);
							// Lets LoginActivity tell that it was opened after a reset.
							mIntent.putExtra("Action_From_To", "Action_Rest_PassWord");
							startActivity(mIntent);
							closeAllDialog();
							finish();
						}

						@Override
						public void onClose() {
							closeAllDialog();
							// Dismissing the dialog without the button opens IndexActivity in a
							// new task and clears all existing screens.
							mIntent = new Intent();
							mIntent.setClass(mContext, IndexActivity.class);
							mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(mIntent);
						}

						@Override
						public void onClickRightButton() {
							PreferenceUtil.put("RememberPsd", false);
							mIntent = new Intent(mContext, LoginActivity.class);
							startActivity(mIntent);
							closeAllDialog();
							finish();
						}
					});
		} else {
			showDialogTips(result.toErrorStr());
		}
	}

	private void handleBind(RequestResult result) {
		if (result.status == 200) {
			showToast("绑定成功！");
			UserInfo user = getApp().getUserInfo();
			user.setBinded(true);
			UserManager.saveUser(user);
			finish();
		} else {
			showDialogTips(result.toErrorStr());
		}
	}

	private void handleSendSms(RequestResult result) {
		if (result.status == 200) {
			JSONObject json = null;
			try {
				// The reply body must be JSON with an id string and a resend integer; both are
				// read before countDown runs.
				json = new JSONObject(StringUtil.toStr(result.data));
				smsId = json.getString("id");
				// The resend delay comes from the server, unlike registration's fixed 60.
				count = json.getInt("resend");
				countDown();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			bt_code.setEnabled(true);
			showDialogTips(result.toErrorStr());
		}
	}

	/**
	 * 获取验证码
	 */
	private void getSmsCode() {
		phone = UserManager.getText(et_phone);
		if (StringUtil.isBlank(phone)) {
			showToast(R.string.msg_input_phone);
			return;
		}
		if (!UserManager.isValidPhone(phone)) {
			showToast(R.string.msg_input_right_phone);
			return;
		}
		showProgressDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("type", "102");
		params.put("app", AppConfig.APP_NAME);
		params.put("device", AppConfig.DEVICE_ID);
		params.put("nonce", System.currentTimeMillis() + "");
		params.put("sign", SignUtil.sign(params));
		getRequest().sendSmsCode(Msg_SendSms, params);
		// The button is disabled until the countdown ends, or until a failed reply re-enables it.
		bt_code.setEnabled(false);
	}

	private void countDown() {
		// Shows the starting value and posts the first tick; the case 1 branch of receiveMessage
		// posts the later ones.
		bt_code.setEnabled(false);
		bt_code.setText(count + "s");
		Message msg = new Message();
		msg.what = 1;
		_handler.sendMessageDelayed(msg, 1000);
	}
}
