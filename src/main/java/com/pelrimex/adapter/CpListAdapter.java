/*
 * Shows CP records as rows of description, signed points and time, reusing each row's views
 * through a holder kept in the row's tag. A click on a row hands the row's current position to the
 * DetailButtonListener, which maps it back to a record.
 */
package com.pelrimex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xy.lib.time.DateUtil;
import com.xy.lib.util.ListUtil;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.CpInfo;
import com.pelrimex.listener.DetailButtonListener;

import java.util.List;

/**
 * 功能:CP明细列表
 */
public class CpListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;

    private List<CpInfo> list;

    private DetailButtonListener listener;

    public CpListAdapter(Context context, List<CpInfo> list, DetailButtonListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return ListUtil.size(list);
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order and change when setData brings
        // another list.
        return position;
    }

    /**
     * Shared by every getView call; it only means the holder of the row being bound until the next
     * call.
     */
    CpViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_cp_list, null);

            holder = new CpViewHolder();

            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvCp = (TextView) convertView.findViewById(R.id.tv_cp);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);

            // Rows report a click only when a listener was given.
            if (listener != null) {
                convertView.setOnClickListener(this);
            }

            // The tag lets a recycled row skip the lookups and lets onClick find the row's
            // position.
            convertView.setTag(holder);
        } else {
            holder = (CpViewHolder) convertView.getTag();
        }

        CpInfo info = list.get(position);
        holder.tvName.setText(info.getDescription());
        // A gain shows with a plus sign; e.g. 100 shows "+100CP" and -20 shows "-20CP".
        holder.tvCp.setText((info.getPoint() > 0 ? "+" : "") + info.getPoint() + "CP");
        holder.tvTime.setText(DateUtil.format("yyyy-MM-dd HH:mm", info.getCreateTime()));
        // Set on every bind, not just on inflate, because a recycled row now shows a different
        // record; onClick reads this value.
        holder.position = position;

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // v is the row view itself, so its tag is the holder that getView set.
            listener.onDetailButtonOnClick(((CpViewHolder) v.getTag()).position);
        }
    }

    /**
     * 设置列表
     *
     * @param list
     */
    public void setData(List<CpInfo> list) {
        // Kept by reference, so rows the caller adds later show after the next notify.
        this.list = list;
        notifyDataSetChanged();
    }

    class CpViewHolder {
        TextView tvName;
        TextView tvCp;
        TextView tvTime;
        int position;
    }
}
