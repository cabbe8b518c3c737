/*
 * Phone-number registration screen: the user requests an SMS code, types it in and submits, and
 * the saved user then goes on to profile completion or the index screen. Requests go out through
 * getRequest() with a message id. Replies come back to receiveMessage as RequestResult objects in
 * msg.obj: ids above 10000 are replies, while Msg_Countdown (1) is a local timer tick. The phone
 * and code are kept in fields between a request and its reply, and count plus delayed
 * Msg_Countdown messages drive the code button's label.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.pelrimex.util.PreferenceUtil;
import com.pelrimex.util.ResourceUtil;
import com.pelrimex.util.ScreenUtil;
import com.pelrimex.util.StringUtil;
import com.pelrimex.util.UserManager;
import com.pelrimex.util.LogUtil;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.info.RequestResult;
import com.pelrimex.info.UserInfo;
import com.pelrimex.view.ConfirmDialog;
import com.pelrimex.view.dialog.WebDialog;
import com.pelrimex.util.ViewUtil;

/**
 * 注册页面
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	@BindView(R.id.et_phone)
	EditText et_phone;

	@BindView(R.id.et_code)
	EditText et_code;

	@BindView(R.id.tv_agreement)
	TextView tv_agreement;

	@BindView(R.id.bt_code)
	Button bt_code;

	@BindView(R.id.iv_top)
	ImageView iv_top;

	/**
	 * Reply ids all sit above 10000 because receiveMessage treats any larger id as a network reply
	 * carrying a RequestResult.
	 */
	private final int Msg_Login = 10001;
	private final int Msg_Send_Sms = 10002;
	private final int Msg_Register = 10003;
	private final int Msg_Reset = 10004;
	private final int Msg_Bind = 10005;

	private String phone;
	private String smsCode;

	/**
	 * Seconds left before the code button is enabled again; set to 60 when a code is sent and
	 * lowered by each tick.
	 */
	private int count = 0;

	@Override
	protected void receiveBadRequest(Message msg) {
		// requestSmsCode disabled the button, so a failed SMS request must enable it again or the
		// user cannot ask for another code.
		if (msg.what == Msg_Send_Sms)
			bt_code.setEnabled(true);
	}

	@Override
	protected void receiveMessage(Message msg) {
		RequestResult result = null;
		// Countdown ticks (what == 1) skip this block and leave result null; handleCountDown does
		// not read it.
		if (msg.what > 10000) {
			result = (RequestResult) msg.obj;
			closeAllDialog();
			// httpStatus is the transport outcome; the handlers then check status and code inside
			// the body.
			if (result.httpStatus == 200) {
				if (result.data != null) {
					LogUtil.d(TAG, StringUtil.toStr(result.data));
				}
			} else {
				showToast(R.string.bad_request);
				return;
			}
		}
		switch (msg.what) {
        case Msg_Countdown:
        	handleCountDown();
			break;
		case Msg_Login:
			handleLogin(result);
			break;
		case Msg_Send_Sms:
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
		setContentView(R.layout.activity_register);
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
		// Binding must come first, since the listeners below use the bound bt_code.
		ButterKnife.bind(this);
		bt_code.setOnClickListener(this);
		findViewById(R.id.bt_operate).setOnClickListener(this);
		findViewById(R.id.view_back).setOnClickListener(this);

		// Keeps the header image at a 1080:641 ratio. On a 720-pixel-wide screen the height is
		// 720*641/1080 = 427 after integer division.
		ViewUtil.setHeight(iv_top, ScreenUtil.getScreenWidth() * 641 / 1080);
		getImageLoader().loadImage(
				R.drawable.img_bk_login_top, iv_top);

		SpannableString sp = null;  
		sp = new SpannableString("《示例用户协议及隐私条款》");   
		sp.setSpan(new ClickableSpan(){   
			@Override  
			public void onClick(View widget) {
				// Each tap creates a new dialog and stores it in mDialogWebView.
				mDialogWebView = new WebDialog(mContext);
				mDialogWebView.loadUrl("http://www.prizeapp.example/register/protocol");
			}   

			@Override  
			public void updateDrawState(TextPaint ds) {   
				super.updateDrawState(ds);   
				ds.setColor(ResourceUtil.getColor(R.color.font_grey));
				ds.setUnderlineText(true);      
			}       
		}, 0, "《示例用户协议及隐私条款》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		// A transparent highlight stops the tapped span from being tinted. LinkMovementMethod
		// below is what lets the ClickableSpan receive taps at all.
		tv_agreement.setHighlightColor(Color.TRANSPARENT); 
		tv_agreement.append(sp); 
		tv_agreement.setMovementMethod(LinkMovementMethod.getInstance()); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_code:
			requestSmsCode();
			break;
		case R.id.bt_operate:
			register();
			break;
		case R.id.view_back:
			finish();
			break;
		default:
			showToast("该功能暂未开放！敬请期待！");
			break;
		}
	}

	/**
	 * 注册
	 */
	private void register() {
		// Checks run in order: phone present, phone format, then code present. The first failure
		// shows its toast and nothing is sent.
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
		requestRegister();
	}

	/**
	 * 注册
	 */
	private void requestRegister() {
		showProgressDialog();
		// A fresh nonce is created and signed for every submit.
		String nonce = UserManager.createNonce();
		getRequest().register(Msg_Register, phone, smsCode,
				UserManager.createSign(nonce));
	}

	private void handleRegister(RequestResult result) {
		closeProgressDialog();
		// There are three outcomes. A status other than 200 shows the error string, status 200
		// with a non-zero code shows the server message for that code, and only code 0 goes on to
		// parse the user.
		if (result.status == 200) {
			if(result.code == 0) {
				UserInfo user = JSON.parseObject(result.data, UserInfo.class);
				if (user == null) {
					showDialogTips(ErrorMessages.getMessage(Msg_Register));
					return;
				}
				//保存登录信息
				showToast(R.string.msg_register_ok);
				// The account name is the phone typed on this screen, read from the field set in
				// register().
				user.setName(phone);
				user.setLoginTime(System.currentTimeMillis());
				UserManager.saveUser(user);
				// New users go to PerfectDataActivity. Others go to IndexActivity with
				// FLAG_ACTIVITY_CLEAR_TOP, so screens above an existing index instance are
				// removed. Either way this screen finishes.
				if (user.isFirstIn()) {
					mIntent = new Intent();
					mIntent.setClass(this, PerfectDataActivity.class);
					startActivity(mIntent);
					finish();
				} else {
					mIntent = new Intent();
					mIntent.setClass(this, IndexActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mIntent);
					finish();
				}
			} else {
				showDialogTips(ErrorMessages.getServerMessage(result.code));
			}
		} else {
			showDialogTips(result.toErrorStr());
		}
	}

	private void handleReset(RequestResult result) {
		if (result.status == 200) {
			// The user is logged out before the dialog appears, so dismissing it without pressing
			// the button still leaves them logged out.
			UserManager.logout();
			showDialog("操作提示",
					ResourceUtil.getString(R.string.tip_reset_pwd_success),
					null, "确定", new ConfirmDialog.ButtonListener() {
						@Override
						public void onClickLeftButton() {

						}

						@Override
						public void onClose() {
							closeAllDialog();
						}

						@Override
						public void onClickRightButton() {
							// Clears the remembered-password flag before opening the login screen.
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
			// Marks the cached current user as bound and saves it.
			UserInfo user = getApp().getUserInfo();
			user.setBinded(true);
			UserManager.saveUser(user);
			finish();
		} else {
			showDialogTips(result.toErrorStr());
		}
	}

	private final int Msg_Countdown = 1;
	
	private void handleCountDown() {
		// Decrements before display. From 60 the labels run 59s down to 10s, then 09s to 00s, and
		// the tick after 00s takes count to -1, enables the button and restores its text. Values
		// below 10 get a leading zero so the label stays two digits.
		count--;
		if (count < 0) {
			bt_code.setEnabled(true);
			bt_code.setText("获取验证码");
		} else {
			if (count < 10) {
				Message msg = new Message();
				msg.what = Msg_Countdown;
				_handler.sendMessageDelayed(msg, 1000);
				bt_code.setText("0" + count + "s");
			} else {
				Message msg = new Message();
				msg.what = Msg_Countdown;
				_handler.sendMessageDelayed(msg, 1000);
				bt_code.setText(count + "s");
			}
		}
	}
	
	private void handleSendSms(RequestResult result) {
		closeProgressDialog();
		if (result.status == 200) {
			if(result.code == 0) {
				// Only a code 0 reply starts the countdown; every other outcome enables the button
				// again right away.
				count = 60;
				countDown();
			} else {
				bt_code.setEnabled(true);
				showDialogTips(ErrorMessages.getServerMessage(result.code));
			}
		} else {
			bt_code.setEnabled(true);
			showDialogTips(result.toErrorStr());
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void requestSmsCode() {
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
		getRequest().sendSms(Msg_Send_Sms, phone);
		// Stays disabled until handleSendSms or receiveBadRequest enables it again, or the
		// countdown ends.
		bt_code.setEnabled(false);
	}

	private void countDown() {
		// Shows the starting value, e.g. 60s, and posts the first tick one second later;
		// handleCountDown posts the rest.
		bt_code.setEnabled(false);
		bt_code.setText(count + "s");
		Message msg = new Message();
		msg.what = Msg_Countdown;
		_handler.sendMessageDelayed(msg, 1000);
	}

	private void handleLogin(RequestResult result) {
		// Same flow as handleRegister's success path, but without the code check or the
		// first-login branch, and this screen is not finished.
		if (result.status == 200) {
			UserInfo user = JSON.parseObject(result.data, UserInfo.class);
			if (user == null) {
				showDialogTips(ErrorMessages.getMessage(Msg_Register));
				return;
			}
			//保存登录信息
			showToast("登录成功！");
			user.setName(phone);
			user.setLoginTime(System.currentTimeMillis());
			UserManager.saveUser(user);
			mIntent = new Intent();
			mIntent.setClass(this, IndexActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
		} else {
			showDialogTips(result.toErrorStr());
		}
	}

	/**
	 * Dialog showing the agreement page; replaced on each tap of the link.
	 */
	WebDialog mDialogWebView;
}
