/*
 * Screen for editing one chat text: it prefills the field from the "chat" intent extra, opens the
 * soft keyboard, and on the operate button returns the edited text to the caller as the "chat"
 * extra with RESULT_OK.
 */
package com.pelrimex.hizhua;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.pelrimex.base.BaseActivity;
import com.pelrimex.common.ComUtils;
import com.pelrimex.common.StringUtils;
import com.pelrimex.common.SystemUtil;

public class ChatInputActivity extends BaseActivity implements View.OnClickListener {


    private Intent mIntent;
    private EditText et_input;
    private String chat;

    @Override
    protected void receiveMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatinput);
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
        et_input=(EditText)findViewById(R.id.et_input);
        findViewById(R.id.bt_operate).setOnClickListener(this);
        // A null or blank extra leaves the field empty.
        chat=getIntent().getStringExtra("chat");
        if(!StringUtils.isBlank(chat)){
            et_input.setText(chat);
        }
        // SystemUtil is asked to open the keyboard for the field, passing 500.
        SystemUtil.openInputMethod(et_input,500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_operate:
                Intent intent=new Intent();
                // The text is read only on click, so the result carries whatever is in the field
                // at that moment.
                chat=ComUtils.getEditText(et_input);
                intent.putExtra("chat",chat);
               // The caller receives this intent in onActivityResult under the key "chat".
               setResult(RESULT_OK,intent);
                finish();
                break;
            default:

                showToast("该功能暂未开放！敬请期待！");
                break;
        }
    }

}
