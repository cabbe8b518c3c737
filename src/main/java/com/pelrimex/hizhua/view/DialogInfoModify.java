/*
 * A single dialog that edits one profile value in one of two modes: a free-text field or a choice
 * between two options. show() picks the mode from a string type code and stores the listener.
 * Every control reports back through OnDialogDataListener with that same type code, so the caller
 * can tell which value changed. Without a listener, any control just dismisses. mContext must be
 * an Activity because show() and hide() check whether it is finishing.
 */
package com.pelrimex.hizhua.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xy.lib.display.DisplayUtil;
import com.xy.lib.input.KeyboardUtil;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.hizhua.R;

public class DialogInfoModify extends AlertDialog {

    private EditText et_text;
    private LinearLayout ll_1;
    private LinearLayout ll_2;
    private Button bt_operate;

    /**
     * Once this is set, the controls never dismiss the dialog themselves; the listener has to call
     * hide() or dismiss().
     */
    private OnDialogDataListener listener = null;
    private Context mContext;
    private String type;


    /**
     * data is the entered text (a String) in text mode or the Integer 1 or 2 in choice mode.
     */
    public interface OnDialogDataListener {
        void onClose();

        void onDataChange(String type, Object data);
    }

    public DialogInfoModify(Context context) {
        super(context, R.style.dialog_my);
        this.mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setCanceledOnTouchOutside(true);

        // Back cannot cancel it, but an outside touch can, and that path does not call onClose.
        this.setCancelable(false);

        getWindow().setContentView(R.layout.dialog_info_modify);//设置弹出的内容布局

        // Clearing this window flag lets the soft keyboard appear for et_text, which the text mode
        // below requests.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        init();
    }

    private void init() {

        LinearLayout ll_main =  ((LinearLayout) findViewById(R.id.ll_main));

        // Sets the root layout to the screen width less 80 pixels, e.g. 1080 gives 1000, before
        // the window lays it out.
        ll_main.getLayoutParams().width = DisplayUtil.getScreenWidth()- 80;

        ll_1 = (LinearLayout) findViewById(R.id.ll_1);
        ll_2 = (LinearLayout) findViewById(R.id.ll_2);
        et_text = (EditText) findViewById(R.id.et_text);
        bt_operate = (Button) findViewById(R.id.bt_operate);

        // Sends whatever is currently in et_text, which may be empty, tagged with the type from
        // the last show().
        bt_operate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDataChange(type, ViewUtil.getText(et_text));
                } else dismiss();
            }
        });

        findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                } else dismiss();
            }
        });

        // The two choice views report the fixed Integers 1 and 2; view_2 below mirrors this one.
        findViewById(R.id.view_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDataChange(type, 1);
                } else dismiss();
            }
        });

        findViewById(R.id.view_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDataChange(type, 2);
                } else dismiss();
            }
        });
    }

    public void show(String type, Object data, OnDialogDataListener listener) {

        // Does nothing while the Activity is finishing. A visible dialog is dismissed and shown
        // again so it restarts with the new mode.
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        if (this.isShowing()) {
            this.dismiss();
        }

        // show() has to come before the switch, since it triggers onCreate on first use and the
        // views are null until then.
        this.show();
        this.type = type;
        // "1"、"3"、"4" 显示文本输入，"2" 显示二选一
        switch (type) {
            // Codes "1", "3" and "4" use text mode and "2" uses choice mode. Any other code leaves
            // both panels as the last show() set them.
            case "1":
            case "3":
            case "4":
                // In text mode, data must be a String or null, because it is cast directly.
                et_text.setText((String) data);
                ll_1.setVisibility(View.VISIBLE);
                ll_2.setVisibility(View.GONE);
                // The keyboard request is delayed 500 ms, giving the window time to appear and
                // et_text time to take focus.
                KeyboardUtil.showKeyboardDelayed(et_text, 500);
                break;

            case "2":
                ll_2.setVisibility(View.VISIBLE);
                ll_1.setVisibility(View.GONE);
                break;

        }

        this.listener = listener;

    }

    private boolean isShow() {
        if (((Activity) mContext).isFinishing()) {
            return false;
        }

        if (!this.isShowing()) {
            return false;
        }
        return true;
    }

    /**
     * Overridden to dismiss only while it is showing and its Activity is alive, so callers can
     * call hide() at any time.
     */
    @Override
    public void hide() {
        if (isShow()) {
            this.dismiss();
        }
    }

}
