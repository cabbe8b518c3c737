package com.pelrimex.hizhua.index;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindViews;
import butterknife.ButterKnife;

import com.xy.lib.app.ResourceUtil;
import com.pelrimex.app.SessionManager;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.account.ActLogin;

import java.util.List;

/**
 * Bottom tab bar: home, game (machine list), find, user. Binds the four tabs on the host's window,
 * marks the host's tab and starts the others.
 */
public class MenuHelper {

    /**
     * Tab order is home, game, find, user here and in both view lists.
     */
    private static final String[] Tags = new String[]{"ActIndex", "ActMachineList", "ActFind", "ActUser"};

    @BindViews({R.id.iv_home, R.id.iv_game, R.id.iv_find, R.id.iv_user})
    List<ImageView> mListIv;
    @BindViews({R.id.tv_home, R.id.tv_game, R.id.tv_find, R.id.tv_user})
    List<TextView> mListTv;

    private Activity act;
    private String tag;

    public MenuHelper(Activity act, String tag) {
        // The host layout must contain the four icons and their labels, or binding throws here.
        ButterKnife.bind(this, act.getWindow().getDecorView());
        this.act = act;
        this.tag = tag;
        setCurrent(indexOf(tag));
    }

    public void onClickMenu(View view) {
        int index = mListIv.indexOf(view);
        // The current tab does nothing.
        if (index < 0 || index == indexOf(tag)) {
            return;
        }
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_home:
                intent = new Intent(act, ActIndex.class);
                break;
            case R.id.iv_game:
                intent = new Intent(act, ActMachineList.class);
                break;
            case R.id.iv_find:
                intent = new Intent(act, ActFind.class);
                break;
            case R.id.iv_user:
                // The user centre needs a login; the login screen opens it afterwards.
                if (SessionManager.getInstance().getUid() == 0) {
                    intent = new Intent(act, ActLogin.class);
                    intent.putExtra("Action_From_To", "Action_MainAc_To_UserAc");
                    act.startActivity(intent);
                    return;
                }
                intent = new Intent(act, ActUser.class);
                break;
            default:
                return;
        }
        // A tab screen already open is brought forward instead of started again.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        act.startActivity(intent);
        act.overridePendingTransition(0, 0);
    }

    private int indexOf(String tag) {
        for (int i = 0; i < Tags.length; i++) {
            if (Tags[i].equals(tag)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The current tab's icon is selected (its drawable shows the checked image) and its label
     * coloured.
     */
    private void setCurrent(int index) {
        for (int i = 0; i < mListIv.size(); i++) {
            mListIv.get(i).setSelected(i == index);
            mListTv.get(i).setTextColor(ResourceUtil.getColor(i == index ? R.color.font_menu_text_s : R.color.font_black));
        }
    }
}
