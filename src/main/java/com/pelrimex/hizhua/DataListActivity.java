/*
 * Shows one of three paged record lists: recharge orders, prizes or mailings, chosen by the
 * "Action_Activity_Data_List_Type" extra. It also drives prize mailing, with its payment and
 * sharing. Every server call goes out through getRequest() tagged with one of the Msg_ codes, and
 * its RequestResult comes back through receiveMessage. That method closes the progress dialog,
 * screens HTTP failures and hands off to one handle method per code. The list handlers share
 * pageIndex, total and the per-type row list, so a pull-down starts again at page 0 and a pull-up
 * adds one page. Mailing runs as address check, confirmation and apply, then either payment or a
 * share whose outcome returns through onBackShare.
 */
package com.pelrimex.hizhua;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f.b.b_2;
import com.pelrimex.util.DateUtil;
import com.pelrimex.util.ScreenUtil;
import com.pelrimex.util.JsonUtil;
import com.pelrimex.util.ShareHelper;
import com.pelrimex.util.StringUtil;
import com.pelrimex.util.ResourceUtil;
import com.pelrimex.util.ShareUtil;
import com.pelrimex.util.UserManager;
import com.pelrimex.util.JsonUtil2;
import com.pelrimex.util.DrawableUtil;
import com.pelrimex.util.ListUtil;
import com.pelrimex.util.LogUtil;
import com.pelrimex.adapter.MailingAdapter;
import com.pelrimex.adapter.PayOrderAdapter;
import com.pelrimex.adapter.PrizesAdapter;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.callback.DialogCallback;
import com.pelrimex.callback.OnDetailButtonClickListener;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.info.MailingAddress;
import com.pelrimex.info.MailingApplyInfo;
import com.pelrimex.info.MailingInfo;
import com.pelrimex.info.PayOrderInfo;
import com.pelrimex.info.PrizesInfo;
import com.pelrimex.info.RequestResult;
import com.pelrimex.info.ShareCallBack;
import com.pelrimex.info.ShareInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.pullrefresh.PullToRefreshBase;
import com.pelrimex.pullrefresh.PullToRefreshListView;
import com.pelrimex.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for the operate button, row taps, the per-row detail buttons of the
 * prize and mailing adapters, and the pull-to-refresh gestures, so each callback branches on the
 * type string.
 */
