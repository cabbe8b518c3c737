/*
 * Shows the signed-in user's profile and lets the user change nickname, gender, phone and e-mail
 * through a ModifyDialog, or open separate screens for the head portrait and the mailing address.
 * Each resume sends two requests, for base info and for the address, and their replies come back
 * to receiveMessage tagged with the Msg_ codes. receiveMessage drops failed HTTP replies and
 * passes the rest to a handler. A confirmed edit in onDataChange is validated, compared with the
 * cached mUserBaseInfo and sent as a save request; a successful save triggers a fresh base-info
 * request.
 */
package com.pelrimex.hizhua.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xy.lib.app.ResourceUtil;
import com.xy.lib.info.RequestResult;
import com.xy.lib.util.HtmlUtils;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.ObjectConverter;
import com.xy.lib.util.PhoneChecker;
import com.xy.lib.util.StringUtils;
import com.pelrimex.app.SessionManager;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.core.StatsHelper;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.MailingAddress;
import com.pelrimex.info.UserBaseInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.view.ModifyDialog;

public class ActUserInfo extends BaseActivity implements View.OnClickListener, ModifyDialog.ModifyDialogListener
{
    @BindView(R.id.tv_nick_1)
    TextView tv_nick_1;

    @BindView(R.id.tv_id)
    TextView tv_id;

    @BindView(R.id.tv_name)
    TextView tv_name;

    @BindView(R.id.iv_headimg)
    ImageView iv_headimg;

    @BindView(R.id.tv_nick)
    TextView tv_nick;

    @BindView(R.id.tv_sex)
    TextView tv_sex;

    @BindView(R.id.tv_phone)
    TextView tv_phone;

    @BindView(R.id.tv_email)
    TextView tv_email;

    @BindView(R.id.tv_address)
    TextView tv_address;

