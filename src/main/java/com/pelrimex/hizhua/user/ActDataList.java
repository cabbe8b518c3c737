/*
 * Shows one of two paged record lists, picked by the intent extra read into type: "1" lists orders
 * through PayOrderAdapter and "2" lists mailings through MailingAdapter. requestData asks for one
 * page at offset mStart, and the reply comes back through receiveMessage under a message id. That
 * id routes it to a handler, which replaces rows when mStart is 0 and appends them otherwise,
 * stores total, and turns load-more on or off. Tapping a row shows a detail dialog: an order is
 * first fetched again by id, while a mailing row is shown as it is. Failures go through
 * showErrorHint, which keeps loaded rows or swaps the list for a tappable retry hint.
 */
package com.pelrimex.hizhua.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xy.lib.app.ResourceUtil;
import com.xy.lib.time.DateUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.info.RequestResult;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.ListUtil;
import com.xy.lib.util.ObjectConverter;
import com.xy.lib.util.StringUtils;
import com.xy.pullrefresh.PullToRefreshBase;
import com.xy.pullrefresh.PullToRefreshListView;
import com.pelrimex.adapter.MailingAdapter;
import com.pelrimex.adapter.PayOrderAdapter;
import com.pelrimex.app.AppConfig;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.listener.DetailButtonListener;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.MailingInfo;
import com.pelrimex.info.PayOrderInfo;
import com.pelrimex.info.PrizesInfo;

import java.util.List;

public class ActDataList extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, DetailButtonListener {

	@BindView(R.id.listItem)
	PullToRefreshListView listItem;
	@BindView(R.id.bt_operate)
	Button bt_operate;
	@BindView(R.id.tv_hint)
	TextView tv_hint;

	/**
	 * Only the adapter matching type is created and the other stays null, so every switch on type
	 * has to reach the adapter of the same case.
	 */
	private PayOrderAdapter mAdapterPayOrder;
	private MailingAdapter mAdapterMailing;
	/**
	 * Offset of the first row asked for in requestData; 0 makes the handler replace the rows, and
	 * any other value makes it append them.
	 */
	private int mStart = 0;

	/**
	 * Must be set by the starting intent; init switches on it, and a Java switch on a null String
	 * throws NullPointerException.
	 */
	private String type;

	/**
	 * Message ids are kept above 10000 so that receiveMessage takes msg.obj as a RequestResult;
	 * the gaps between ids play no part here.
	 */
	private final int Msg_RechargeList = 10001;
	private final int Msg_PayOrderDetail = 10003;
	private final int Msg_MailingList = 10006;
	/**
	 * Row count reported by the server; the handlers compare the adapter count with it to decide
	 * whether more pages exist.
	 */
	private int total = 0;

