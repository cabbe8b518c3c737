/*
 * Runs the profile completion screen, where a user may set a nickname, a password and, on one
 * channel, a recommendation code. check() validates the optional fields and either skips straight
 * ahead or sends a perfectProfile request tagged with Msg_Perfect_Profile. BaseActivity passes the
 * reply to receiveMessage, which filters out HTTP failures and hands the rest to
 * handlePerfectProfile. Every way out goes through goIndexActivity: success, all fields empty, the
 * back views and the hardware back key. The agreement text opens a WebDialog, which is dismissed
 * in onPause.
 */
package com.pelrimex.hizhua;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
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
import com.pelrimex.app.AppConfig;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.info.RequestResult;
import com.pelrimex.view.dialog.WebDialog;

/**
 * 完善资料页
 */
public class PerfectDataActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.iv_top)
    ImageView iv_top;
    @BindView(R.id.et_tj)
    EditText et_tj;
    @BindView(R.id.et_psd)
    EditText et_psd;
    @BindView(R.id.et_code)
    EditText et_code;
    @BindView(R.id.et_nickname)
    EditText et_nickname;
    @BindView(R.id.tv_agreement)
    TextView tv_agreement;

    /**
     * The id is above 10000, so receiveMessage treats this reply as a request result carrying a
     * RequestResult.
     */
    private final int Msg_Perfect_Profile = 10001;

    private String nickname;
    private String psd;
    private String recommendCode;

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult result = null;
        // Only ids above 10000 are cast to RequestResult, and they close open dialogs. Any HTTP
        // status other than 200 shows a toast and stops, so handlePerfectProfile only sees replies
        // with status 200.
        if (msg.what > 10000) {
            result = (RequestResult) msg.obj;
            closeAllDialog();
            if (result.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }
        }

        switch (msg.what) {
            case Msg_Perfect_Profile:
                handlePerfectProfile(result);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_data);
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
    protected void onPause() {
        // Dismisses the agreement dialog when the screen loses focus, so it is not left showing
        // over another screen.
        if (mDialogWebView != null) {
            mDialogWebView.dismiss();
        }
        super.onPause();
    }

    /**
     * A new dialog is built on each tap of the link, and only the most recent one is kept here for
     * onPause to dismiss.
     */
    WebDialog mDialogWebView;
    private void init() {
        ButterKnife.bind(this);
        // The confirm button and both back views share this activity as their listener; onClick
        // tells them apart by id.
        findViewById(R.id.bt_operate).setOnClickListener(this);
        findViewById(R.id.view_back).setOnClickListener(this);
        findViewById(R.id.view_return).setOnClickListener(this);

        // Sets the banner height from the screen width in integer math, width * 641 / 1080. For
        // example, a width of 720 gives 461520 / 1080 = 427.
        ViewUtil.setHeight(iv_top, ScreenUtil.getScreenWidth() * 641 / 1080);
        getImageLoader().loadImage(R.drawable.img_bk_login_top, iv_top);

        SpannableString protocolStr = new SpannableString("《乐夹用户协议及隐私条款》");
        // The span runs from 0 to the full length of the text, so the whole agreement title can be
        // tapped.
        protocolStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                mDialogWebView = new WebDialog(mContext);
                mDialogWebView.showUrl("http://www.clawapp.example/register/protocol");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.font_grey));
                ds.setUnderlineText(true);
            }
        }, 0, "《乐夹用户协议及隐私条款》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight stops a coloured background from flashing on the link when it is
        // pressed.
        tv_agreement.setHighlightColor(Color.TRANSPARENT);
        tv_agreement.append(protocolStr);
        // Without LinkMovementMethod, the ClickableSpan would never receive taps.
        tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());

        // The recommendation field is shown only when the user's channel equals
        // AppConfig.CHANNEL_RECOMMEND; otherwise it is GONE but is still read in check().
        if (AppConfig.CHANNEL_RECOMMEND.equals(UserManager.getChannel())) {
            et_tj.setVisibility(View.VISIBLE);
        } else {
            et_tj.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_operate:// 确认
                check();
                break;
            case R.id.view_back:
            case R.id.view_return:// 返回
                goIndexActivity();
                break;
            default:
                // Any click id other than the three registered above only shows this
                // not-yet-available toast.
                showToast("该功能暂未开放！敬请期待！");
                break;
        }
    }

    private void check() {
        nickname = UserManager.getText(et_nickname);
        // The nickname is optional. A blank one skips the check, but a filled one must have 2 to
        // 20 characters, so "a" (length 1) stops here with a tips dialog.
        if (!StringUtil.isBlank(nickname) && (nickname.length() < 2 || nickname.length() > 20)) {
            showDialogTips(R.string.msg_input_right_nickname);
            return;
        }

        psd = UserManager.getText(et_psd);
        // The password is optional too, but a filled one must be 6 to 20 characters; this failure
        // uses a toast rather than a dialog.
        if (!StringUtil.isBlank(psd) && (psd.length() < 6 || psd.length() > 20)) {
            showToast(R.string.msg_input_right_psd);
            return;
        }

        recommendCode = UserManager.getText(et_tj);
        // With nothing entered, no request is made and the user goes straight to the index screen.
        if (StringUtil.isEmpty(nickname) && StringUtil.isEmpty(psd) && StringUtil.isEmpty(recommendCode)) {
            goIndexActivity();
        } else {
            // The reply comes back later through receiveMessage under Msg_Perfect_Profile.
            getRequest().perfectProfile(Msg_Perfect_Profile, nickname, psd, recommendCode);
        }
    }

    private void handlePerfectProfile(RequestResult result) {
        // Success needs both status 200 and code 0; any other combination shows the server's error
        // text and keeps the user on this screen.
        if (result.status == 200) {
            if (result.code == 0) {
                goIndexActivity();
            } else {
                showDialogTips(result.toErrorStr());
            }
        } else {
            showDialogTips(result.toErrorStr());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish does not run and the user
        // goes to the index screen instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 拦截返回键
            goIndexActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void goIndexActivity() {
        mIntent = new Intent();
        mIntent.setClass(PerfectDataActivity.this, IndexActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing IndexActivity in the
        // task, and finish() then closes this screen as well.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        finish();
    }

}
