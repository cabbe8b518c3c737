/*
 * A reusable two-button message dialog. onCreate inflates dialog_common and binds the views once,
 * and each show fills in the title, content and button texts, then stores the listener. The left,
 * right and close controls forward to the DialogListener from the latest show, or close the dialog
 * when there is none.
 */
package com.pelrimex.hizhua.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.Base.BaseDialog;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.StringUtils;
import com.pelrimex.hizhua.R;
import com.pelrimex.listener.DialogListener;

public class DialogCommon extends BaseDialog {


    private TextView tv_title, tv_content;
    private Button bt_left, bt_right;
    private View view_left, view_right;

    private DialogListener listener = null;

    public DialogCommon(Context mContext) {
        super(mContext, R.style.dialog_my);
        this.mContext = mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(false);
        getWindow().setContentView(R.layout.dialog_common);
        init();
    }

    private void init() {

        bt_left = (Button) findViewById(R.id.bt_left);
        bt_right = (Button) findViewById(R.id.bt_right);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        LinearLayout ll_main = (LinearLayout) findViewById(R.id.ll_main);
        view_left = findViewById(R.id.view_left);
        view_right = findViewById(R.id.view_right);

        // Width is the screen width minus 80 raw pixels, not dp.
        ll_main.getLayoutParams().width = DisplayUtil.getScreenWidth() - 80;

        // Without a listener every control just closes the dialog; with one, closing is left to
        // the listener.
        bt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickLeftButton();
                } else {
                    close();
                }
            }
        });

        bt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickRightButton();
                } else {
                    close();
                }
            }
        });

        findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                } else {
                    close();
                }
            }
        });
    }

    public void show(String title, CharSequence content, String cancel, String confirm, int contentGravity, DialogListener l) {
        // Returns without touching the views when BaseDialog.showDialog() reports false.
        if (!showDialog())
            return;
        if (StringUtils.isEmpty(title)) {
            // INVISIBLE rather than GONE keeps the title's space in the layout.
            tv_title.setVisibility(View.INVISIBLE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }

        if (content == null) {
            // A null content falls back to the ok string; an empty, non-null one is shown as
            // empty.
            tv_content.setText(ResourceUtil.getString4(R.string.ok));
        } else {
            tv_content.setText(content);
        }
        // Passing -1 keeps whatever gravity an earlier show set.
        if (contentGravity != -1)
            tv_content.setGravity(contentGravity);

        if (StringUtils.isEmpty(cancel)) {
            // An empty label hides the whole view_left holder, so passing only confirm gives a
            // single-button dialog.
            view_left.setVisibility(View.GONE);
        } else {
            view_left.setVisibility(View.VISIBLE);
            bt_left.setText(cancel);
        }

        if (StringUtils.isEmpty(confirm)) {
            view_right.setVisibility(View.GONE);
        } else {
            view_right.setVisibility(View.VISIBLE);
            bt_right.setText(confirm);
        }
        // Assigned last, so passing null clears a listener left over from the previous show.
        listener = l;
    }
}