	@Override
	protected void receiveMessage(Message msg) {
		RequestResult result = null;
		// For ids of 10000 or less, result stays null and none of the switch cases below match.
		if (msg.what > 10000) {
			result = (RequestResult) msg.obj;
			closeProgressDialog();
			// On an HTTP failure, the two list requests go to showErrorHint so already loaded rows
			// stay visible, while a failed detail request only shows a toast.
			if (result.httpStatus != 200) {
				if (msg.what == Msg_RechargeList || msg.what == Msg_MailingList) {
					showErrorHint(null);
				} else {
					showToast(R.string.bad_request);
				}
				return;
			}
		}
		switch (msg.what) {
		case Msg_RechargeList:
			handleRechargeList(result);
			break;
		case Msg_PayOrderDetail:
			handlePayOrderDetail(result);
			break;
		case Msg_MailingList:
			handleMailingList(result);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_data_list);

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

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void init() {
		ButterKnife.bind(this);
		type = getIntent().getStringExtra("Action_Activity_Data_List_Type");
		listItem.setOnRefreshListener(this);
		listItem.setScrollLoadEnabled(true);
		// Load-more starts enabled; each list handler turns it off once the adapter holds total
		// rows.
		listItem.setHasMoreData(true); // 是否需要上拉
		ListView rowPullToRefresh = listItem.getRefreshableView();
		rowPullToRefresh.setCacheColorHint(0);
		rowPullToRefresh.setPadding(0, DisplayUtil.dpToPx(5.0F), 0, 0);
		// Removing the divider drawable but keeping a 5dp height leaves empty gaps between rows
		// instead of lines.
		rowPullToRefresh.setDivider(null);
		rowPullToRefresh.setDividerHeight(DisplayUtil.dpToPx(5.0F));
		bt_operate.setOnClickListener(this);
		tv_hint.setOnClickListener(this);
		total = 0;
		switch (type) {
		case "1":
			initTopBar(R.string.t_recharge_record);
			// This adapter gets null where the mailing adapter gets this activity as its
			// DetailButtonListener.
			mAdapterPayOrder = new PayOrderAdapter(mContext, null);
			rowPullToRefresh.setAdapter(mAdapterPayOrder);
			rowPullToRefresh.setOnItemClickListener(this);
			bt_operate.setVisibility(View.GONE);
			break;
		case "2":
			initTopBar(R.string.t_mailing);
			mAdapterMailing = new MailingAdapter(mContext, this);
			rowPullToRefresh.setAdapter(mAdapterMailing);
			rowPullToRefresh.setOnItemClickListener(this);
			findViewById(R.id.bt_operate).setVisibility(View.GONE);
			break;
		}
		// First page, with mStart still at 0.
		requestData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_operate: // 充值
			switch (type) {
			case "1":
				mIntent = new Intent(this, ActProductList.class);
				startActivity(mIntent);
				break;
			case "2":
				break;
			}
			break;
		// Retry from the hint: the list is shown again and paging is reset, so the reply replaces
		// rows instead of appending to them.
		case R.id.tv_hint:
			tv_hint.setVisibility(View.GONE);
			listItem.setVisibility(View.VISIBLE);
			mStart = 0;
			total = 0;
			requestData();
			break;
		default:
			showToast(R.string.please_expect);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (type) {
		case "1":
			showProgressDialog();
			// The order is fetched again by id, and handlePayOrderDetail shows the dialog when the
			// reply arrives.
			getRequest().getPayOrderDetail(Msg_PayOrderDetail, ((PayOrderInfo) mAdapterPayOrder.getItem(position)).getOrderId());
			break;
		case "2":
			showDetailDialog((MailingInfo) mAdapterMailing.getItem(position));
			break;
		}
	}

	@Override
	public void onDetailButtonOnClick(int position) {
		switch (type) {
		case "1":
			showProgressDialog();
			getRequest().getPayOrderDetail(Msg_PayOrderDetail, ((PayOrderInfo) mAdapterPayOrder.getItem(position)).getOrderId());
			break;
		case "2":
			showDetailDialog((MailingInfo) mAdapterMailing.getItem(position));
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting the offset makes the handler call setOrders or setMailings, which replaces
		// every row.
		mStart = 0;
		total = 0;
		requestData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		switch (type) {
		case "1":
			// The next page starts right after the loaded rows; with 20 rows loaded, the request
			// starts at offset 20.
			mStart = mAdapterPayOrder.getCount();
			break;
		case "2":
			mStart = mAdapterMailing.getCount();
			break;
		}
		requestData();
	}

	private void requestData() {
		// The dialog is closed in receiveMessage once any result with an id above 10000 arrives.
		showProgressDialog();
		switch (type) {
		case "1":
			getRequest().getRechargeList(Msg_RechargeList, mStart, AppConfig.pageSize);
			break;
		case "2":
			getRequest().getMailingList(Msg_MailingList, mStart, AppConfig.pageSize);
			break;
		}
	}

	private void handleRechargeList(RequestResult result) {
		// Both indicators are stopped, since this handler can't tell whether a pull-down or a
		// pull-up started the request.
		listItem.onPullDownRefreshComplete();
		listItem.onPullUpRefreshComplete();
		if (result.status != 200) {
			showToast(result.toErrorStr());
			showErrorHint(null);
		} else {
			total = result.total;
			List<PayOrderInfo> mPayOrderList = JsonUtils.parseArray(
					result.data, PayOrderInfo.class);
			// An empty page shows the no-records hint only when nothing is loaded; an empty later
			// page falls through and appends nothing.
			if (ListUtil.isEmpty(mPayOrderList)
					&& mAdapterPayOrder.getCount() == 0) {
				showErrorHint(ResourceUtil.getString4(R.string.tip_no_recharge_list));
				return;
			}
			if (mStart == 0) {
				mAdapterPayOrder.setOrders(mPayOrderList);
			} else {
				mAdapterPayOrder.appendOrders(mPayOrderList);
			}
			// For example, with total 45 and 40 rows loaded, load-more stays on; once 45 rows are
			// loaded it is turned off.
			if (mAdapterPayOrder.getCount() < total) {
				listItem.setHasMoreData(true);
			} else {
				listItem.setHasMoreData(false);
			}
		}
	}

	/**
	 * Same steps as handleRechargeList, applied to mailing rows and their adapter.
	 */
	private void handleMailingList(RequestResult result) {
		listItem.onPullDownRefreshComplete();
		listItem.onPullUpRefreshComplete();
		if (result.status != 200) {
			showToast(result.toErrorStr());
			showErrorHint(null);
		} else {
			total = result.total;
			List<MailingInfo> mMailingList = JsonUtils.parseArray(result.data,
					MailingInfo.class);
			if (ListUtil.isEmpty(mMailingList) && mAdapterMailing.getCount() == 0) {
				showErrorHint(ResourceUtil.getString4(R.string.tip_no_mailing_list));
				return;
			}
			if (mStart == 0) {
				mAdapterMailing.setMailings(mMailingList);
			} else {
				mAdapterMailing.appendMailings(mMailingList);
			}
			if (mAdapterMailing.getCount() < total) {
				listItem.setHasMoreData(true);
			} else {
				listItem.setHasMoreData(false);
			}
		}
	}

	private void handlePayOrderDetail(RequestResult result) {
		if (result.status != 200) {
			showToast(result.toErrorStr());
		} else {
			PayOrderInfo mPayOrder = JsonUtils.parseObject(result.data,
					PayOrderInfo.class);
			// A reply that doesn't parse into an order shows nothing at all.
			if (mPayOrder != null) {
				showDetailDialog(mPayOrder);
			}
		}
	}

	/**
	 * Builds one text block from a PrizesInfo, PayOrderInfo or MailingInfo, with fields joined by
	 * CRLF, and shows it in a left-aligned dialog. Any other object gives an empty message. It
	 * returns early while the activity is finishing, so no dialog is opened on a closing window.
	 */
	public void showDetailDialog(Object object)
	{
		if(isFinishing()){
			return;
		}
		StringBuilder strBuilder = new StringBuilder();
		if(object instanceof PrizesInfo){
			strBuilder = new StringBuilder();
			PrizesInfo cartInfo = (PrizesInfo)object;
			strBuilder.append("奖品ID：  " + cartInfo.getPrizeId());
			strBuilder.append("\r\n");
			strBuilder.append("机台ID：  " + cartInfo.getMid());
			strBuilder.append("\r\n");
			strBuilder.append("奖品名称：  " + cartInfo.getPrizeName());
			strBuilder.append("\r\n");
			strBuilder.append("邮件单号：  " + ObjectConverter.toStringOrEmpty(cartInfo.getMailingNo()));
			strBuilder.append("\r\n");
			strBuilder.append("邮寄状态：  " + cartInfo.getStatusTips());
			strBuilder.append("\r\n");
			// A gotType of 1 picks the first label; every other value picks the second.
			strBuilder.append("得到的方式：  " + (cartInfo.getGotType() == 1 ? "抓取" : "系统赠送"));
			strBuilder.append("\r\n");
			strBuilder.append("获得时间：  " + DateUtil.format("yyyy-MM-dd HH:mm", cartInfo.getCreateTime()));
		}else if(object instanceof PayOrderInfo){
			strBuilder = new StringBuilder();
			PayOrderInfo payOrderInfo = (PayOrderInfo)object;
			strBuilder.append("订单ID：  " + payOrderInfo.getOrderId());
			strBuilder.append("\r\n");
			strBuilder.append("产品ID：  " + payOrderInfo.getProductId());
			strBuilder.append("\r\n");
			strBuilder.append("产品名称：  " + payOrderInfo.getProductName());
			strBuilder.append("\r\n");
			// The price is divided by 100.0 for display, so 650 is shown as 6.5.
			strBuilder.append("支付金额：  " + payOrderInfo.getPrice() / 100.0 + "元");
			strBuilder.append("\r\n");
			strBuilder.append("获得点数：  " + payOrderInfo.getPoint());
			strBuilder.append("\r\n");
			String payType = "其他";
			// Pay types 1 and 2 get their own labels; any other code keeps the default label set
			// just above.
			switch(payOrderInfo.getPayType()){
			case 1:
				payType = "微信";
				break;
			case 2:
				payType = "支付宝";
				break;
			}
			strBuilder.append("支付方式：  " + payType);
			strBuilder.append("\r\n");
			strBuilder.append("状态描述：  " + payOrderInfo.getStatusTips());
			strBuilder.append("\r\n");
			// A zero timestamp is shown as "--" rather than formatted.
			strBuilder.append("创建时间：  " + (payOrderInfo.getCreateTime() == 0 ? "--"
				: DateUtil.format("yyyy-MM-dd HH:mm", payOrderInfo.getCreateTime())));
			strBuilder.append("\r\n");
			strBuilder.append("支付时间：  " + (payOrderInfo.getPayTime() == 0 ? "--"
				: DateUtil.format("yyyy-MM-dd HH:mm", payOrderInfo.getPayTime())));
			strBuilder.append("\r\n");
			strBuilder.append("支付ID：  " + payOrderInfo.getPayId());
			strBuilder.append("\r\n");
			strBuilder.append("支付结果：  " + payOrderInfo.getPayResult());
		}else if(object instanceof MailingInfo){
			strBuilder = new StringBuilder();
			MailingInfo mailingInfo = (MailingInfo)object;
			strBuilder.append("邮寄ID：  " + ObjectConverter.toStringOrEmpty(mailingInfo.getMailingId()));
			strBuilder.append("\r\n");
			strBuilder.append("邮寄单号：  " + ObjectConverter.toStringOrEmpty(mailingInfo.getMailingNo()));
			strBuilder.append("\r\n");
			strBuilder.append("快递公司：  " + ObjectConverter.toStringOrEmpty(mailingInfo.getMailingCompany()));
			strBuilder.append("\r\n");
			strBuilder.append("邮寄地址：  " + mailingInfo.getMailingAddress());
			strBuilder.append("\r\n");
			strBuilder.append("支付点数：  " + mailingInfo.getPrice());
			strBuilder.append("\r\n");
			strBuilder.append("奖品说明：  " + mailingInfo.getMailingGoods());
			strBuilder.append("\r\n");
			strBuilder.append("状态说明：  " + mailingInfo.getStatusTips());
			strBuilder.append("\r\n");
			strBuilder.append("申请时间：  " + (mailingInfo.getCreateTime() == 0 ? "--"
				: DateUtil.format("yyyy-MM-dd HH:mm", mailingInfo.getCreateTime())));
			strBuilder.append("\r\n");
			strBuilder.append("备注：" + mailingInfo.getRemark());
		}
		showDialog(	null, 
					strBuilder.toString(), 
					null, 
					null, 
					Gravity.LEFT, 
					null);
	}

	private void showErrorHint(String hint) {
		// A null or empty hint falls back to the error message for the current type. While rows are
		// shown the list stays and the hint is toasted; otherwise the list is hidden and only the
		// hint is shown, and tapping it requests the first page again.
		listItem.onPullDownRefreshComplete();
		listItem.onPullUpRefreshComplete();
		if (StringUtils.isEmpty(hint)) {
			switch (type) {
			case "1":
				tv_hint.setText(ErrorMessages.getErrorMessage(20002));
				break;
			case "2":
				tv_hint.setText(ErrorMessages.getErrorMessage(20004));
				break;
			}
		} else {
			tv_hint.setText(hint);
		}
		// While rows are loaded, the hint is only shown as a toast and the list stays visible.
		if (countLoadedRows() > 0) {
			showToast(tv_hint.getText().toString());
			return;
		}
		listItem.setVisibility(View.GONE);
		tv_hint.setVisibility(View.VISIBLE);
	}

	/**
	 * Row count of the adapter for the current type, or 0 when type matches neither case.
	 */
	private int countLoadedRows() {
		switch (type) {
		case "1":
			return mAdapterPayOrder.getCount();
		case "2":
			return mAdapterMailing.getCount();
		}
		return 0;
	}
}
