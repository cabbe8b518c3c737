/*
 * A confirmation-style dialog with a title, a content text and up to two buttons, whose views are
 * bound through ButterKnife once onCreate has set the layout. Callers pass each text to show()
 * either as a string resource id (Integer) or as a CharSequence, and pass null to hide that part.
 * The DialogListener handed to show() is kept in a field and drives the button handlers. The
 * cancel path, the close view and the buttons all meet in onClickClose(), close() or the listener.
 */
package com.pelrimex.hizhua.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.xy.Base.BaseDialog;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.ObjectConverter;
import com.pelrimex.hizhua.R;
import com.pelrimex.listener.DialogListener;

public class DialogFactory extends BaseDialog {

    /**
     * Null until show() succeeds; while it is null, each button simply closes the dialog.
     */
    private DialogListener listener = null;

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_content)
    TextView tv_content;
    @BindView(R.id.bt_left)
    Button bt_left;
    @BindView(R.id.bt_right)
    Button bt_right;
    @BindView(R.id.view_left)
    View view_left;
    @BindView(R.id.view_right)
    View view_right;


    public DialogFactory(Context mContext) {
        super(mContext, R.style.dialog_my);
        this.mContext = mContext;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // The layout must be set before ButterKnife.bind below, because the binding looks the
        // views up in the window's decor view and fails if they are absent.
        getWindow().setContentView(R.layout.dialog_common);//设置弹出的内容布局

        ButterKnife.bind(this, this);

        // Width is the screen width less 80 pixels, e.g. 1080 gives 1000.
        setDialogSize(DisplayUtil.getScreenWidth() - 80, 0);
        // setCancelable(true) lets back and outside touches cancel the dialog; routing that cancel
        // into onClickClose means the listener hears onClose for every way of dismissing, not only
        // the close view.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onClickClose();
            }
        });


    }

    /**
     * With a listener, the click is only forwarded and the dialog stays open; the listener must
     * close it. onClickRight follows the same rule.
     */
    @OnClick(R.id.bt_left)
    public void onClickLeft() {
        if (listener != null) {
            listener.onClickLeftButton();
        } else {
            close();
        }
    }

    @OnClick(R.id.bt_right)
    public void onClickRight() {
        if (listener != null) {
            listener.onClickRightButton();
        } else {
            close();
        }
    }

    /**
     * Unlike the buttons, this always closes, after telling the listener.
     */
    @OnClick(R.id.view_close)
    public void onClickClose() {
        if (listener != null) {
            listener.onClose();
        }
        close();
    }

    /**
     * objexct for String(int) or view( int)
     * gravity is tv_content Gravity if no set  -1
     *
     * @param title
     * @param content
     * @param leftText
     * @param rightText
     * @param listener
     */
    public DialogFactory show(Object title, Object content, Object leftText, Object rightText, int gravity, DialogListener listener) {
        // All setup, including storing the listener, runs only when showDialog() returns true;
        // otherwise the views and the previous listener stay as they were, and the dialog is still
        // returned.
        if (showDialog()) {
            setCanceledOnTouchOutside(true);

            // A null title uses INVISIBLE, so it keeps its space, while a null button uses GONE
            // below. An Integer is read as a string resource id and anything else goes through
            // ObjectConverter.toString.
            if (title == null) {
                tv_title.setVisibility(View.INVISIBLE);
            } else {

                if (title instanceof Integer) {
                    tv_title.setVisibility(View.VISIBLE);
                    tv_title.setText((int) title);
                } else {
                    tv_title.setVisibility(View.VISIBLE);
                    tv_title.setText(ObjectConverter.toString(title));
                }
            }

            // A null content leaves the text from the previous show() in place.
            if (content != null) {
                if (content instanceof Integer) {
                    tv_content.setText((int) content);
                } else {
                    tv_content.setText((CharSequence) content);
                }
            }
            // -1 means keep the content view's current gravity.
            if (gravity != -1)
                tv_content.setGravity(gravity);

            if (leftText == null) {
                view_left.setVisibility(View.GONE);
            } else {
                view_left.setVisibility(View.VISIBLE);
                if (leftText instanceof Integer) {
                    bt_left.setText((int) leftText);
                } else {
                    bt_left.setText((CharSequence) leftText);
                }
            }

            if (rightText == null) {
                view_right.setVisibility(View.GONE);
            } else {
                view_right.setVisibility(View.VISIBLE);
                if (rightText instanceof Integer) {
                    bt_right.setText((int) rightText);
                } else {
                    bt_right.setText((CharSequence) rightText);
                }

            }

            // Set last, so the handlers only see this listener once the views have their new
            // texts.
            this.listener = listener;

        }

        // Returning this lets a caller chain further calls after show().
        return this;
    }

}
