/*
 * Lets the user edit one text field of their profile (nickname, phone or email), chosen by the
 * "Action_Info_Modify" intent extra. init reads that extra and updateView loads the current value
 * from the user info object returned by getApp().d() into both mInfo and the input field. On save,
 * the input is checked and written into that same shared object before the request goes out. If
 * the request fails, restoreInfo writes mInfo back so the shared object again holds the value
 * shown when the screen opened.
 */
package com.pelrimex.hizhua;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pelrimex.a.JsonUtil2;
import com.pelrimex.a.KeyboardUtil;
import com.pelrimex.a.StringUtil;
import com.pelrimex.a.UserManager;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.info.RequestResult;
import com.pelrimex.info.UserBaseInfo;

public class InfoModifyTextActivity extends BaseActivity implements View.OnClickListener {


    /**
     * The value is above 10000, so receiveMessage treats this reply as a request result and casts
     * its obj to RequestResult.
     */
    private final int Msg_SaveUserInfo = 10001;

    private EditText et_input;

    /**
     * The value loaded when the screen opened, kept so a failed save can roll the shared user info
     * back to it.
     */
    private String mInfo;
    /**
     * Selects the field being edited: "1" nickname, "3" phone, "4" email, as the switches in
     * updateView, save and restoreInfo use it.
     */
    private String type;

    class EditChangedListener implements TextWatcher {

        public EditChangedListener() {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    protected void receiveBadRequest(Message msg) {
        // The save already wrote the new value into the shared user info, so a failed request must
        // undo it here.
        if (msg.what == Msg_SaveUserInfo)
            restoreInfo();
    }

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult result = null;
        // Only request results (codes above 10000) carry a RequestResult; a non-200 HTTP status
        // ends handling after the toast, before the switch.
        if (msg.what > 10000) {
            result = (RequestResult) msg.obj;
            closeAllDialog();

            if (result.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }
        }

        switch (msg.what) {
            case Msg_SaveUserInfo:
                handleSaveUserInfo(result);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_modify);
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
        // The layout holds both a text-entry area and a radio area; this screen uses only the text
        // one.
        findViewById(R.id.ll_et).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_radio).setVisibility(View.GONE);

        findViewById(R.id.ll_operation).setOnClickListener(this);

        // The extra must be present, because updateView and save switch on it and a switch on a
        // null String throws NullPointerException.
        type = getIntent().getStringExtra("Action_Info_Modify");

        et_input = findViewById(R.id.et_input);

        updateView(type);
    }

    private void updateView(String type) {
        et_input.setMaxLines(1);
        et_input.addTextChangedListener(new EditChangedListener());

        // Any other type leaves mInfo null and sets no title, so the field starts empty.
        switch (type) {
            case "1":
                mInfo = getApp().d().getNick();
                initTopBarBack("修改昵称");
                break;
            case "3":
                mInfo = getApp().d().getPhone();
                initTopBarBack("修改电话");
                break;
            case "4":
                mInfo = getApp().d().getEmail();
                initTopBarBack("修改邮箱");
                break;

        }

        et_input.setText(mInfo);
        KeyboardUtil.a(et_input, 500);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The ll_operation view acts as the save button for the current type.
            case R.id.ll_operation:
                save(type);
                break;
            default:
                showToast(R.string.please_expect);
                break;
        }
    }

    private void handleSaveUserInfo(RequestResult result) {
        // result.status is the status inside the reply body, checked after receiveMessage has
        // already accepted HTTP 200; a non-200 value rolls back and shows the server's error text.
        if (result.status == 200) {
            finish();
        } else {
            restoreInfo();
            showDialogTips(result.toErrorStr());
        }
    }

    private void restoreInfo() {
        UserBaseInfo info = getApp().d();
        switch (type) {
            case "1":
                info.setNick(mInfo);
                break;
            case "3":
                info.setPhone(mInfo);
                break;
            case "4":
                info.setEmail(mInfo);
                break;
            default:
                break;
        }
    }

    private void save(String type) {
        // Every space is removed, not only leading and trailing ones, so "ab cd" is saved as
        // "abcd".
        String newInfo = UserManager.a(et_input).replaceAll(" ", "");
        if (StringUtil.b(newInfo)) {
            showDialogTips("修改内容不能为空或者全为空格！");
        } else {
            UserBaseInfo info = getApp().d();

            switch (type) {
                case "1":
                    // The accepted length is 2 to 10 inclusive after spaces are removed: "a" is
                    // rejected, while "ab" and a 10-character name pass.
                    if (newInfo.length() < 2 || newInfo.length() > 10) {
                        showDialogTips("昵称要求大于2个字符，小于10字符。");
                        return;
                    }
                    info.setNick(newInfo);
                    break;

                case "3":
                    if (!UserManager.a(newInfo)) {
                        showDialogTips("输入内容包含非数字。");
                        return;
                    }

                    // Only an upper bound applies: 11 digits pass and 12 are rejected, and a short
                    // number is still accepted.
                    if (newInfo.length() > 11) {
                        showDialogTips("输入内容长度太长。");
                        return;
                    }

                    info.setPhone(newInfo);
                    break;
                case "4":
                    if (!UserManager.b(newInfo)) {
                        showDialogTips("请输入合法的邮箱！");
                        return;
                    }

                    info.setEmail(newInfo);
                    break;

                // An unknown type skips validation but still sends the request with the user info
                // unchanged.
                default:
                    break;
            }

            // The progress dialog stays up until receiveMessage calls closeAllDialog on the reply
            // tagged Msg_SaveUserInfo, which then goes to handleSaveUserInfo.
            showProgressDialog("正在保存...");
            getRequest().g(Msg_SaveUserInfo, JsonUtil2.d(info));
        }


    }
}
