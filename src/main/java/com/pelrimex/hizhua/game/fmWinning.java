/*
 * Lists the winners for a room id (mid) in a ListView. onResume asks for data through
 * getRequest().requestWinning whenever the list is empty. The reply comes back to receiveMessage
 * tagged with Msg_Winning and is parsed into RoomWinningInfo objects that replace mList. The
 * adapter reads mList directly, so notifyDataSetChanged is enough to redraw rows showing each
 * winner's avatar with VIP level and nickname.
 */
package com.pelrimex.hizhua.game;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xy.lib.display.DisplayUtil;
import com.xy.lib.info.RequestResult;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.ListUtil;
import com.xy.lib.util.StringUtils;
import com.pelrimex.base.BaseFragment;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.machine.RoomWinningInfo;
import com.pelrimex.view.HeaderImageView;

import java.util.ArrayList;
import java.util.List;

public class fmWinning extends BaseFragment {

    @BindView(R.id.listView)
    ListView listView;

    private String mid;

    private ListAdapter mAdapter;

    private TextView tv_hint;

    private View view;

    /**
     * Tags the winning request so its reply can be told apart in receiveMessage.
     */
    private final int Msg_Winning = 10001;

    /**
     * Shared with ListAdapter, which reads the field on every call, so a new list assigned in
     * handleGetWinning is picked up after a refresh.
     */
    private List<RoomWinningInfo> mList = new ArrayList<>();

    public static final fmWinning newInstance(String mid) {
        fmWinning mFragment = new fmWinning();
        mFragment.mid = mid;
        return mFragment;
    }


    @Override
    protected void receiveMessage(Message msg) {
        RequestResult result = (RequestResult) msg.obj;

        closeAllDialog();

        // Dialogs are closed first so they also close on a failed reply; any status other than 200
        // shows a toast and is not parsed.
        if (result.httpStatus != 200) {
            showToast(R.string.bad_request);
            return;
        }
        if (msg.what == Msg_Winning) {
            handleGetWinning(result);
        }
    }

    @Deprecated
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.view_room_winning, container, false);
        unbinder = ButterKnife.bind(this, view);
        init();
        return view;
    }

    @Override
    public void onResume() {
        // Fetches only while empty, so returning to a filled list does not refetch, while an empty
        // reply leaves it empty and the next resume asks again.
        if (ListUtil.isEmpty(mList)) {
            requestData();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void init() {
        // A zero cache color hint makes scrolling backgrounds transparent; the divider drawable is
        // removed and replaced by a 5dp gap between rows.
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        listView.setDividerHeight(DisplayUtil.dp2px(5.0F));
        mAdapter = new ListAdapter(getActivity());
        listView.setAdapter(mAdapter);
    }

    private void requestData() {
        // Without a room id, no request is sent and the list stays empty.
        if (!StringUtils.isEmpty(mid)) {
            getRequest().requestWinning(Msg_Winning, mid);
        }
    }

    private void handleGetWinning(RequestResult result) {
        if (result.isOk()) {
            mList = JsonUtils.parseArray(result.data, RoomWinningInfo.class);
            // An empty parse returns without notifying the adapter, even though mList has already
            // been replaced.
            if (ListUtil.isEmpty(mList)) return;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private class ListAdapter extends BaseAdapter {
        private Context context;

        public ListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return ListUtil.size(mList);
        }

        @Override
        public Object getItem(int position) {
            if (ListUtil.isEmpty(mList)) return null;
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag; a new row is inflated and
            // its views are looked up only once.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_winning, null);
                holder = new ViewHolder();
                holder.iv_head = (HeaderImageView) view.findViewById(R.id.iv_head);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            RoomWinningInfo info = (RoomWinningInfo) getItem(position);

            // The fragment is passed along with the image url and VIP level so the header view can
            // load the avatar.
            holder.iv_head.setUserInfo(fmWinning.this, info.getImgUrl(), info.getVipLevel());
            holder.tv_name.setText(info.getNick());

            return view;
        }

        class ViewHolder {
            HeaderImageView iv_head;
            TextView tv_name;
        }
    }
}
