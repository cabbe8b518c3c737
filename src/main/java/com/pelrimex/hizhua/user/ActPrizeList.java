/*
 * Shows the user's prizes in four status tabs and runs the exchange and mailing flows for the ones
 * they tick. Each request is sent with a message id, and its response comes back through
 * receiveMessage, which passes it to the matching handle method. A button press copies the ticked
 * prizes into listChecked. The later steps then read that copy together with mailingFee, payType
 * and sRemark, so those fields must be set before the steps that read them. Mailing runs in this
 * order: fee lookup, optional fee confirmation, a remark for virtual prizes, an address check
 * unless every ticked prize is virtual, the apply request, and then WeChat or Alipay payment whose
 * result arrives through onWxPayBack or Msg_Pay_Result.
 */
package com.pelrimex.hizhua.user;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.util.HtmlUtils;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.ListUtil;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.ObjectConverter;
import com.xy.lib.util.StringUtils;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.time.DateUtil;
import com.xy.lib.info.RequestResult;
import com.xy.pullrefresh.PullToRefreshBase;
import com.xy.pullrefresh.PullToRefreshListView;
import com.pelrimex.adapter.PrizesAdapter;
import com.pelrimex.app.AppConfig;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.app.SessionManager;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.listener.DetailButtonListener;
import com.pelrimex.listener.DialogListener;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.view.DialogPayCheck;
import com.pelrimex.hizhua.view.DialogPrizeRemark;
import com.pelrimex.info.MailingAddress;
import com.pelrimex.info.MailingFee;
import com.pelrimex.info.PayResult;
import com.pelrimex.info.PrizesInfo;
import com.pelrimex.pay.WxPayHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的奖品
 */
public class ActPrizeList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, DetailButtonListener {
	@BindView(R.id.listItem) PullToRefreshListView listItem;
	@BindView(R.id.radioGroup) RadioGroup radioGroup;
	/**
	 * The four tab buttons, in the same order as the cases in requestData and updateView;
	 * requestData falls back to index 0 when no tab is checked.
	 */
	@BindViews({R.id.rb_0, R.id.rb_1, R.id.rb_2, R.id.rb_3}) List<RadioButton> listRb;
	@BindView(R.id.bt_mailing) Button bt_mailing;
	@BindView(R.id.tv_hint) TextView tv_hint;
	@BindView(R.id.view_bottom) View view_bottom;
	private PrizesAdapter mAdapterPrizes;
	/**
	 * Copy of the ticked prizes taken when a button is pressed; every helper below reads this list
	 * rather than the adapter, so ticking changes made after the press are not seen.
	 */
	List<PrizesInfo> listChecked; //选择的列表
	
	/* 分页起始位置 */
	private int mStart = 0;
	
	/**
	 * Its value is below 10000, so receiveMessage leaves result null and passes the raw obj, which
	 * is the Map returned by Alipay's payV2 and not a RequestResult.
	 */
	private final int Msg_Pay_Result = 1;//支付结果返回
	private final int Msg_PrizesList = 10001;
	
	private final int Msg_MailingApply = 10004;
	private final int Msg_Address_Check = 10007;
	private final int Msg_Prizes_Exchange = 10002;
	private final int Msg_Fee = 10003;
	/**
	 * Item count reported by the server; handlePrizesList compares it with the adapter count to
	 * decide whether scroll loading may fetch more.
	 */
	private int total = 0;
	private boolean isModifyAddress = false;//是否修改过收货地址
	
	/**
	 * While true, requestData skips its progress dialog so a background refresh does not cover the
	 * payment spinner; it is cleared one second after a reported success.
	 */
	private boolean isWaitPayResult = false;//等待支付结果
	
