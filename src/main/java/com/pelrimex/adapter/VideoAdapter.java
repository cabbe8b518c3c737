/*
 * Shows recorded videos as rows with a prize image, prize name, grab time and an optional share
 * button. Each row's outer view and share button are tagged with the position, and their click
 * handlers pass that position to OnItemActionListener as ItemClick or ShareClick. The constructor
 * keeps the given list, while setVideos copies the new one into a fresh ArrayList before
 * refreshing.
 */
package com.pelrimex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xy.lib.time.DateUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.ObjectConverter;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:录像列表显示
 */
public class VideoAdapter extends BaseAdapter {

    private Activity activity;

    private List<VideoInfo> videos;

    private OnItemActionListener listener;

    private boolean showShare;

    private int itemWidth;

    public VideoAdapter(Activity activity, List<VideoInfo> videos, OnItemActionListener listener, boolean showShare) {
        this.videos = videos;
        this.activity = activity;
        this.listener = listener;
        this.showShare = showShare;
        // Half of the screen width minus 30dp; on a 1080px screen where 30dp is 90px, this gives
        // (1080 - 90) / 2 = 495px.
        itemWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(30.0F)) / 2;
    }

    public void setVideos(List<VideoInfo> videos) {
        this.videos = new ArrayList<>();
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos == null ? null : videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_video_list, null);
            holder = new ViewHolder(convertView);
            // Width is set only when the row is created; recycled rows keep it, since itemWidth
            // does not change.
            ViewUtil.setWidth(holder.view_main, itemWidth);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VideoInfo info = videos.get(position);

        // Rewritten on each bind so a recycled row reports its current position when clicked.
        holder.view_main.setTag(position);
        // A new listener replaces the old one on each bind. It reads the position from the tag
        // rather than capturing it.
        holder.view_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.ItemClick(ObjectConverter.toInt(v.getTag()));
                }
            }
        });

        // Visibility is set in both branches so recycled rows always match showShare.
        if (showShare) {
            holder.bt_share.setVisibility(View.VISIBLE);
            holder.bt_share.setTag(position);
            holder.bt_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.ShareClick(ObjectConverter.toInt(v.getTag()));
                    }
                }
            });
        } else {
            holder.bt_share.setVisibility(View.GONE);
        }

        ImageLoader.loadImageWithTransform(activity, info.getPrizeLogo(), holder.iv_logo, DisplayUtil.dp2px(10.0F));
        holder.tv_name.setText(info.getPrizeName());
        holder.tv_time.setText(DateUtil.format("yyyy-MM-dd HH:mm", info.getGrabTime()));
        return convertView;
    }


    /**
     * Callbacks that receive the adapter position of the clicked row.
     */
    public interface OnItemActionListener {
        /**
         * 视频分享
         *
         * @param position
         */
        void ShareClick(int position);


        /**
         * 视频播放
         *
         * @param position
         */
        void ItemClick(int position);
    }


    class ViewHolder {
        @BindView(R.id.bt_share)
        Button bt_share;

        @BindView(R.id.iv_logo)
        ImageView iv_logo;

        @BindView(R.id.tv_name)
        TextView tv_name;

        @BindView(R.id.tv_time)
        TextView tv_time;

        @BindView(R.id.view_main)
        View view_main;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
