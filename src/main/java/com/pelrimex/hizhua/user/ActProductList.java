/*
 * Runs the recharge screen: it loads the product list and the point balance over the network, lets
 * the user pick one product in a grid and one payment method, then requests an order and hands it
 * to the Alipay or WeChat SDK. Network replies and the Alipay result arrive through
 * receiveMessage, keyed by the Msg_ ids, while the WeChat result comes back through onWxPayBack.
 * iSelect and payType hold the current choice; recharge copies them into pay_type and
 * pay_productInfo, which getOrder and the result handlers read. The inner ListAdapter draws the
 * grid and picks a default selection on the first load.
 */
package com.pelrimex.hizhua.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.HtmlUtils;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.ListUtil;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.ObjectConverter;
import com.xy.lib.util.StringUtils;
import com.xy.lib.info.RequestResult;
import com.xy.lib.view.GridViewNoScroll;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.app.AppConfig;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.app.SessionManager;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.core.MachineUtils;
import com.pelrimex.core.StatsHelper;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.PayResult;
import com.pelrimex.info.PlayerPoint;
import com.pelrimex.info.ProductInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.pay.WxPayHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */
public class ActProductList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @BindView(R.id.gv_list)
    GridViewNoScroll gv_list;
    @BindView(R.id.cb_alipay)
    CheckBox cb_alipay;
    @BindView(R.id.cb_wxpay)
    CheckBox cb_wxpay;
    @BindView(R.id.tv_cp)
    TextView tv_cp;
    @BindView(R.id.tv_recharge_list)
    TextView tv_recharge_list;
    private Activity mActivity;
    /**
     * Holds the last parsed WeChat order; only handleWxApp writes and reads it.
     */
    JSONObject jsonObject;
    private ListAdapter mAdapter;
    private List<ProductInfo> listProduct;
    private ProductInfo productInfo;
    /**
     * Msg_Pay_Result is posted locally by the Alipay thread, while the ids above 10000 are request
     * replies, which receiveMessage expects to carry a RequestResult.
     */
    private final int Msg_Pay_Result = 1;
    private final int Msg_ProductList = 10001;
    private final int Msg_Order_Ali = 10003;
    private final int Msg_PlayerPoint = 10004;
    private final int Msg_Wx_App_Pay = 10005;

    /**
     * Grid position of the chosen product, or -1 for none; ListAdapter.updateView replaces -1 with
     * a default once products arrive.
     */
    private int iSelect = -1;
    /**
     * Chosen payment method: 1 for Alipay, 2 for WeChat, -1 for none; init sets it to 2 to match
     * the checked WeChat box.
     */
    private int payType = -1;
    /**
     * Snapshot of payType taken by recharge and read by getOrder.
     */
    private int pay_type;
    /**
     * Product the current order was placed for; the success branches read its price, name and
     * point for stats.
     */
    private ProductInfo pay_productInfo;
    private final String errorPay = "支付失败：";

    private final String code_pay_cancel_ali = "6001";// 关闭
    private final String code_pay_ok_ali = "9000"; // 成功

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult r = null;
        // Only reply ids carry a RequestResult. For them the progress dialog is closed, and any
        // HTTP status other than 200 stops here with a toast, so each case below can assume a 200
        // response.
        if (msg.what > 10000) {
            r = (RequestResult) msg.obj;
            closeProgressDialog();
            if (r.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }
        }
        switch (msg.what) {
            case Msg_ProductList:
                handleProductList(r);
                break;
            case Msg_Order_Ali:
                // A status field other than 200 or a non-zero code shows the server's error. A
                // successful reply with blank data does nothing. Otherwise the order string goes
                // to pay_ali under a paying dialog.
                if (r.status != 200 || r.code != 0) {
                    showDialogTips(r.toErrorStr());
                } else if (!StringUtils.isBlank(r.data)) {
                    showProgressDialog(R.string.paying);
                    pay_ali(r.data);
                }
                break;
            case Msg_PlayerPoint:
                handlePlayerPoint(r);
                break;
            case Msg_Pay_Result:
                closeProgressDialog();
                // msg.obj here is the Map that payV2 returned on the worker thread in pay_ali.
                PayResult result = new PayResult((Map<String, String>) msg.obj);
                result.getResult();
                String resultStatus = result.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (StringUtils.equals(resultStatus, code_pay_ok_ali)) {
                    showDialogTips(R.string.pay_success);
                    // The price is divided by 100 before reporting, so 600 becomes 6.0; trackMoney
                    // gets that value converted with ObjectConverter.toInt.
                    Double price = pay_productInfo.getPrice() / 100.0;
                    StatsHelper.reportSecondary(price, pay_productInfo.getName(), pay_productInfo.getPoint());
                    StatsHelper.trackMoney(ObjectConverter.toInt(price));
                } else if (StringUtils.equals(resultStatus, code_pay_cancel_ali)) {
                    showToast(R.string.pay_cancel);
                } else {
                    // 判断resultStatus 为其他状态
                    showDialogTips(R.string.pay_error);
                    // Unexpected statuses are reported together with the full result text.
                    reportError(errorPay + result.toString());
                }
                break;
            case Msg_Wx_App_Pay:
                handleWxApp(r);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_product_list);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the balance is refreshed after returning from payment or from
        // another screen.
        getRequest().getPlayerPoint(Msg_PlayerPoint);
    }

    /**
     * Must run after setContentView, because ButterKnife.bind needs the inflated layout and the
     * listeners and adapter use the bound views.
     */
    private void init() {
        ButterKnife.bind(this);
        mActivity = this;
        cb_alipay.setOnClickListener(this);
        cb_wxpay.setOnClickListener(this);

        cb_wxpay.setChecked(true);
        ViewUtil.setBold(tv_cp);
        payType = 2;
        findViewById(R.id.view_recharge).setOnClickListener(this);
        findViewById(R.id.rl_alipay).setOnClickListener(this);
        findViewById(R.id.rl_wxpay).setOnClickListener(this);
        // listProduct is still null here, so the adapter starts empty and builds its own list on
        // the first updateView.
        mAdapter = new ListAdapter(this, listProduct);
        gv_list.setAdapter(mAdapter);
        gv_list.setOnItemClickListener(this);
        int s10 = DisplayUtil.dp2px(10);// 间隔
        gv_list.setHorizontalSpacing(s10);
        gv_list.setVerticalSpacing(s10);
        gv_list.setPadding(s10, s10, s10, s10);
        // onWxPayBack is registered here by its name, so renaming that method also requires
        // changing this string.
        addNotification(ResourceUtil.getString4(R.string.n_wx_pay_back), "onWxPayBack");
        ViewUtil.setUnderline(tv_recharge_list);
        // The list request shows a progress dialog, which receiveMessage closes when the reply
        // arrives.
        requestProductList();
        initTopBar(R.string.t_recharge);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // A check box toggles itself before this runs. If it is now checked, it becomes the
            // only choice; if it is now unchecked and the other box is unchecked too, no method is
            // selected, so unchecking the selected box leaves payType at -1.
            case R.id.cb_alipay:
                if (cb_alipay.isChecked()) {
                    payType = 1;
                    cb_alipay.setChecked(true);
                    cb_wxpay.setChecked(false);
                } else if (!cb_wxpay.isChecked()) {
                    payType = -1;
                }
                break;
            case R.id.cb_wxpay:
                if (cb_wxpay.isChecked()) {
                    payType = 2;
                    cb_alipay.setChecked(false);
                    cb_wxpay.setChecked(true);
                } else if (!cb_alipay.isChecked()) {
                    payType = -1;
                }
                break;
            // Tapping a row always selects its method, unlike tapping the box, which can clear the
            // choice.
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
            case R.id.view_recharge:
                recharge();
                break;
            default:
                showToast(R.string.no_way);
                break;
        }
    }

    @OnClick(R.id.tv_recharge_list)
    public void onClickChargeList() {
        StatsHelper.trackEvent("on_click_user_recharge_list");
        mIntent = new Intent(this, ActDataList.class);
        mIntent.putExtra("Action_Activity_Data_List_Type", "1");
        startActivity(mIntent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Rebinding with the same products redraws the highlight; because iSelect is no longer -1,
        // updateView keeps the tapped position.
        iSelect = position;
        mAdapter.updateView(listProduct);
    }

    // 请求充值列表
    private void requestProductList() {
        showProgressDialog();
        getRequest().getProductList(Msg_ProductList);
    }

    private void handleProductList(RequestResult r) {
        // Only status 200 with code 0 is parsed; an empty list shows the error text for 10018 and
        // leaves the grid as it was.
        if (r.status == 200 && r.code == 0) {
            listProduct = JsonUtils.parseArray(r.data, ProductInfo.class);
            if (ListUtil.isEmpty(listProduct)) {
                showDialogTips(ErrorMessages.getErrorMessage(10018));
            } else {
                mAdapter.updateView(listProduct);
            }
        } else {
            showDialogTips(ErrorMessages.getErrorText(r.code));
        }
    }

    private void handleWxApp(RequestResult r) {
        // Success needs status 200 and a non-empty data string holding the order JSON.
        if (r.status == 200) {

            if (StringUtils.isEmpty(r.data)) {
                showToast(R.string.error_app);
                reportError(errorPay + r.data);
            } else {
                try {
                    showProgressDialog(R.string.paying);
                    // Each field is required, because getString throws JSONException for a missing
                    // key and the catch then closes the dialog and reports the raw data. The key
                    // names differ from the PayReq fields; for example, wxPackage fills
                    // packageValue.
                    jsonObject = new JSONObject(StringUtils.toString(r.data));
                    PayReq request = new PayReq();
                    request.appId = jsonObject.getString("appId");
                    request.partnerId = jsonObject.getString("partnerId");
                    request.prepayId = jsonObject.getString("prepayId");
                    request.packageValue = jsonObject.getString("wxPackage");
                    request.nonceStr = jsonObject.getString("nonceStr");
                    request.timeStamp = jsonObject.getString("timestamp");
                    request.sign = jsonObject.getString("sign");
                    WxPayHelper.sendPayRequest(request);
                } catch (JSONException e) {
                    closeProgressDialog();
                    reportError(errorPay + e.getMessage() + r.data);
                    e.printStackTrace();
                }
            }
        } else {
            showDialogTips(r.toErrorStr());
        }
    }

    private void handlePlayerPoint(RequestResult r) {
        // The balance shows -- when the request failed and 0 when the reply parsed to null. It is
        // then coloured red, inserted into the balance format string and rendered as HTML.
        String v = "--";
        if (r.isOk()) {
            PlayerPoint p = JsonUtils.parseObject(r.data, PlayerPoint.class);
            v = ObjectConverter.toString(p == null ? 0 : p.getTotalPoint());
        }
        v = HtmlUtils.colorText(ResourceUtil.getHexColor(R.color.Red), v);
        v = String.format(ResourceUtil.getString4(R.string.balance), v);
        tv_cp.setText(HtmlUtils.fromHtml(v));
    }

    // 充值
    private void recharge() {
        // The checks run in order: a selected position, a product at that position, then a method
        // of 1 or 2. Each failure only shows a toast.
        if (iSelect == -1) {
            showToast(R.string.recharge_select_product);
            return;
        }
        productInfo = (ProductInfo) mAdapter.getItem(iSelect);

        if (productInfo == null) {
            showToast(R.string.recharge_select_product);
            return;
        }
        if (payType != 1 && payType != 2) {
            showToast(R.string.recharge_select_paytype);
            return;
        }
        // Copied so the order and its result use the choice made now, even if the user changes the
        // selection while paying.
        pay_type = payType;
        pay_productInfo = productInfo;
        getOrder();
    }

    public void onWxPayBack(Object obj) {
        closeProgressDialog();
        // Success reports through reportDefault, where the Alipay path uses reportSecondary, and a
        // user cancel gets a toast instead of a dialog.
        BaseResp resp = (BaseResp) obj;
        // 5: pay command type
        if (resp.getType() == 5) {
            if (resp.errCode == 0) {
                Double price = pay_productInfo.getPrice() / 100.0;
                StatsHelper.reportDefault(price, pay_productInfo.getName(), pay_productInfo.getPoint());
                StatsHelper.trackMoney(ObjectConverter.toInt(price));
                showDialogTips(R.string.pay_success);
            } else {
                if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    showToast(R.string.pay_cancel);
                } else {
                    showDialogTips(getResources().getString(R.string.pay_error) + "Code:" + resp.errCode + " Err:"
                            + resp.errStr);
                }
            }
        }
    }

    /***********************************************************************
     * 支付
     */
    private void getOrder() {
        // Without a logged-in user, no order is requested and the login screen opens.
        UserInfo mUser = SessionManager.getInstance().getUserInfo();
        if (mUser == null) {
            go2LoginActivity();
            return;
        }
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("os", AppConfig.platform);
        params.put("channelCode", MachineUtils.getUmengChannel());
        // Both branches send os, channelCode, productId and session. WeChat also adds the app id
        // from resources, but first checks that the app is installed and closes the dialog if it
        // is not.
        if (pay_type == 1) {
            params.put("productId", pay_productInfo.getProductId());
            params.put("session", mUser.getSession().getSession());
            getRequest().getAliPayOrder(Msg_Order_Ali, params);
        } else {
            if (!WxPayHelper.getApi().isWXAppInstalled()) {
                showDialogTips(R.string.error_no_weixin);
                closeProgressDialog();
                return;
            }
            params.put("session", mUser.getSession().getSession());
            params.put("productId", pay_productInfo.getProductId());
            params.put("appId", ResourceUtil.getString4(R.string.s_wx_app_id));
            getRequest().getWxPayOrder(Msg_Wx_App_Pay, params);
        }
    }

    /***********************************************************************
     * 支付宝
     */

    private void pay_ali(String re) {
        // The order string is logged at error level, then each &amp; is turned back into & before
        // the string is passed to the SDK.
        LogUtils.error(TAG, re);
        re = re.replaceAll("&amp;", "&");
        final String orderInfo = re;
        // payV2 waits for the payment to finish, so it runs on a new thread and posts its result
        // Map back as Msg_Pay_Result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(mActivity);
                // 调用支付接口
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = Msg_Pay_Result;
                msg.obj = result;
                sendMessage(msg);
            }
        }).start();
    }

    private class ListAdapter extends BaseAdapter {
        private Context context;
        /**
         * Starts as the list passed in, which is null when built from init; updateView then
         * creates and owns a separate ArrayList.
         */
        List<ProductInfo> list; // 全局的内容
        private int itemWidth = 0, itemHeight = 0;

        public ListAdapter(Context context, List<ProductInfo> lst) {
            this.list = lst;
            this.context = context;
            // Two columns share the screen width minus 50dp. For example, a 1080px screen with
            // 50dp at 150px gives (1080-150)/2 = 465 wide and 465*197/494 = 185 high.
            itemWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(50)) / 2;
            itemHeight = itemWidth * 197 / 494;
        }

        /**
         * Replaces the contents in place. On a non-empty load with nothing selected, it picks the
         * first product whose isDefault is true, else the last one; for example, 4 products with
         * none default gives iSelect 3.
         */
        public void updateView(List<ProductInfo> info) {
            if (list == null) {
                list = new ArrayList<ProductInfo>();
            } else {
                list.clear();
            }
            list.addAll(info);
            // An empty info list leaves the grid empty and iSelect unchanged.
            if (list.size() > 0 && iSelect == -1) {
                iSelect = list.size() - 1;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isDefault()) {
                        iSelect = i;
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View v, ViewGroup p) {
            ViewHolder holder;
            // Recycled cells reuse their ViewHolder from the tag, while new cells are inflated and
            // sized to itemWidth by itemHeight.
            if (v == null) {
                v = LayoutInflater.from(context).inflate(R.layout.item_product_list, null);
                v.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
                holder = new ViewHolder();
                holder.view_main = v.findViewById(R.id.view_main);
                holder.iv_product = (ImageView) v.findViewById(R.id.iv_product);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            ProductInfo product = list.get(i);
            ImageLoader.loadImageWithTransform(ActProductList.this, product.getBgImg(), holder.iv_product,
                    DisplayUtil.dp2px(5));
            // The selected cell gets the highlight drawable. Every other cell has its background
            // reset to colour 0, which a recycled cell that was previously selected needs.
            if (i == iSelect) {
                holder.view_main.setBackgroundResource(R.drawable.style_item_product_s);
            } else {
                holder.view_main.setBackgroundColor(0);
            }
            return v;
        }

        class ViewHolder {
            View view_main;
            ImageView iv_product;
        }

    }

}