	DialogPayCheck mDialogPayCheck;
	/**
	 * Set by handleMailingFee; requestApply returns without doing anything while it is null. Its
	 * fee is read as hundredths, so it is divided by 100 for display.
	 */
	MailingFee mailingFee; //邮费信息
	/**
	 * Payment channel picked in DialogPayCheck: 1 is handled as WeChat and 2 as Alipay in
	 * handleMailingApply; 0, set on each mailing press, means the apply needed no payment.
	 */
	int payType = 0;//支付方式
	DialogPrizeRemark mDialogPrizeRemark;
	/**
	 * Trimmed text typed into the remark dialog; getCheckedMailing uses it as the description of
	 * every virtual prize.
	 */
	String sRemark;
	/**
	 * Only message ids above 10000 carry a RequestResult, so the cast is guarded; the handlers
	 * read result directly, so each of those ids must be posted with a RequestResult object.
	 */
	@Override
	protected void receiveMessage(Message res) {
		RequestResult result = null;
		if (res.what > 10000) {
			result = (RequestResult) res.obj;
		}
		switch (res.what) {
		case Msg_PrizesList:
			handlePrizesList(result);
			break;
		case Msg_Pay_Result:
			handleAliPay(res.obj);
			break;
		case Msg_Prizes_Exchange:
			handlePrizesExchange(result);
			break;
		case Msg_MailingApply:
			handleMailingApply(result);
			break;
		case Msg_Address_Check:
			handleAddressCheck(result);
			break;
		case Msg_Fee:
			handleMailingFee(result);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_prize_list);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reloads on every resume, so returning from the address, product or payment screens shows the
	 * current prize states.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		requestData();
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
		// Views must be bound before any of the setup below touches them.
		ButterKnife.bind(this);
		listItem.setOnRefreshListener(this);
		listItem.setScrollLoadEnabled(true);
		listItem.setHasMoreData(true);
		ListView mListView = listItem.getRefreshableView();
		mListView.setCacheColorHint(0);
		mListView.setDivider(new ColorDrawable(ResourceUtil.getColor(R.color.Transparent)));
		mListView.setDividerHeight(DisplayUtil.dip2px(5.0F));
		
		initTopBar(R.string.t_prize);
		mAdapterPrizes = new PrizesAdapter(mContext, this);
		mListView.setAdapter(mAdapterPrizes);
		mListView.setOnItemClickListener(this);
		// The callback is named as a string, so renaming onWxPayBack means changing this line as
		// well.
		addNotification(ResourceUtil.getString(R.string.n_wx_pay_back), "onWxPayBack");
		
		// Set last because checking a tab reloads data through this listener.
		radioGroup.setOnCheckedChangeListener(listenerChecked);
	}

	@Override
	public void onClick(View v) {
		// Every id falls through to default and shows a placeholder toast; the real mailing action
		// is onClickMailing, bound through the annotation.
		switch (v.getId()) {
		case R.id.bt_mailing:
		default:
			showToast(R.string.please_expect);
			break;
		}
	}

	@OnClick(R.id.bt_mailing)
	public void onClickMailing() {
		if (!havePrizes()) {
			showDialogTips(R.string.tip_no_prizes_handle);
			return;
		}
		listChecked = getCheckedList();
		if (ListUtil.isEmpty(listChecked)) {
			showDialogTips(R.string.tip_no_prize_checked);
			return;
		}
		// Clears any channel picked in an earlier attempt, so a free mailing is not treated as a
		// paid one in handleMailingApply.
		payType = 0;
		requestMailingFee();
	}
	
