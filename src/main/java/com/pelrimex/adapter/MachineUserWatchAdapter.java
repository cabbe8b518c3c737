/*
 * Shows head images of at most four watching users, one per row, passing each user's VIP level
 * along to HeaderImageView. setUsers stores the list and refreshes. getView reuses rows through
 * the holder kept in each view's tag.
 */
package com.pelrimex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xy.lib.util.ListUtil;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.PlayInfo;
import com.pelrimex.view.HeaderImageView;

import java.util.List;

/**
 * 功能:显示机台用户观看
 */
public class MachineUserWatchAdapter extends BaseAdapter{

    private Activity activity;

    private List<PlayInfo> users;

    public MachineUserWatchAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setUsers(List<PlayInfo> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(ListUtil.isEmpty(users))
            return 0;
        // Capped at four; a list of 7 users shows positions 0 to 3.
        return users.size() <= 4 ? users.size() : 4;
    }

    @Override
    public Object getItem(int position) {
        return users == null ? null : users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Shared field, reassigned on each getView call, so it refers only to the row bound last.
     */
    ViewHolder holder;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = View.inflate(activity, R.layout.item_mailing_user_watch,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the image URL and VIP level of each PlayInfo are shown.
        PlayInfo info = users.get(position);
        holder.headerImageView.setUserInfo(activity,info.getImgUrl(),info.getVipLevel());

        return convertView;
    }


    static class ViewHolder{

        @BindView(R.id.headerImageView)
        HeaderImageView headerImageView;

        public ViewHolder(View view){
            ButterKnife.bind(this,view);
        }

    }

}
