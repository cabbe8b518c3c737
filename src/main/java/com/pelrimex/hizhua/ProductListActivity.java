/*
 * Lets the user pick a recharge product from a grid, choose Alipay or WeChat Pay, create an order
 * on the server and hand it to the chosen payment SDK. Server replies reach receiveMessage, where
 * codes above 10000 carry a RequestResult. The Alipay result comes back as code 1 from a worker
 * thread, and WeChat results arrive through the notification center in onWxPayBack. recharge
 * copies the selection into pay_type and pay_productInfo, which getOrder and both result paths
 * later read for order parameters and recharge statistics. The point balance is requested again on
 * every onResume.
 */
package com.pelrimex.hizhua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.pelrimex.util.ResourceUtil;
import com.pelrimex.util.ScreenUtil;
import com.pelrimex.util.StringUtil;
import com.pelrimex.util.StatisticsUtil;
import com.pelrimex.util.ViewUtil;
import com.pelrimex.util.UserManager;
import com.pelrimex.util.JsonUtil2;
import com.pelrimex.util.ListUtil;
import com.pelrimex.util.LogUtil;
import com.pelrimex.app.AppConfig;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.wxpay.WxPayHelper;
import com.pelrimex.info.PayResult;
import com.pelrimex.info.PlayerPoint;
import com.pelrimex.info.ProductInfo;
import com.pelrimex.info.RequestResult;
import com.pelrimex.view.FirstRechargeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Msg_Pay_Result stays below 10000 because its obj is the Alipay result map, not a
     * RequestResult. Msg_Order_Weixin has a handler below, but getOrder sends WeChat orders with
     * Msg_Wx_App_Pay.
     */
    private final int Msg_Pay_Result = 1;
    private final int Msg_ProductList = 10001;
    private final int Msg_Order_Weixin = 10002;
    private final int Msg_Order_Ali = 10003;
    private final int Msg_PlayerPoint = 10004;
    private final int Msg_Wx_App_Pay = 10005;

    private CheckBox cb_alipay, cb_wxpay;
    private GridView gv_list;
    private ListAdapter mAdapter;
    /**
     * iSelect is the selected grid position, or -1 until updateView or a tap sets it. payType is
     * -1 when neither pay box is checked, and recharge refuses to continue in that case.
     */
    private int iSelect = -1;
    private int payType = -1;//支付类型 1支付宝2微信

    private ProductInfo productInfo;

    @BindView(R.id.tv_cp)
    TextView tv_cp;
    @BindView(R.id.tv_recharge_list)
    TextView tv_recharge_list;

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult result = null;
        // For server replies, closes the progress dialog and stops on any non-200 HTTP status. The
        // Alipay result on code 1 skips this block and closes the dialog in its own case.
        if (msg.what > 10000) {
            result = (RequestResult) msg.obj;
            closeProgressDialog();
            if (result.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }
        }
        switch (msg.what) {
            case Msg_Pay_Result: {
                closeProgressDialog();
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (StringUtil.isEqual(resultStatus, "9000")) {
                    showDialogTips(R.string.pay_success);
                    //充值统计
                    Double prize = pay_productInfo.getPrice() / 100.0;
                    StatisticsUtil.trackAliRecharge(prize, pay_productInfo.getName(), pay_productInfo.getPoint());
                    StatisticsUtil.trackPayAmount(JsonUtil2.convertAmount(prize));
                } else {
                    showDialogTips(R.string.pay_error);
                    LogUtil.d(TAG, "pay error:" + payResult.toString());
                }
                break;
            }
            case Msg_ProductList:
                handleProductList(result);
                break;
            case Msg_Order_Weixin:
                // Reads prepayId and mchId from the reply and starts payment only when
                // checkPaySupport returns "ok". Any other return value is shown to the user as a
                // toast.
                try {
                    LogUtil.d(TAG, result.data);
                    jsonObject = new JSONObject(StringUtil.valueOf((Object) result.data));
                    String prepayId = jsonObject.getString("prepayId");
                    String mchId = jsonObject.getString("mchId");
                    if (WxPayHelper.checkPaySupport().equals("ok")) {
                        showProgressDialog(R.string.paying);
                        WxPayHelper.pay(prepayId, mchId);
                    } else {
                        showToast(WxPayHelper.checkPaySupport());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case Msg_Order_Ali:
                // An order needs both result.status 200 and code 0. A successful reply with blank
                // data does nothing further, because the progress dialog was already closed above.
                if (result.status != 200 || result.code != 0) {
                    showDialogTips(result.toErrorStr());
                } else if (!StringUtil.isBlank(result.data)) {
                    showProgressDialog(R.string.paying);
                    pay_ali(result.data);
                }
                break;
            case Msg_PlayerPoint:
                // A null parse shows a balance of 0. Otherwise the paid points are formatted into
                // R.string.balance.
                PlayerPoint pInfo = parseJsonObject(result.data, PlayerPoint.class);
                tv_cp.setText(String.format(ResourceUtil.getString(R.string.balance), pInfo == null ? 0 : pInfo.getPaidPoint()));
                break;
            case Msg_Wx_App_Pay: // 微信APP支付
                try {
                    // Copies the server's signed fields into a PayReq and sends it to WeChat. The
                    // dialog opened here is closed by onWxPayBack, or by the catch below if a
                    // field is missing from the reply.
                    showProgressDialog(R.string.paying);
                    LogUtil.d(TAG, result.data);
                    jsonObject = new JSONObject(StringUtil.valueOf((Object) result.data));
                    PayReq req = new PayReq();
                    req.appId = jsonObject.getString("appId");
                    req.partnerId = jsonObject.getString("partnerId");
                    req.prepayId = jsonObject.getString("prepayId");
                    req.packageValue = jsonObject.getString("wxPackage");
                    req.nonceStr = jsonObject.getString("nonceStr");
                    req.timeStamp = jsonObject.getString("timestamp");
                    req.sign = jsonObject.getString("sign");
                    WxPayHelper.sendReq(req);
                } catch (JSONException e) {
                    closeProgressDialog();
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productlist);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Requests the balance each time the screen comes to the front, so the shown points are
        // refreshed after returning from other screens.
        super.onResume();
        getRequest().getPlayerPoint(Msg_PlayerPoint, getApp().getUid());
    }

    /**
     * WeChat starts preselected: payType is 2 and its box is checked. The observer is removed
     * before it is added, so repeating init does not register onWxPayBack twice. The callback is
     * named by the string "onWxPayBack", so that string must match the public method's name.
     */
    private void init() {
        ButterKnife.bind(this);

        mActivity = this;

        cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
        cb_wxpay = (CheckBox) findViewById(R.id.cb_wxpay);

        cb_alipay.setOnClickListener(this);
        cb_wxpay.setOnClickListener(this);
        cb_wxpay.setChecked(true);
        ViewUtil.styleBalance(tv_cp);
        payType = 2;
        findViewById(R.id.view_recharge).setOnClickListener(this);
        findViewById(R.id.rl_alipay).setOnClickListener(this);
        findViewById(R.id.rl_wxpay).setOnClickListener(this);

        gv_list = (GridView) findViewById(R.id.gv_list);
        // listProduct is still null here. Later, updateView creates the adapter's own list and
        // copies into it, so the adapter list and listProduct are separate objects. This matters
        // because updateView clears its list before copying.
        mAdapter = new ListAdapter(this, listProduct);
        gv_list.setAdapter(mAdapter);
        gv_list.setOnItemClickListener(this);

        // Uses 10dp, converted to pixels, for both the item spacing and the grid padding.
        int margin = ScreenUtil.dp2px(10.0F);
        gv_list.setHorizontalSpacing(margin);
        gv_list.setVerticalSpacing(margin);
        gv_list.setPadding(margin, margin, margin, margin);

        //微信支付广播
        getApp().getNotificationCenter().removeObserver(this, "Notification_WXpay_Back");
        getApp().getNotificationCenter().addObserver(this, "Notification_WXpay_Back", "onWxPayBack");

        ViewUtil.styleLink(tv_recharge_list);

        getProductList();

        initTopBarBack("充值");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.view_recharge:
                recharge();
                break;
            case R.id.rl_alipay:
                payType = 1;
                cb_alipay.setChecked(true);
                cb_wxpay.setChecked(false);
                break;
            case R.id.rl_wxpay:
                payType = 2;
                cb_alipay.setChecked(false);
                cb_wxpay.setChecked(true);
                break;
            // The box has already toggled when onClick runs. Checking it selects Alipay and
            // unchecks WeChat; unchecking it leaves no pay type if WeChat is also unchecked.
            case R.id.cb_alipay:
                if (cb_alipay.isChecked()) {
                    payType = 1;
                    cb_alipay.setChecked(true);
                    cb_wxpay.setChecked(false);
                } else {
                    if (!cb_wxpay.isChecked()) {
                        payType = -1;
                    }
                }
                break;
            // Mirrors the Alipay box: checking it selects WeChat and unchecks Alipay, and
            // unchecking both leaves payType at -1.
            case R.id.cb_wxpay:
                if (cb_wxpay.isChecked()) {
                    payType = 2;
                    cb_alipay.setChecked(false);
                    cb_wxpay.setChecked(true);
                } else {
                    if (!cb_alipay.isChecked()) {
                        payType = -1;
                    }
                }
                break;
            default:
                showToast(R.string.no_way);
                break;
        }
    }

    @OnClick(R.id.tv_recharge_list)
    public void onClickChargeList() {
        StatisticsUtil.onEvent("on_click_user_recharge_list");
        mIntent = new Intent(this, DataListActivity.class);
        mIntent.putExtra("Action_Activity_Data_List_Type", "1");
        startActivity(mIntent);
    }


    private List<ProductInfo> listProduct;

    /**
     * Stores the tapped position and refills the grid so getView redraws the highlight. Re-copying
     * listProduct is possible because the adapter holds its own separate list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        iSelect = position;
        mAdapter.updateView(listProduct);
    }

    private void getProductList() {
        showProgressDialog();
        getRequest().requestProductList(Msg_ProductList);
    }

    /**
     * Success needs status 200 and code 0. An empty list shows message 10018 and leaves the grid
     * unchanged. Any other result shows the message for its code.
     */
    private void handleProductList(RequestResult result) {
        if (result.status == 200 && result.code == 0) {
            listProduct = parseJsonArray(result.data, ProductInfo.class);
            if (ListUtil.isEmpty(listProduct)) {
                showDialogTips(ErrorMessages.getMessage(10018));
            } else {
                mAdapter.updateView(listProduct);
            }
        } else {
            showDialogTips(ErrorMessages.getCodeMessage(result.code));
        }
    }

    /**
     * Checks three things in order: that a position is selected, that an item exists at it, and
     * that the pay type is 1 or 2. Only then is the choice copied into pay_type and
     * pay_productInfo, so later changes to the selection do not alter the pending payment's
     * product.
     */
    private void recharge() {
        if (iSelect == -1) {
            showToast(R.string.recharge_select_product);
            return;
        }
        productInfo = ((ProductInfo) mAdapter.getItem(iSelect));
        if (productInfo == null) {
            showToast(R.string.recharge_select_product);
            return;
        }
        if (payType != 1 && payType != 2) {
            showToast(R.string.recharge_select_paytype);
            return;
        }
        pay_type = payType;
        pay_productInfo = productInfo;
        getOrder();
    }

    /**
     * Runs when Notification_WXpay_Back is posted and ignores responses of other command types.
     * errCode 0 records statistics from pay_productInfo, with the price divided by 100.0. -2 shows
     * the cancel message as a toast, and any other code is shown with its number and error text.
     */
    public void onWxPayBack(Object obj) {
        closeProgressDialog();
        BaseResp resp = (BaseResp) obj;
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == 0) {
                Double prize = pay_productInfo.getPrice() / 100.0;
                StatisticsUtil.trackWxRecharge(prize, pay_productInfo.getName(), pay_productInfo.getPoint());
                StatisticsUtil.trackPayAmount(JsonUtil2.convertAmount(prize));
                showDialogTips(R.string.pay_success);
            } else if (resp.errCode == -2) {
                showToast(R.string.pay_cancel);
            } else {
                showDialogTips(getResources().getString(R.string.pay_error) + "Code:" + resp.errCode + " Err:" + resp.errStr);
            }
        }
    }

    private int pay_type;
    private ProductInfo pay_productInfo;

    /**
     * Both orders send os, channelCode, uid and productId. Alipay adds an empty attach and replies
     * on Msg_Order_Ali. WeChat adds wxAppId, trade type APP and an empty openid, and replies on
     * Msg_Wx_App_Pay; if the WeChat app is not installed, it closes the dialog it just opened and
     * sends nothing.
     */
    private void getOrder() {
        showProgressDialog();

        Map<String, String> params = new HashMap<String, String>();
        params.put("os", AppConfig.OS);
        params.put("channelCode", UserManager.getChannelCode());
        if (pay_type == 1) { // 支付宝支付
            params.put("uid", getApp().getUid() + "");
            params.put("productId", pay_productInfo.getProductId());
            params.put("attach", "");
            getRequest().createAliOrder(Msg_Order_Ali, params);
        } else {
            // 验证微信是否安装
            if (!WxPayHelper.getApi().isWXAppInstalled()) {
                showDialogTips(R.string.error_no_weixin);
                closeProgressDialog();
                return;
            }
            params.put("uid", getApp().getUid() + "");
            params.put("productId", pay_productInfo.getProductId());
            params.put("wxAppId", "YOUR_WX_APP_ID");
            params.put("tradeType", "APP");
            params.put("openid", "");
            getRequest().createWxAppOrder(Msg_Wx_App_Pay, params);
        }
    }


    private Activity mActivity;
    JSONObject jsonObject;

    private void pay_ali(String payInfo) {
        LogUtil.d(TAG, payInfo);
        // Turns escaped ampersands back into plain ones, so "a=1&amp;b=2" becomes "a=1&b=2".
        final String orderInfo = payInfo.replaceAll("&amp;", "&");
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is
        // posted back through sendMessage as Msg_Pay_Result for receiveMessage.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // mActivity is assigned in init, which runs before any order can be placed.
                PayTask alipay = new PayTask(mActivity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = Msg_Pay_Result;
                msg.obj = result;
                sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * 商品列表
     */
    private class ListAdapter extends BaseAdapter {
        /**
         * Holds its own copy of the products. Both getItem callers and the highlight in getView
         * depend on the outer iSelect.
         */
        List<ProductInfo> list;
        private Context context;

        public ListAdapter(Context context, List<ProductInfo> list) {
            this.list = list;
            this.context = context;
        }

        /**
         * Replaces the contents with _list, which must be non-null because addAll is called on it.
         * When nothing is selected yet, the last item is selected: with 6 products, iSelect
         * becomes 5.
         */
        public void updateView(List<ProductInfo> _list) {

            if (list == null) {
                list = new ArrayList<ProductInfo>();
            } else {
                list.clear();
            }
            list.addAll(_list);
            if (list.size() > 0 && iSelect == -1) {
                iSelect = list.size() - 1;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Does no range check. recharge only passes iSelect, which comes from a grid position
            // or from the last index set by updateView.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a new item view only when no recycled one is offered, and caches its child
            // views in a ViewHolder stored as the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_product_list, null);
                holder = new ViewHolder();
                holder.ll_main = (LinearLayout) convertView.findViewById(R.id.ll_main);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.firstRechargeView = (FirstRechargeView) convertView.findViewById(R.id.firstRechargeView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ProductInfo item = list.get(position);
            // A price of 1200 is passed to the product_money format as 12.0.
            final Double price = item.getPrice() / 100.0;
            int point = item.getPoint() - item.getPrice() / 10;

            // The badge is also set for non-first items, because a recycled view may still show it
            // from an earlier product.
            if (item.isOnlyForFirst()) {
                holder.firstRechargeView.setState("首充");
            } else {
                holder.firstRechargeView.setState("");
            }
            holder.tv_name.setText(item.getPoint() + "CP");
            // Set to empty otherwise, so a recycled view does not keep another product's remark.
            if (!StringUtil.isEmpty(item.getRemark())) {
                holder.tv_content.setText(item.getRemark());
            } else {
                holder.tv_content.setText("");
            }
            holder.tv_money.setText(String.format(ResourceUtil.getString(R.string.product_money), price));

            // Both branches set the background and all three text colors, so a recycled view never
            // keeps the selected style.
            if (position == iSelect) {
                holder.ll_main.setBackgroundResource(R.drawable.style_item_product_s);
                holder.tv_name.setTextColor(ResourceUtil.getColor(R.color.White));
                holder.tv_content.setTextColor(ResourceUtil.getColor(R.color.White));
                holder.tv_money.setTextColor(ResourceUtil.getColor(R.color.White));
            } else {
                holder.ll_main.setBackgroundResource(R.drawable.style_item_product_n);
                holder.tv_name.setTextColor(ResourceUtil.getColor(R.color.font_grey_2));
                holder.tv_content.setTextColor(ResourceUtil.getColor(R.color.font_orange));
                holder.tv_money.setTextColor(ResourceUtil.getColor(R.color.font_black_2));
            }

            return convertView;
        }

        class ViewHolder {
            LinearLayout ll_main;
            TextView tv_name, tv_money, tv_content;
            FirstRechargeView firstRechargeView;
        }
    }
}
