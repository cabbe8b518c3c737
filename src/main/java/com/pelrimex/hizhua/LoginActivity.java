/*
 * Runs the login screen, which offers three ways in: phone plus password, phone plus SMS code, or
 * WeChat authorization. Each network request is tagged with a message id above 10000, and its
 * RequestResult comes back through receiveMessage. That method drops replies that are not HTTP 200
 * and routes the rest to handleLogin or handleSendSms. The phone, psd, Type_Login and action
 * fields are shared state: input methods set them, and handleLogin reads them later to save
 * credentials and pick the next page. The SMS button countdown re-posts Msg_Countdown on _handler
 * once a second until count falls below zero.
 */
package com.pelrimex.hizhua;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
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
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.pelrimex.util.DrawableUtil;
import com.pelrimex.util.PreferenceUtil;
import com.pelrimex.util.ScreenUtil;
import com.pelrimex.util.SignUtil;
import com.pelrimex.util.StatisticsUtil;
import com.pelrimex.util.StringUtil;
import com.pelrimex.util.UserManager;
import com.pelrimex.util.ViewUtil;
import com.pelrimex.util.LogUtil;
import com.pelrimex.app.AppConfig;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.info.RequestResult;
import com.pelrimex.info.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.et_user)
    EditText et_user;

    @BindView(R.id.et_pwd)
    EditText et_pwd;

    @BindView(R.id.cb_remember)
    CheckBox cb_remember;

    @BindView(R.id.bt_code)
    Button bt_code;

    @BindView(R.id.iv_top)
    ImageView iv_top;
    @BindView(R.id.tv_login_type)
    TextView  tv_login_type;

    /**
     * Ids above 10000 mark network replies whose msg.obj is a RequestResult, and receiveMessage
     * depends on that threshold to decide when to cast.
     */
    private final int Msg_Login         = 10001;
    private final int Msg_Login_WX      = 10002;
    private final int Msg_Login_Account = 10003;
    private final int Msg_Login_Sms     = 10004;

    private final int Msg_Send_Sms = 10005;
    /**
     * Kept below 10000 so receiveMessage never casts the empty msg.obj of a countdown tick to
     * RequestResult.
     */
    private final int Msg_Countdown = 1;
    /**
     * Seconds left before the SMS button is enabled again; set to 60 on a successful send and
     * decremented once per tick.
     */
    private int count = 0;

    private final int Type_Login_Pwd = 1;
    private final int Type_Login_Sms = 2;

    /**
     * Toggled by changeLoginType; it selects the validation rules in checkUser and limits
     * credential saving in handleLogin to password mode.
     */
    private int Type_Login = Type_Login_Pwd;

    /**
     * Hold the last submitted input; psd is either the password or the SMS code, depending on
     * Type_Login, and both are read again when the reply arrives.
     */
    private String phone, psd;

    /**
     * Last WeChat auth code sent to the server, used to ignore a second callback carrying the same
     * code.
     */
    private String codeTmp;

    private boolean isRememberPsd;

    /**
     * Taken from the "Action_From_To" extra; it decides where goNextPage goes and whether back
     * returns to IndexActivity.
     */
    private String action;

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult rr = null;
        // Only replies to network requests are checked, so a countdown tick with no obj passes
        // straight to the switch.
        if (msg.what > 10000) {
            rr = (RequestResult) msg.obj;
            // A failed HTTP exchange ends here with a generic toast, and the handle methods below
            // never run.
            if (rr.httpStatus != 200) {
                closeProgressDialog();
                showToast(R.string.bad_request);
                return;
            }
        }
        switch (msg.what) {
            case Msg_Login:
                handleLogin(rr);
                break;
            // All three login variants return the same user payload, so they share one handler.
            case Msg_Login_WX:
            case Msg_Login_Account:
            case Msg_Login_Sms:
                handleLogin(rr);
                break;
            case Msg_Send_Sms:
                handleSendSms(rr);
                break;
            case Msg_Countdown:
                handleCountDown();
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // Closes any dialog left open, for example the one shown before switching to the WeChat
        // app in onClickLoginWx.
        closeProgressDialog();
        super.onResume();
    }

    /*
     * 初始化
     */
    private void init() {
        ButterKnife.bind(this);
        action = getIntent().getStringExtra("Action_From_To");
        findViewById(R.id.bt_operate).setOnClickListener(this);
        findViewById(R.id.tv_forgetpsd).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.view_back).setOnClickListener(this);
        tv_login_type.setOnClickListener(this);
        bt_code.setOnClickListener(this);

        // The remembered flag is read before updateView uses it, and the listener writes every
        // later toggle back to preferences straight away.
        isRememberPsd = PreferenceUtil.getBoolean("RememberPsd", false);
        cb_remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isRememberPsd = isChecked;
                PreferenceUtil.putBoolean("RememberPsd", isRememberPsd);
            }
        });
        // Calling setChecked inside updateView can fire the listener, but at most it writes back
        // the same value it just read.
        updateView();

        // Removing first keeps this activity registered only once; the notifier finds the callback
        // by the method name "onWeixinLoginBack", so renaming that method breaks WeChat login.
        getApp().getNotifier().removeObserver(this, "Notification_Login_WX_Back");
        getApp().getNotifier().addObserver(this, "Notification_Login_WX_Back", "onWeixinLoginBack");
        Drawable leftDrawable = DrawableUtil.getDrawable(this, R.drawable.style_cb_psd);
        // setCompoundDrawables uses the drawable bounds exactly as given, so they are set here to
        // a 14dp square.
        leftDrawable.setBounds(0, 0, ScreenUtil.dpToPx(14.0F), ScreenUtil.dpToPx(14.0F));
        cb_remember.setCompoundDrawables(leftDrawable, null, null, null);

        // Keeps the header at a 1080:641 aspect ratio; on a 720px-wide screen, 720*641/1080 gives
        // 427px after integer division.
        ViewUtil.setHeight(iv_top, ScreenUtil.getScreenWidth() * 641 / 1080);
        getImageLoader().display(R.drawable.img_bk_login_top, iv_top);

        // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
        // switched back on in the next line.
        tv_login_type.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tv_login_type.getPaint().setAntiAlias(true);

    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_code:
                getSmsCode();
                break;
            case R.id.bt_operate:// 登录
                checkUser();
                break;
            case R.id.tv_forgetpsd:// 忘记密码
                mIntent = new Intent(this, ResetPsdActivity.class);
                startActivity(mIntent);
                break;

            case R.id.tv_login_type:
                changeLoginType();
                break;

            case R.id.tv_register:// 注册页面
                mIntent = new Intent(this, RegisterActivity.class);
                startActivity(mIntent);
                break;
            case R.id.view_back:
                // When the user arrives from a password reset, back goes to IndexActivity and
                // clears the activities above it rather than returning to the reset flow.
                if ("Action_Rest_PassWord".equals(action)) {
                    mIntent = new Intent(this, IndexActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mIntent);
                }
                finish();
                break;
            default:
                showToast(R.string.please_expect);
                break;
        }
    }

    @OnClick(R.id.tv_login_wx)
    public void onClickLoginWx() {
        // The click is recorded even when WeChat is not installed.
        StatisticsUtil.onEvent("on_click_wx_login");
        if (!getApp().getWxApi().isWXAppInstalled()) {
            showToast(R.string.error_no_weixin);
        } else {
            showProgressDialog();
            // The auth result comes back asynchronously through the notifier into
            // onWeixinLoginBack, and that method closes the dialog opened here.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "hizhua_wx_login";
            getApp().getWxApi().sendReq(req);
        }
    }

    /**
     * Checks the phone first, then psd under the rules for the current mode, and sends only one
     * request; for example, "12345" in password mode fails the 6 to 20 length check and sends
     * nothing.
     */
    private void checkUser() {
        phone = UserManager.getText(et_user);
        if (StringUtil.isEmpty(phone)) {
            showToast(R.string.msg_input_phone);
            return;
        } else if (!UserManager.isPhoneValid(phone)) {
            showToast(R.string.msg_input_right_phone);
            return;
        }

        psd = UserManager.getText(et_pwd);
        if (Type_Login == Type_Login_Pwd) {
            if (StringUtil.isBlank(psd)) {
                showToast(R.string.msg_input_psd);
                return;
            } else if (psd.length() < 6 || psd.length() > 20) {
                showToast(R.string.msg_input_right_psd);
                return;
            }
            login_account();
        } else {
            if (StringUtil.isBlank(psd)) {
                showToast(R.string.msg_input_sms);
                return;
            } else if (psd.length() < 3 || psd.length() > 100) {
                showToast(R.string.msg_input_right_sms);
                return;
            }
            login_sms();
        }

    }

    /**
     * The saved password is filled in only when a saved account exists, so an account-less
     * password is never shown.
     */
    private void updateView() {
        if (isRememberPsd) {
            cb_remember.setChecked(true);
            String tmp = PreferenceUtil.getString("UserAccount");
            if (!StringUtil.isBlank(tmp)) {
                et_user.setText(tmp);
                tmp = PreferenceUtil.getString("PassWord");
                if (!StringUtil.isBlank(tmp)) {
                    et_pwd.setText(tmp);
                }
            }
        } else {
            cb_remember.setChecked(false);
        }
    }

    private void changeLoginType() {
        // Flips between the two modes; each branch then reconfigures the shared et_pwd field for
        // that mode.
        Type_Login = Type_Login == Type_Login_Pwd ? Type_Login_Sms : Type_Login_Pwd;
        if (Type_Login == Type_Login_Pwd) {
            bt_code.setVisibility(View.GONE);
            et_pwd.setHint(R.string.text_pwd);
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // The length cap of 20 matches the longest password checkUser accepts, and clearing
            // the text stops a typed value carrying over between modes.
            et_pwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
            et_pwd.setText("");
            tv_login_type.setText(R.string.button_login_sms);
            cb_remember.setVisibility(View.VISIBLE);
        } else {
            bt_code.setVisibility(View.VISIBLE);
            et_pwd.setHint(R.string.text_sms);
            // The code is entered as visible text, capped at 6 characters by the filter below.
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
            et_pwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
            et_pwd.setText("");
            tv_login_type.setText(R.string.button_login_pwd);
            // The remember box is hidden because handleLogin saves credentials only for password
            // logins.
            cb_remember.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a signed request: the nonce is the current time in milliseconds, and the sign is
     * computed before it is added, so it is not part of its own input.
     */
    private void login() {
           showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("name", phone);
        params.put("password", psd);
        params.put("nonce", System.currentTimeMillis() + "");
        params.put("app", AppConfig.APP_ID);
        params.put("device", AppConfig.DEVICE_ID);
        String sign = SignUtil.sign(params);
        params.put("sign", sign);
        getRequest().loginWithParams(Msg_Login,params);

    }

    private void login_account() {
        showProgressDialog(R.string.logining);
        // Password mode sends the raw phone and password; the reply comes back as
        // Msg_Login_Account.
        getRequest().login(Msg_Login_Account, phone, psd);
    }

    private void login_sms() {
        showProgressDialog(R.string.logining);
        String DeviceId = UserManager.getDeviceId();
        // SMS login also sends the device id, passed through UserManager.encodeDevice.
        getRequest().loginSms(Msg_Login_Sms, phone, psd, UserManager.encodeDevice(DeviceId));
    }

    /*
     * 微信登录回调
     */
    public void onWeixinLoginBack(Object resp) {
        closeProgressDialog();
        BaseResp baseResp = (BaseResp) resp;
        // Casting null succeeds, so the null check after the cast still catches a missing
        // response.
        if (baseResp == null) {
            showDialogTips("登录失败！返回数据异常！");
            return;
        }
        // Error codes not listed here are ignored, and the dialog has already been closed above.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The cast assumes the callback answers the SendAuth request sent in
                // onClickLoginWx.
                String code = ((SendAuth.Resp) baseResp).code;
                requestWxLogin(code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogUtil.debug("登录失败！用户取消！");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LogUtil.debug("登录失败！Code:" + baseResp.errCode + "  message:" + baseResp.errStr);
                showDialogTips(ErrorMessages.getRequestErrorTip(Msg_Login_Sms));
                break;
        }
   }

    /*
     * 微信登录
     */
    private void requestWxLogin(String code) {
        // Together with codeTmp, this drops a null code or a repeat delivery of the same code, so
        // one authorization yields at most one server login.
        synchronized (this) {
            if (code == null || code.equals(codeTmp)) {
                return;
            }
            codeTmp = code;
            // phone is cleared so handleLogin does not overwrite the WeChat user's name with a
            // number typed in an earlier attempt.
            phone = null;
            LogUtil.d(TAG, "wx code received");
            showProgressDialog(R.string.logining);
            String DeviceId = UserManager.getDeviceId();
            // The unknown-device value is sent as null instead of the sentinel string.
            getRequest().loginWx(Msg_Login_WX, code, (AppConfig.UNKNOWN_DEVICE.equals(DeviceId)) ? null : DeviceId);
        }
    }

    /*
     * 处理登录返回
     */
    private void handleLogin(RequestResult rr) {
        closeProgressDialog();
        // rr.status and rr.code are separate checks, and only status 200 with code 0 counts as a
        // successful login.
        if (rr.status == 200) {
            if (rr.code == 0) {
                UserInfo userInfo;
                try {
                    // A parse failure is treated the same as an empty payload and shown with the
                    // Msg_Login_Account error tip.
                    userInfo = JSON.parseObject(rr.data, UserInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    userInfo = null;
                }
                if (userInfo == null) {
                    showDialogTips(ErrorMessages.getRequestErrorTip(Msg_Login_Account));
                } else {
                    showToast("登录成功！");
                    // For password and SMS logins, the stored name becomes the phone number the
                    // user typed.
                    if (phone != null) {
                        userInfo.setName(phone);
                    }
                    userInfo.setLoginTime(System.currentTimeMillis());
                    UserManager.saveUserInfo(userInfo);
                    // Observers learn about the login before this screen navigates away.
                    getApp().getNotifier().postNotification("Notification_Login_Success_Back", (Object) null);

                    // Credentials are stored only when the box is checked, the login used a
                    // password and the user type is 1, which keeps SMS codes out of preferences.
                    if (isRememberPsd && Type_Login == Type_Login_Pwd && userInfo.getUserType() == 1) {
                        PreferenceUtil.putString("UserAccount", phone);
                        PreferenceUtil.putString("PassWord", psd);
                    }
                    // On a first login, user type 1 goes to PerfectDataActivity and type 2 to
                    // PhoneBindActivity; any other type matches no case, so the activity stays
                    // open.
                    if (userInfo.isFirstIn()) {// 完善资料/手机绑定
                        switch (userInfo.getUserType()) {
                            case 1:
                                mIntent = new Intent(this, PerfectDataActivity.class);
                                startActivity(mIntent);
                                finish();
                                break;
                            case 2:
                                mIntent = new Intent(this, PhoneBindActivity.class);
                                mIntent.putExtra("FirstBind", true);
                                startActivity(mIntent);
                                finish();
                                break;
                        }
                    } else {
                        goNextPage();
                    }
                }
            } else {
                showDialogTips(ErrorMessages.getResultErrorTip(rr.code));
            }
        } else {
            showDialogTips(rr.toErrorStr());
        }
    }

    /**
     * Starting from 60, the button shows "60s", then "59s" down to "09s" and "00s"; the tick after
     * that makes count -1, which re-enables it, about 61 seconds in all.
     */
    private void handleCountDown() {
        count--;
        if (count < 0) {
            bt_code.setEnabled(true);
            bt_code.setText("获取验证码");
        } else if (count < 10) {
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

    /*
     * 获取验证码
     */
    private void handleSendSms(RequestResult rr) {
        closeProgressDialog();
        if (rr.status == 200) {
            if (rr.code == 0) {
                // A successful send starts a 60-second lockout before another code can be
                // requested.
                count = 60;
                countDown();
            } else {
                // getSmsCode disabled the button before sending, so it is re-enabled here on
                // failure to allow a retry.
                bt_code.setEnabled(true);
                showDialogTips(ErrorMessages.getResultErrorTip(rr.code));
            }
        } else {
            bt_code.setEnabled(true);
            showDialogTips(rr.toErrorStr());
        }
    }

    /**
     * A blank or unknown action returns to IndexActivity and clears the activities above it,
     * "Login_2_Normal" only closes this page, and every branch ends with finish().
     */
    private void goNextPage() {
        mIntent = new Intent();
        if (StringUtil.isBlank(action)) {
            mIntent.setClass(LoginActivity.this, IndexActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
        } else if ("Action_MechineAc_To_ProductAc".equals(action)) {
            mIntent.setClass(LoginActivity.this, ProductListActivity.class);
            startActivity(mIntent);
        } else if ("Action_MechineAc_To_MechineAc".equals(action)) {
            mIntent.setClass(LoginActivity.this, MachineWatchActivity.class);
            startActivity(mIntent);
        } else if ("Action_MainAc_To_UserAc".equals(action)) {
            mIntent.setClass(LoginActivity.this, UserActivity.class);
            startActivity(mIntent);
        } else if ("To_UserActivity".equals(action)) {
            mIntent.setClass(LoginActivity.this, UserActivity.class);
            startActivity(mIntent);
        } else if ("To_VideoActivity_My".equals(action)) {
            mIntent.setClass(LoginActivity.this, VideoListActivity.class);
            mIntent.putExtra("Activity_Type", "my_videos");
            startActivity(mIntent);
        } else if ("Login_2_Normal".equals(action)) {
            // only close the login page
        } else {
            mIntent.setClass(LoginActivity.this, IndexActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
        }
        finish();
    }

    /**
     * Validates only the phone, then disables the button before the reply arrives so repeated taps
     * cannot send more codes.
     */
    private void getSmsCode() {
        phone = UserManager.getText(et_user);
        if (StringUtil.isBlank(phone)) {
            showToast(R.string.msg_input_phone);
        } else if (!UserManager.isPhoneValid(phone)) {
            showToast(R.string.msg_input_right_phone);
        } else {
            showProgressDialog();
            getRequest().sendSms(Msg_Send_Sms, phone);
            bt_code.setEnabled(false);
        }
    }

    /**
     * Starts the countdown chain; each tick in handleCountDown posts the next one until count
     * drops below zero.
     */
    private void countDown() {
        bt_code.setEnabled(false);
        bt_code.setText(count + "s");
        Message msg = new Message();
        msg.what = Msg_Countdown;
        _handler.sendMessageDelayed(msg, 1000);
    }

}
