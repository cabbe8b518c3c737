/*
 * Shows the user's profile and links to the account screens. Each resume requests the profile
 * again, and receiveMessage takes the reply, drops it on a transport error and hands it to
 * handleUserProfile, which fills in name, avatar, ID, rank, record and points. Many rows open
 * another activity from onClick and log a stats event. The update check goes through
 * handleUpgrade, which downloads at once on Wi-Fi and asks first otherwise, then leaves the
 * download to UpdateHelper.
 */
package com.pelrimex.hizhua.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.xy.lib.info.RequestResult;
import com.xy.lib.network.NetworkUtils;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.StringUtils;
import com.pelrimex.app.SessionManager;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.core.MachineUtils;
import com.pelrimex.core.StatsHelper;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.UpdateHelper;
import com.pelrimex.hizhua.set.ActSet;
import com.pelrimex.hizhua.set.ActShare;
import com.pelrimex.hizhua.user.ActCouponCode;
import com.pelrimex.hizhua.user.ActCp;
import com.pelrimex.hizhua.user.ActDataList;
import com.pelrimex.hizhua.user.ActPrizeList;
import com.pelrimex.hizhua.user.ActProductList;
import com.pelrimex.hizhua.user.ActUserInfo;
import com.pelrimex.info.UpgradeInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.info.UserProfileInfo;
import com.pelrimex.listener.DialogListener;

import java.net.URLDecoder;

