/*
 * Collects an appeal against a grab: the user picks one of three reasons, gives contact details
 * and sends the appeal to the server. onCreate calls init, which binds views, sizes the header,
 * makes the three boxes act as one choice, and reads the session user and the GrabAppeal record
 * passed in the intent. The send button validates the input, fills the record and submits it. The
 * reply comes back through receiveMessage to handleAppeal, whose success or error dialog finishes
 * the activity.
 */
package com.pelrimex.hizhua;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.BitmapUtils;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.ObjectConverter;
import com.xy.lib.util.StringUtils;
import com.xy.lib.info.RequestResult;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.app.SessionManager;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.info.GrabAppeal;
import com.pelrimex.info.UserInfo;
import com.pelrimex.listener.DialogListener;

import java.util.Map;

public class ActGrabAppeal extends BaseActivity {

    /**
     * Request tag for the submission; it is above 10000, so receiveMessage treats its reply as a
     * RequestResult and passes it to handleAppeal.
     */
    private final int Msg_Appeal = 10001;

    @BindView(R.id.iv_top)
    ImageView iv_top;
    @BindView(R.id.et_contact)
    EditText  et_contact;
    @BindView(R.id.et_other_appeal)
    EditText  et_other_appeal;
    @BindView(R.id.bt_send)
    Button    bt_send;

    @BindView(R.id.tv_title)
    TextView tv_title;

    /**
     * Three check boxes that mChangeListener makes behave as a single choice; rb_2 stands for a
     * typed reason in et_other_appeal.
     */
    @BindView(R.id.rb_0)
    CheckBox rb_0;
    @BindView(R.id.rb_1)
    CheckBox rb_1;
    @BindView(R.id.rb_2)
    CheckBox rb_2;

    UserInfo   userInfo;
    GrabAppeal grabAppeal;

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult httpResult = null;

        // Every what above 10000 is taken as a request reply: the progress dialog closes, and a
        // non-200 status stops here with a toast, so handleAppeal only sees status-200 replies.
        if (msg.what > 10000) {
            httpResult = (RequestResult) msg.obj;
            closeProgressDialog();
            if (httpResult.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }

            if (httpResult.data != null)
                LogUtils.error(TAG, StringUtils.toString(httpResult.data));
        }

        switch (msg.what) {
            case Msg_Appeal:
                handleAppeal(httpResult);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_appeal);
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

        // Keeps the header at a 718:397 width-to-height ratio, multiplying before dividing to
        // limit truncation; a 1080 px wide screen gives 1080 * 397 / 718 = 597 px.
        int height = DisplayUtil.getScreenWidth() * 397 / 718;
        ViewUtil.setViewHeight(iv_top, height);

        ViewUtil.applyTitleStyle(tv_title);

        ImageLoader.loadResImageWithOption(this, R.drawable.img_bk_appeal_top, iv_top);

        //选中第一个
        rb_0.setChecked(true);
        // Each box gets its own 18 dp square drawable, because setCompoundDrawables draws with
        // bounds already set. rb_0 was checked before any listener was attached, so that first
        // check runs no exclusivity logic.
        Drawable search_Drawable = BitmapUtils.getDrawable3(this, R.drawable.style_radio_appeal);
        search_Drawable.setBounds(0, 0, DisplayUtil.dpToPx(18.0F), DisplayUtil.dpToPx(18.0F));
        rb_0.setCompoundDrawables(search_Drawable, null, null, null);

        search_Drawable = BitmapUtils.getDrawable3(this, R.drawable.style_radio_appeal);
        search_Drawable.setBounds(0, 0, DisplayUtil.dpToPx(18.0F), DisplayUtil.dpToPx(18.0F));
        rb_1.setCompoundDrawables(search_Drawable, null, null, null);

        search_Drawable = BitmapUtils.getDrawable3(this, R.drawable.style_radio_appeal);
        search_Drawable.setBounds(0, 0, DisplayUtil.dpToPx(18.0F), DisplayUtil.dpToPx(18.0F));
        rb_2.setCompoundDrawables(search_Drawable, null, null, null);

        rb_0.setOnCheckedChangeListener(mChangeListener);
        rb_1.setOnCheckedChangeListener(mChangeListener);
        rb_2.setOnCheckedChangeListener(mChangeListener);

        userInfo = SessionManager.getInstance().getUserInfo();

        // The contact field is prefilled with the user's name only when the user type is 1.
        if (userInfo != null && userInfo.getUserType() == 1) {
            et_contact.setText(userInfo.getName());
        }

