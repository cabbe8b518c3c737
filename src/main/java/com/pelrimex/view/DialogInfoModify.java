/*
 * Edit dialog that either takes a line of text or offers a choice between two options, reporting
 * the result through OnDialogDataListener. show(type, oldData, listener) shows the window, whose
 * first showing binds the views in onCreate, then picks the panel: ll_1 with the text field for
 * types "1", "3" and "4", ll_2 with two choices for type "2". The operate button passes the typed
 * text and the two choice views pass the Integer 1 or 2, each tagged with the stored type; without
 * a listener every tap just dismisses.
 */
package com.pelrimex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelrimex.common.ComUtils;
import com.pelrimex.common.ScreenUtils;
import com.pelrimex.common.SystemUtil;
import com.pelrimex.hizhua.R;

/**
 * 信息修改对话框
 */
public class DialogInfoModify extends AlertDialog {
    private final String TAG = "DialogInfoModify";
    private Context mContext;
    private LinearLayout ll_main,ll_1,ll_2;
    private EditText et_text;
    private Button bt_operate;
    private String type;


    public DialogInfoModify(Context context) {
        super(context, R.style.dialog_my);
        mContext=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(false);
        getWindow().setContentView(R.layout.dialog_info_modify);
        // AlertDialog can keep the soft keyboard from showing; clearing this flag lets the
        // EditText open it.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        init();
    }

    private void init() {
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        // Subtracts 80 raw pixels, not dp, from the screen width.
        ll_main.getLayoutParams().width = ScreenUtils.getScreenWidth()-80;
        ll_1 = (LinearLayout) findViewById(R.id.ll_1);
        ll_2 = (LinearLayout) findViewById(R.id.ll_2);
        et_text= (EditText) findViewById(R.id.et_text);
        bt_operate = (Button) findViewById(R.id.bt_operate);
        bt_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the data but the dialog stays open until the listener or
                // caller closes it.
                if (listener!=null )
                    listener.onDataChange(type,ComUtils.getEditText(et_text));
                else
                    dismiss();
            }
        });
        findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null)
                    listener.onClose();
                else
                    dismiss();
            }
        });
        findViewById(R.id.view_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null )
                    listener.onDataChange(type,1);
                else
                    dismiss();
            }
        });
        findViewById(R.id.view_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null )
                    listener.onDataChange(type,2);
                else
                    dismiss();
            }
        });
    }

    /**
     *
     * @param type  1、3、4：文本输入  2：二选一
     * @param oldData   显示的内容
     * @param listener  回调函数
     */
    public void show(String type,Object oldData,final OnDialogDataListener listener) {
        // The context must be an Activity, since it is cast here; nothing happens while it is
        // finishing.
        if (!((Activity)mContext).isFinishing()) {

            if (isShowing())   dismiss();
            show();
            this.type=type;
            // A type outside "1" to "4" matches no case and leaves both panels as they were.
            switch (type){
                case "1":
                case "3":
                case "4":
                    // oldData must be a String for these types or the cast throws.
                    et_text.setText((String) oldData);
                    ll_1.setVisibility(View.VISIBLE);
                    ll_2.setVisibility(View.GONE);

                    // Opens the keyboard on the field after a 500 ms delay, once the window is up.
                    SystemUtil.openInputMethodA(et_text,500);

                    break;
                case "2":
                    ll_2.setVisibility(View.VISIBLE);
                    ll_1.setVisibility(View.GONE);

                    break;
            }

            // Set after the panels are filled; the click handlers read this field at tap time.
            this.listener=listener;
        }
    }
    private boolean isShow(){
        if (((Activity)mContext).isFinishing())
            return false;
        else
            return  isShowing();
    }

    @Override
    public void hide() {
        if (isShow())
            dismiss();
    }

    /**
     * Null until show(...) assigns it.
     */
    private OnDialogDataListener listener=null;
    public interface OnDialogDataListener {
        void onDataChange(String type, Object data);
        void onClose();
    }
}
