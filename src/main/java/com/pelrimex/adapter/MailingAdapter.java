/*
 * Lists the user's mailings, each row showing the goods name, status tips, creation time and a
 * detail button. setMailings replaces the list and appendMailings adds a page; both refresh the
 * view. The adapter is also the click listener for every row's button: getView tags the button
 * with its position, and onClick passes that position to the DetailButtonListener.
 */
package com.pelrimex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.xy.lib.app.ResourceUtil;
import com.xy.lib.time.DateUtil;
import com.xy.lib.util.ListUtil;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.MailingInfo;
import com.pelrimex.listener.DetailButtonListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:我的邮寄列表
 */
public class MailingAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;

    private List<MailingInfo> mailings;

    private DetailButtonListener listener;

    public MailingAdapter(Context context, DetailButtonListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return mailings == null ? 0 : mailings.size();
    }

    @Override
    public Object getItem(int position) {
        return mailings == null ? null : mailings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Instance field reassigned on every getView call; it always refers to the row bound most
     * recently.
     */
    MailingViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_mailing_list, null);

            holder = new MailingViewHolder();

            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
            holder.btOperate = (Button) convertView.findViewById(R.id.bt_operate);

            // Registered once, when the row is created. Recycled rows keep this listener, and only
            // their tag changes.
            holder.btOperate.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (MailingViewHolder) convertView.getTag();
        }

        MailingInfo info = mailings.get(position);
        // The tag is rewritten on each bind so a recycled button reports its current position, not
        // the one it was created for.
        holder.btOperate.setTag(position);
        holder.tvName.setText(info.getMailingGoods());
        // Button style and label are set on each bind, so every row shows the same grey detail
        // button.
        holder.btOperate.setBackgroundResource(R.drawable.style_bt_grey_transparent);
        holder.btOperate.setTextColor(ResourceUtil.getColor2(R.color.font_grey_2));
        holder.btOperate.setText("查看详情");
        holder.tvState.setText(info.getStatusTips());
        holder.tvTime.setText("" + DateUtil.formatByPattern("yyyy-MM-dd HH:mm", info.getCreateTime()));

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag is the Integer position set in getView.
            listener.onDetailButtonOnClick((Integer) v.getTag());
        }
    }

    /**
     * 设置邮寄列表
     *
     * @param mailings
     */
    public void setMailings(List<MailingInfo> mailings) {
        this.mailings = mailings;
        notifyDataSetChanged();
    }

    /**
     * 追加邮寄列表
     *
     * @param mailings
     */
    public void appendMailings(List<MailingInfo> mailings) {
        // An empty page leaves the list as it is, yet notifyDataSetChanged still runs.
        if (!ListUtil.isEmpty(mailings)) {
            if (this.mailings == null) {
                this.mailings = new ArrayList<>();
            }
            this.mailings.addAll(mailings);
        }
        notifyDataSetChanged();
    }


    class MailingViewHolder {
        TextView tvName;
        TextView tvTime;
        TextView tvState;
        Button btOperate;
    }
}