public class DataListActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, OnDetailButtonClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Pull-to-refresh wrapper; init takes the plain ListView out of it and gives that view
     * whichever adapter the type selects.
     */
    @BindView(R.id.listItem)
    PullToRefreshListView listItem;
    @BindView(R.id.bt_operate)
    Button bt_operate;
    @BindView(R.id.tv_hint)
    TextView tv_hint;

    /**
     * At most one detail dialog is kept; showDetailDialog dismisses the previous one before it
     * builds a new one.
     */
    private AlertDialog dialogDetail;
    private ListView listView;
    /**
     * Read once from the launching intent: "1" is recharge orders, "2" mailings, "3" prizes; every
     * switch in this class keys on it.
     */
    private String type;
    /**
     * pageIndex counts pages from 0 and is sent with pageSize on each list request. With a total
     * of 120, page 0 loads 50 rows and page 1 brings 100, both leaving more-data on; page 2 brings
     * 120 and turns it off.
     */
    private int pageSize = 50;
    private int pageIndex = 0;

    /**
     * The request codes run from 10001 to 10007, all above the 10000 bound that receiveMessage
     * uses to treat msg.obj as a RequestResult, so any new code must stay above it.
     */
    private final int Msg_RechargeList = 10001;
    private final int Msg_PrizesList = Msg_RechargeList + 1;
    private final int Msg_PayOrderDetail = Msg_PrizesList + 1;
    private final int Msg_MailingApply = Msg_PayOrderDetail + 1;
    private final int Msg_MailingPay = Msg_MailingApply + 1;
    private final int Msg_MailingList = Msg_MailingPay + 1;
    private final int Msg_Address_Check = Msg_MailingList + 1;

    private PayOrderAdapter adapter_PayOrder;
    private PrizesAdapter adapter_Prizes;
    private MailingAdapter adapter_Mailing;
    /**
     * Rows gathered across the loaded pages. Each is created on the first successful list reply
     * and cleared when page 0 arrives. They start null, so init builds the adapters on a null list
     * and the handlers later pass the filled list through setData.
     */
    private List<PayOrderInfo> listPayOrder = null;
    private List<PrizesInfo> listPrizes = null;
    private List<MailingInfo> listMailing = null;
    /**
     * Row count reported by the server for the current list; the handlers compare it with the
     * loaded size to decide whether a pull-up may fetch more.
     */
    private int total = 0;
    /**
     * Created in init right after the first request is sent; onNewIntent and shareWeibo both use
     * it.
     */
    ShareHelper sinaUitl;
    /**
     * Address from the last successful address check, shown in the confirmation dialog.
     */
    private MailingAddress mMailingAddress;
    /**
     * Set only when the user leaves for AddressModifyActivity from the address confirmation.
     * The next resume clears it and repeats the address check once.
     */
    private boolean isModifyAddress = false;

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult result = null;
        // Only the request codes pass this test; for any other what, result stays null and no case
        // below matches it.
        if (msg.what > 10000) {
            // 在这统一关掉加载框
            result = (RequestResult) msg.obj;
            closeProgressDialog();
            // httpStatus is the transport outcome, while each handler checks result.status from
            // the response body on its own. A failed list request puts the type's hint text on
            // screen, so the empty list explains itself; other requests only show a toast.
            if (result.httpStatus != 200) {
                switch (msg.what) {
                    case Msg_RechargeList:
                    case Msg_PrizesList:
                    case Msg_MailingList:
                        showErrorHint(null);
                        break;
                    default:
                        showToast(R.string.bad_request);
                        break;
                }
                return;
            }
        }
        switch (msg.what) {
            case Msg_RechargeList:
                handleRechargeList(result);
                break;
            case Msg_PrizesList:
                handlePrizesList(result);
                break;
            case Msg_PayOrderDetail:
                handlePayOrderDetail(result);
                break;
            case Msg_MailingApply:
                handleMailingApply(result);
                break;
            case Msg_MailingPay:
                handleMailingPay(result);
                break;
            case Msg_MailingList:
                handleMailingList(result);
                break;
            case Msg_Address_Check:
                handleAddressCheck(result);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_list);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the request is sent, so later resumes, such as coming back
        // from a share screen, do not repeat the check.
        if (isModifyAddress) {
            isModifyAddress = false;
            requestAddressCheck();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes intents redelivered to this activity to the share helper built in init.
        sinaUitl.handleShareResult(intent, this);
    }

    private void init() {
        ButterKnife.bind(this);
        // 获取当前的活动类型
        type = getIntent().getStringExtra("Action_Activity_Data_List_Type");
        listItem.setOnRefreshListener(this);
        listItem.setScrollLoadEnabled(true);// 设置加载更多
        listItem.setHasMoreData(true); // 设置还有更多
        listView = listItem.getRefreshableView();
        listView.setCacheColorHint(0);
        listView.setDividerHeight(ScreenUtil.dp2px(2));
        listView.setDivider(null);
        bt_operate.setOnClickListener(this);
        // Starting from page 0 makes the first requestData fetch the head of the list.
        total = 0;
        pageIndex = 0;
        // Builds the adapter for the chosen type and sets up the operate button; only the prize
        // list shows it, labelled for applying to mail prizes.
        switch (type) {
            case "1":// 充值记录
                initTopBarBack("充值记录");
                adapter_PayOrder = new PayOrderAdapter(mContext, listPayOrder, null);
                listView.setAdapter(adapter_PayOrder);
                listView.setOnItemClickListener(this);
                bt_operate.setVisibility(View.GONE);
                break;
            case "3":// 奖品记录
                initTopBarBack("奖品记录");
                adapter_Prizes = new PrizesAdapter(mContext, listPrizes, this);
                listView.setAdapter(adapter_Prizes);
                listView.setOnItemClickListener(this);
                bt_operate.setText("申请邮寄");
                bt_operate.setVisibility(View.VISIBLE);
                break;
            case "2":// 邮寄记录
                initTopBarBack("邮寄记录");
                adapter_Mailing = new MailingAdapter(mContext, listMailing, this);
                listView.setAdapter(adapter_Mailing);
                listView.setOnItemClickListener(this);
                findViewById(R.id.bt_operate).setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Sends the first page request. The reply arrives later through receiveMessage, and the
        // matching handler then fills the list.
        requestData();
        sinaUitl = new ShareHelper(this);
        // 注册分享回调通知
        getApp().getNotificationCenter().removeObserver(this, "Notification_Share_Back");
        getApp().getNotificationCenter().addObserver(this, "Notification_Share_Back", "onBackShare");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_operate:
                // On the prize list the button starts the address check. That check leads to the
                // confirmation dialog and then to the apply request.
                switch (type) {
                    case "3":
                        requestAddressCheck();
                        break;
                    case "1":
                        // 立即充值
                        mIntent = new Intent(this, ProductListActivity.class);
                        startActivity(mIntent);
                        break;
                    case "2":
                        break;
                    default:
                        break;
                }
                break;
            default:
                // Any other clicked view only shows the please-expect toast.
                showToast(R.string.please_expect);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Prize and mailing rows open the detail dialog from the row's own data. A recharge row
        // first asks the server for the full order, and handlePayOrderDetail shows it.
        switch (type) {
            case "3":// 奖品记录
                showDetailDialog("奖品详情", adapter_Prizes.getItem(position));
                break;
            case "2":// 邮寄记录
                showDetailDialog("奖品详情", (MailingInfo) adapter_Mailing.getItem(position));
                break;
            case "1":// 充值记录
                showProgressDialog();
                getRequest().getPayOrderDetail(Msg_PayOrderDetail, ((PayOrderInfo) adapter_PayOrder.getItem(position)).getOrderId());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetailButtonOnClick(int position) {
        switch (type) {
            case "3":// 奖品记录
                showDetailDialog("奖品详情", adapter_Prizes.getItem(position));
                break;
            case "2":// 邮寄记录
                final MailingInfo info1 = (MailingInfo) adapter_Mailing.getItem(position);
                // Mailing status 2 is the case in which the user is asked to pay the stated
                // points. Confirming posts uid and mailingId to payMailing, and handleMailingPay
                // answers it; any other status opens the detail dialog.
                if (info1.getMailingStatus() == 2) {
                    showDialog("操作提示", "完成当前邮寄需要支付" + info1.getPoint() + "点数。", "确定", "取消", new ConfirmDialog.ButtonListener() {
                        @Override
                        public void onClickLeftButton() {
                            showProgressDialog();
                            HashMap<String, String> params = new HashMap<>();
                            // The uid is joined to an empty string so it fits the String-to-String
                            // parameter map.
                            params.put("uid", "" + getApp().getUid());
                            params.put("mailingId", info1.getMailingId());
                            getRequest().payMailing(Msg_MailingPay, params);
                        }

                        @Override
                        public void onClickRightButton() {
                            closeAllDialog();
                        }

                        @Override
                        public void onClose() {
                            closeAllDialog();
                        }
                    });
                } else {
                    showDetailDialog("奖品详情", info1);
                }
                break;
            case "1":// 充值记录
                showProgressDialog();
                getRequest().getPayOrderDetail(Msg_PayOrderDetail, ((PayOrderInfo) adapter_PayOrder.getItem(position)).getOrderId());
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting to page 0 makes the handler clear the gathered rows before the fresh first
        // page is added.
        pageIndex = 0;
        total = 0;
        requestData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the next page; the handler appends it and works out has-more again.
        pageIndex += 1;
        requestData();
    }

    /**
     * @desc 列表数据请求
     */
    private void requestData() {
        showProgressDialog();
        // The type string maps to 0 for recharge, 1 for prizes and 2 for mailings. An unknown type
        // leaves -1, and no list request is sent.
        int typeIndex = -1;
        switch (type) {
            case "1":// 充值记录
                typeIndex = 0;
                break;
            case "3":// 奖品记录
                typeIndex = 1;
                break;
            case "2":// 邮寄记录
                typeIndex = 2;
                break;
            default:
                break;
        }
        switch (typeIndex) {
            case 0:
                getRequest().getRechargeList(Msg_RechargeList, pageIndex, pageSize);
                break;
            case 1:
                getRequest().getPrizesList(Msg_PrizesList, pageIndex, pageSize);
                break;
            case 2:
                getRequest().getMailingList(Msg_MailingList, pageIndex, pageSize);
                break;
            default:
                break;
        }
    }

    private void handleRechargeList(RequestResult result) {
        // Both completion calls are made because either gesture may have started this load.
        listItem.onPullDownRefreshComplete();
        listItem.onPullUpRefreshComplete();
        if (result.status == 200) {
            total = result.total;
            if (listPayOrder == null) {
                listPayOrder = new ArrayList<PayOrderInfo>();
            }
            // Page 0 replaces the rows and later pages append. The clear runs before parsing, so a
            // page 0 reply with no rows leaves the list empty.
            if (pageIndex == 0) {
                listPayOrder.clear();
            }
            List<PayOrderInfo> listTemp = new ArrayList<>();
            listTemp = JSON.parseArray(result.data, PayOrderInfo.class);
            // An empty or unparsable page hands the list to the adapter, shows the "no records"
            // hint when no rows are left, and returns before the has-more flag is touched.
            if (listTemp == null || listTemp.size() == 0) {
                adapter_PayOrder.setData(listPayOrder);   // page 0 has just emptied the adapter's rows
                if (listPayOrder.isEmpty())
                    showErrorHint(ResourceUtil.getString(R.string.tip_no_recharge_list));
                LogUtil.log(TAG, "充值列表数据为空！");
                return;
            }
            listPayOrder.addAll(listTemp);
            // Has-more stays on while the loaded count is below the server total: 100 loaded of
            // 120 keeps it on, and 120 of 120 turns it off.
            if (ListUtil.size(listPayOrder) < total) {
                listItem.setHasMoreData(true);
            } else {
                listItem.setHasMoreData(false);
            }
            // A successful page hides any hint left by an earlier failure or empty page.
            tv_hint.setVisibility(View.GONE);
            adapter_PayOrder.setData(listPayOrder);
        } else {
            // A failure in the body shows the server's error text and the type's default hint, and
            // leaves the rows already loaded in place.
            showToast(result.toErrorStr());
            showErrorHint(null);
        }
    }

    /**
     * Follows handleRechargeList for prize rows: page 0 clears, rows are appended, has-more is set
     * from total, and an empty list shows the no-prize hint.
     */
    private void handlePrizesList(RequestResult result) {
        listItem.onPullDownRefreshComplete();
        listItem.onPullUpRefreshComplete();
        // Logs the total and filtered counts the server sent with the page.
        LogUtil.log(TAG, "total:" + result.total + "Filtered" + result.filtered);
        if (result.status == 200) {
            total = result.total;
            if (listPrizes == null) {
                listPrizes = new ArrayList<PrizesInfo>();
            }
            if (pageIndex == 0) {
                listPrizes.clear();
            }
            List<PrizesInfo> listTemp = new ArrayList<>();
            listTemp = JSON.parseArray(result.data, PrizesInfo.class);
            if (listTemp == null || listTemp.size() == 0) {
                LogUtil.log(TAG, "充值列表数据为空！");
                adapter_Prizes.setData(listPrizes);   // page 0 has just emptied the adapter's rows
                if (listPrizes.isEmpty())
                    showErrorHint(ResourceUtil.getString(R.string.tip_no_prize_list));
                return;
            }
            listPrizes.addAll(listTemp);
            if (ListUtil.size(listPrizes) < total) {
                listItem.setHasMoreData(true);
            } else {
                listItem.setHasMoreData(false);
            }
            tv_hint.setVisibility(View.GONE);
            adapter_Prizes.setData(listPrizes);
        } else {
            showToast(result.toErrorStr());
            showErrorHint(null);
        }
    }

    /**
     * Follows handleRechargeList for mailing rows; when no rows are left it shows the no-mailing
     * hint.
     */
    private void handleMailingList(RequestResult result) {
        listItem.onPullDownRefreshComplete();
        listItem.onPullUpRefreshComplete();
        if (result.status == 200) {
            total = result.total;
            if (listMailing == null) {
                listMailing = new ArrayList<MailingInfo>();
            }
            if (pageIndex == 0) {
                listMailing.clear();
            }
            List<MailingInfo> listTemp = new ArrayList<>();
            listTemp = JSON.parseArray(result.data, MailingInfo.class);
            if (listTemp == null || listTemp.size() == 0) {
                LogUtil.log(TAG, "充值列表数据为空！");
                adapter_Mailing.setData(listMailing);   // page 0 has just emptied the adapter's rows
                if (listMailing.isEmpty())
                    showErrorHint(ResourceUtil.getString(R.string.tip_no_mailing_list));
                return;
            }
            listMailing.addAll(listTemp);
            if (ListUtil.size(listMailing) < total) {
                listItem.setHasMoreData(true);
            } else {
                listItem.setHasMoreData(false);
            }
            tv_hint.setVisibility(View.GONE);
            adapter_Mailing.setData(listMailing);
        } else {
            showToast(result.toErrorStr());
            showErrorHint(null);
        }
    }

    /**
     * Reply to the detail request made from a recharge row. A parsed order opens the order detail
     * dialog; a null parse shows nothing.
     */
    private void handlePayOrderDetail(RequestResult result) {
        if (result.status == 200) {
            PayOrderInfo info = JSON.parseObject(result.data, PayOrderInfo.class);
            if (info != null) {
                showDetailDialog("订单详情", info);
            }
        } else {
            showToast(result.toErrorStr());
        }
    }

    /**
     * Handles the reply to mailingApply. The list reloads from page 0 before the outcome is looked
     * at, so whatever the result, the prize statuses on screen are fetched again.
     */
    private void handleMailingApply(final RequestResult result) {
        // 申请邮寄成功。弹出分享框
        pageIndex = 0;
        requestData();
        closeProgressDialog();
        if (result.status == 200) {
            final MailingApplyInfo info = JSON.parseObject(result.data, MailingApplyInfo.class);
            if (info == null) {
                showDialogTips("申请邮寄失败！error:500");
                return;
            }
            if (info.isNeedPay()) {
                // 需要支付邮寄
                if (info.getCostPoint() > info.getPaidPoint()) {
                    showDialogTips("您的免费邮寄次数已经用完，完成当前邮寄需要支付" + info.getCostPoint() + "点数，您当前剩余" + info.getPaidPoint() + "CP,请先充值！");
                } else {
                    showDialog("操作提示", "您的免费邮寄次数已经用完，完成当前邮寄需要支付" + info.getCostPoint() + "点数，您当前剩余" + info.getPaidPoint() + "CP", "确定", "取消", new ConfirmDialog.ButtonListener() {
                        @Override
                        public void onClickLeftButton() {
                            // Pays for the mailing this apply reply created, using its mailingId;
                            // handleMailingPay answers it.
                            showProgressDialog();
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", "" + getApp().getUid());
                            params.put("mailingId", info.getMailingId());
                            getRequest().payMailing(Msg_MailingPay, params);
                        }

                        @Override
                        public void onClickRightButton() {
                            closeAllDialog();
                        }

                        @Override
                        public void onClose() {
                            closeAllDialog();
                        }
                    });
                }

            } else {
                // 免费邮寄
                showDialog(ResourceUtil.getString(R.string.share_mailing_content), ResourceUtil.getString(R.string.share_mailing_button), new ConfirmDialog.ButtonListener() {
                    @Override
                    public void onClickLeftButton() {
                        closeAllDialog();
                        // Shares through WeChat when ShareUtil reports its status as "ok".
                        // Otherwise it shares through Weibo, which first loads the image at the
                        // given address.
                        if ("ok".equals(ShareUtil.getWxStatus())) {
                            shareByWx(2);
                        } else {
                            shareByWeibo("http://www.pp3.cn/uploads/201607/20160712011.jpg");
                        }
                    }

                    @Override
                    public void onClickRightButton() {

                    }

                    @Override
                    public void onClose() {
                        closeAllDialog();
                    }
                });
            }
        } else {
            // Status 406 with code 190610 toasts the server message, then replaces this screen
            // with a mailing record list (type "2").
            if (result.status == 406 && result.code == 190610) {
                showToast(result.message);
                mIntent = new Intent(this, DataListActivity.class);
                mIntent.putExtra("Action_Activity_Data_List_Type", "2");
                startActivity(mIntent);
                finish();
            } else if (result.code == 190604) {
                showDialog(null, result.message, "完善邮寄地址", null, new ConfirmDialog.ButtonListener() {
                    @Override
                    public void onClickLeftButton() {
                        closeAllDialog();
                        mIntent = new Intent(mContext, AddressModifyActivity.class);
                        startActivity(mIntent);
                    }

                    @Override
                    public void onClickRightButton() {

                    }

                    @Override
                    public void onClose() {
                        closeAllDialog();
                    }
                });
            } else {
                showDialogTips(result.toErrorStr());
            }
        }
    }

    /**
     * Builds the share content from the stored user and hands it to ShareUtil for WeChat; the one
     * caller passes type 2. With no stored user it shows the app error instead.
     */
    private void shareByWx(int shareType) {
        UserInfo userInfo = UserManager.getUserInfo();
        if (userInfo == null) {
            showDialogTips(R.string.error_app);
            return;
        }
        ShareInfo info = new ShareInfo();
        info.setShareType(shareType);
        info.setNick(userInfo.getNick());
        info.setChannel(UserManager.getChannel());
        info.setImgUrl(userInfo.getImgUrl());
        info.setRecmdCode(userInfo.getRecmdCode());
        info.setType("shareCommon");// 通用分享
        ShareUtil.shareToWx(info);
    }

    /**
     * Reply to payMailing, sent from the row button or from the apply confirmation. The list
     * reloads from page 0 before the result message is shown.
     */
    private void handleMailingPay(final RequestResult result) {
        pageIndex = 0;
        requestData();
        closeProgressDialog();
        if (result.status == 200) {
            showDialogTips("申请邮寄成功！");
        } else {
            showDialogTips(result.toErrorStr());
        }
    }

    /**
     * Reply to requestAddressCheck. A parsed address opens a left-aligned confirmation showing
     * name, phone and full address; a failed request or a null parse shows the same
     * mailing-failure tip.
     */
    private void handleAddressCheck(RequestResult result) {
        if (result.status == 200) {
            mMailingAddress = JSON.parseObject(result.data, MailingAddress.class);
            if (mMailingAddress == null) {
                showDialogTips(R.string.error_request_mailing_fail);
            } else {
                showDialog("收货信息确认", "收货人：" + mMailingAddress.getContactName() + "\r\n" +
                        "联系电话：" + mMailingAddress.getContactPhone() + "\r\n" +
                        "收货地址：" + mMailingAddress.toAddress() + "\r\n" +
                        "\r\n" + ResourceUtil.getString(R.string.text_address_tip), "修改地址", "申请邮寄", Gravity.LEFT, new DialogCallback() {
                    @Override
                    public void onClickLeftButton() {
                        // 做地址修改
                        isModifyAddress = true;// 表示修改完成后恢复界面刷新监听
                        // Sets the flag before leaving, so onResume repeats this check with the
                        // edited address.
                        mIntent = new Intent();
                        mIntent.setClass(mContext, AddressModifyActivity.class);
                        startActivity(mIntent);
                    }

                    @Override
                    public void onClickRightButton() {
                        // The apply reply comes back through Msg_MailingApply to
                        // handleMailingApply.
                        mailingApply();
                    }

                    @Override
                    public void onClose() {
                        closeAllDialog();
                    }
                });
            }
        } else {
            showDialogTips(R.string.error_request_mailing_fail);
        }
    }

    /**
     * Returns early while the activity is finishing, because showing a dialog on a closing window
     * can fail. Otherwise each call dismisses the previous dialog and builds a new one, so the
     * content is always written into a fresh window.
     */
    public void showDetailDialog(String title, Object info) {
        if (isFinishing()) {
            return;
        }
        if (dialogDetail != null) {
            dialogDetail.dismiss();
            dialogDetail = null;
        }
        if (dialogDetail == null) {
            dialogDetail = new AlertDialog.Builder(this, R.style.dialog_my).create();
            // Size and content are set after show(), because AlertDialog sets up its own layout
            // when shown and would replace content set before.
            dialogDetail.show();
            WindowManager.LayoutParams params = dialogDetail.getWindow().getAttributes();
            // The width is the screen width less 60 dp; on a 1080 px screen at 3x density that
            // gives 1080 - 180 = 900 px.
            params.width = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(60);
            dialogDetail.getWindow().setAttributes(params);
            dialogDetail.getWindow().setContentView(R.layout.dialog_detail);
            dialogDetail.getWindow().findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFinishing()) {
                        return;
                    }
                    if (dialogDetail.isShowing()) {
                        dialogDetail.dismiss();
                    }
                }
            });
        }
        TextView tv_content = (TextView) dialogDetail.getWindow().findViewById(R.id.tv_content);
        // The text is cleared and built field by field, with a blank line between fields. The
        // runtime class of info picks the branch; any other type leaves the text empty.
        tv_content.setText("");
        if (info instanceof PrizesInfo) {
            PrizesInfo prizesInfo = (PrizesInfo) info;
            tv_content.append("奖品ID：  " + prizesInfo.getPrizeId());
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            tv_content.append("机台ID：  " + prizesInfo.getMid());
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            tv_content.append("奖品名称：  " + prizesInfo.getPrizeName());
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            tv_content.append("邮件单号：  " + JsonUtil2.valueOf(prizesInfo.getMailingNo()));
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            tv_content.append("邮寄状态：  " + prizesInfo.getStatusTips());
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            // gotType 1 shows "抓取"; every other value shows "系统赠送".
            tv_content.append("得到的方式：  " + (prizesInfo.getGotType() == 1 ? "抓取" : "系统赠送"));
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            tv_content.append("获得时间：  " + DateUtil.format("yyyy-MM-dd HH:mm", prizesInfo.getCreateTime()));
        } else if (info instanceof PayOrderInfo) {
            PayOrderInfo payOrder = (PayOrderInfo) info;
            tv_content.append("订单ID：  " + payOrder.getOrderId());
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            tv_content.append("产品ID：  " + payOrder.getProductId());
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            tv_content.append("产品名称：  " + payOrder.getProductName());
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            // The price is divided by 100.0, so a stored 1990 shows as 19.9元.
            tv_content.append("支付金额：  " + payOrder.getPrice() / 100.0 + "元");
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            tv_content.append("获得点数：  " + payOrder.getPoint());
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            tv_content.append("支付方式：  " + payOrder.getPayBy());
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            tv_content.append("状态描述：  " + payOrder.getStatusTips());
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            // A zero timestamp shows "--" instead of a formatted time; the same rule applies to
            // the pay time and the mailing application time.
            tv_content.append("创建时间：  " + (payOrder.getCreateTime() == 0 ? "--" :
                    DateUtil.format("yyyy-MM-dd HH:mm", payOrder.getCreateTime())));
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            tv_content.append("支付时间：  " + (payOrder.getPayTime() == 0 ? "--" :
                    DateUtil.format("yyyy-MM-dd HH:mm", payOrder.getPayTime())));
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            tv_content.append("支付ID：  " + payOrder.getPayId());
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            tv_content.append("支付结果：  " + payOrder.getPayResult());
        } else if (info instanceof MailingInfo) {
            MailingInfo mailingInfo = (MailingInfo) info;
            tv_content.append("邮寄ID：  " + JsonUtil2.valueOf(mailingInfo.getMailingId()));
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            tv_content.append("邮寄单号：  " + JsonUtil2.valueOf(mailingInfo.getMailingNo()));
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            tv_content.append("快递公司：  " + JsonUtil2.valueOf(mailingInfo.getMailingCompany()));
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            tv_content.append("邮寄地址：  " + mailingInfo.getMailingAddress());
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            tv_content.append("支付点数：  " + mailingInfo.getPoint());
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            tv_content.append("奖品说明：  " + mailingInfo.getMailingGoods());
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            tv_content.append("状态说明：  " + mailingInfo.getStatusTips());
            tv_content.append("\r\n");
            tv_content.append("\r\n");
            tv_content.append("申请时间：  " + (mailingInfo.getCreateTime() == 0 ? "--" :
                    DateUtil.format("yyyy-MM-dd HH:mm", mailingInfo.getCreateTime())));
        }
    }

    /**
     * Shows progress and asks for the saved mailing address; the reply goes to handleAddressCheck.
     */
    private void requestAddressCheck() {
        showProgressDialog();
        getRequest().checkMailingAddress(Msg_Address_Check);
    }

    /**
     * The apply request carries only the uid; its reply goes to handleMailingApply.
     */
    private void mailingApply() {
        // 申请邮寄
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", "" + getApp().getUid());
        showProgressDialog();
        getRequest().applyMailing(Msg_MailingApply, params);
    }

    /**
     * @param hint
     * @desc 数据列表异常处理
     */
    private void showErrorHint(String hint) {
        // An empty hint picks the type's default message from ErrorMessages. A given hint, such as
        // the no-records strings from the list handlers, is shown as it is.
        if (StringUtil.isEmpty(hint)) {
            switch (type) {
                case "1":// 充值记录
                    tv_hint.setText(ErrorMessages.getMessage(20002));
                    break;
                case "3":// 奖品记录
                    tv_hint.setText(ErrorMessages.getMessage(20003));
                    break;
                case "2":// 邮寄记录
                    tv_hint.setText(ErrorMessages.getMessage(20004));
                    break;
                default:
                    break;
            }
        } else {
            tv_hint.setText(hint);
        }
        // The hint is shown and the list stays visible so it can still be refreshed. A later
        // successful load hides the hint again.
        listItem.setVisibility(View.VISIBLE);
        tv_hint.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the share image before sharing to Weibo, and the progress dialog stays up until
     * shareWeibo closes it. Both the ready and the failed outcome reach shareWeibo; a failure
     * passes a null bitmap.
     */
    private void shareByWeibo(String imgUrl) {
        showProgressDialog();
        e_2.a(this)
                .a(imgUrl)
                // 按原图尺寸加载
                .a(new com.bumptech.glide.f.a.f<Drawable>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                    @Override
                    public void onResourceReady(Drawable resource, b_2<? super Drawable> transition) {
                        // Turns the loaded drawable into a bitmap for the Weibo helper.
                        shareWeibo(DrawableUtil.toBitmap(resource));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        shareWeibo(null);
                        super.onLoadFailed(errorDrawable);
                    }
                });
    }

    private void shareWeibo(Bitmap bitmap) {
        // Closes the progress dialog opened in shareByWeibo first, so it is cleared even when no
        // user is stored.
        closeProgressDialog();
        UserInfo userInfo = UserManager.getUserInfo();
        if (userInfo == null) {
            showDialogTips(ErrorMessages.getMessage(10020));
            return;
        }
        ShareInfo info = new ShareInfo();
        // Uses share type 3, where shareByWx receives 2.
        info.setShareType(3);
        info.setNick(userInfo.getNick());
        info.setChannel(UserManager.getChannel());
        info.setImgUrl(userInfo.getImgUrl());
        info.setRecmdCode(userInfo.getRecmdCode());
        info.setType("shareCommon");// 通用分享
        log(JsonUtil.toJson(info));
        sinaUitl.shareToWeibo(info, bitmap);
    }

    /**
     * Observer callback registered in init for share results. It closes the progress dialog at
     * once. A null or non-ShareCallBack argument counts as failure and shows the tip right away;
     * other codes besides 0 and 2 do nothing more.
     */
    public void onBackShare(Object info) {
        if (isFinishing()) return;
        closeProgressDialog();
        if (info != null && info instanceof ShareCallBack) {
            switch (((ShareCallBack) info).code) {
                case 0:// 成功
                    // Success and failure messages wait one second. They show only if the activity
                    // is not finishing and isShowIng is still set, so nothing pops up over a
                    // closed or hidden screen.
                    _handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && isShowIng) {
                                showToast(R.string.share_success);
                            }
                        }
                    }, 1000l);
                    break;
                case 2:// 失败
                    _handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && isShowIng) {
                                showDialogTips(R.string.error_share_fail);
                            }
                        }
                    }, 1000l);
                    break;
            }
        } else {
            showDialogTips(R.string.error_share_fail);
        }
    }
}