    /**
     * Last profile parsed from the server; it stays null until the first successful base-info
     * reply, and the editor refuses to open while it is null.
     */
    private UserBaseInfo mUserBaseInfo;
    /**
     * These request codes are above 10000, which is how receiveMessage tells request replies that
     * carry a RequestResult from other messages.
     */
    private final int Msg_UserBaseInfo = 10001;
    private final int Msg_MailingAddress = 10002;
    private final int Msg_SaveUserInfo = 10003;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_info);
        init();
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override protected void onResume()
    {
        super.onResume();
        // Reloading on every resume picks up changes made in ActHeadPortrait or ActAddressModify
        // once the user comes back.
        requestInfo();
        requestAddress();
    }

    private void init()
    {
        ButterKnife.bind(this);
        initTopBar(R.string.t_user_info);
        findViewById(R.id.rl_headimg).setOnClickListener(this);
        findViewById(R.id.rl_nick).setOnClickListener(this);
        findViewById(R.id.rl_sex).setOnClickListener(this);
        findViewById(R.id.rl_phone).setOnClickListener(this);
        findViewById(R.id.rl_email).setOnClickListener(this);
        findViewById(R.id.rl_address).setOnClickListener(this);
    }

    @Override protected void receiveMessage(Message msg)
    {
        RequestResult result = null;
        // Only codes above 10000 carry a RequestResult. For those, any HTTP status other than 200
        // ends handling with a toast, so the handlers see only transport-level successes and check
        // result.status themselves.
        if (msg.what > 10000)
        {
            result = (RequestResult) msg.obj;
            // Both requests on resume open a progress dialog, and the first reply to arrive closes
            // them all.
            closeAllDialog();
            if (result.httpStatus != 200)
            {
                showToast(R.string.bad_request);
                return;
            }
            if (result.data != null)
            {
                LogUtils.error(TAG, StringUtils.toString(result.data));
            }
        }
        // Codes not listed here are ignored.
        switch (msg.what)
        {
            case Msg_UserBaseInfo:
                handleUserBaseInfo(result);
                break;
            case Msg_MailingAddress:
                handleMailingAddress(result);
                break;

            case Msg_SaveUserInfo:
                handleSaveUserInfo(result);
                break;
        }
    }

    // Info type codes passed to the modify dialog: "1" nickname, "2" gender, "3" phone, "4" e-mail
    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rl_headimg:
                StatsHelper.trackEvent("on_click_modify_head_portrait");
                mIntent = new Intent(this, ActHeadPortrait.class);
                startActivity(mIntent);
                break;
            case R.id.rl_nick:
                StatsHelper.trackEvent("on_click_modify_nick");
                startInfoModifyActivity("1");
                break;
            case R.id.rl_sex:
                StatsHelper.trackEvent("on_click_modify_sex");
                startInfoModifyActivity("2");
                break;
            case R.id.rl_phone:
                StatsHelper.trackEvent("on_click_modify_phone");
                startInfoModifyActivity("3");
                break;
            case R.id.rl_email:
                StatsHelper.trackEvent("on_click_modify_e_mail");
                startInfoModifyActivity("4");
                break;
            case R.id.rl_address:
                StatsHelper.trackEvent("on_click_modify_address");
                startActivity(ActAddressModify.class);
                break;
            // Any other clicked view gets a placeholder toast.
            default:
                showToast(R.string.please_expect);
                break;
        }
    }

    private void requestInfo()
    {
        // The dialog is closed in receiveMessage when the Msg_UserBaseInfo reply arrives.
        showProgressDialog();
        getRequest().requestUserBaseInfo(Msg_UserBaseInfo);
    }

    private void requestAddress()
    {
        showProgressDialog();
        getRequest().getUserAddress(Msg_MailingAddress);
    }

    private void handleUserBaseInfo(RequestResult result)
    {
        // status is the server's own result code, separate from the HTTP status already checked in
        // receiveMessage.
        if (result.status == 200)
        {
            UserInfo userInfo = SessionManager.getInstance().getUserInfo();
            mUserBaseInfo = JsonUtils.parseObject(result.data, UserBaseInfo.class);
            // If the body can't be parsed or there is no session user, the views stay unchanged
            // and no message is shown.
            if (mUserBaseInfo == null || userInfo == null) return;
            SessionManager.getInstance().saveUserBaseInfo(mUserBaseInfo);
            // The stored UserInfo is rewritten only when the head image URL or the nickname differ
            // from the server's values, so the session copy stays in step with the server.
            if (!StringUtils.equals(userInfo.getImgUrl(), mUserBaseInfo.getImgUrl()))
            {
                userInfo.setImgUrl(mUserBaseInfo.getImgUrl());
                SessionManager.getInstance().saveUserInfo(userInfo);
            }
            if (!StringUtils.equals(userInfo.getNick(), mUserBaseInfo.getNick()))
            {
                userInfo.setNick(mUserBaseInfo.getNick());
                SessionManager.getInstance().saveUserInfo(userInfo);
            }
            tv_nick.setText(mUserBaseInfo.getNick());
            ImageLoader.loadImageWithOption(this, mUserBaseInfo.getImgUrl(), iv_headimg);
            // Appending an empty string turns the uid into text, whatever its numeric type.
            tv_id.setText(mUserBaseInfo.getUid() + "");

            // The name row depends on the stored user type: type 1 shows the server's name, type 2
            // shows a fixed label, and any other type leaves the row as it was.
            if (userInfo.getUserType() == 1)
            {
                tv_name.setText(mUserBaseInfo.getName());
            }
            else if (userInfo.getUserType() == 2)
            {
                tv_name.setText("微信登录");
            }
            tv_nick.setText(mUserBaseInfo.getNick());
            tv_nick_1.setText(mUserBaseInfo.getNick());

            // Gender codes 1 and 2 each get a fixed label; every other value, including 0, gets a
            // third label.
            if (mUserBaseInfo.getGender() == 1)
            {
                tv_sex.setText("男");
            }
            else if (mUserBaseInfo.getGender() == 2)
            {
                tv_sex.setText("女");
            }
            else
            {
                tv_sex.setText("保密");
            }
            // toStringOr supplies an empty string for a missing value, so a null phone or e-mail
            // clears the row.
            tv_phone.setText(ObjectConverter.toStringOr(mUserBaseInfo.getPhone(), ""));
            tv_email.setText(ObjectConverter.toStringOr(mUserBaseInfo.getEmail(), ""));
        }
        else
        {
            showToast("获取个人信息失败！" + result.toErrorStr());
        }
    }

    private void handleMailingAddress(RequestResult result)
    {
        // Unlike the other handlers, this one returns quietly on a null result.
        if (result == null) return;
        if (result.status == 200)
        {
            MailingAddress mailingAddress = JsonUtils.parseObject(result.data, MailingAddress.class);
            if (mailingAddress == null) return;
            tv_address.setText(mailingAddress.toAddress());
        }
        else
        {
            showToast("获取邮寄地址失败！");
        }
    }

    private void handleSaveUserInfo(RequestResult result)
    {
        if (result.status == 200)
        {
            // On success the profile is reloaded rather than patched locally, so mUserBaseInfo and
            // the views show what the server stored.
            requestInfo();
        }
        else
        {
            showDialogTips(result.toErrorStr());
        }
    }

    /**
     * Created on the first edit and reused for every later edit; this activity is its listener.
     */
    ModifyDialog dialogInfoModify;

    private void startInfoModifyActivity(String type_modify)
    {
        // The editor needs the current values as its starting content, so without a loaded profile
        // an error tip is shown instead.
        if (mUserBaseInfo == null)
        {
            showDialogTips(R.string.error_get_user_info_fail);
            return;
        }
        if (dialogInfoModify == null) dialogInfoModify = new ModifyDialog(this);
        switch (type_modify)
        {
            case "1":
            {
                // The stored nickname is converted from HTML to plain text before it is edited.
                dialogInfoModify.showEditor(type_modify, formatNick(mUserBaseInfo.getNick()), this);
            }
            break;
            case "3":
            {
                dialogInfoModify.showEditor(type_modify, mUserBaseInfo.getPhone(), this);
            }
            break;
            case "4":
            {
                dialogInfoModify.showEditor(type_modify, mUserBaseInfo.getEmail(), this);
            }
            break;
            case "2":
            {
                // Gender is passed as its numeric code, while the other types pass string values.
                dialogInfoModify.showEditor(type_modify, mUserBaseInfo.getGender(), this);
            }
            break;
        }
    }

    @Override public void onDataChange(String type, Object object)
    {
        // The dialog is hidden before validation, so an error tip appears over the screen itself
        // and the user must reopen the editor to try again.
        if (dialogInfoModify != null) dialogInfoModify.hide();
        UserInfo userInfo = SessionManager.getInstance().getUserInfo();
        // Every save request needs the session token from UserInfo, so without a session user the
        // user is sent to log in.
        if (userInfo == null)
        {
            go2LoginActivity();
            return;
        }
        if (object == null)
        {
            showDialogTips(ResourceUtil.getString4(R.string.error_content_cannot_empty));
            return;
        }
        switch (type)
        {
            case "1":
                String nickName = (String) object;
                // Every space is removed, not just the outer ones, and the length is checked on
                // the result: "a b" becomes "ab" with length 2 and passes, while "a" fails the 2
                // to 20 range.
                nickName = nickName.replaceAll(" ", "");
                if (StringUtils.isBlank(nickName))
                {
                    showDialogTips(R.string.error_content_cannot_empty);
                    return;
                }
                else if (nickName.length() < 2 || nickName.length() > 20)
                {
                    showDialogTips(R.string.msg_input_right_nickname);
                    return;
                }
                // An unchanged value sends no request and shows nothing.
                if (nickName.equals(mUserBaseInfo.getNick())) return;
                showProgressDialog(R.string.saving);
                getRequest().modifyNick(Msg_SaveUserInfo, nickName, userInfo.getSession().getSession());
                break;

            case "3":
                String phoneNum = (String) object;
                // Spaces inside the number are dropped as well, so "123 456" is checked as
                // "123456".
                phoneNum = phoneNum.replaceAll(" ", "");
                if (StringUtils.isBlank(phoneNum))
                {
                    showDialogTips(R.string.error_content_cannot_empty);
                    return;
                }
                else if (!PhoneChecker.getInstance().isPhoneNumber(phoneNum))
                {
                    showDialogTips(R.string.msg_input_right_phone);
                    return;
                }
                if (phoneNum.equals(mUserBaseInfo.getPhone())) return;
                showProgressDialog(R.string.saving);
                getRequest().modifyPhone(Msg_SaveUserInfo, phoneNum, userInfo.getSession().getSession());
                break;
            case "4":
                String email = (String) object;
                // The same space removal applies before the e-mail format check.
                email = email.replaceAll(" ", "");
                if (StringUtils.isBlank(email))
                {
                    showDialogTips(R.string.error_content_cannot_empty);
                    return;
                }
                else if (!PhoneChecker.getInstance().isEmail(email))
                {
                    showDialogTips(R.string.error_email_invaild);
                    return;
                }
                if (email.equals(mUserBaseInfo.getEmail())) return;
                showProgressDialog(R.string.saving);
                getRequest().modifyEmail(Msg_SaveUserInfo, email, userInfo.getSession().getSession());
                break;
            case "2":
                int sex = (int) object;
                // The same no-change rule as for the text fields.
                if (mUserBaseInfo.getGender() == sex) return;
                showProgressDialog(R.string.saving);
                getRequest().modifyGender(Msg_SaveUserInfo, sex, userInfo.getSession().getSession());
                break;
        }
    }

    @Override public void onClose()
    {
        if (dialogInfoModify != null) dialogInfoModify.hide();
    }

    /**
     * Strips HTML from the stored nickname through HtmlUtils so that the editor shows readable
     * text.
     */
    private String formatNick(String nick)
    {
        return HtmlUtils.htmlToText(nick);
    }
}
