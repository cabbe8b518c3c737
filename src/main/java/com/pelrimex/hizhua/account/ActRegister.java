/*
 * Runs the phone sign-up screen: the user enters a phone number, asks for an SMS code, then
 * submits phone and code as an SMS login request. Clicks go through onClick to the validation
 * methods, which start requests tagged Msg_Send_Sms or Msg_Register. Replies arrive in
 * receiveMessage, which unwraps the RequestResult and hands it to handleSendSms or handleRegister.
 * A successful SMS request starts a once-per-second countdown that keeps the code button disabled;
 * self-posted Msg_Countdown messages drive it, sharing the count field. A successful login saves
 * the parsed user in SessionManager and moves on to the profile or main screen.
 */
package com.pelrimex.hizhua.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.info.RequestResult;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.ObjectConverter;
import com.xy.lib.util.PhoneChecker;
import com.xy.lib.util.StringUtils;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.app.SessionManager;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.core.MachineUtils;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.index.ActIndex;
import com.pelrimex.hizhua.view.DialogWebView;
import com.pelrimex.info.UserInfo;

public class ActRegister extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.et_phone)
    EditText et_phone;
    @BindView(R.id.et_code)
    EditText et_code;
    @BindView(R.id.bt_code)
    Button bt_code;

    @BindView(R.id.iv_top)
   ImageView iv_top;

    /**
     * Filled from the inputs by register and requestSmsCode, then read by requestRegister and
     * handleRegister; handleRegister stores phone as the user's name.
     */
    private String phone, smsCode;
    /**
     * Created anew on each tap of the agreement text.
     */
    DialogWebView mDialogWebView;
    @BindView(R.id.tv_agreement)
    TextView tv_agreement;
    /**发送注册验证码请求*/
    private final int Msg_Send_Sms = 10002;
    /**
     * Request tags above 10000 mark network replies in receiveMessage; this one tags the SMS login
     * request sent by requestRegister.
     */
    private final int Msg_Register = 10003;
    /**
     * Seconds left in the code-button countdown; set to 60 by handleSendSms and decremented by
     * handleCountDown.
     */
    private int count = 0;
    /**
     * Kept below 10000 so receiveMessage skips result unwrapping for this self-posted timer
     * message.
     */
    private final int Msg_Countdown = 1;
    @Override
    protected void receiveBadRequest(Message msg) {
        if (msg.what == Msg_Send_Sms)
            bt_code.setEnabled(true);
    }

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult result = null;
        // Only tags above 10000 carry a RequestResult in msg.obj; for these the dialogs are
        // closed, and a non-200 HTTP status ends handling with a toast before the switch.
        if (msg.what > 10000) {
            result = (RequestResult) msg.obj;
            closeAllDialog();
            if (result.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }
            // Logs the reply payload when there is one.
            if (result.data != null)
            LogUtils.error(TAG, StringUtils.toString(result.data));
        }
        switch (msg.what) {
            case Msg_Register:
                handleRegister(result);
                break;
            case Msg_Countdown:
                handleCountDown();
                break;
            case Msg_Send_Sms:
                handleSendSms(result);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);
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
        findViewById(R.id.view_back).setOnClickListener(this);

        // Sizes the header image from the screen width at a 915/1080 ratio with integer math, e.g.
        // a 720 px wide screen gives 720*915/1080 = 610 px.
        ViewUtil.setHeight(iv_top, DisplayUtil.getScreenWidth() * 915 / 1080);
        ImageLoader.loadResImageWithOption(this, R.drawable.img_bk_login_top, iv_top);


        String app_name = ResourceUtil.getString(R.string.app_name);
        // The protocol text has the app name formatted in, and the whole string, from 0 to its
        // length, becomes one clickable span.
        String terms = ResourceUtil.formatString(R.string.user_protocol, app_name);
        SpannableString string = new SpannableString(terms);
        string.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping the text opens the page from the url_user_protocol string in a web view
                // dialog.
                mDialogWebView = new DialogWebView(mContext);
                mDialogWebView.show(ResourceUtil.getString(R.string.url_user_protocol));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.font_grey));
                ds.setUnderlineText(true);    //下划线
            }

        }, 0, terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Highlight color 0 stops the pressed span from painting a highlight; LinkMovementMethod
        // is what lets the span receive taps, and append keeps any text the layout already set.
        tv_agreement.setHighlightColor(0);
        tv_agreement.append(string);
        tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_operate:
                register();
                break;
            case R.id.bt_code:
                requestSmsCode();
                break;
            case R.id.view_back:
                finish();
                break;
            default:
                showToast(R.string.please_expect);
                break;
        }
    }

    /**
     * 注册
     */
    private void register() {
        // Checks run in order and stop at the first failure with a toast: empty phone, invalid
        // phone, blank SMS code; only then is the request sent.
        phone = ViewUtil.getText(et_phone);
        if (StringUtils.isEmpty(phone)) {
            showToast(R.string.msg_input_phone);
            return;
        }
        if (!PhoneChecker.getInstance().isValidPhone(phone)) {
            showToast(R.string.msg_input_right_phone);
            return;
        }
        smsCode = ViewUtil.getText(et_code);
        if (StringUtils.isBlank(smsCode)) {
            showToast(R.string.msg_input_code);
            return;
        }

        requestRegister();
    }

    /**
     * 注册请求
     */
    private void requestRegister() {
        showProgressDialog();
        // The channel key is converted by MachineUtils.mapKeyToCode and sent with phone and code
        // in an SMS login request tagged Msg_Register.
        String uChannel = MachineUtils.getUmengChannel();
        getRequest().loginBySms(Msg_Register, phone,smsCode,MachineUtils.mapKeyToCode(uChannel));
    }

    private void handleRegister(RequestResult result) {
        closeProgressDialog();
        // Success needs both status 200 and code 0; a nonzero code shows the text ErrorMessages
        // maps for that code, and any other status shows result.toErrorStr().
        if (result.status == 200) {
            if (result.code == 0) {
                UserInfo info = JsonUtils.parseObject(result.data, UserInfo.class);
                // A reply that does not parse to a UserInfo is treated as an error, shown with the
                // message ErrorMessages gives for Msg_Register.
                if (info == null){
                    showDialogTips(ErrorMessages.getErrorMessage(Msg_Register));
                    return;
                }
                showToast(R.string.msg_register_ok);
                // The phone number is stored as the user name before saving; ActResetPsd reads it
                // back to prefill its phone field.
                info.setName(phone);
                info.setLoginTime(System.currentTimeMillis());
                SessionManager.getInstance().saveUserInfo(info);
                // First-time users go to ActIndex's sibling ActPerfectData; others go to ActIndex
                // with CLEAR_TOP, so an ActIndex already in the task is reused and the screens
                // above it are removed. Either way this screen finishes.
                if (info.isFirstIn()) {
                    mIntent = new Intent();
                    mIntent.setClass(this, ActPerfectData.class);
                    startActivity(mIntent);
                    finish();
                } else {
                    mIntent = new Intent();
                    mIntent.setClass(this, ActIndex.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mIntent);
                    finish();
                }
            } else {
                showDialogTips(ErrorMessages.getErrorText(result.code));
            }
        } else {
            showDialogTips(result.toErrorStr());
        }
    }

    private void handleCountDown() {
        // Each tick decrements first: from the 60 that countDown displays, ticks show 59 down to
        // 10, then 09 to 00, and the tick after 00 takes count to -1, which enables the button and
        // sets its fixed label.
        this.count--;
        if (count < 0) {
            bt_code.setEnabled(true);
            bt_code.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
        } else {
            // Below 10 a leading 0 keeps two digits, e.g. 7 shows as 07; each branch queues the
            // next tick one second later with what 1, the value of Msg_Countdown.
            if (count < 10) {
                Message msg = new Message();
                msg.what = 1;
                _handler.sendMessageDelayed(msg, 1000);
                bt_code.setText(ResourceUtil.formatString(R.string.text_count_down_s,"0" + ObjectConverter.toString(count)));
            } else {
                Message msg = new Message();
                msg.what = 1;
                _handler.sendMessageDelayed(msg, 1000);
                bt_code.setText(ResourceUtil.formatString(R.string.text_count_down_s,ObjectConverter.toString(count)));
            }
        }
    }

    private void handleSendSms(RequestResult result) {
        closeProgressDialog();
        // On success the countdown starts at 60 and the button stays disabled; both failure paths
        // re-enable it so the user can ask again, showing the mapped error text or the result's
        // error string.
        if (result.status == 200) {
            if (result.code == 0) {
                this.count = 60;
                countDown();
            } else {
                bt_code.setEnabled(true);
                showDialogTips(ErrorMessages.getErrorText(result.code));
            }
        } else {
            bt_code.setEnabled(true);
            showDialogTips(result.toErrorStr());
        }
    }

    private void requestSmsCode() {
        // Same phone checks as register; on success a progress dialog shows and the request goes
        // out tagged Msg_Send_Sms.
        phone = ViewUtil.getText(et_phone);
        if (StringUtils.isBlank(phone)) {
            showToast(R.string.msg_input_phone);
            return;
        }
        if (!PhoneChecker.getInstance().isValidPhone(phone)) {
            showToast(R.string.msg_input_right_phone);
            return;
        }
        showProgressDialog();
        getRequest().getRegisterSmsCode(Msg_Send_Sms, phone);
        // Disabled right after sending so repeated taps send nothing more until receiveBadRequest,
        // a failure in handleSendSms, or the end of the countdown enables it again.
        bt_code.setEnabled(false);
    }

    private void countDown() {
        // Shows the starting count at once and schedules the first tick one second later;
        // handleCountDown then reschedules itself until count drops below 0.
        bt_code.setEnabled(false);
        bt_code.setText(ResourceUtil.formatString(R.string.text_count_down_s,ObjectConverter.toString(count)));
        Message msg = new Message();
        msg.what = Msg_Countdown;
        _handler.sendMessageDelayed(msg, 1000);
    }
}