	@OnClick(R.id.bt_exchange)
	public void onClickExchange() {
		if (!havePrizes()) {
			showDialogTips(R.string.tip_no_prizes_handle);
			return;
		}
		listChecked = getCheckedList();
		if (ListUtil.isEmpty(listChecked)) {
			showDialogTips(R.string.tip_no_prize_checked);
			return;
		}
		// Builds the confirmation text from the count and the summed recycle points; three prizes
		// worth 10, 20 and 5 points give a red "3" and a red "35".
		String cn = HtmlUtils.colorText(R.color.font_red, ObjectConverter.toString(listChecked.size()));
		
		int point = 0;
		for (PrizesInfo info : listChecked) {
			point += info.getRecyclePoint();
		}
		String cn2 = HtmlUtils.colorText(R.color.font_red, ObjectConverter.toString(point));
		
		showDialog(HtmlUtils.fromHtml(ResourceUtil.formatString(R.string.tip_exchage, cn, cn2)), 
				ResourceUtil.getString(R.string.sure), 
				new DialogListener() {
					
					@Override
					public void onClose() {
						closeAllDialog();
					}
					
					@Override
					public void onClickRightButton() {
						closeAllDialog();
					}
					
					@Override
					public void onClickLeftButton() {
						// Tokens are read from the snapshot when the user confirms; an empty
						// snapshot just closes the dialog without a request.
						String rids = getCheckedTokens();
						if (StringUtils.isEmpty(rids)) {
							closeAllDialog();
							return;
						}
						
						showProgressDialog();
						getRequest().exchangePrizes(Msg_Prizes_Exchange, rids);
					}
				});
	}
	
	/**
	 * 获取选择的列表
	 * @return
	 */
	private List<PrizesInfo> getCheckedList() {
		// Always returns a new list, empty when nothing is loaded or ticked, so callers test
		// emptiness and never test for null.
		List<PrizesInfo> list = mAdapterPrizes.getList();
		List<PrizesInfo> list2 = new ArrayList<PrizesInfo>();
		if (!ListUtil.isEmpty(list)) {
			for (PrizesInfo info : list) {
				if (info.isChecked()) {
					list2.add(info);
				}
			}
		}
		return list2;
	}
	
