/*
 * Shows a list of machines, each row with a logo sized from the constructor's logoSize, the name,
 * the play cost and a coloured watch-and-queue line. setMachines replaces the list and
 * appendMachines adds a page to it; both then notify the view, which calls getView for each row.
 * With showTopPadding on, the first two rows are pushed down by the status-bar height.
 */
package com.pelrimex.adapter;

import android.app.Activity;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.HtmlUtils;
import com.xy.lib.util.ListUtil;
import com.xy.lib.util.ObjectConverter;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.MachineInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:机台列表适配器
 */
public class AdapterMachineList extends BaseAdapter {

    private Activity activity;

    private int logoSize = 0;

    private boolean showTopPadding;

    private List<MachineInfo> machines;


    public AdapterMachineList(Activity activity, int logoSize, boolean showTopPadding) {
        this.activity = activity;
        this.logoSize = logoSize;
        this.showTopPadding = showTopPadding;
    }

    @Override
    public int getCount() {
        return ListUtil.getSize(machines);
    }

    @Override
    public Object getItem(int position) {
        return position >= getCount() ? null : machines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds the text_watch_queue string with both counts coloured font_yellow, then parses it as
     * HTML. For 12 watchers and 3 in queue, the string resource gets the coloured forms of "12"
     * and "3" as its two arguments.
     */
    private Spanned buildQueueText(int watchSize, int queueSize) {
        return HtmlUtils.fromHtml(ResourceUtil.getString5(R.string.text_watch_queue,
                HtmlUtils.colorText(ResourceUtil.getHexColor(R.color.font_yellow), ObjectConverter.toString(watchSize)),
                HtmlUtils.colorText(ResourceUtil.getHexColor(R.color.font_yellow), ObjectConverter.toString(queueSize))));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_machine_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //显示头部padding
        if (showTopPadding && (position == 0 || position == 1)) {
            holder.view_main.setPadding(0, DisplayUtil.getStatusBarHeight(activity), 0, 0);
        } else {
            holder.view_main.setPadding(0, 0, 0, 0);
        }

        MachineInfo machine = machines.get(position);
        // Applied on every bind with logoSize as the second size argument, so recycled rows keep
        // the same logo size.
        ViewUtil.setSize(holder.iv_logo, 0, logoSize);
        //显示logo
        ImageLoader.loadImageWithTransform(activity, machine.getLogo(), holder.iv_logo, DisplayUtil.dp2px(5.0F));
        //机台名称
        holder.tv_name.setText(machine.getName());
        //cp数量
        holder.tv_cp.setText(ObjectConverter.toString(machine.getPlayCost()));
        //观看人数,排队人数
        holder.tv_info.setText(buildQueueText(machine.getWatchCount(), machine.getQueueCount()));
        return convertView;
    }

    /**
     * 设置机台列表
     *
     * @param machines
     */
    public void setMachines(List<MachineInfo> machines) {
        this.machines = machines;
        notifyDataSetChanged();
    }

    /**
     * 追加机台列表
     *
     * @param machines
     */
    public void appendMachines(List<MachineInfo> machines) {

        // An empty page changes nothing, so the method returns without a refresh.
        if (ListUtil.isEmpty(machines)) return;

        if (this.machines == null) {
            this.machines = new ArrayList<>();
        }
        // The adapter keeps the list given to setMachines rather than a copy, so this adds to that
        // same list object.
        this.machines.addAll(machines);
        notifyDataSetChanged();
    }


    static class ViewHolder {
        @BindView(R.id.tv_name)
        TextView tv_name;

        @BindView(R.id.tv_info)
        TextView tv_info;

        @BindView(R.id.tv_cp)
        TextView tv_cp;

        @BindView(R.id.iv_logo)
        ImageView iv_logo;

        @BindView(R.id.view_main)
        View view_main;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
