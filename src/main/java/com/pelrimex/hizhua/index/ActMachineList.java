package com.pelrimex.hizhua;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrimex.util.ListUtil;
import com.pelrimex.util.ScreenUtil;
import com.pelrimex.util.UserManager;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.info.MachineInfo;
import com.pelrimex.info.RequestResult;
import com.pelrimex.pullrefresh.PullToRefreshBase;
import com.pelrimex.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.pelrimex.pullrefresh.PullToRefreshListView;
import com.pelrimex.view.MachineStateView;
import com.pelrimex.view.StarView;

import java.util.ArrayList;
import java.util.List;

public class MachineListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener<ListView> {

    private final int Msg_Machine = 10001;
    @BindView(R.id.listItem)
    PullToRefreshListView listItem;
    private int         mStart    = 0;
    private int         mLength   = 20;

    private GridAdapter       mAdapter;
    private ListView          listView;
    private List<MachineInfo> mList;
    @BindView(R.id.view_refresh)
    View view_refresh;

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult rr = null;
        if (msg.what > 10000) {
            rr = (RequestResult) msg.obj;
            closeAllDialog();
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
        setContentView(R.layout.activity_machine_list);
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
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(ScreenUtil.dpToPx(20.0F));

        view_refresh.setVisibility(View.GONE);
        view_refresh.setOnClickListener(this);

        mAdapter = new GridAdapter(this, null);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        initMenu();
    }

    /*
     * (non-Javadoc)
     * @see com.pelrimex.pullrefresh.PullToRefreshBase.OnRefreshListener#onPullDownToRefresh(com.pelrimex.pullrefresh .PullToRefreshBase)
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        mStart = 0;
        requestMachineList();
        listItem.setHasMoreData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        mStart = (mAdapter == null) ? 0 : mAdapter.getCount();
        requestMachineList();
        log("has more data:" + listItem.hasMoreData());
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
        MachineInfo machine = (MachineInfo) mAdapter.getItem(position);
        if(machine!=null){
            mIntent = new Intent(this, MachineWatchActivity.class);
            UserManager.saveMachineId(machine.getMid());
            startActivity(mIntent);
        }
    }
    
    private void requestMachineList() {
        getRequest().fetchMachines(Msg_Machine, mStart,mLength);
    }

    private void refreshGridView() {
        if (ListUtil.size(mList) == 0) {
            view_refresh.setVisibility(View.VISIBLE);
        } else {
            view_refresh.setVisibility(View.GONE);
        }

        mAdapter.refresh(mList);
    }

    private void handleMachineList(RequestResult rr) {
        listItem.onPullDownRefreshComplete();
        listItem.onPullUpRefreshComplete();
        if (rr.status != 200) {
            showToast(rr.toErrorStr());
        } else {
            if (mList == null) {
                mList = new ArrayList<MachineInfo>();
            }
            if (mStart == 0) {
                mList.clear();
            }
            List<MachineInfo> tempList = parseJsonArray(rr.data, MachineInfo.class);
            if (ListUtil.isEmpty(tempList)) {
                refreshGridView();
            } else {
                mList.addAll(tempList);
                if (ListUtil.size(mList) < rr.total) {
                    listItem.setHasMoreData(true);
                } else {
                    listItem.setHasMoreData(false);
                }
                refreshGridView();
            }
        }

    }

    private class GridAdapter extends BaseAdapter {

        private Context context = null;

        List<MachineInfo> list = new ArrayList<MachineInfo>();

        public GridAdapter(Context context, List<MachineInfo> data) {
            if (!ListUtil.isEmpty(data)) {
                this.list.addAll(data);
            }
            this.context = context;
        }

        /*
         * 刷新列表
         */
        public void refresh(List<MachineInfo> lst) {
            if (!ListUtil.isEmpty(lst)) {
                this.list.clear();
                this.list.addAll(lst);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return (list == null) ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return (position < getCount()) ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_machine_list, null);
                holder = new ViewHolder();
                holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_popularity = (TextView) convertView.findViewById(R.id.tv_popularity);
                holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
                holder.tv_cp = (TextView) convertView.findViewById(R.id.tv_cp);
                holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                holder.starView = (StarView) convertView.findViewById(R.id.starView);
                holder.view_main = (FrameLayout) convertView.findViewById(R.id.view_main);
                holder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
                holder.rl_machine_state = (RelativeLayout) convertView.findViewById(R.id.rl_machine_state);
                holder.stateView = (MachineStateView) convertView.findViewById(R.id.stateView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position == 0) {
                convertView.setPadding(0, ScreenUtil.getStatusBarHeight((FragmentActivity) mContext), 0, 0);
            } else {
                convertView.setPadding(0, 0, 0, 0);
            }
            MachineInfo info = list.get(position);
            getImageLoader().displayUrl(info.getLogo(), holder.iv_logo);
            holder.tv_name.setText(info.getName());
            holder.tv_cp.setText("" + info.getPlayCost());
            holder.tv_info.setText("排队/围观： " + info.getQueueCount() + "/" + info.getWatchCount() + "人");
            holder.starView.setClickEnabled(true);
            holder.starView.setCurrentChoose(info.getHot());
            holder.starView.setClickEnabled(false);
            if (info.isMaintain()) {
                holder.stateView.setState("维护中");
            } else {
                switch (info.getState()) {
                    case 0:
                        holder.stateView.setState(null);
                        break;
                    case 1:
                        holder.stateView.setState("锁定中");
                        break;
                    case 2:
                        holder.stateView.setState("使用中");
                        break;
                    case 3:
                        holder.stateView.setState(null);
                        break;
                    case 4:
                        holder.stateView.setState("异常");
                        break;
                    default:
                        holder.stateView.setState("未知");
                        break;
                }
            }
            return convertView;
        }

        class ViewHolder {
            ImageView         iv_logo;
            TextView          tv_name;
            TextView          tv_popularity;
            TextView          tv_info;
            TextView          tv_cp;
            TextView          tv_state;
            StarView          starView;
            FrameLayout       view_main;
            ImageView         iv_state;
            RelativeLayout    rl_machine_state;
            MachineStateView  stateView;
        }

    }
}