	/**
	 * 获取已选中的Token拼接
	 * @return
	 */
	private synchronized String getCheckedTokens() {
		// Joins tokens with commas and no trailing separator: tokens a, b, c give "a,b,c"; an
		// empty snapshot gives null.
		if (ListUtil.isEmpty(listChecked)) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < listChecked.size(); i++) {
			b.append(listChecked.get(i).getToken());
			if (i < listChecked.size() - 1) {
				b.append(",");
			}
		}
		return b.toString();
	}
	
	/**
	 * 是否包含有虚拟物品
	 * @return
	 */
	private synchronized boolean isContainVirtual() {
		// Stops at the first virtual prize; an empty or null snapshot counts as containing none.
		if (!ListUtil.isEmpty(listChecked)) {
			for (int i = 0; i < listChecked.size(); i++) {
				if (listChecked.get(i).isVirtual()) {
					log("包含虚拟奖品");
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 是否全部为虚拟物品
	 * @return
	 */
	private synchronized boolean isAllVirtual() {
		// An empty or null snapshot returns true, so requestAddressCheck then goes straight to
		// requestApply, which shows an error because getCheckedMailing returns null.
		if (!ListUtil.isEmpty(listChecked)) {
			for (int i = 0; i < listChecked.size(); i++) {
				if (!listChecked.get(i).isVirtual()) {
					return false;
				}
			}
		}
		return true;
	}
	
	private synchronized boolean setPrizeRemark(String remark) {
		if (!ListUtil.isEmpty(listChecked)) {
			for (int i = 0; i < listChecked.size(); i++) {
				if (!listChecked.get(i).isVirtual()) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 获取选中的ID
	 * @return
	 */
	private synchronized String getCheckedIds() {
		// Same joining as getCheckedTokens but with ids: ids 12 and 15 give "12,15"; null makes
		// requestMailingFee return silently.
		if (!ListUtil.isEmpty(listChecked)) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < listChecked.size(); i++) {
				b.append(listChecked.get(i).getId());
				if (i < listChecked.size() - 1) {
					b.append(",");
				}
			}
			return b.toString();
		}
		return null;
	}
	
	private synchronized List<PrizesMailing> getCheckedMailing() {
		// Builds one entry per ticked prize: virtual ones carry sRemark and physical ones the
		// fixed text "无". The whole result is null if any virtual prize is present while sRemark
		// is empty.
		if (!ListUtil.isEmpty(listChecked)) {
			List<PrizesMailing> list = new ArrayList<PrizesMailing>();
			for (int i = 0; i < listChecked.size(); i++) {
				PrizesMailing mailing = new PrizesMailing();
				mailing.id = listChecked.get(i).getId();
				if (listChecked.get(i).isVirtual()) {
					if (StringUtils.isEmpty(sRemark)) {
						return null;
					}
					mailing.desc = sRemark;
				} else {
					mailing.desc = "无";
				}
				
				list.add(mailing);
			}
			return list;
		}
		return null;
	}
	
	/**
	 * 判断当前是否有奖品可处理
	 * @return
	 */
	private boolean havePrizes() {
		
		// Scans only the pages loaded so far and looks for mailing status 1, the same status the
		// first tab requests.
		List<PrizesInfo> list = mAdapterPrizes.getList();
		if (!ListUtil.isEmpty(list)) {
			for (PrizesInfo info : list) {
				if (info.getMailingStatus() == 1) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Shows the bottom action bar only on the first tab and colours the selected label white. It
	 * then resets paging to the first page and reloads the list for the new status.
	 */
	private final RadioGroup.OnCheckedChangeListener listenerChecked = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (!ListUtil.isEmpty(listRb)) {
				for (RadioButton b : listRb) {
					if (checkedId == R.id.rb_0) {
						view_bottom.setVisibility(View.VISIBLE);
					} else {
						view_bottom.setVisibility(View.GONE);
					}
					if (b.getId() == checkedId) {
						b.setTextColor(ResourceUtil.getColor(R.color.White));
					} else {
						b.setTextColor(ResourceUtil.getColor(R.color.font_black_2));
					}
				}
				mStart = 0;
				requestData();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	/**
	 * Builds the detail text line by line. Status 3 or 4 adds the server's status tip, and status
	 * 7 adds the recycle type, where "1" and "2" are named and any other value shows as unknown.
	 */
	@Override
	public void onDetailButtonOnClick(int position) {
		PrizesInfo info = (PrizesInfo) mAdapterPrizes.getItem(position);
		if (info == null || isFinishing()) {
			return;
		}
		
		StringBuilder b = new StringBuilder();
		b.append("奖品ID：  " + info.getPrizeId());
		b.append("\r\n");
		b.append("机台ID：  " + info.getMid());
		b.append("\r\n");
		b.append("奖品名称：  " + info.getPrizeName());
		b.append("\r\n");
		b.append("得到的方式：  " + (info.getGotType() == 1 ? "抓取" : "系统赠送"));
		
		switch (info.getMailingStatus()) {
		case 3:
		case 4:
			b.append("\r\n");
			b.append("邮寄状态：  " + info.getStatusTips());

			break;
		case 7:
			
			b.append("\r\n");
			b.append("兑换方式：  ");
			if ("1".equals(info.getRecycle_type())) {
				b.append("主动兑换");
			} else if ("2".equals(info.getRecycle_type())) {
				b.append("自动兑换");
			} else {
				b.append("未知");
			}
			
			break;
		}
		b.append("\r\n");
		b.append("获得时间：  " + DateUtil.format("yyyy-MM-dd HH:mm", info.getCreateTime()));
		
		showDialog(null, b.toString(), null, null, Gravity.LEFT, null).setCanceledOnTouchOutside(true);
	}

	/**
	 * Resets both the offset and the total, so handlePrizesList replaces the list instead of
	 * appending to it.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mStart = 0;
		total = 0;
		requestData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The next page starts after the items already shown: with 20 loaded, the request asks
		// from offset 20.
		mStart = mAdapterPrizes.getCount();
		requestData();
	}
	
	/**
	 * Asks for a remark only when some ticked prize is virtual, closing any earlier remark dialog
	 * first so only one is open. A blank entry keeps the dialog open with a toast. An all-virtual
	 * selection needs no address, so it goes straight to the apply step.
	 */
	private void checkVirtualPrizes() {
		if (isContainVirtual()) {
			if (mDialogPrizeRemark != null && mDialogPrizeRemark.isShow()) {
				mDialogPrizeRemark.close();
			}
			mDialogPrizeRemark = new DialogPrizeRemark(this);
			mDialogPrizeRemark.show(new DialogPrizeRemark.onRemarkListener() {
				@Override
				public void onRemark(String remark) {
					if (StringUtils.isBlank(remark)) {
						showToast("请输入虚拟奖品相应的接收方式");
					} else {
						if (mDialogPrizeRemark != null && mDialogPrizeRemark.isShow()) {
							mDialogPrizeRemark.close();
						}
						sRemark = remark.trim();
						if (isAllVirtual()) {
							requestApply();
						} else {
							requestAddressCheck();
						}
					}
				}
				
				@Override
				public void onClose() {
					if (mDialogPrizeRemark != null && mDialogPrizeRemark.isShow()) {
						mDialogPrizeRemark.close();
					}
				}
			});
		} else {
			requestAddressCheck();
		}
	}
	
	/**
	 * Maps the checked tab to the status sent to the server: 1, 3, 4 or 7. With no tab checked it
	 * checks the first one, whose listener then calls this method again with a real tab.
	 */
	private void requestData() {
		if (!isWaitPayResult) {
			showProgressDialog();
		}
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.rb_0:
			getRequest().getPrizesList(Msg_PrizesList, mStart, AppConfig.pageSize, 1);
			break;
		case R.id.rb_1:
			getRequest().getPrizesList(Msg_PrizesList, mStart, AppConfig.pageSize, 3);
			break;
		case R.id.rb_2:
			getRequest().getPrizesList(Msg_PrizesList, mStart, AppConfig.pageSize, 4);
			break;
		case R.id.rb_3:
			getRequest().getPrizesList(Msg_PrizesList, mStart, AppConfig.pageSize, 7);
			break;
		default:
			listRb.get(0).setChecked(true);
			break;
		}
	}
	
	/**
	 * Sends the comma-joined ids so the server can price mailing for this exact selection; the
	 * reply goes to handleMailingFee.
	 */
	private void requestMailingFee() {
		String ids = getCheckedIds();
		if (StringUtils.isEmpty(ids)) {
			return;
		}
		showProgressDialog();
		getRequest().getMailingFee(Msg_Fee, ids);
	}
	
	private void handleMailingFee(RequestResult result) {
		closeProgressDialog();
		// The fee is kept in hundredths: 1250 becomes 12.5 and is shown as "12.5元". A zero fee
		// skips the confirmation and goes straight to the remark or address step. A payType other
		// than 1 only shows the update prompt.
		if (result.isOk()) {
			mailingFee = JsonUtils.parseObject(result.data, MailingFee.class);
			if (mailingFee == null) {
				showToast(R.string.error_bad_data);
				return;
			}
			if (mailingFee.payType == 1) {
				double fee = ((double)mailingFee.fee) / 100;
				if (fee == 0) {
					checkVirtualPrizes();
				} else {
					String cn = HtmlUtils.colorText(R.color.font_red, ObjectConverter.toString(fee) + "元");
					// The left button (pay) continues the flow; the right button (next time) only
					// closes the dialogs.
					showDialog(HtmlUtils.fromHtml(ResourceUtil.formatString(R.string.prize_mailing_fee, cn)), R.string.bt_money, R.string.bt_next_time, new DialogListener() {
						@Override
						public void onClose() {
						}
						
						@Override
						public void onClickRightButton() {
							closeAllDialog();
						}
						
						@Override
						public void onClickLeftButton() {
							closeAllDialog();
							checkVirtualPrizes();
						}
					});
				}
			} else {
				showDialogTips("当前版本不支持该方式的邮寄，请更新版本后重试");
			}
		} else {
			showDialogByCode(result.code);
		}
	}

	private void handlePrizesList(RequestResult result) {
		// Both refresh indicators are completed, whichever direction started the load. On a
		// first-page load the list is cleared before the result is checked, so a failed load never
		// leaves another tab's items on screen.
		closeProgressDialog();
		listItem.onPullDownRefreshComplete();
		listItem.onPullUpRefreshComplete();
		if (mStart == 0) {
			mAdapterPrizes.setList(null);
		}
		
		if (!result.isOk()) {
			showToast(R.string.error_bad_data);
		} else {
			total = result.total;
			List<PrizesInfo> list = JsonUtils.parseArray(result.data, PrizesInfo.class);
			if (!ListUtil.isEmpty(list)) {
				if (mStart == 0) {
					mAdapterPrizes.setList(list);
				} else {
					mAdapterPrizes.addList(list);
				}
				// Scroll loading stays on while fewer items are shown than the server total: 40
				// shown of 45 keeps it on. An empty page leaves the flag as it was.
				if (mAdapterPrizes.getCount() < total) {
					listItem.setHasMoreData(true);
				} else {
					listItem.setHasMoreData(false);
				}
			} 
		}
		updateView();
	}
	
	private void handleMailingApply(RequestResult result) {
		// Reloads first whatever the outcome, so prizes the server has already moved leave the
		// first tab.
		requestData();
		bt_mailing.setEnabled(true);
		closeProgressDialog();
		if (result.isOk()) {
			// payType decides the next step: 1 starts WeChat payment from the returned data, 2
			// starts Alipay when data is present, and anything else means no payment was needed
			// and shows the success dialog.
			if (payType == 1) {
				handleWxApp(result);
			} else if (payType == 2) {
				if (!StringUtils.isBlank(result.data)) {
					showProgressDialog(R.string.paying);
					pay_ali(result.data);
				}
			} else {
				showDialogTips(R.string.pay_mailing_success);
			}
		} else if (result.code == 1048) {
			showAddressDialog();
		} else if (result.code == 1039) {
			showDialogTips(R.string.mailing_no_prizes);
		} else if (result.code == 1041) { //CP不足 跳转到商品页
			showDialog("充值CP不足，请先充值", "充值", new DialogListener() {
				@Override
				public void onClose() {
					closeAllDialog();
					finish();
				}
				
				@Override
				public void onClickRightButton() {
				}
				
				@Override
				public void onClickLeftButton() {
					closeAllDialog();
					mIntent = new Intent(mContext, ActProductList.class);
					startActivity(mIntent);
					finish();
				}
			});
		} else {
			showDialogByCode(result.code);
		}
	}
	
	private void handleWxApp(RequestResult result) {
		if (result.isOk()) {
			if (StringUtils.isEmpty(result.data)) {
				showToast(R.string.error_app);
				return;
			}
			
			try {
				// Set before the request is sent, so the reload already started by
				// handleMailingApply does not show a second progress dialog while the payment app
				// is open.
				isWaitPayResult = true;
				showProgressDialog(R.string.paying);
				JSONObject json = new JSONObject(StringUtils.valueOf((Object) result.data));
				PayReq req = new PayReq();
				// Each field is copied from the server's JSON into the request; the package value
				// is read from the key "wxPackage".
				req.appId			= json.getString("appId");
				req.partnerId		= json.getString("partnerId");
				req.prepayId		= json.getString("prepayId");
				req.packageValue	= json.getString("wxPackage");
				req.nonceStr		= json.getString("nonceStr");
				req.timeStamp		= json.getString("timestamp");
				req.sign			= json.getString("sign");
				
				WxPayHelper.sendPayRequest(req);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			showDialogTips(result.toErrorStr());
		}
	}
	
	private void handleAliPay(Object res) {
		// Runs on the main thread through receiveMessage; the map comes from the background thread
		// started in pay_ali.
		closeProgressDialog();
		@SuppressWarnings("unchecked")
		PayResult result = new PayResult((Map<String, String>)res);
		result.getResult();
		String resultStatus = result.getResultStatus();
		// 判断resultStatus 为9000则代表支付成功
		if (StringUtils.equals(resultStatus, "9000")) {
			// 给服务端1s进行状态更新延时
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					requestData();
					showDialogTips(R.string.pay_mailing_success);
					isWaitPayResult = false;
				}
			}, 1000);
		} else if (StringUtils.equals(resultStatus, "6001")) {// 支付取消
			showToast(R.string.pay_cancel);
		} else {
			showDialogTips(R.string.pay_error);
		}
	}

	private void handlePrizesExchange(RequestResult result) {
		// Reloads whatever the outcome, then reports success or maps the error code to a dialog.
		requestData();
		closeProgressDialog();
		if (result.isOk()) {
			showDialogTips(R.string.tip_exchange_success);
		} else {
			showDialogByCode(result.code);
		}
	}
	
	private void handleAddressCheck(RequestResult result) {
		// A successful check with no parsable address sends the user to set one up. Otherwise the
		// stored address is shown for confirmation.
		closeProgressDialog();
		if (result.isOk()) {//校验成功
			MailingAddress address = JsonUtils.parseObject(result.data, MailingAddress.class);
			if (address == null) {
				showAddressDialog();
			} else {
				StringBuilder b = new StringBuilder();
				b.append("收货人：");
				b.append(address.getContactName());
				b.append("\r\n联系电话：");
				b.append(address.getContactPhone());
				b.append("\r\n收货地址：");
				b.append(address.toAddress());
				b.append("\r\n");
				b.append("\r\n");
				// Android 5.0 and 5.1 (API 21 and 22) get a different tip string from other
				// versions.
				if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
					b.append(ResourceUtil.getString(R.string.text_address_tip));
				} else {
					b.append(ResourceUtil.getString(R.string.text_address_tip_5_0));
				}
				
				showDialog("收货信息确认", b.toString(), "修改地址", "申请邮寄", Gravity.LEFT, new DialogListener() {
					@Override
					public void onClose() {
						closeAllDialog();
					}
					
					@Override
					public void onClickRightButton() {
						// Confirming the shown address starts the apply step with the current
						// snapshot and fee.
						requestApply();
					}
					
					@Override
					public void onClickLeftButton() {
						// Marks that the user chose to edit the address; the list then reloads in
						// onResume when they come back.
						isModifyAddress = true;
						mIntent = new Intent();
						mIntent.setClass(mContext, ActAddressModify.class);
						startActivity(mIntent);
					}
				});
			}
		} else {
			showDialogTips(ErrorMessages.getErrorMessage(result.code));
		}
		
	}
	
	private void showAddressDialog() {
		// Only the left button, which opens address editing, has an action; closing just dismisses
		// the dialog.
		showDialog(null, ResourceUtil.getString(R.string.error_mailing_address), "修改地址", null, Gravity.CENTER, new DialogListener() {
			@Override
			public void onClose() {
				closeAllDialog();
			}
			
			@Override
			public void onClickRightButton() {
			}
			
			@Override
			public void onClickLeftButton() {
				mIntent = new Intent();
				mIntent.setClass(mContext, ActAddressModify.class);
				startActivity(mIntent);
			}
		});
	}
	
	private synchronized void requestApply() {
		// The entry list is built once and kept by the payment dialog below, so a later change to
		// sRemark does not affect it.
		List<PrizesMailing> list = getCheckedMailing();
		if (ListUtil.isEmpty(list)) {
			showToast(R.string.error_app);
			return;
		}
		if (mailingFee == null) {
			return;
		}
		if (mailingFee.payType == 1) {
			// A free mailing applies at once with channel 1 while payType stays 0, so
			// handleMailingApply shows the success dialog. A paid mailing waits for the channel
			// choice, which is stored in payType before the request is sent.
			if (mailingFee.fee == 0) { //免费
				showProgressDialog();
				getRequest().applyMailing(Msg_MailingApply, JsonUtils.toJson(list), 1);
			} else { //付费
				mDialogPayCheck = new DialogPayCheck(this);
				mDialogPayCheck.show(new DialogPayCheck.onPayTypeCheckListener() {
					@Override
					public void onPayType(int payTypeCheck) {
						payType = payTypeCheck;
						showProgressDialog();
						if (mDialogPayCheck != null &&  mDialogPayCheck.isShow()) {
							mDialogPayCheck.close();
						}
						getRequest().applyMailing(Msg_MailingApply, JsonUtils.toJson(list), payTypeCheck);
					}
					
					@Override
					public void onClose() {
						if (mDialogPayCheck != null &&  mDialogPayCheck.isShow()) {
							mDialogPayCheck.close();
						}
					}
				});
			}
		}
		
	}
	
	private void requestAddressCheck() {
		// Skips the address lookup when no physical prize is ticked; otherwise the reply goes to
		// handleAddressCheck.
		if (isAllVirtual()) {
			requestApply();
		} else {
			showProgressDialog();
			getRequest().getUserAddress(Msg_Address_Check);
		}
	}
	
	private void mailingApply() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", "" + SessionManager.getInstance().getUid());
		showProgressDialog();
	}
	
	private void updateView() {
		// With no items, the hint text follows the checked tab and replaces the list; otherwise
		// the list is shown and the hint hidden.
		if (mAdapterPrizes != null && mAdapterPrizes.getCount() == 0) {
			switch (radioGroup.getCheckedRadioButtonId()) {
			case R.id.rb_0:
				tv_hint.setText(ResourceUtil.getString(R.string.prize_no_untreated));
				break;
			case R.id.rb_1:
				tv_hint.setText(ResourceUtil.getString(R.string.prize_no_mailing));
				break;
			case R.id.rb_2:
				tv_hint.setText(ResourceUtil.getString(R.string.prize_no_mailed));
				break;
			case R.id.rb_3:
				tv_hint.setText(ResourceUtil.getString(R.string.prize_no_to_cp));
				break;
			}
			listItem.setVisibility(View.GONE);
			tv_hint.setVisibility(View.VISIBLE);
		} else {
			listItem.setVisibility(View.VISIBLE);
			tv_hint.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 支付宝支付
	 * @param jsonStr 服务器返回的json字符串
	 */
	private void pay_ali(String jsonStr) {
		LogUtils.error(TAG, jsonStr);
		isWaitPayResult = true;
		final String orderInfo;
		// HTML-escaped ampersands in the server reply are turned back into "&" before the JSON is
		// parsed, so the order string reaches the SDK unchanged.
		jsonStr = jsonStr.replaceAll("&amp;", "&");
		try {
			JSONObject json = new JSONObject(jsonStr);
			orderInfo = json.getString("aliPayParam");
			
			// payV2 blocks until the user leaves the payment page, so it runs on its own thread
			// and hands its result back to the main thread as Msg_Pay_Result.
			Thread payThread = new Thread(new Runnable() {

				@Override
				public void run() {
					PayTask alipay = new PayTask(ActPrizeList.this);
					Map<String, String> result = alipay.payV2(orderInfo, true);
					
					Message msg = new Message();
					msg.what = Msg_Pay_Result;
					msg.obj = result;
					sendMessage(msg);
				}
			});

			payThread.start();
		} catch (JSONException e) {
			showToast(R.string.error_bad_data);
			e.printStackTrace();
		}
	}
	
	public void onWxPayBack(Object obj) {
		closeProgressDialog();
		BaseResp res = (BaseResp)obj;
		// Only responses of type 5 are handled. An errCode of 0 shows success after a one-second
		// delay, -2 shows the cancel toast, and any other code is shown with its error text.
		if (res.getType() == 5) {
			
			if (res.errCode == 0) {//成功
				// 给服务端1s进行状态更新延时
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showDialogTips(R.string.pay_mailing_success);
						isWaitPayResult = false;
					}
				}, 1000);
			}else if (res.errCode == -2) {
				showToast(R.string.pay_cancel);
			}else {
				showDialogTips(getResources().getString(R.string.pay_error)+"Code:"+res.errCode+" Err:"+res.errStr);
			}
		}
	}
	
	/**
	 * One entry of the apply request; requestApply turns a list of these into JSON with
	 * JsonUtils.toJson.
	 */
	public class PrizesMailing {
		public long id;
		public String desc;
	}
}
