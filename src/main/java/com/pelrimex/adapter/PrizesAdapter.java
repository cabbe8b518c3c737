/*
 * Shows the user's prizes, each row with a checkbox, name, time, status and detail button. The
 * list starts null and is filled by setList, which replaces it, or addList, which appends to it.
 * getView reuses row views through a holder stored as the view's tag and writes each row's
 * position into the checkbox and button tags. onClick reads that position back and either stores
 * the checkbox state on the matching PrizesInfo or passes the position to the listener. The
 * checked flags therefore live on the items, where getList callers can read them.
 */
package com.pelrimex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xy.lib.time.DateUtil;
import com.xy.lib.util.ListUtil;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.PrizesInfo;
import com.pelrimex.listener.DetailButtonListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:我的奖品列表
 */
public class PrizesAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;

    private List<PrizesInfo> list;

    private DetailButtonListener listener;

    /**
     * No list is given here, so list stays null until setList or addList is called.
     */
    public PrizesAdapter(Context context, DetailButtonListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return ListUtil.size(list);
    }

    @Override
    public Object getItem(int position) {
        // A position past the end gives null instead of throwing; onClick relies on this null
        // result before touching the item.
        return (list == null || position >= list.size()) ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The holder lives in a field and is overwritten on each getView call, so it is valid only
     * within that call.
     */
    PrizeViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_prize_list, null);

            holder = new PrizeViewHolder();

            holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_check);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
            holder.btDetail = convertView.findViewById(R.id.bt_detail);

            // One listener, the adapter itself, serves every row; the row is told apart by the
            // tag set on each bind.
            holder.cbCheck.setOnClickListener(this);
            holder.btDetail.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (PrizeViewHolder) convertView.getTag();
        }

        // Unlike getItem, this line does not check bounds, so the list must not shrink without
        // setList or a notify.
        PrizesInfo info = list.get(position);
        // Only pending prizes (status 1) can be chosen for mailing or exchange.
        if (info.getMailingStatus() == 1) {
            holder.cbCheck.setVisibility(View.VISIBLE);
            // The box is set from the item on every bind because recycled views would otherwise
            // keep the state of a different prize.
            holder.cbCheck.setChecked(info.isChecked());
        } else {
            holder.cbCheck.setVisibility(View.GONE);
        }
        // Both tags are rewritten on every bind, since a recycled view may now show another
        // position; a hidden checkbox still gets its tag.
        holder.cbCheck.setTag(position);
        holder.btDetail.setTag(position);
        holder.tvName.setText(info.getPrizeName());
        holder.tvTime.setText(DateUtil.format("yyyy-MM-dd HH:mm", info.getCreateTime()));
        holder.tvState.setText(info.getStatusTips());

        return convertView;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        // The checkbox and the detail button share this handler, so the view id decides which
        // action runs.
        if (v.getId() == R.id.cb_check) {
            PrizesInfo info = (PrizesInfo) getItem(position);
            if (info != null) {
                // Storing the box's new state on the item keeps it when the row is scrolled away
                // and rebound.
                info.setChecked(((CheckBox) v).isChecked());
            }
        } else if (listener != null) {
            // Any click that is not the checkbox counts as the detail button and is ignored when
            // no listener was given.
            listener.onDetailButtonOnClick(position);
        }
    }

    public List<PrizesInfo> getList() {
        // Returns the adapter's own list, so changes made to it show after the next notify.
        return list;
    }

    /**
     * 设置奖品列表; null empties it.
     */
    public void setList(List<PrizesInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * 追加奖品列表
     */
    public void addList(List<PrizesInfo> list) {
        if (ListUtil.isEmpty(list)) return;
        // A list is created on demand so appending works even before setList, or after
        // setList(null).
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    class PrizeViewHolder {
        CheckBox cbCheck;
        TextView tvName;
        TextView tvTime;
        TextView tvState;
        View btDetail;
    }
}
