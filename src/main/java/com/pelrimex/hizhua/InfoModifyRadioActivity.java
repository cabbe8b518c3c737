/*
 * Edits one profile value, here gender, with radio buttons on the shared info-modify layout while
 * the text input section is hidden. The intent extra picks the field, updateView loads the current
 * value into mInfo and checks the matching button, and each check change puts the pending choice
 * in mInfoTmp. Saving sends the pending value only when it differs from mInfo. The app-wide
 * UserBaseInfo takes the new value once the server reply reports status 200.
 */
package com.pelrimex.hizhua;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelrimex.util.JsonUtil2;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.info.RequestResult;
import com.pelrimex.info.UserBaseInfo;

public class InfoModifyRadioActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Above 10000, so receiveMessage treats it as a network reply carrying a RequestResult.
     */
    private final int Msg_SaveUserInfo = 10001;

    private RadioGroup  group;
    private RadioButton rb_1;
    private RadioButton rb_2;
    private RadioButton rb_3;

    /**
     * mInfo is the value loaded on entry and mInfoTmp is the user's pending choice; save compares
     * the two.
     */
    private int     mInfo;
    private int    mInfoTmp;
    private String type;

    @Override protected void receiveMessage(Message msg) {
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
        case Msg_SaveUserInfo:
            handleSaveUserInfo(result);
            break;
        default:
            break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_modify);
        init();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    private void init() {
        findViewById(R.id.ll_et).setVisibility(View.GONE);
        findViewById(R.id.ll_radio).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_operation).setOnClickListener(this);
        rb_1 = (RadioButton) findViewById(R.id.rb_1);
        rb_2 = (RadioButton) findViewById(R.id.rb_2);
        rb_3 = (RadioButton) findViewById(R.id.rb_3);

        // updateView handles only type 2; any other type leaves mInfo at 0.
        type = getIntent().getStringExtra("Action_Info_Modify");
        group = (RadioGroup) findViewById(R.id.radioGroup);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // Reads the checked id from the group itself; onCheckChange then maps the three
                // buttons to values 1, 2 and 3.
                int checkedId = arg0.getCheckedRadioButtonId();
                onCheckChange(checkedId);
            }
        });
        updateView(type);
    }

    private void updateView(String type) {
        switch (type) {
        case "2":// 性别
            mInfo = getApp().getUserBaseInfo().getGender();
            initTopBarBack("修改性别");
            break;
        }
        // setChecked fires the listener and sets mInfoTmp. Stored 1 or 2 give mInfoTmp equal to
        // mInfo. Any other stored value, such as 0, checks rb_3, and mInfoTmp is then reset to
        // mInfo so save still needs a user change.
        if (mInfo == 1) {
            rb_1.setChecked(true);
        } else if (mInfo == 2) {
            rb_2.setChecked(true);
        } else {
            rb_3.setChecked(true);
        }
        mInfoTmp = mInfo;
    }

    private void onCheckChange(int checkedId) {
        switch (checkedId) {
        case R.id.rb_1:
            mInfoTmp = 1;
            break;
        case R.id.rb_2:
            mInfoTmp = 2;
            break;
        case R.id.rb_3:
            // rb_3 maps to 3, yet updateView checks rb_3 for any stored value other than 1 or 2.
            mInfoTmp = 3;
            break;
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_operation:
            save(type);
            break;
        case R.id.rb_1:
            onCheckChange(R.id.rb_1);
            rb_1.setChecked(true);
            break;
        case R.id.rb_2:
            onCheckChange(R.id.rb_2);
            rb_2.setChecked(true);
            break;
        case R.id.rb_3:
            onCheckChange(R.id.rb_3);
            rb_3.setChecked(true);
            break;
        default:
            showToast(R.string.please_expect);
            break;
        }
    }

    private void handleSaveUserInfo(RequestResult result) {
        // The shared object changes only after the server reports success, so after a failed save
        // it still holds the old gender.
        if (result.status == 200) {
            getApp().getUserBaseInfo().setGender(mInfoTmp);
            finish();
            return;
        }
        showDialogTips(result.toErrorStr());
    }

    private void save(String action) {
        // Example: a stored gender of 1 and a tap on rb_2 make mInfoTmp 2, so the save goes ahead;
        // tapping rb_1 again makes the two equal and shows the prompt instead.
        if (mInfo == mInfoTmp) {
            showDialogTips("您还没有修改哦！");
            return;
        }
        // The request carries the new gender; the app's shared UserBaseInfo takes it only after
        // a successful save.
        UserBaseInfo mUserBaseInfo = getApp().getUserBaseInfo();
        mUserBaseInfo.setGender(mInfoTmp);
        // Serialising has to happen between the two setGender calls: after the first so the JSON
        // has the new value, and before the second, which restores the old one.
        String json = JsonUtil2.toJson(mUserBaseInfo);
        mUserBaseInfo.setGender(mInfo);
        showProgressDialog("正在保存...");
        getRequest().saveUserInfo(Msg_SaveUserInfo, json);
    }
}
