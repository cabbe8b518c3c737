/*
 * Runs the password reset screen: the user enters a phone number, a new password twice and an SMS
 * code, and the screen sends a signed reset request. Clicks lead to validation methods that send
 * requests tagged Msg_SendSms or Msg_Reset. receiveMessage unwraps replies tagged above 10000 and
 * dispatches them. A self-posted Msg_Countdown message runs a per-second countdown from 60 on the
 * code button using the count field. A successful reset clears the saved session and shows a
 * dialog that leads to the login screen or, when closed, to the main screen.
 */
package com.pelrimex.hizhua.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xy.lib.app.Prefs;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.info.RequestResult;
import com.xy.lib.util.ObjectConverter;
import com.xy.lib.util.PhoneChecker;
import com.xy.lib.util.StringUtils;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.app.SessionManager;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.core.SignUtils;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.index.ActIndex;
import com.pelrimex.info.UserInfo;
import com.pelrimex.listener.DialogListener;

import java.util.HashMap;
import java.util.Map;

public class ActResetPsd extends BaseActivity implements View.OnClickListener {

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
     * Set from the inputs by reset and getSmsCode; init first prefills phone from the saved
     * session.
     */
    private String phone, psd, smsCode;

    /**
     * //发送验证码请求
     */
    private final int Msg_SendSms = 10002;

    /**
     * //重置密码
     */
    private final int Msg_Reset = 10004;

    /**
     * Seconds left on the code button; set to 60 after a successful SMS request.
     */
    private int count = 0;
    /**
     * Below 10000, so receiveMessage handles it without a RequestResult.
     */
    private final int Msg_Countdown = 1;

