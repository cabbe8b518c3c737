/*
 * Feeds up to three rankings to a list view, one row per entry, each with a head image, nickname,
 * rank icon and grab-success count. setRankings swaps in a new list and asks the view to redraw.
 * The view then calls getCount and getView, which reuse rows through a ViewHolder kept in each
 * row's tag.
 */
package com.pelrimex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xy.lib.util.ListUtil;
import com.xy.lib.util.ObjectConverter;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.RankingInfo;
import com.pelrimex.view.HeaderImageView;

import java.util.List;

/**
 * 功能:抓取收货额排行
 */
public class AdapterFindRank extends BaseAdapter {

    private Activity activity;

    private List<RankingInfo> rankings;

    /**
     * Rank icons in display order. The position indexes this array directly, so it must hold at
     * least as many entries as getCount can return.
     */
    private int[] rankIcons = new int[]{
            R.drawable.img_find_rank_j, R.drawable.img_find_rank_y, R.drawable.img_find_rank_t
    };

    public AdapterFindRank(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        int size = ListUtil.getSize(rankings);
        // Capped at three so getView never reads past rankIcons; for a list of 10 rankings, only
        // positions 0 to 2 are shown.
        if (size > 3) return 3;
        return size;
    }

    @Override
    public Object getItem(int position) {
        return position >= getCount() ? null : rankings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered, and its holder is kept
            // as the view's tag for reuse.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_find_rank, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RankingInfo info = rankings.get(position);
        holder.iv_headimg.setUserInfo(activity, info.getImgUrl(), info.getVipLevel()); //头像
        holder.tv_name.setText(info.getNick()); //名称
        holder.iv_pz.setImageResource(rankIcons[position]);//排名
        holder.tv_record.setText(ObjectConverter.toString(info.getGrabSuccess())); //捉到战绩
        return convertView;
    }

    /**
     * 设置排行榜
     *
     * @param rankings
     */
    public void setRankings(List<RankingInfo> rankings) {
        this.rankings = rankings;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        @BindView(R.id.iv_headimg)
        HeaderImageView iv_headimg;

        @BindView(R.id.tv_name)
        TextView tv_name;

        @BindView(R.id.iv_pz)
        ImageView iv_pz;

        @BindView(R.id.tv_record)
        TextView tv_record;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
