/*
 * Shows a paged list of CpInfo items with pull-to-refresh and scroll loading. onResume and
 * pull-down restart at offset 0, while pull-up uses the adapter's current count as the offset.
 * requestData asks for AppConfig.pageSize items starting at mStart. handleCpList merges each page
 * into listCp and sets has-more by comparing its size with the server total. An empty result swaps
 * the list for the hint text. mStart, listCp and total are shared between the request and its
 * response.
 */
package com.pelrimex.hizhua.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.ListUtil;
import com.xy.lib.util.StringUtils;
import com.xy.lib.info.RequestResult;
import com.xy.pullrefresh.PullToRefreshBase;
import com.xy.pullrefresh.PullToRefreshListView;
import com.pelrimex.adapter.CpListAdapter;
import com.pelrimex.app.AppConfig;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.listener.DetailButtonListener;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.CpInfo;

import java.util.ArrayList;
import java.util.List;

public class ActCp extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, DetailButtonListener{

    private final int Msg_Cp = 10001;

    @BindView(R.id.listitem)
    PullToRefreshListView listItem;
    @BindView(R.id.tv_hint)
    TextView tv_hint;

    CpListAdapter adapter;
    /**
     * Offset of the page being requested; handleCpList also reads it, and 0 means the held list is
     * replaced rather than extended.
     */
    private int mStart = 0;

    /**
     * Null until the first successful response, which is why the adapter is built with null data.
     */
    private List<CpInfo> listCp = null;
    private int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cp_list);
        init();
    }

    @Override
    protected void onDestroy() {
        listCp = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Every resume reloads from the first page, so coming back to the screen replaces the
        // list.
        mStart = 0;
        requestData();
        super.onResume();
    }

    private void init(){

        ButterKnife.bind(this);

        listItem.setOnRefreshListener(this);
        listItem.setScrollLoadEnabled(true);
        listItem.setHasMoreData(true);
        ListView listview = listItem.getRefreshableView();
        listview.setPadding(0, DisplayUtil.dpToPx(5), 0, 0);
        listview.setCacheColorHint(Color.TRANSPARENT);
        listview.setDivider(null);
        listview.setDividerHeight(DisplayUtil.dpToPx(5));

        initTopBar(R.string.t_cp);

        adapter = new CpListAdapter(mContext, listCp, null);
        listview.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            default:
                showToast(R.string.please_expect);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onDetailButtonOnClick(int index) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        mStart = 0;
        total = 0;
        listItem.setHasMoreData(true);
        requestData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The offset equals the number of items already shown: with 20 rows the next request
        // starts at 20.
        mStart = adapter == null ? 0 : adapter.getCount();
        requestData();
    }

    private void requestData(){
        showProgressDialog();
        getRequest().getCpList(Msg_Cp, mStart, AppConfig.pageSize);
    }

    @Override
    protected void receiveBadRequest(Message msg) {
        // Ends both refresh indicators on this failure path so the list does not stay in the
        // loading state.
        listItem.onPullDownRefreshComplete();
        listItem.onPullUpRefreshComplete();
    }

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult result = null;
        if (msg.what > 10000) {
            result = (RequestResult) msg.obj;
            closeProgressDialog();
            // A non-200 HTTP status stops here, with only a toast and no hint.
            if (result.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }
        }
        switch (msg.what) {
            case Msg_Cp:
                handleCpList(result);
                break;
            default:
                break;
        }
    }

    private void handleCpList(RequestResult result) {

        listItem.onPullDownRefreshComplete();
        listItem.onPullUpRefreshComplete();

        // The HTTP status was already checked; this also requires the body status 200 and code 0.
        if (result.status == 200 && result.code == 0) {

            total = result.total;
            if (listCp == null) {
                listCp = new ArrayList<>();
            }
            // A first-page response replaces the held items rather than adding to them.
            if (mStart == 0) {
                listCp.clear();
            }

            List<CpInfo> items = JsonUtils.parseArray(result.data, CpInfo.class);
            // The hint replaces the list only when both the new page and the held list are empty;
            // an empty later page leaves the list as it is.
            if (ListUtil.isEmpty(items) && ListUtil.isEmpty(listCp)) {
                String hint = ResourceUtil.getString(R.string.tip_no_cp_list);
                showErrorHint(hint);
                return;
            }
            listCp.addAll(items);

            // With a total of 45 and pages of 20, sizes 20 and 40 keep loading enabled, and size
            // 45 turns it off.
            if (ListUtil.size(listCp) < total) {
                listItem.setHasMoreData(true);
            } else {
                listItem.setHasMoreData(false);
            }

            adapter.setData(listCp);
            listItem.setVisibility(View.VISIBLE);
            tv_hint.setVisibility(View.GONE);
        } else {
            showToast(result.toErrorStr());
            // On a failed response, rows already shown are kept; the hint appears only when there
            // are none.
            if (ListUtil.isEmpty(listCp)) {
                showErrorHint(null);
            }
        }
    }

    private void showErrorHint(String hint) {
        // A null or empty hint falls back to the same no-items text.
        if (StringUtils.isEmpty(hint)) {
            tv_hint.setText(ResourceUtil.getString(R.string.tip_no_cp_list));
        } else {
            tv_hint.setText(hint);
        }
        listItem.setVisibility(View.GONE);
        tv_hint.setVisibility(View.VISIBLE);
    }
}
