/*
 * Signs a user in by phone and password, phone and SMS code, or WeChat authorization, then opens
 * the next screen. Each server request carries a message code above 10000, and its reply comes
 * back through receiveMessage, which rejects non-200 replies before handleLogin or handleSendSms
 * runs. Code 1 is a local message that drives a one-second countdown on the code button.
 * Type_Login switches between password mode (1) and SMS mode (2), and the fields phone, psd and
 * isRememberPsd are shared by checkUser, the login requests and handleLogin, which may save the
 * credentials. The WeChat result arrives through the notification registered in init and is
 * handled by onWeixinLoginBack.
 */
package com.pelrimex.hizhua.account;

import android.content.Intent;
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

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.xy.lib.app.Prefs;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.BitmapUtils;
import com.xy.lib.util.DataHolder;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.PhoneChecker;
import com.xy.lib.util.StringUtils;
import com.xy.lib.info.RequestResult;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.app.SessionManager;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.core.MachineUtils;
import com.pelrimex.core.StatsHelper;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.find.ActVideoList;
import com.pelrimex.hizhua.game.ActMachineWatch;
import com.pelrimex.hizhua.index.ActIndex;
import com.pelrimex.hizhua.index.ActUser;
import com.pelrimex.hizhua.user.ActProductList;
import com.pelrimex.info.UserInfo;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ActLogin extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.iv_top)
    ImageView iv_top;
    @BindView(R.id.cb_remember)
    CheckBox cb_remember;
    @BindView(R.id.et_user)
    EditText et_user;
    @BindView(R.id.et_pwd)
    EditText et_pwd;
    @BindView(R.id.tv_login_type)
    TextView tv_login_type;
    @BindView(R.id.bt_code)
    Button bt_code;
    @BindView(R.id.tv_register)
    TextView tv_register;

    /**
     * Value of the "Action_From_To" extra. It picks the back behaviour in onClick and the
     * destination in goNextPage. A null, blank or unknown value leads to ActIndex.
     */
    private String action;

    /**
     * Request message codes. All are above 10000, which is how receiveMessage tells server
     * replies, with a RequestResult in obj, from local messages.
     */
    private final int Msg_Login = 10001;
    private final int Msg_Login_WX = 10002;
    private final int Msg_Login_Account = 10003;
    private final int Msg_Login_Sms = 10004;
    private final int Msg_Send_Sms = 10005;

    /**
     * Local timer message. It is below 10000, so receiveMessage does not read its obj as a
     * RequestResult.
     */
    private final int Msg_Countdown = 1;

    /**
     * Phone and secret from the last submit. psd is the password in mode 1 or the SMS code in mode
     * 2.
     */
    private String phone;
    private String psd;

    /**
     * Seconds left on the SMS resend countdown. It is set to 60 after a code is sent and
     * decremented on each tick.
     */
    private int count = 0;
    /**
     * Login mode: 1 for password, 2 for SMS code. It starts at 1 and only changeLoginType flips
     * it.
     */
    private int Type_Login = 1;

    /**
     * Mirrors the remember checkbox and the stored "RememberPsd" flag.
     */
    private boolean isRememberPsd;

    /**
     * Re-enables the code button, which getSmsCode disabled, when the SMS request fails, so the
     * user can try again.
     */
    @Override
    protected void receiveBadRequest(Message msg) {
        if (msg.what == Msg_Send_Sms)
            bt_code.setEnabled(true);
    }

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult result = null;
        // Only server replies carry a RequestResult. A non-200 status ends here with a toast, so
        // the handlers below only ever see HTTP 200 replies.
        if (msg.what > 10000) {
            result = (RequestResult) msg.obj;
            if (result.httpStatus != 200) {
                closeProgressDialog();
                showToast(R.string.bad_request);
                return;
            }
        }

        switch (msg.what) {
            case Msg_Countdown:
                handleCountDown();
                break;

            case Msg_Login:
            case Msg_Login_WX:
            case Msg_Login_Account:
            case Msg_Login_Sms:
                handleLogin(result);
                break;

            case Msg_Send_Sms:
                handleSendSms(result);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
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

        action = getIntent().getStringExtra("Action_From_To");

        findViewById(R.id.bt_operate).setOnClickListener(this);
        findViewById(R.id.tv_forgetpsd).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.view_back).setOnClickListener(this);
        tv_login_type.setOnClickListener(this);
        bt_code.setOnClickListener(this);
        // Must be read before updateView, which uses it to decide whether to fill in the saved
        // account and password.
        isRememberPsd = Prefs.getBoolean2("RememberPsd", false);
        // The flag is saved on every toggle, so the choice persists even if no login is attempted.
        cb_remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isRememberPsd = isChecked;
                Prefs.putBoolean2("RememberPsd", isChecked);
            }
        });
        updateView();

        // Registers onWeixinLoginBack, by name, as the receiver of the WeChat authorization
        // result.
        addNotification(ResourceUtil.getString4(R.string.n_wx_login_back), "onWeixinLoginBack");

        // Scales the checkbox icon to 14 dp square. setCompoundDrawables needs bounds set first,
        // or the drawable is not drawn.
        Drawable left = BitmapUtils.getDrawable3(this, R.drawable.style_cb_psd);
        left.setBounds(0, 0, DisplayUtil.dp2px(14.0F), DisplayUtil.dp2px(14.0F));
        cb_remember.setCompoundDrawables(left, null, null, null);

        // Keeps the header at a 1080:915 ratio to screen width. A 1080 px wide screen gives 915
        // px; a 720 px screen gives 720*915/1080 = 610 px.
        ViewUtil.setHeight(iv_top, DisplayUtil.getScreenWidth() * 915 / 1080);
        ImageLoader.loadResImageWithOption(this, R.drawable.img_bk_login_top, iv_top);

        ViewUtil.styleAsLink(tv_login_type);
        ViewUtil.styleAsLink(tv_register);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_back:
                // When the screen was opened after a password reset, back goes to ActIndex with
                // CLEAR_TOP instead of only closing this screen.
                if ("Action_Rest_PassWord".equals(action)) {
                    mIntent = new Intent(this, ActIndex.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mIntent);
                }
                finish();
                break;

            case R.id.bt_operate:
                checkUser();
                break;

            case R.id.tv_login_type:
                changeLoginType();
                break;

            case R.id.tv_forgetpsd:
                startActivity(ActResetPsd.class);
                break;

            case R.id.tv_register:
                startActivity(ActRegister.class);
                break;
            case R.id.bt_code:
                getSmsCode();
                break;
            default:
                showToast(R.string.please_expect);
                break;
        }
    }

    @OnClick(R.id.bt_login_wx)
    public void onClickLoginWx() {
        StatsHelper.trackEvent("on_click_wx_login");

        // Without the WeChat app the request cannot be sent, so the user is told and no progress
        // dialog is shown.
        if (!getApp().getWxApi().isWXAppInstalled()) {
            showToast(R.string.error_no_weixin);
            return;
        }

        // The dialog stays up until onWeixinLoginBack or the login reply closes it.
        showProgressDialog();

        // scope requests access to user info; state is a fixed value that is returned with the
        // authorization response.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "hizhua_wx_login";
        getApp().getWxApi().sendReq(req);
    }

    /**
     * Validates the form and starts the login that matches Type_Login. The phone must pass
     * PhoneChecker. In mode 1 the password must be 6 to 20 characters; in mode 2 the code must be
     * 3 to 100 characters, while the field's filter limits input to 6. For example, a 5-character
     * password stops at the length toast and nothing is sent.
     */
    private void checkUser() {
        phone = ViewUtil.getText(et_user);
        if (StringUtils.isEmpty(phone)) {
            showToast(R.string.msg_input_phone);
            return;
        }

        if (!PhoneChecker.getInstance().isPhoneNumber(phone)) {
            showToast(R.string.msg_input_right_phone);
            return;
        }

        psd = ViewUtil.getText(et_pwd);
        if (Type_Login == 1) {
            if (StringUtils.isBlank(psd)) {
                showToast(R.string.msg_input_psd);
                return;
            }

            if (psd.length() < 6 || psd.length() > 20) {
                showToast(R.string.msg_input_right_psd);
                return;
            }

            login_account();
        } else {
            if (StringUtils.isBlank(psd)) {
                showToast(R.string.msg_input_sms);
                return;
            }

            if (psd.length() < 3 || psd.length() > 100) {
                showToast(R.string.msg_input_right_sms);
                return;
            }

            login_sms();
        }
    }

    /**
     * Restores the checkbox and, if remembering is on, the saved account and password. A blank
     * stored account returns before the password is read, so a password is never filled in without
     * its account.
     */
    private void updateView() {
        if (isRememberPsd) {
            cb_remember.setChecked(true);

            String s = Prefs.getString3("UserAccount");
            if (StringUtils.isBlank(s)) {
                return;
            }

            et_user.setText(s);

            String pwd = Prefs.getString3("PassWord");
            if (StringUtils.isBlank(pwd)) {
                return;
            }
            et_pwd.setText(pwd);
        } else {
            cb_remember.setChecked(false);
        }
    }

    /**
     * Flips the mode and reconfigures the second field. Mode 1 masks input up to 20 characters and
     * shows the remember box. Mode 2 shows the code button, uses plain text up to 6 characters and
     * hides the remember box. The field is cleared both ways, so a password is never carried over
     * as a code or the reverse.
     */
    private void changeLoginType() {
        Type_Login = Type_Login == 1 ? 2 : 1;
        if (Type_Login == 1) {
            bt_code.setVisibility(View.GONE);
            et_pwd.setHint(R.string.text_pwd);
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            et_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            et_pwd.setText("");
            tv_login_type.setText(R.string.button_login_sms);
            cb_remember.setVisibility(View.VISIBLE);
        } else {
            bt_code.setVisibility(View.VISIBLE);
            et_pwd.setHint(R.string.text_sms);
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
            et_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            et_pwd.setText("");
            tv_login_type.setText(R.string.button_login_pwd);
            cb_remember.setVisibility(View.GONE);
        }
    }

    private void login_account() {
        showProgressDialog(R.string.logining);
        getRequest().loginByAccount(Msg_Login_Account, phone, psd);
    }

    /**
     * The channel name is mapped to a code and sent with the SMS login.
     */
    private void login_sms() {
        showProgressDialog(R.string.logining);
        String chan = MachineUtils.getUmengChannel();
        getRequest().loginBySms(Msg_Login_Sms, phone, psd, MachineUtils.mapKeyToCode(chan));
    }

    /**
     * Makes calls to onWeixinLoginBack run one at a time.
     */
    Lock lock = new ReentrantLock();

    /**
     * Handles the WeChat authorization result. A denied request shows an error dialog, and a
     * cancel only closes the progress dialog. A successful result sends the auth code to the
     * server as a Msg_Login_WX request, which handleLogin finishes. Other error codes get no case
     * here.
     */
    public void onWeixinLoginBack(Object object) {
        lock.lock();
        try {
            BaseResp resp = (BaseResp) object;
            if (resp != null) {
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        closeProgressDialog();
                        LogUtils.error("登录失败！Code:" + resp.errCode + "  message:" + resp.errStr);
                        showDialogTips(ErrorMessages.getErrorMessage(10004));
                        break;

                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        closeProgressDialog();
                        LogUtils.error("登录失败！用户取消！");
                        break;

                    case BaseResp.ErrCode.ERR_OK:
                        SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                        String code = sendResp.code;
                        if (code != null) {
                            // the same auth code is only sent to the server once
                            if (!StringUtils.equals(code, (String) DataHolder.getInstance().get(TAG))) {
                                // The code is stored under TAG before the request, so a second
                                // delivery of the same code fails the check above and sends no new
                                // request.
                                DataHolder.getInstance().put(TAG, code);

                                showProgressDialog(R.string.logining);

                                String channel = MachineUtils.getUmengChannel();
                                log("login by wx code");
                                // The official channel is sent as null; any other channel name is
                                // passed unchanged.
                                channel = ResourceUtil.getString4(R.string.s_channel_official).equals(channel) ? null : channel;

                                // Cleared so that handleLogin neither uses an earlier typed phone
                                // as the user name nor saves it.
                                phone = null;
                                getRequest().loginByWx(Msg_Login_WX, code, channel);
                            }
                        } else {
                            showDialog(R.string.error_bad_data);
                        }
                        break;

                }
            } else {
                showDialogTips(R.string.error_bad_data);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Handles the reply for every login type. A reply counts only if it parses to a UserInfo with
     * a non-zero uid. The session then starts with the current time as login time and, for phone
     * logins, the phone as the name.
     */
    private void handleLogin(RequestResult result) {
        closeProgressDialog();

        if (result.isOk()) {
            UserInfo info = JsonUtils.parseObject(result.data, UserInfo.class);
            if (info != null && info.getUid() != 0) {
                showToast(R.string.login_success);

                if (phone != null) {
                    info.setName(phone);
                }
                info.setLoginTime(System.currentTimeMillis());
                SessionManager.getInstance().login(info);

                // Credentials are saved only for password logins with remember on and user type 1.
                if (isRememberPsd && Type_Login == 1 && info.getUserType() == 1) {
                    Prefs.putString2("UserAccount", phone);
                    Prefs.putString2("PassWord", psd);
                }

                // The first login of a type 1 user goes to ActPerfectData instead of the usual
                // destination.
                if(info.isFirstIn() && info.getUserType() == 1) {
                    mIntent = new Intent(this, ActPerfectData.class);
                    startActivity(mIntent);
                    finish();
                } else {
                    goNextPage();
                }
            } else {
                // An ok reply without a usable user is shown as a generic error dialog.
                showDialogTips(ErrorMessages.getErrorMessage(10003));
            }
        } else {
            showDialogByCode(result.code);
        }
    }

    /**
     * Each tick decrements count and posts the next tick one second later, showing two digits: 9
     * shows "09s" and 12 shows "12s". Once count drops below 0, the button is re-enabled with its
     * label and no further tick is posted. Starting from 60, that takes 61 ticks, from 59 down to
     * -1.
     */
    private void handleCountDown() {
        count--;
        if (count < 0) {
            bt_code.setEnabled(true);
            bt_code.setText(ResourceUtil.getString4(R.string.text_get_sms));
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

    /**
     * On success, starts the 60-second countdown with the button still disabled. On failure,
     * restores the button and shows the message for the error code.
     */
    private void handleSendSms(RequestResult result) {
        closeProgressDialog();

        if (result.isOk()) {
            count = 60;
            countDown();
        } else {
            bt_code.setEnabled(true);
            bt_code.setText(ResourceUtil.getString4(R.string.text_get_sms));
            showDialogByCode(result.code);
        }
    }

    /**
     * Maps action to the next activity. Blank and unrecognized values both go to ActIndex with
     * CLEAR_TOP; the others open on top of the stack. This screen finishes in every case.
     */
    private void goNextPage() {
        mIntent = new Intent();
        if (StringUtils.isBlank(action)) {
            mIntent.setClass(this, ActIndex.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
        } else if ("Action_MechineAc_To_ProductAc".equals(action)) {
            mIntent.setClass(this, ActProductList.class);
            startActivity(mIntent);
        } else if ("Action_MechineAc_To_MechineAc".equals(action)) {
            mIntent.setClass(this, ActMachineWatch.class);
            startActivity(mIntent);
        } else if ("Action_MainAc_To_UserAc".equals(action)) {
            mIntent.setClass(this, ActUser.class);
            startActivity(mIntent);
        } else if ("To_UserActivity".equals(action)) {
            mIntent.setClass(this, ActUser.class);
            startActivity(mIntent);
        } else if ("To_VideoActivity_My".equals(action)) {
            mIntent.setClass(this, ActVideoList.class);
            mIntent.putExtra("Activity_Type", "my_videos");
            startActivity(mIntent);
        } else {
            mIntent.setClass(this, ActIndex.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
        }
        finish();
    }

    /**
     * Checks the phone the same way checkUser does, then requests a code. The button is disabled
     * right after sending and stays disabled until a failed reply re-enables it or the countdown
     * ends.
     */
    private void getSmsCode() {
        phone = ViewUtil.getText(et_user);
        if (StringUtils.isBlank(phone)) {
            showToast(R.string.msg_input_phone);
            return;
        }

        if (!PhoneChecker.getInstance().isPhoneNumber(phone)) {
            showToast(R.string.msg_input_right_phone);
            return;
        }
        showProgressDialog();

        getRequest().sendSmsCode(Msg_Send_Sms, phone);
        bt_code.setEnabled(false);
    }

    /**
     * Shows the starting count and posts the first tick; handleCountDown continues from there.
     */
    private void countDown() {
        bt_code.setEnabled(false);
        bt_code.setText(count + "s");
        Message msg = new Message();
        msg.what = Msg_Countdown;
        _handler.sendMessageDelayed(msg, 1000);
    }
}
