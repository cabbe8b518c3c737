package com.pelrimex.hizhua.game;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xy.lib.app.ResourceUtil;
import com.xy.lib.util.DataHolder;
import com.pelrimex.adapter.MachineUserWatchAdapter;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.MachineUserInfo;
import com.pelrimex.info.PlayInfo;
import com.pelrimex.view.HeaderImageView;

/**
 * Shows who controls the machine and who watches it. The screens put the MachineUserInfo of the
 * MQTT users topic into DataHolder under TAG and then call updateView_Watch.
 */
public class UserWatchModule {
    public static final String TAG = UserWatchModule.class.getSimpleName();
    @BindView(R.id.controlUser)
    HeaderImageView controlUser;
    @BindView(R.id.tv_control_user)
    TextView tv_control_user;
    @BindView(R.id.gv_user_watch)
    GridView gv_user_watch;
    @BindView(R.id.tv_watch_count)
    TextView tv_watch_count;
    private Activity act;
    private MachineUserWatchAdapter mAdapter;

    public UserWatchModule(Activity act) {
        // The activity's layout must contain the four views, or binding throws here.
        ButterKnife.bind(this, act.getWindow().getDecorView());
        this.act = act;
        mAdapter = new MachineUserWatchAdapter(act);
        gv_user_watch.setAdapter(mAdapter);
        updateView_Watch();
    }

    /**
     * DataHolder keeps the info weakly, so a call that finds none leaves the views as they are.
     */
    public void updateView_Watch() {
        MachineUserInfo info = (MachineUserInfo) DataHolder.getInstance().get(TAG);
        if (info == null || act.isFinishing()) {
            return;
        }
        PlayInfo user = info.getControlUser();
        if (user != null) {
            controlUser.setVisibility(View.VISIBLE);
            controlUser.setUserInfo(act, user.getImgUrl(), user.getVipLevel());
            tv_control_user.setText(user.getNick());
        } else {
            controlUser.setVisibility(View.GONE);
            tv_control_user.setText(R.string.text_machine_free);
        }
        tv_watch_count.setText(ResourceUtil.formatString(R.string.text_watch_count, info.getWatchCount()));
        mAdapter.setUsers(info.getWatchUsers());
    }
}
