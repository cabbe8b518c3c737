/*
 * Lets a user who has just logged in for the first time optionally set a nickname, a password and
 * the et_tj value before going on to ActIndex. If every field is empty, submitting skips the
 * server and moves on. Otherwise perfectProfile is sent, and its reply, like any message above
 * 10000, closes all dialogs in receiveMessage before handlePerfectProfile moves on or shows the
 * error. The back view, the return view and the hardware back key all lead to ActIndex with
 * CLEAR_TOP and finish this screen.
 */
package com.pelrimex.hizhua.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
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

import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.StringUtils;
import com.xy.lib.info.RequestResult;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.core.MachineUtils;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.index.ActIndex;
import com.pelrimex.hizhua.view.DialogWebView;

public class ActPerfectData extends BaseActivity implements View.OnClickListener {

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
     * Above 10000, so receiveMessage reads obj as the RequestResult.
     */
    private final int Msg_Perfect_Profile = 10001;

    /**
     * Set when the agreement link is tapped and closed in onPause.
     */
    DialogWebView mDialogWebView;

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult result = null;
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
        setContentView(R.layout.act_perfect_data);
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
        if (mDialogWebView != null) {
            mDialogWebView.close();
        }
        super.onPause();
    }

    private void init() {
        ButterKnife.bind(this);

        findViewById(R.id.bt_operate).setOnClickListener(this);
        findViewById(R.id.view_back).setOnClickListener(this);
        findViewById(R.id.view_return).setOnClickListener(this);

        ViewUtil.setHeight(iv_top, DisplayUtil.getScreenWidth() * 915 / 1080);
        ImageLoader.loadResImageWithOption(this, R.drawable.img_bk_login_top, iv_top);

        // The whole formatted agreement sentence becomes one clickable span that opens the
        // agreement URL in a DialogWebView.
        String s = ResourceUtil.getString5(R.string.user_protocol, new Object[]{ResourceUtil.getString4(R.string.app_name)});
        SpannableString span = new SpannableString(s);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mDialogWebView = new DialogWebView(mContext);
                mDialogWebView.show(ResourceUtil.getString4(R.string.url_user_protocol));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor2(R.color.font_grey));
                ds.setUnderlineText(true);
            }
        }, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the tap colour. LinkMovementMethod is needed for the span
        // to receive clicks.
        tv_agreement.setHighlightColor(0x00000000);
        tv_agreement.append(span);
        tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());

        // et_tj is shown only when the channel is the official one.
        String channel = MachineUtils.getUmengChannel();
        if(ResourceUtil.getString4(R.string.s_channel_official).equals(channel)) {
            et_tj.setVisibility(View.VISIBLE);
        } else {
            et_tj.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_back:
            case R.id.view_return:
                goIndexActivity();
                break;

            case R.id.bt_operate:
                check();
                break;

            default:
                showToast(R.string.please_expect);
                break;
        }
    }

    /**
     * Every field is optional. A non-blank nickname must be 2 to 20 characters, and a non-blank
     * password 6 to 20. For example, nickname "A" stops with a tip, while an empty nickname
     * passes.
     */
    private void check() {
        String s = ViewUtil.getText(et_nickname);
        if (!StringUtils.isBlank(s)) {
            if (s.length() < 2 || s.length() > 20) {
                showDialogTips(R.string.tip_input_right_nickname);
                return;
            }
        }

        String pwd = ViewUtil.getText(et_psd);
        if (!StringUtils.isBlank(pwd)) {
            if (pwd.length() < 6 || pwd.length() > 20) {
                showToast(R.string.msg_input_right_psd);
                return;
            }
        }

        String tj = ViewUtil.getText(et_tj);
        // With nothing entered there is nothing to save, so the request is skipped.
        if (StringUtils.isEmpty(s) && StringUtils.isEmpty(pwd) && StringUtils.isEmpty(tj)) {
            goIndexActivity();
        } else {
            getRequest().perfectProfile(Msg_Perfect_Profile, s, pwd, tj);
        }
    }

    private void handlePerfectProfile(RequestResult result) {
        if (result.isOk()) {
            goIndexActivity();
        } else {
            showDialogByCode(result.code);
        }
    }

    /**
     * Consumes the back key and sends the user to ActIndex instead of the previous screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goIndexActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * CLEAR_TOP removes the activities above an existing ActIndex.
     */
    private void goIndexActivity() {
        mIntent = new Intent();
        mIntent.setClass(this, ActIndex.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        finish();
    }
}
