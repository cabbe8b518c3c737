/*
 * A reusable edit dialog with two modes: a text-input panel and a two-choice panel, picked by the
 * string tag given to showEditor. Each button calls the listener given to showEditor, passing the
 * tag as the key and either the typed text or the number 1 or 2. With no listener, a button only
 * dismisses the dialog. The views are created in onCreate, which runs on the first show, so
 * showEditor shows the dialog before it touches them. The context must be an Activity, because it
 * is cast to check isFinishing.
 */
package com.pelrimex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xy.lib.input.KeyboardUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.hizhua.R;

/**
 * 修改信息用的Dialog
 */

public class ModifyDialog extends AlertDialog {

    /**
     * Cast to Activity in showEditor and canShow; any other kind of Context throws
     * ClassCastException there.
     */
    private Context context;

    private LinearLayout mainLayout;
    private LinearLayout firstLayout;
    private LinearLayout secondLayout;
    private Button confirmButton;
    private EditText inputText;

    public ModifyDialog(Context context) {
        super(context, R.style.dialog_my);
        this.context = context;
    }

    /**
     * Set by showEditor and kept until the next call. While it is set, no button dismisses the
     * dialog, so the listener must do it.
     */
    private ModifyDialogListener listener = null;
    public interface ModifyDialogListener{
        void onDataChange(String tag, Object data);
        void onClose();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        // setCancelable(false) comes last, so neither the back key nor a touch outside cancels the
        // dialog.
        setCancelable(false);
        Window window = getWindow();
        window.setContentView(R.layout.dialog_info_modify);
        // Clearing this flag lets the soft keyboard appear for the dialog's EditText.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        initViews();
    }

    private void initViews(){
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        // Screen width minus 80 px, which leaves 40 px on each side.
        mainLayout.getLayoutParams().width = DisplayUtil.getScreenWidth()-80;

        firstLayout = (LinearLayout) findViewById(R.id.ll_1);
        secondLayout = (LinearLayout) findViewById(R.id.ll_2);

        inputText = (EditText) findViewById(R.id.et_text);
        confirmButton = (Button) findViewById(R.id.bt_operate);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sends the typed text under the current tag; the dialog stays open unless the
                    // listener closes it.
                    listener.onDataChange(dataKey, ViewUtil.getText(inputText));
                }else {
                    dismiss();
                }
            }
        });

        findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }else {
                    dismiss();
                }
            }
        });

        findViewById(R.id.view_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDataChange(dataKey,1);
                }else {
                    dismiss();
                }
            }
        });

        findViewById(R.id.view_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDataChange(dataKey,2);
                }else {
                    dismiss();
                }
            }
        });
    }

    private String dataKey;
    public void showEditor(String tag, Object data, ModifyDialogListener listener){
        // Does nothing if the host Activity is finishing.
        if (((Activity)context).isFinishing()) return;

        // An open dialog is dismissed and shown again. The first show runs onCreate, which creates
        // the views used below.
        if (isShowing()) {
            dismiss();
        }
        show();

        dataKey = tag;
        // Tags "1", "3" and "4" show the text panel, and data must then be a String or the cast
        // throws. Tag "2" shows the choice panel. Any other tag leaves the panels as they were
        // last time, and a null tag throws NullPointerException.
        switch (tag) {
            case "1":
            case "3":
            case "4":
                inputText.setText((String)data);
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.GONE);
                KeyboardUtil.showKeyboard(inputText,500);
                break;

            case "2":
                secondLayout.setVisibility(View.VISIBLE);
                firstLayout.setVisibility(View.GONE);
                break;


        }
        this.listener = listener;
    }

    /**
     * True only when the host Activity is not finishing and the dialog is on screen.
     */
    private boolean canShow(){
        if (((Activity)context).isFinishing()) {
            return false;
        }
        if (isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Dismisses the dialog instead of only hiding its window, and only when it is showing and its
     * host is not finishing.
     */
    @Override
    public void hide() {
        if (canShow()) {
            dismiss();
        }
    }
}
