/*
 * Shows a paged list of CP records, with pull-down to reload and pull-up to load more. Each load
 * sends the current offset mStart and the page size. The reply returns through receiveMessage to
 * handleCpList, which replaces the list at offset 0 and appends otherwise, and uses the server
 * total to decide whether more pages remain. The first load happens in onResume rather than
 * onCreate, and every resume reloads from the start. When nothing has been loaded, a hint text
 * takes the list's place.
 */
package com.pelrimex.hizhua;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.pelrimex.util.ResourceUtil;
import com.pelrimex.util.ScreenUtil;
import com.pelrimex.util.StringUtil;
import com.pelrimex.util.ListUtil;
import com.pelrimex.adapter.CpListAdapter;
import com.pelrimex.app.AppConfig;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.listener.OnDetailButtonClickListener;
import com.pelrimex.info.CpInfo;
import com.pelrimex.info.RequestResult;
import com.pelrimex.pullrefresh.PullToRefreshBase;
import com.pelrimex.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * CP记录
 */
public class CpActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,
		OnDetailButtonClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	@BindView(R.id.listitem) PullToRefreshListView listItem;
	@BindView(R.id.tv_hint) TextView tv_hint;

	CpListAdapter adapter;
	private ListView listView;

	/** 服务器数据开始位置，分页加载时用 */
	private int mStart = 0;
	private final int Msg_Cp = 1_0001;
	private List<CpInfo> listCp = null;

	private int total = 0;

	@Override
	protected void receiveMessage(Message msg) {
		RequestResult result = null;
		if(msg.what > 10000) {
			result = (RequestResult) msg.obj;
			this.closeProgressDialog();
			if(result.httpStatus != 200) {
				this.showToast(R.string.bad_request);
				return;
			}
		}
		switch(msg.what) {
			case Msg_Cp:
				this.handleCpList(result);
				break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cp_list);
		init();
	}

	@Override
	protected void onDestroy() {
		this.listCp = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Reloads from the first page each time the page resumes.
		this.mStart = 0;
		this.requestData();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				this.showToast(R.string.please_expect);
				break;
		}

	}

	private void init() {
		ButterKnife.bind(this);
		listItem.setOnRefreshListener(this);
		// Scroll loading and the more-data flag start enabled. handleCpList turns the flag off
		// once the total is reached.
		listItem.setScrollLoadEnabled(true);
		listItem.setHasMoreData(true);

		listView = listItem.getRefreshableView();
		listView.setCacheColorHint(0);
		listView.setDividerHeight(ScreenUtil.dpToPx(2.0F));
		listView.setDivider(null);

		this.initTopBarBack("CP记录");
		// listCp is still null here. The adapter receives the real list through setData when the
		// first page arrives.
		this.adapter = new CpListAdapter(this.mContext, this.listCp, null);
		this.listView.setAdapter(this.adapter);
	}

	@Override
	public void onDetailButtonOnClick(int position) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resets the offset and the total so the reply replaces the list instead of appending to
		// it.
		this.mStart = 0;
		this.total = 0;
		this.listItem.setHasMoreData(true);
		this.requestData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The next page starts after the rows already shown; for example, 20 loaded rows give
		// offset 20.
		this.mStart = (adapter == null) ? 0 : adapter.getCount();
		this.requestData();
	}

	private void requestData() {
		this.showProgressDialog();
		this.getRequest().requestCpList(Msg_Cp, mStart, AppConfig.PAGE_SIZE);
	}

	private void handleCpList(RequestResult result) {
		// Both refresh indicators are stopped, whichever gesture started the request.
		this.listItem.onPullDownRefreshComplete();
		this.listItem.onPullUpRefreshComplete();

		if (result.status == 200 && result.code == 0) {
			this.total = result.total;
			if (this.listCp == null) {
				this.listCp = new ArrayList<>();
			}
			// Offset 0 means a fresh load, so old rows are cleared before the new page is added.
			if (this.mStart == 0) {
				this.listCp.clear();
			}
			List<CpInfo> list = JSON.parseArray(result.data, CpInfo.class);
			if (ListUtil.isEmpty(list) && ListUtil.isEmpty(this.listCp)) {
				this.showErrorHint(ResourceUtil.getString(R.string.tip_no_cp_list));
			} else {
				this.listCp.addAll(list);
				// More pages remain while fewer rows are held than the server total. For example,
				// 40 of 45 keeps loading enabled, and 45 of 45 turns it off.
				if (ListUtil.size(this.listCp) < total) {
					this.listItem.setHasMoreData(true);
				} else {
					this.listItem.setHasMoreData(false);
				}
				this.adapter.setData(this.listCp);
				this.tv_hint.setVisibility(View.GONE);
				this.listItem.setVisibility(View.VISIBLE);
			}
		} else {
			this.showToast(result.toErrorStr());
			// On failure, rows already shown stay in place. The hint appears only when there is
			// nothing to show.
			if (ListUtil.isEmpty(this.listCp))
				this.showErrorHint(null);
		}
	}

	private void showErrorHint(String hint) {
		// An empty hint falls back to the no-records text.
		if (StringUtil.isEmpty(hint)) {
			this.tv_hint.setText(ResourceUtil.getString(R.string.tip_no_cp_list));
		} else {
			this.tv_hint.setText(hint);
		}
		this.listItem.setVisibility(View.GONE);
		this.tv_hint.setVisibility(View.VISIBLE);
	}
}