    @Override
    protected void receiveBadRequest(Message msg) {
        // getSmsCode disabled the code button, so a failed SMS request re-enables it.
        if (msg.what == Msg_SendSms)
            bt_code.setEnabled(true);
    }

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult result = null;
        if (msg.what > 10000) {
            result = (RequestResult) msg.obj;
            closeAllDialog();
            // A non-200 HTTP status stops here with a toast and, for the SMS request, re-enables
            // the code button so the user can retry.
            if (result.httpStatus != 200) {
                showToast(R.string.bad_request);
                if (msg.what == Msg_SendSms)
                    bt_code.setEnabled(true);
                return;
            }
        }
        switch (msg.what) {
            case Msg_Reset:
                handleReset(result);
                break;
            case Msg_SendSms:
                handleSendSms(result);
                break;
            case Msg_Countdown:
                // Decrements first: from the 60 that countDown shows, ticks display 59 to 10, then
                // 09 to 00 with a leading zero, and the tick that takes count to -1 restores the
                // text_get_sms label and enables the button.
                this.count--;
                if (count < 0) {
                    bt_code.setEnabled(true);
                    bt_code.setText(ResourceUtil.getString(R.string.text_get_sms));
                } else {
                    if (count < 10) {
                        // Each displayed value queues the next tick one second later with what 1,
                        // the value of Msg_Countdown.
                        Message msg1 = new Message();
                        msg1.what = 1;
                        _handler.sendMessageDelayed(msg1, 1000);
                        bt_code.setText(ResourceUtil.formatString(R.string.text_count_down_s, "0" + ObjectConverter.toString(count)));
                    } else {
                        Message msg1 = new Message();
                        msg1.what = 1;
                        _handler.sendMessageDelayed(msg1, 1000);
                        bt_code.setText(ResourceUtil.formatString(R.string.text_count_down_s, ObjectConverter.toString(count)));
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reset_psd);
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
        // Prefills the phone from the saved user's name, which ActRegister sets to the phone
        // number at login; with no session or a blank name the field stays empty.
        UserInfo userInfo = SessionManager.getInstance().getUserInfo();
        if (userInfo != null) {
            phone = userInfo.getName();
            if (!StringUtils.isBlank(phone))
                et_phone.setText(phone);
        }
        initTopBar(R.string.t_reset_psd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_operate:
                reset();
                break;
            case R.id.bt_code:
                getSmsCode();
                break;
            default:
                showToast(R.string.please_expect);
                break;
        }
    }

    /**
     * 重置密码
     */
    private void reset() {
        // Checks stop at the first failure with a toast, in this order: empty phone, invalid
        // phone, blank password, length outside 6 to 20, mismatched repeat, blank code.
        phone = ViewUtil.getText(et_phone);
        if (StringUtils.isEmpty(phone)) {
            showToast(R.string.msg_input_phone);
            return;
        }
        if (!PhoneChecker.getInstance().isValidPhone(phone)) {
            showToast(R.string.msg_input_right_phone);
            return;
        }
        psd = ViewUtil.getText(et_psd);
        if (StringUtils.isBlank(psd)) {
            showToast(R.string.msg_input_psd);
            return;
        }
        // Length limits are inclusive: 6 and 20 characters pass, 5 or 21 are rejected.
        if (psd.length() < 6 || psd.length() > 20) {
            showToast(R.string.msg_input_right_psd);
            return;
        }
        String pw2 = ViewUtil.getText(et_psd_again);
        // Compared exactly, so any difference in case or spacing counts as a mismatch.
        if (!psd.equals(pw2)) {
            showToast(R.string.msg_input_one_psd);
            return;
        }
        smsCode = ViewUtil.getText(et_code);
        if (StringUtils.isBlank(smsCode)) {
            showToast(R.string.msg_input_code);
            return;
        }
        requestReset();
    }

    /**
     * 重置密码 请求
     */
    private void requestReset() {
        showProgressDialog();
        // The parameters go through SignUtils.signParams, and resetPassword sends the map it
        // returns, tagged Msg_Reset.
        Map<String, String> params = new HashMap<>();
        params.put("pwd", psd);
        params.put("phone", phone);
        params.put("smsCode", smsCode);
        params = SignUtils.signParams(params);
        getRequest().resetPassword(Msg_Reset, params);
    }

    private void handleReset(RequestResult result) {
        // On success the saved user is cleared before the dialog shows, so the session is gone
        // whichever way the dialog is left.
        if (result.isOk()) {
            SessionManager.getInstance().clearUserInfo();
            showDialog(R.string.tip_reset_pwd_success, R.string.sure, new DialogListener() {
                @Override
                public void onClickLeftButton() {
                    // Confirming turns off the RememberPsd preference, opens ActLogin with an
                    // extra marking arrival from a password reset, and closes this screen.
                    Prefs.putBoolean2("RememberPsd", false);
                    mIntent = new Intent(mContext, ActLogin.class);
                    mIntent.putExtra("Action_From_To", "Action_Rest_PassWord");
                    startActivity(mIntent);
                    closeAllDialog();
                    finish();
                }

                @Override
                public void onClickRightButton() {

                }

                @Override
                public void onClose() {
                    closeAllDialog();
                    // Closing the dialog instead starts ActIndex in a fresh task, clearing the
                    // activities of the existing task.
                    mIntent = new Intent();
                    mIntent.setClass(mContext, ActIndex.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mIntent);
                }
            });
        } else {
            // Failures show the text ErrorMessages maps for the result code.
            showDialogTips(ErrorMessages.getErrorMessage(result.code));
        }
    }

    private void handleSendSms(RequestResult result) {
        // Success starts the 60-second countdown; failure re-enables the button, restores its
        // label and shows the mapped error.
        if (result.isOk()) {
            this.count = 60;
            countDown();
        } else {
            bt_code.setEnabled(true);
            bt_code.setText(ResourceUtil.getString(R.string.text_get_sms));
            showDialogTips(ErrorMessages.getErrorMessage(result.code));
        }
    }

    private void getSmsCode() {
        phone = ViewUtil.getText(et_phone);
        // The button is disabled only after the request is sent, and it stays so until a failure
        // path or the end of the countdown enables it.
        if (StringUtils.isBlank(phone)) {
            showToast(R.string.msg_input_phone);
            return;
        }
        if (!PhoneChecker.getInstance().isValidPhone(phone)) {
            showToast(R.string.msg_input_right_phone);
            return;
        }
        showProgressDialog();
        getRequest().sendSmsCode(Msg_SendSms, phone);
        bt_code.setEnabled(false);
    }

    private void countDown() {
        // Shows the starting value right away and schedules the first tick one second later,
        // handled by the Msg_Countdown branch.
        bt_code.setEnabled(false);
        bt_code.setText(ResourceUtil.formatString(R.string.text_count_down_s, ObjectConverter.toString(count)));
        Message msg = new Message();
        msg.what = Msg_Countdown;
        _handler.sendMessageDelayed(msg, 1000);
    }
}
