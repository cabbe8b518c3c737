/*
 * Binds a phone number to the signed-in user in two network steps: first an SMS code is requested,
 * then the returned SMS id and the typed code are sent. Button clicks start each step, and the
 * replies arrive through receiveMessage. Message codes above 10000 carry a RequestResult, and code
 * 1 drives a once-per-second countdown that keeps the code button disabled. The smsId and count
 * fields carry state from the SMS reply into the bind request and the countdown. When the screen
 * is opened with the FirstBind extra, the back key, the return view and a successful bind each
 * reopen IndexActivity with CLEAR_TOP before finishing.
 */
package com.pelrimex.hizhua;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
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
import com.pelrimex.util.LogUtil;
import com.pelrimex.app.AppConfig;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.info.RequestResult;
import com.pelrimex.info.UserInfo;
import com.pelrimex.view.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机
 */
public class PhoneBindActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the launching intent's FirstBind extra, which defaults to false when absent. When
     * true, the title bar is set without the back variant, and leaving the screen goes through
     * IndexActivity.
     */
    private boolean FirstBind;

    @BindView(R.id.et_phone)
    EditText et_phone;
    @BindView(R.id.et_code)
    EditText et_code;
    @BindView(R.id.bt_code)
    Button bt_code;
    @BindView(R.id.view_return)
    View view_return;

    /**
     * Codes above 10000 mark network replies whose obj is a RequestResult. Msg_Countdown stays
     * below that line so receiveMessage skips result unpacking for timer ticks.
     */
    private final int Msg_SendSms = 10002;
    private final int Msg_Bind = 10005;
    private final int Msg_Countdown = 1;

    /**
     * smsId starts empty and is only set by a successful SMS reply. count holds the seconds left
     * on the resend countdown.
     */
    private String smsId = "";
    private String smsCode;
    private int count = 0;
    private String phone;


    /**
     * Re-enables the code button only when the failed request was the SMS send, because getSmsCode
     * disabled it right after sending. Bind failures leave no button to restore.
     */
    @Override
    protected void receiveBadRequest(Message msg) {
        if (msg.what == Msg_SendSms)
            bt_code.setEnabled(true);
    }

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult result = null;
        // For network replies, closes the dialogs and stops on any non-200 HTTP status, so the
        // handlers below only see HTTP-200 results. result stays null for timer ticks.
        if (msg.what > 10000) {
            result = (RequestResult) msg.obj;
            closeAllDialog();
            if (result.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }
        }
        switch (msg.what) {
            case Msg_SendSms:
                handleSms(result);
                break;
            case Msg_Bind:
                handleBind(result);
                break;
            case Msg_Countdown:
                // Each tick decrements before displaying. Starting from count 3, the button shows
                // 02s, 01s and 00s, then re-enables with its label on the tick that takes count to
                // -1.
                count--;
                if (count < 0) {
                    bt_code.setEnabled(true);
                    bt_code.setText("获取验证码");
                } else {
                    // Values below 10 get a leading zero, so 5 shows as 05s. Both branches
                    // schedule the next tick one second later.
                    if (count < 10) {
                        Message msgCd = new Message();
                        msgCd.what = Msg_Countdown;
                        _handler.sendMessageDelayed(msgCd, 1000);
                        bt_code.setText("0" + count + "s");
                    } else {
                        Message msgCd = new Message();
                        msgCd.what = Msg_Countdown;
                        _handler.sendMessageDelayed(msgCd, 1000);
                        bt_code.setText(count + "s");
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind);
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

    /**
     * Handles back the same way as the return view: with FirstBind it reopens IndexActivity,
     * clearing the activities above it, before finishing. Returning true stops the default back
     * handling from also running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (FirstBind) {
                mIntent = new Intent(this, IndexActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Must run after setContentView, because ButterKnife.bind looks up the annotated views in the
     * inflated layout. bt_operate is not a bound field, so it is looked up directly.
     */
    private void init() {
        ButterKnife.bind(this);
        FirstBind = getIntent().getBooleanExtra("FirstBind", false);

        bt_code.setOnClickListener(this);

        findViewById(R.id.bt_operate).setOnClickListener(this);

        view_return.setOnClickListener(this);

        if (FirstBind) {
            setTopBarTitle("绑定手机");
        } else {
            initTopBarBack("绑定手机");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_code:
                getSmsCode();
                break;
            case R.id.bt_operate:
                bind();
                break;
            case R.id.view_return:
                if (FirstBind) {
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

    /**
     * Checks the phone field for emptiness, then for format, and then checks the code field. The
     * phone is only validated locally: the bind request itself carries uid, SMS id and code.
     */
    private void bind() {
        phone = UserManager.getText(et_phone);
        if (StringUtil.isEmpty(phone)) {
            showToast(R.string.msg_input_phone);
            return;
        } else {
            if (!UserManager.isPhoneNumber(phone)) {
                showToast(R.string.msg_input_right_phone);
                return;
            }
        }
        smsCode = UserManager.getText(et_code);
        if (StringUtil.isBlank(smsCode)) {
            showToast(R.string.msg_input_code);
            return;
        }
        //绑定手机
        requestBind();

    }

    /**
     * The progress dialog opened here is closed in receiveMessage when the Msg_Bind reply arrives.
     */
    private void requestBind() {
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", getApp().getUid() + "");
        params.put("id", smsId);
        params.put("code", smsCode);
        getRequest().bindPhone(Msg_Bind, params);

    }


    /**
     * On status 200, stores the SMS id for the later bind request and the resend delay in seconds,
     * then starts the countdown while the button is still disabled from getSmsCode. Any other
     * status shows the error and re-enables the button so the user can retry.
     */
    private void handleSms(RequestResult result) {
        if (result.status == 200) {
            try {
                JSONObject jsonObject = new JSONObject(StringUtil.valueOf((Object) result.data));
                smsId = jsonObject.getString("id");
                count = jsonObject.getInt("resend");//重发时间

                countDown();//倒计时开始

            } catch (JSONException e) {
                LogUtil.d(TAG, "Msg_MachineDetail：" + e.getMessage());
                e.printStackTrace();
            }
        } else {
            showToast(result.toErrorStr());
            bt_code.setEnabled(true);
        }
    }

    private void handleReset(RequestResult result) {
        if (result.status == 200) {
            UserManager.clearUserInfo();
            showDialog("操作提示", ResourceUtil.getString(R.string.tip_reset_pwd_success), null, "确定", new ConfirmDialog.ButtonListener() {
                @Override
                public void onClickLeftButton() {

                }

                @Override
                public void onClose() {
                    closeAllDialog();
                }

                @Override
                public void onClickRightButton() {
                    PreferenceUtil.putBoolean("RememberPsd", false);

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


    /**
     * On success, marks the cached user info as bound and saves it through UserManager before
     * leaving, so later reads see the bound state. On failure the screen stays open with the error
     * dialog.
     */
    private void handleBind(RequestResult result) {
        if (result.status == 200) {
            showToast("绑定成功！");
            UserInfo u = getApp().getUserInfo();
            u.setBinded(true);
            UserManager.saveUserInfo(u);
            if (FirstBind) {
                mIntent = new Intent(this, IndexActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
            }
            finish();
        } else {
            showDialogTips(result.toErrorStr());
        }
    }

    /*
    获取验证码
    */
    private void getSmsCode() {
        phone = UserManager.getText(et_phone);
        if (StringUtil.isBlank(phone)) {
            showToast(R.string.msg_input_phone);
            return;
        } else {
            if (!UserManager.isPhoneNumber(phone)) {
                showToast(R.string.msg_input_right_phone);
                return;
            }
        }
        // Opened before the request is queued and closed by receiveMessage when the reply arrives.
        showProgressDialog();

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("type", "103");
        params.put("app", AppConfig.APP);
        params.put("device", AppConfig.DEVICE);
        params.put("nonce", System.currentTimeMillis() + "");

        // Signs the map once every other field is in; sign is added afterwards so it is not part
        // of its own input. nonce is the current time in milliseconds.
        String sign = SignUtil.sign(params);
        params.put("sign", sign);


        getRequest().sendSmsCode(Msg_SendSms, params);
        // Disabled after sending so repeated taps do not queue more requests while one is pending.
        // receiveBadRequest or a failed status in handleSms turns it back on.
        bt_code.setEnabled(false);
    }

    /**
     * 倒计时
     */
    private void countDown() {
        // Shows the starting value without padding, such as 12s or 5s, and schedules the first
        // tick. Later ticks are rescheduled by receiveMessage.
        bt_code.setEnabled(false);
        bt_code.setText(count + "s");
        Message msg = new Message();
        msg.what = Msg_Countdown;
        _handler.sendMessageDelayed(msg, 1000);
    }

}
