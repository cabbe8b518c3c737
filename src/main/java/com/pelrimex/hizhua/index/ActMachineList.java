/*
 * Lists machines in a two-column pull-to-refresh grid, fetched in pages of twenty from an offset.
 * Each pull-down, tap on the refresh view and resume restarts at offset 0, while pull-up continues
 * from the number of items shown. The reply arrives in receiveMessage, and handleMachineList
 * replaces or extends mList and decides whether more can be loaded. Tapping a machine hands it to
 * the watch screen.
 */
package com.pelrimex.hizhua.index;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.info.RequestResult;
import com.xy.lib.util.DataHolder;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.ListUtil;
import com.xy.pullrefresh.PullToRefreshBase;
import com.xy.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.xy.pullrefresh.PullToRefreshGridView;
import com.pelrimex.adapter.AdapterMachineList;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.game.ActMachineWatch;
import com.pelrimex.info.MachineInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Full machine list, paged with pull-down reload and pull-up load-more. A machine opens the watch
 * screen.
 */
public class ActMachineList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener<GridView> {

    /**
     * Message codes above 10000 mark request replies whose obj is a RequestResult.
     */
    private final int Msg_Machine = 10001;
    @BindView(R.id.listItem)
    PullToRefreshGridView listItem;
    /**
     * mStart is the offset of the next request, and it also tells handleMachineList whether to
     * replace the list (0) or append to it.
     */
    private int         mStart    = 0;
    private int         mLength   = 20;

    private AdapterMachineList mAdapter;
    private GridView          listView;
    private List<MachineInfo> mList;
    @BindView(R.id.view_refresh)
    View view_refresh;

    MenuHelper mMenuHelper;

    @Override
    protected void receiveBadRequest(Message msg) {
        // Both indicators are ended so that a failed load leaves neither spinner running.
        listItem.onPullDownRefreshComplete();
        listItem.onPullUpRefreshComplete();
    }

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult rr = null;
        if (msg.what > 10000) {
            rr = (RequestResult) msg.obj;
            closeAllDialog();
            // httpStatus is the transport result, and a non-200 value here shows a toast and skips
            // handling; the server's own status is checked in handleMachineList.
            if (rr.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }
        }
        switch (msg.what) {
            case Msg_Machine:
                handleMachineList(rr);
                break;

        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_machine_list);
        init();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        // Every resume reloads from the first page, so returning from a machine resets paging.
        mStart = 0;
        requestMachineList();
        listItem.setHasMoreData(true);
        super.onResume();
    }

    private void init() {
        ButterKnife.bind(this);

        listItem.setOnRefreshListener(this);
        listItem.setScrollLoadEnabled(true);
        listItem.setHasMoreData(true);

        listView = listItem.getRefreshableView();
        listView.setCacheColorHint(0);
        // Two columns as on the home grid; the first row sits below the status bar.
        listView.setNumColumns(2);
        listView.setHorizontalSpacing(ResourceUtil.getDimensionPixelSize(R.dimen.spacing_list));
        listView.setVerticalSpacing(ResourceUtil.getDimensionPixelSize(R.dimen.spacing_list));
        listView.setPadding(ResourceUtil.getDimensionPixelSize(R.dimen.spacing_list), 0,
                ResourceUtil.getDimensionPixelSize(R.dimen.spacing_list), 0);

        // The refresh view stays hidden until a load leaves the list empty, and tapping it reloads
        // from offset 0.
        view_refresh.setVisibility(View.GONE);
        view_refresh.setOnClickListener(this);

        // Cell width is half of the screen width less 70 dp: if dp2px(70) gives 210 px on a 1080
        // px screen, each cell gets (1080 - 210) / 2 = 435 px.
        int width = (DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(70.0F)) / 2;
        mAdapter = new AdapterMachineList(this, width, true);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        mMenuHelper = new MenuHelper(this, TAG);
    }

    /*
     * (non-Javadoc)
     * @see com.xy.pullrefresh.PullToRefreshBase.OnRefreshListener#onPullDownToRefresh(com.xy.pullrefresh.PullToRefreshBase)
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        mStart = 0;
        requestMachineList();
        listItem.setHasMoreData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Loading continues from the adapter's count: with 20 machines shown, the next request
        // asks for offset 20 and length 20.
        mStart = (mAdapter == null) ? 0 : mAdapter.getCount();
        requestMachineList();
        log("load more from:" + mStart);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_refresh:
                mStart = 0;
                listItem.setHasMoreData(true);
                requestMachineList();
                break;
            default:
                showToast(R.string.please_expect);
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The machine goes to the watch screen through DataHolder, as on the home grid.
        MachineInfo machine = (MachineInfo) mAdapter.getItem(position);
        // A null item is ignored.
        if(machine!=null){
            DataHolder.getInstance().put(ActMachineWatch._Key, machine);
            startActivity(ActMachineWatch.class);
        }
    }
    
    private void requestMachineList() {
        getRequest().getMachineList(Msg_Machine, mStart,mLength);
    }

    private void refreshGridView() {
        // An empty list shows the refresh view so the user can retry; otherwise the view is
        // hidden.
        if (ListUtil.size(mList) == 0) {
            view_refresh.setVisibility(View.VISIBLE);
        } else {
            view_refresh.setVisibility(View.GONE);
        }

        mAdapter.setMachines(mList);
    }

    private void handleMachineList(RequestResult rr) {
        listItem.onPullDownRefreshComplete();
        listItem.onPullUpRefreshComplete();
        if (rr.status != 200) {
            showToast(rr.toErrorStr());
        } else {
            // mList is created on the first successful reply and reused afterwards, and it is
            // passed to the adapter after every reply.
            if (mList == null) {
                mList = new ArrayList<MachineInfo>();
            }
            // Offset 0 means a fresh load, so old items are dropped before adding; a later page
            // keeps them.
            if (mStart == 0) {
                mList.clear();
            }
            List<MachineInfo> tempList = JsonUtils.parseArray(rr.data, MachineInfo.class);
            // An empty page adds nothing and leaves the more-data flag as it was.
            if (ListUtil.isEmpty(tempList)) {
                refreshGridView();
            } else {
                mList.addAll(tempList);
                // More data remains while the list is shorter than rr.total. With a total of 45,
                // pages bring the size to 20, 40, then 45, and only the third turns loading off.
                if (ListUtil.size(mList) < rr.total) {
                    listItem.setHasMoreData(true);
                } else {
                    listItem.setHasMoreData(false);
                }
                refreshGridView();
            }
        }

    }
}
