/*
 * Shows and edits the signed-in user's profile. On every resume it requests the base info and the
 * mailing address. Each result comes back as a Message to receiveMessage, which rejects non-200
 * HTTP statuses and then dispatches on the message code. The base-info handler keeps the parsed
 * UserBaseInfo, copies a changed image URL or nick into the app's cached UserInfo, and fills the
 * views. Tapping a row opens the address or head-image screen, or an InfoModifyDialog seeded with
 * the current value; the dialog reports back through onDataChange, which validates the input and,
 * after a successful save, fetches the base info again.
 */
package com.pelrimex.hizhua;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.pelrimex.util.LogUtil;
import com.pelrimex.util.JsonUtil2;
import com.pelrimex.util.StatisticsUtil;
import com.pelrimex.util.StringUtil;
import com.pelrimex.util.UserManager;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.info.MailingAddress;
import com.pelrimex.info.RequestResult;
import com.pelrimex.info.UserBaseInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.view.InfoModifyDialog;

import java.util.HashMap;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, InfoModifyDialog.Listener {

    /**
     * Each request is tagged with one of these codes, and the result comes back in msg.what with
     * the same code. All three are above 10000, so receiveMessage runs its status check on every
     * one of them before dispatching.
     */
    private final int Msg_UserBaseInfo = 10001;
    private final int Msg_MailingAddress = 10002;
    private final int Msg_SaveUserInfo = 10003;

    @BindView(R.id.tv_address)
    TextView tv_address;
    @BindView(R.id.tv_email)
    TextView tv_email;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.tv_id)
    TextView tv_id;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_nick_1)
    TextView tv_nick_1;
    @BindView(R.id.tv_nick)
    TextView tv_nick;
    @BindView(R.id.tv_sex)
    TextView tv_sex;
    @BindView(R.id.iv_headimg)
    ImageView iv_headimg;

    private UserBaseInfo mUserBaseInfo;
    private MailingAddress mMailingAddress;
    InfoModifyDialog dialogInfoModify;

    @Override
    protected void receiveMessage(Message msg) {
        // Stays null for codes of 10000 or less. No switch case matches those codes, so such
        // messages are ignored.
        RequestResult result = null;
        // Message codes above 10000 carry request results
        if (msg.what > 10000) {
            result = (RequestResult) msg.obj;
            // Dialogs are closed as soon as any result arrives, before the status is known, so a
            // failed request does not leave the progress dialog on screen.
            closeAllDialog();
            // httpStatus is the transport-level check. The handlers check result.status
            // separately, and a 200 there means the server accepted the request.
            if (result.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }
            if (result.data != null)
                LogUtil.d(TAG, StringUtil.toStr((Object) result.data));
        }
        switch (msg.what) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every resume, so edits made in AddressModifyActivity or
        // HeadPortraitActivity appear when the user returns here.
        requestInfo();
        requestAddress();
    }

    private void init() {
        ButterKnife.bind(this);

        initTopBarBack("修改资料");
        findViewById(R.id.rl_headimg).setOnClickListener(this);
        findViewById(R.id.rl_nick).setOnClickListener(this);
        findViewById(R.id.rl_sex).setOnClickListener(this);
        findViewById(R.id.rl_phone).setOnClickListener(this);
        findViewById(R.id.rl_email).setOnClickListener(this);
        findViewById(R.id.rl_address).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_address:
                StatisticsUtil.onEvent("on_click_modify_address");
                // mMailingAddress stays null until handleMailingAddress parses a successful
                // response, so a tap before that, or after a failed request, shows a tip instead.
                if (mMailingAddress == null) {
                    showDialogTips("邮寄地址获取失败！请稍后重试！");
                    return;
                }
                // The address is handed to the next screen through the app object, not through the
                // Intent.
                getApp().setMailingAddress(mMailingAddress);
                mIntent = new Intent(this,AddressModifyActivity.class);
                startActivity(mIntent);
                break;
            case R.id.rl_email:
                StatisticsUtil.onEvent("on_click_modify_e_mail");
                // The string codes match the cases in startInfoModifyActivity and onDataChange:
                // "1" nick, "2" sex, "3" phone, "4" email.
                startInfoModifyActivity("4");
                break;
            case R.id.rl_headimg:
                StatisticsUtil.onEvent("on_click_modify_head_portrait");
                mIntent = new Intent(this,HeadPortraitActivity.class);
                startActivity(mIntent);
                break;
            case R.id.rl_nick:
                StatisticsUtil.onEvent("on_click_modify_nick");
                startInfoModifyActivity("1");
                break;
            case R.id.rl_phone:
                StatisticsUtil.onEvent("on_click_modify_phone");
                startInfoModifyActivity("3");
                break;
            case R.id.rl_sex:
                StatisticsUtil.onEvent("on_click_modify_sex");
                startInfoModifyActivity("2");
                break;
            default:
                showToast(R.string.please_expect);
                break;

        }
    }

    private void requestInfo() {
        showProgressDialog();
        // Asks for the base info of the uid stored in the app object. The answer arrives as
        // Msg_UserBaseInfo.
        getRequest().requestUserBaseInfo(Msg_UserBaseInfo, getApp().getUid());
    }

    private void requestAddress() {
        showProgressDialog();
        getRequest().requestMailingAddress(Msg_MailingAddress);
    }

    private void handleUserBaseInfo(RequestResult result) {
        if (result.status == 200) {
            mUserBaseInfo = JSON.parseObject(result.data, UserBaseInfo.class);
            if (mUserBaseInfo != null) {
                getApp().setUserBaseInfo(mUserBaseInfo);
                // The cached UserInfo is updated and persisted only when the server's value
                // differs from it. This keeps the cached copy in line with the server without
                // writing on every refresh.
                if (!StringUtil.isEqual(getApp().getUserInfo().getImgUrl(), mUserBaseInfo.getImgUrl())) {
                    UserInfo userInfo = getApp().getUserInfo();
                    userInfo.setImgUrl(mUserBaseInfo.getImgUrl());
                    UserManager.saveUserInfo(userInfo);
                }
                if (!StringUtil.isEqual(getApp().getUserInfo().getNick(), mUserBaseInfo.getNick())) {
                    UserInfo userInfo = getApp().getUserInfo();
                    userInfo.setNick(mUserBaseInfo.getNick());
                    UserManager.saveUserInfo(userInfo);
                }
                tv_nick.setText(mUserBaseInfo.getNick());
                getImageLoader().loadHeadImage(mUserBaseInfo.getImgUrl(), iv_headimg);
                tv_id.setText("" + mUserBaseInfo.getUid());
                // userType 1 shows the real name and userType 2 shows the WeChat-login label. Any
                // other type leaves tv_name as it was.
                if (getApp().getUserInfo().getUserType() == 1) {
                    tv_name.setText("" + mUserBaseInfo.getName());
                } else if (getApp().getUserInfo().getUserType() == 2) {
                    tv_name.setText("微信登录");
                }
                tv_nick.setText(mUserBaseInfo.getNick());
                tv_nick_1.setText(mUserBaseInfo.getNick());
                // Gender 1 shows the male label and 2 the female label. Any other value, such as
                // 0, shows the "secret" label.
                if (mUserBaseInfo.getGender() == 1) {
                    tv_sex.setText("男");
                } else if (mUserBaseInfo.getGender() == 2) {
                    tv_sex.setText("女");
                } else {
                    tv_sex.setText("保密");
                }
                // nullToDefault with "" makes a missing phone or email show as a blank field.
                tv_phone.setText(JsonUtil2.nullToDefault(mUserBaseInfo.getPhone(), ""));
                tv_email.setText(JsonUtil2.nullToDefault(mUserBaseInfo.getEmail(), ""));
            }
        } else {
            showToast("获取个人信息失败！" + result.toErrorStr());
        }
    }

    private void handleMailingAddress(RequestResult result) {
        if (result != null) {
            if (result.status == 200) {
                // The parsed address is kept in mMailingAddress, which is what the address row
                // checks before opening AddressModifyActivity.
                mMailingAddress = JSON.parseObject(result.data, MailingAddress.class);
                if (mMailingAddress != null) {
                    tv_address.setText(mMailingAddress.toAddress());
                }
            } else {
                showToast("获取邮寄地址失败！");
            }
        }
    }

    private void handleSaveUserInfo(RequestResult result) {
        if (result.status == 200) {
            // On success the base info is fetched again, so the views, mUserBaseInfo and the
            // cached UserInfo all show what the server saved.
            requestInfo();
        } else {
            showDialogTips(result.toErrorStr());
        }
    }

    // Type codes: "1" nick, "2" sex, "3" phone, "4" email
    private void startInfoModifyActivity(String type) {
        // The dialog is seeded from mUserBaseInfo, so it can only open after handleUserBaseInfo
        // has parsed a response.
        if (mUserBaseInfo == null) {
            showDialogTips(R.string.error_get_user_info_fail);
        } else {
            // The dialog is created on first use and reused afterwards. show() is called with this
            // activity as the listener, so results return to onDataChange or onClose.
            if (dialogInfoModify == null)
                dialogInfoModify = new InfoModifyDialog(this);
            switch (type) {
                case "1":
                    dialogInfoModify.show(type, mUserBaseInfo.getNick(), this);
                    break;
                case "3":
                    dialogInfoModify.show(type, mUserBaseInfo.getPhone(), this);
                    break;
                case "4":
                    dialogInfoModify.show(type, mUserBaseInfo.getEmail(), this);
                    break;
                case "2":
                    // Sex is the only type that passes its numeric value. The other types pass
                    // strings, and onDataChange casts data to match.
                    dialogInfoModify.show(type, mUserBaseInfo.getGender(), this);
                    break;
            }
        }
    }

    private void save(String type, Object data) {
        String strData = ((String) data).replaceAll(" ", "");
        if (StringUtil.isEmpty(strData)) {
            showDialogTips(R.string.error_content_cannot_empty);
        } else {
            UserBaseInfo userInfo = getApp().getUserBaseInfo();
            switch (type) {
                case "1":
                    strData = (String) data;
                    if (strData.length() < 2 || strData.length() > 10) {
                        showDialogTips(R.string.error_nick_require);
                        return;
                    }
                    userInfo.setNick(strData);
                    break;
                case "3":
                    if (!UserManager.isNumeric(strData)) {
                        showDialogTips(R.string.error_content_contain_non_numeric);
                        return;
                    }
                    if (strData.length() > 11) {
                        showDialogTips("输入内容长度太长。");
                        return;
                    }
                    userInfo.setPhone(strData);
                    break;
                case "4":
                    if (!UserManager.isEmail(strData)) {
                        showDialogTips("请输入合法的邮箱！");
                        return;
                    }
                    userInfo.setEmail(strData);
                    break;
            }
            showProgressDialog(R.string.saving);
            getRequest().saveUserInfo(Msg_SaveUserInfo, JsonUtil2.toHashMap(userInfo));
        }
    }

    @Override
    public void onDataChange(String v, Object data) {
        // The dialog is hidden before validation, so after a rejected input the user sees a tip
        // and has to reopen the row to try again.
        if (dialogInfoModify != null)
            dialogInfoModify.hide();
        if (data == null) {
            showDialogTips("修改内容不能为空！");
        } else {
            HashMap params = new HashMap<>();
            // The request body starts as a map of the whole current profile, and one key is then
            // replaced. The full profile is sent with only the edited field changed.
            params = JsonUtil2.toHashMap(mUserBaseInfo);
            String strData;
            switch (v) {
                case "1":
                    // All spaces are removed before the checks. For example, " T o m " becomes
                    // "Tom", which has length 3 and passes the 2-to-10 length check; "a b" becomes
                    // "ab" and also passes.
                    strData = ((String) data).replaceAll(" ", "");
                    if (StringUtil.isEmpty(strData)) {
                        showDialogTips("修改内容不能为空或者全为空格！");
                        return;
                    } else if (strData.length() < 2 || strData.length() > 10) {
                        showDialogTips("昵称要求大于2个字符，小于10字符。");
                        return;
                    } else {
                        // If the value matches the current nick, the method returns without a
                        // request. The dialog is already hidden, so nothing more happens.
                        if (!strData.equals(mUserBaseInfo.getNick())) {
                            params.put("nick", strData);
                        } else {
                            return;
                        }
                    }
                    break;
                case "2":
                    // For "2", data is expected to be an Integer. The gender is put into params as
                    // a string, so 2 becomes "2".
                    int gender = (Integer) data;
                    if (mUserBaseInfo.getGender() != gender) {
                        params.put("gender", "" + gender);
                    } else {
                        return;
                    }
                    break;
                case "3":
                    // The phone check runs in order: empty, then non-numeric, then length. For
                    // example, "138 0000 0000" becomes "13800000000", which has 11 digits and
                    // passes, while a 12-digit string is rejected as too long.
                    strData = ((String) data).replaceAll(" ", "");
                    if (StringUtil.isEmpty(strData)) {
                        showDialogTips("修改内容不能为空或者全为空格！");
                        return;
                    } else if (!UserManager.isNumeric(strData)) {
                        showDialogTips("输入内容包含非数字。");
                        return;
                    } else if (strData.length() > 11) {
                        showDialogTips("输入内容长度太长。");
                        return;
                    } else {
                        if (!strData.equals(mUserBaseInfo.getPhone())) {
                            params.put("phone", strData);
                        } else {
                            return;
                        }
                    }
                    break;
                case "4":
                    // Spaces are removed before the email format check, so the stored address
                    // never contains spaces.
                    strData = ((String) data).replaceAll(" ", "");
                    if (StringUtil.isEmpty(strData)) {
                        showDialogTips("修改内容不能为空或者全为空格！");
                        return;
                    } else if (!UserManager.isEmail(strData)) {
                        showDialogTips("请输入合法的邮箱！");
                        return;
                    } else {
                        if (!strData.equals(mUserBaseInfo.getEmail())) {
                            params.put("email", strData);
                        } else {
                            return;
                        }
                    }
                    break;
            }
            // Only values that passed validation and differ from the current ones get here. The
            // result comes back as Msg_SaveUserInfo and is handled in handleSaveUserInfo.
            showProgressDialog(R.string.saving);
            getRequest().saveUserInfo(Msg_SaveUserInfo, params);
        }
    }

    @Override
    public void onClose() {
        // Closing the dialog only hides it. Nothing is saved, and the dialog instance is kept for
        // the next edit.
        if (dialogInfoModify != null) {
            dialogInfoModify.hide();
        }
    }

}