public class ActUser extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes above 10000 route their replies through the RequestResult check in
     * receiveMessage.
     */
    private final int Msg_UserDetail = 10001;
    private final int Msg_UserProfile = 10002;
    private final int Msg_Upgrade = 10005;

    @BindView(R.id.iv_headimg)
    ImageView iv_user;
    @BindView(R.id.tv_name)
    TextView tv_name;

    @BindView(R.id.tv_id)
    TextView tv_id;
    @BindView(R.id.tv_rank)
    TextView tv_rank;
    @BindView(R.id.tv_record)
    TextView tv_record;
    @BindView(R.id.tv_cp)
    TextView tv_cp;

    MenuHelper mMenuHelper;
    private UserProfileInfo mUserProfileInfo;
    private UpdateHelper mUpdateHelper;
    /**
     * Kept as a field so that the dialog's download button can read the version name and notes
     * after handleUpgrade returns.
     */
    private UpgradeInfo upgradeInfo;

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult requestResult = null;
        // Codes above 10000 carry a RequestResult. The progress dialog closes before the transport
        // status is checked, and a non-200 status shows a toast and stops there.
        if(msg.what > 10000){
            requestResult = (RequestResult) msg.obj;
            closeProgressDialog();
            if (requestResult.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }
        }

        switch (msg.what) {
            case Msg_UserProfile://个人信息
                handleUserProfile(requestResult);
                break;
            case Msg_Upgrade:
                handleUpgrade(requestResult);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on every resume, so values changed in the screens opened from here show up on
        // return.
        getRequest().getProfile(Msg_UserProfile);
    }

    private void init() {
        // Only the rows listed here get this listener; the settings row goes through the OnClick
        // binding instead.
        ButterKnife.bind(this);

        //获奖列表
        findViewById(R.id.rl_prizes_list).setOnClickListener(this);
        //充值列表
        findViewById(R.id.rl_recharge_list).setOnClickListener(this);
        //邮寄列表
        findViewById(R.id.rl_mailing_list).setOnClickListener(this);
        //优惠码
        findViewById(R.id.rl_recommend).setOnClickListener(this);
        //充值
        findViewById(R.id.view_recharge).setOnClickListener(this);
        //分享
        findViewById(R.id.rl_share).setOnClickListener(this);
        //cp列表
        findViewById(R.id.rl_cp_list).setOnClickListener(this);
        mMenuHelper = new MenuHelper(this, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_cp_list://cp 明细
                // Each case builds a fresh Intent in mIntent before starting it, so no extras
                // carry over between taps.
                mIntent = new Intent();
                mIntent.setClass(this, ActCp.class);
                startActivity(mIntent);
                StatsHelper.trackEvent("on_click_user_cp");
                break;
            case R.id.rl_modify://个人资料
                mIntent = new Intent(this, ActUserInfo.class);
                startActivity(mIntent);
                break;
            case R.id.rl_prizes_list://中奖列表
                StatsHelper.trackEvent("on_click_user_prize_list");
                mIntent = new Intent(this, ActPrizeList.class);
                startActivity(mIntent);
                break;
            case R.id.rl_mailing_list://邮寄列表
                StatsHelper.trackEvent("on_click_user_mailing_list");
                mIntent = new Intent(this, ActDataList.class);
                // The same ActDataList opens with type "2" from the mailing row and with type "1"
                // from the recharge row.
                mIntent.putExtra("Action_Activity_Data_List_Type", "2");
                startActivity(mIntent);
                break;
            case R.id.rl_recharge_list://充值列表
                mIntent = new Intent(this, ActDataList.class);
                mIntent.putExtra("Action_Activity_Data_List_Type", "1");
                startActivity(mIntent);
                break;
            case R.id.view_recharge://充值
                StatsHelper.trackEvent("on_click_recharge_user");
                mIntent = new Intent(this, ActProductList.class);
                startActivity(mIntent);
                break;
            case R.id.rl_recommend://优惠码
                StatsHelper.trackEvent("on_click_user_coupon_code");
                mIntent = new Intent(this, ActCouponCode.class);
                startActivity(mIntent);
                break;
            case R.id.rl_share://分享
                mIntent = new Intent();
                mIntent.setClass(this, ActShare.class);
                startActivity(mIntent);
                StatsHelper.trackEvent("on_click_user_share");
                break;
            case R.id.rl_update://检查更新
                // The progress dialog stays up until receiveMessage closes it when the reply
                // arrives.
                showProgressDialog();
                getRequest().checkUpgrade(Msg_Upgrade);
                break;
            default:
                showToast(R.string.please_expect);
                break;
        }
    }

    @OnClick(R.id.rl_set)//设置
    public void onClickSet() {
        startActivity(ActSet.class);
    }

    private void handleUserProfile(RequestResult requestResult) {
        closeProgressDialog();
        // status is the server's result inside a successful HTTP reply; any other value shows a
        // toast with the error text.
        if (requestResult.status == 200) {
            try {
                mUserProfileInfo = JsonUtils.parseObject(requestResult.data, UserProfileInfo.class);
                if (mUserProfileInfo != null) {
                    UserInfo userInfo = SessionManager.getInstance().getUserInfo();
                    // When the avatar URL differs from the one in the session,
                    // Notification_User_Head_Change is posted; with no session user, nothing is
                    // posted.
                    if(userInfo != null && !StringUtils.equals(mUserProfileInfo.getImgUrl(), userInfo.getImgUrl())){
                        //缓存头像发生了变化
                        getApp().getNotificationCenter().post("Notification_User_Head_Change", "");
                    }
                    tv_name.setText(decodeNick(mUserProfileInfo.getNick()));
                    ImageLoader.loadImage(this, mUserProfileInfo.getImgUrl(), iv_user);

                    tv_id.setText("ID:"+mUserProfileInfo.getUid());
                    tv_rank.setText("排名："+mUserProfileInfo.getRanking());
                    // The record reads total grabs, then successes: 12 grabs with 3 wins shows as
                    // 战绩：12抓3中.
                    tv_record.setText("战绩："+mUserProfileInfo.getTotalGrab()+"抓"+mUserProfileInfo.getSuccGrab()+"中");
                    tv_cp.setText(mUserProfileInfo.getPaidPoint()+"CP");
                } else {
                    showToast(R.string.error_bad_data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast("获取个人信息失败！" + requestResult.toErrorStr());
        }
    }

    private String decodeNick(String nick) {
        // Null becomes an empty string, so setText never gets null.
        if (nick == null) {
            return "";
        }
        try {
            // Nicknames arrive URL-encoded: Tom%20Li decodes to "Tom Li", and '+' decodes to a
            // space. A malformed escape such as a lone % throws, and then the raw text is shown.
            return URLDecoder.decode(nick, "UTF-8");
        } catch (Exception e) {
            return nick;
        }
    }

    /**
     * app 升级
     */
    private void handleUpgrade(RequestResult requestResult) {
        // A non-200 status or a null parse result ends here without any message.
        if (requestResult.status == 200) {
            log(requestResult.data);
            upgradeInfo = JsonUtils.parseObject(requestResult.data, UpgradeInfo.class);
            if (upgradeInfo != null) {
                if (upgradeInfo.isNeedUpgrade()) {
                    // The download URL is derived from versionUrl by MachineUtils.channelApkName
                    // and held as final so the dialog listener can use it.
                    final String downUrl = MachineUtils.channelApkName(upgradeInfo.getVersionUrl());
                    // On Wi-Fi the download starts without asking.
                    if (NetworkUtils.isWifi()) {//wifi状态
                        upgrade(downUrl, upgradeInfo.getVersionName(), upgradeInfo.getContent());
                    } else {//非wifi状态,询问是否下载
                        // The left button starts the download, while the right button or closing
                        // the dialog only dismisses it.
                        showDialog(R.string.upgrade_title, R.string.upgrade_hint, R.string.upgrade_yes, R.string.exit, 1, new DialogListener() {
                            public void onClose() {
                                closeAllDialog();
                            }

                            public void onClickLeftButton() {
                                upgrade(downUrl, upgradeInfo.getVersionName(), upgradeInfo.getContent());
                                closeAllDialog();
                            }

                            public void onClickRightButton() {
                                closeAllDialog();
                            }
                        });
                    }
                } else {
                    showToast("当前已经是最新版本");
                }
            }
        }
    }

    /**
     * The download, its progress dialog and the install go through UpdateHelper, as in settings.
     */
    private void upgrade(String downloadUrl, String versionName, String versionContent) {
        // One UpdateHelper is created on first use and reused by later checks; mContext must be an
        // Activity, or the cast throws ClassCastException.
        if (mUpdateHelper == null) {
            mUpdateHelper = new UpdateHelper((Activity) mContext);
        }
        mUpdateHelper.update(downloadUrl, versionName, versionContent);
    }
}