        String searchStr = getIntent().getStringExtra("ExtraName");
        // The appeal record arrives as JSON in the ExtraName extra; onClickSend checks it for null
        // before use.
        grabAppeal = JsonUtils.parseObject(searchStr, GrabAppeal.class);

    }


    //    申诉原因单选监听
    final CompoundButton.OnCheckedChangeListener mChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            // Unchecking returns at once, which keeps the setChecked(false) calls below from
            // recursing. A tapped box can still be unchecked, leaving none selected, which
            // onClickSend rejects.
            if (!isChecked) {
                return;
            }

            // Checking one box clears the other two; only rb_2 enables the free-text reason field.
            switch (view.getId()) {
                case  R.id.rb_0:
                    rb_1.setChecked(false);
                    rb_2.setChecked(false);
                    et_other_appeal.setEnabled(false);
                    break;
                case  R.id.rb_1:
                    rb_0.setChecked(false);
                    rb_2.setChecked(false);
                    et_other_appeal.setEnabled(false);
                    break;
                case  R.id.rb_2:
                    rb_0.setChecked(false);
                    rb_1.setChecked(false);
                    et_other_appeal.setEnabled(true);
                    break;
            }

        }
    };

    @OnClick(R.id.bt_send)
    public void onClickSend() {

        // A missing user or record ends the screen through showFinish, whose dialog finishes the
        // activity.
        if (userInfo == null) {
            showFinish(ErrorMessages.getErrorMessage(10020));
            return;
        }

        if (grabAppeal == null) {
            showFinish(ErrorMessages.getErrorMessage(10100));
            return;
        }

        String text = null;

        if (!rb_0.isChecked() && !rb_1.isChecked() && !rb_2.isChecked()) {
            showToast(R.string.tip_check_appeal_reason);
            return;
        }

        // The reason comes from the first checked box: fixed strings for rb_0 and rb_1, or the
        // typed text for rb_2, which must not be empty.
        if (rb_0.isChecked()) {
            text = ResourceUtil.getString4(R.string.text_grab_error);
        } else if (rb_1.isChecked()) {
            text = ResourceUtil.getString4(R.string.text_machine_error);
        } else if (rb_2.isChecked()) {
            text = ViewUtil.getText(et_other_appeal);
            if (StringUtils.isEmpty(text)) {
                showToast(R.string.tip_input_other_appeal_reason);
                return;
            }
        }

        String contactInfo = ViewUtil.getText(et_contact);

        if (StringUtils.isEmpty(contactInfo)) {
            showToast(R.string.tip_input_contact);
            return;
        }

        // The record is only filled after every check passes; the uid is sent as a decimal string.
        grabAppeal.setContactInfo(contactInfo);
        grabAppeal.setAppealReason(text);
        grabAppeal.setUid("" + userInfo.getUid());
        grabAppeal.setSession(userInfo.getSession().getSession());


//        提交申诉申请

        requestAppeal();
    }

    /**
     * Shows the progress dialog that receiveMessage later closes, then submits the record as a map
     * tagged Msg_Appeal.
     */
    private void requestAppeal() {
        log(JSON.toJSONString(grabAppeal));

        showProgressDialog();

        getRequest().submitAppeal(Msg_Appeal, (Map) ObjectConverter.toMap(grabAppeal));
    }

    /**
     * On success, closing the dialog or pressing its left button finishes the activity. On
     * failure, the server code is turned into text and shown through showFinish.
     */
    private void handleAppeal(RequestResult httpResult) {
//        处理申诉结果
        closeProgressDialog();
        if (httpResult.isOk()) {
            showDialog(ResourceUtil.getString4(R.string.text_appeal_success), ResourceUtil.getString4(R.string.ok),
                    new DialogListener() {
                        @Override
                        public void onClose() {
                            closeAllDialog();
                            finish();
                        }

                        @Override
                        public void onClickLeftButton() {
                            closeAllDialog();
                            finish();
                        }

                        @Override
                        public void onClickRightButton() {

                        }
                    });
        } else {
            showFinish(ErrorMessages.getErrorText(httpResult.code));
        }
    }

    /**
     * Error dialog with only an OK button; closing it or pressing OK closes all dialogs and
     * finishes the activity.
     */
    private void showFinish(String text) {

        showDialog(ResourceUtil.getString4(R.string.title_error),
                text,
                ResourceUtil.getString4(R.string.ok),
                null,
                1,
                new DialogListener() {
                    @Override
                    public void onClose() {
                        closeAllDialog();
                        finish();
                    }

                    @Override
                    public void onClickLeftButton() {
                        closeAllDialog();
                        finish();
                    }

                    @Override
                    public void onClickRightButton() {

                    }
                });
    }
}
