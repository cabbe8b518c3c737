/*
 * A bottom sheet for choosing between two payment methods before confirming. Two checkboxes and
 * their surrounding rows keep at most one method selected and track the choice in payType. The
 * confirm button either sends the choice to onPayTypeCheckListener or, with no selection, shows a
 * prompt. Views are bound through ButterKnife after the layout is set.
 */
package com.pelrimex.hizhua.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.xy.Base.BaseDialog;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.ToastHelper;
import com.pelrimex.hizhua.R;

public class DialogPayCheck extends BaseDialog {

    @BindView(R.id.bt_operate)
    Button bt_operate;
    @BindView(R.id.cb_wxpay)
    CheckBox cb_wxpay;
    @BindView(R.id.cb_alipay)
    CheckBox cb_alipay;
    onPayTypeCheckListener listener;

    /**
     * 1 means the cb_wxpay method, 2 the cb_alipay method and 0 nothing selected. It starts at 1
     * to match cb_wxpay being checked in init().
     */
    private int payType = 1;

    public DialogPayCheck(Context mContext) {
        super(mContext, R.style.dialog_my);
        this.mContext = mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setCanceledOnTouchOutside(false);
        this.setCancelable(true);
        getWindow().setContentView(R.layout.dialog_pay_check);//设置弹出的内容布局
        getWindow().setGravity(Gravity.BOTTOM);

        int w = DisplayUtil.getScreenWidth();
        // Full screen width, with half that as the height, e.g. 1080 by 540.
        setDialogSize(w, w / 2);

        init();
    }

    private void init() {
        ButterKnife.bind(this, this);
        // Must follow bind(), which fills cb_wxpay; it makes the default selection agree with
        // payType = 1.
        cb_wxpay.setChecked(true);
    }

    public void show(onPayTypeCheckListener listener) {
        if (!showDialog()) {
            return;
        }

        // Nothing is stored when showDialog() fails, so the earlier listener stays in place.
        this.listener = listener;
    }

    /**
     * 支付类型回调选择
     *
     * @param view
     */
    @OnClick({R.id.cb_wxpay, R.id.rl_wxpay, R.id.cb_alipay, R.id.rl_alipay})
    public void onClickPayType(View view) {
        int id = view.getId();
        switch (id) {
            // By the time this handler runs, a CheckBox has already toggled itself, so isChecked()
            // gives the new state. Unticking the only ticked box drops payType to 0; otherwise the
            // other box is unticked.
            case R.id.cb_wxpay:
                if (cb_wxpay.isChecked()) {
                    payType = 1;
                    cb_alipay.setChecked(false);
                    cb_wxpay.setChecked(true);
                } else {
                    //都未选中时，不选支付方式
                    if (!cb_alipay.isChecked()) {
                        payType = 0;
                    }
                }


                break;

            // Tapping a row always selects its method, even when its box was already ticked.
            case R.id.rl_wxpay:
                payType = 1;
                cb_alipay.setChecked(false);
                cb_wxpay.setChecked(true);
                break;

            case R.id.cb_alipay:
                if (cb_alipay.isChecked()) {
                    payType = 2;
                    cb_alipay.setChecked(true);
                    cb_wxpay.setChecked(false);
                } else {
                    if (!cb_wxpay.isChecked()) {
                        payType = 0;
                    }
                }

                break;

            case R.id.rl_alipay:
                payType = 2;
                cb_alipay.setChecked(true);
                cb_wxpay.setChecked(false);
                break;
        }

    }

    @OnClick(R.id.bt_operate)
    public void onClickOperata() {
        if (listener != null) {
            // With payType 0 the dialog stays open and shows a prompt to choose a payment method;
            // without a listener the button simply closes.
            if (payType == 0) {
                new ToastHelper((Activity) mContext).show("请选择支付方式");
            } else {
                listener.onPayType(payType);
            }
        } else {
            close();
        }
    }

    public interface onPayTypeCheckListener {
        void onClose();

        void onPayType(int payType);
    }

}
