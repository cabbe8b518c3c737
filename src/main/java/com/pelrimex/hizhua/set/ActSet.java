/*
 * Runs the settings screen. It shows the app version and any pending upgrade hint, and opens the
 * profile, about, password-reset, FAQ, guide and store-rating screens. It also checks for
 * upgrades, clears a cache directory and logs the user out. After a quick run of taps on the
 * version row, it shows device and session details that can be copied to the clipboard. The
 * upgrade request and the background cache clear report back through receiveMessage, which routes
 * by msg.what, and onResume re-reads the session user so a missing user sends the screen to login.
 */
package com.pelrimex.hizhua.set;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.xy.lib.app.AppInfo;
import com.xy.lib.app.InstallUtils;
import com.xy.lib.app.PermissionHelper;
import com.xy.lib.app.Prefs;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.network.NetworkUtils;
import com.xy.lib.info.RequestResult;
import com.xy.lib.listener.listenerResult;
import com.xy.lib.util.DeviceId;
import com.xy.lib.util.FileUtils;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.StringUtils;
import com.pelrimex.app.SessionManager;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.core.MachineUtils;
import com.pelrimex.core.StatsHelper;
import com.pelrimex.hizhua.ActGuide;
import com.pelrimex.hizhua.ActWebView;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.UpdateHelper;
import com.pelrimex.hizhua.account.ActResetPsd;
import com.pelrimex.hizhua.index.ActIndex;
import com.pelrimex.hizhua.user.ActDataList;
import com.pelrimex.hizhua.user.ActProductList;
import com.pelrimex.hizhua.user.ActUserInfo;
import com.pelrimex.info.UpgradeInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.listener.DialogListener;

public class ActSet extends BaseActivity implements View.OnClickListener {
    /**
     * Above 10000, so receiveMessage treats its reply as a network RequestResult and checks the
     * HTTP status first.
     */
    private final int Msg_Upgrade = 10001;
    /**
     * Below that threshold, so this message carries no RequestResult and its msg.obj is never
     * cast.
     */
    private final int Msg_Clear = 1;
    private UserInfo userInfo;
    private UpdateHelper mUpdateHelper;
    /**
     * Set by handleUpgrade and read later inside the permission and dialog callbacks, which see
     * whatever value the field holds when they run.
     */
    private UpgradeInfo upgradeInfo;
    @BindView(R.id.tv_update)
    TextView tv_update;
    @BindView(R.id.tv_version)
    TextView tv_version;
    @BindView(R.id.rl_reset_pwd)
    RelativeLayout rl_reset_pwd;
    /**
     * hm counts quick taps on the version row and lastClickTime holds the previous tap in
     * milliseconds. houmen keeps the last built info text, so the copy button puts that same text
     * on the clipboard.
     */
    private int hm = 0;
    private long lastClickTime = 0;
    private String houmen = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so changes made on screens opened from here, such as login state
        // or a stored upgrade version, show up on return.
        updateView();
    }

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult result = null;
        // Example: Msg_Upgrade (10001) takes this branch, so a non-200 httpStatus ends with the
        // bad-request toast before handleUpgrade is reached. Msg_Clear (1) skips it and result
        // stays null.
        if (msg.what > 10000) {
            result = (RequestResult) msg.obj;
            closeProgressDialog();
            if (result.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }
        }
        switch (msg.what) {
            case Msg_Upgrade:
                handleUpgrade(result);
                break;
            case Msg_Clear:
                // Closes the dialog opened by the rl_clear click once the background clear has
                // finished.
                closeProgressDialog();
                showToast(R.string.tip_clear_cache_ok);
                break;
        }
    }

    private void init() {
        // Binding must come first, because tv_version below and rl_reset_pwd in updateView are
        // null until ButterKnife fills them.
        ButterKnife.bind(this);
        // These rows go to onClick(View); rl_score, rl_logout, rl_faq and rl_guide use @OnClick
        // methods instead.
        findViewById(R.id.rl_modify).setOnClickListener(this);
        findViewById(R.id.rl_about).setOnClickListener(this);
        findViewById(R.id.rl_update).setOnClickListener(this);
        findViewById(R.id.rl_reset_pwd).setOnClickListener(this);
        findViewById(R.id.rl_version).setOnClickListener(this);
        findViewById(R.id.rl_clear).setOnClickListener(this);
        initTopBar(R.string.t_set, true);
        tv_version.setText(AppInfo.getVersionName());
    }

    private void updateView() {
        userInfo = SessionManager.getInstance().getUserInfo();
        if (userInfo == null) {
            go2LoginActivity();
            return;
        }
        // Only user type 1 sees the password-reset row; any other type hides it without leaving
        // layout space.
        if (userInfo.getUserType() == 1) {
            rl_reset_pwd.setVisibility(View.VISIBLE);
        } else {
            rl_reset_pwd.setVisibility(View.GONE);
        }

        // There are three cases. A blank stored upgrade version clears the hint, a version
        // different from the installed name shows the new-version hint, and a matching version
        // leaves tv_update as it was.
        if (!StringUtils.isBlank(getApp().getUpgradeVersion())) {
            if (!getApp().getUpgradeVersion().equals(AppInfo.getVersionName())) {
                tv_update.setText(ResourceUtil.getString4(R.string.tip_has_new_version));
            }
        } else {
            tv_update.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_recharge:
                StatsHelper.trackEvent("on_click_user_recharge_list");
                startActivity(ActProductList.class);
                break;
            case R.id.rl_modify:
                StatsHelper.trackEvent("on_click_set_modify");
                startActivity(ActUserInfo.class);
                break;
            case R.id.rl_recharge_list:
                mIntent = new Intent(this, ActDataList.class);
                mIntent.putExtra("Action_Activity_Data_List_Type", "1");
                startActivity(mIntent);
                break;
            case R.id.rl_mailing_list:
                mIntent = new Intent(this, ActDataList.class);
                mIntent.putExtra("Action_Activity_Data_List_Type", "2");
                startActivity(mIntent);
                break;
            case R.id.rl_about:
                StatsHelper.trackEvent("on_click_set_about");
                startActivity(ActAboutUs.class);
                break;
            case R.id.rl_reset_pwd:
                StatsHelper.trackEvent("on_click_set_reset");
                startActivity(ActResetPsd.class);
                break;
            case R.id.rl_update:
                // The dialog stays up until receiveMessage handles Msg_Upgrade, which closes it
                // whatever the HTTP status.
                showProgressDialog();
                StatsHelper.trackEvent("on_click_set_update");
                getRequest().checkUpgrade(Msg_Upgrade);
                break;
            case R.id.rl_version:
                // Several quick taps on the version row show a debug info dialog
                if (System.currentTimeMillis() - lastClickTime < 800) {
                    // Trace from a fresh screen: lastClickTime starts at 0, so the first tap
                    // resets hm to 0. Taps two to five, each under 800 ms after the last, raise hm
                    // to 1, 2, 3 and 4, and the fifth passes the hm > 3 check. Any gap of 800 ms
                    // or more starts the count again.
                    hm++;
                } else {
                    hm = 0;
                }
                lastClickTime = System.currentTimeMillis();
                if (hm > 3) {
                    // Resetting here means the dialog needs another full run of quick taps to
                    // appear again.
                    hm = 0;
                    // UID and session fall back to empty strings when no user is signed in; the
                    // other lines do not depend on the user.
                    UserInfo userInfo = SessionManager.getInstance().getUserInfo();
                    houmen = "DeviceId:" + new DeviceId().getDeviceId() + "\r\n渠道："
                            + MachineUtils.getUmengChannel() + "\r\nVersionCode："
                            + AppInfo.getVersionCode() + "\r\nUID："
                            + (userInfo == null ? "" : userInfo.getUid()) + "\r\nSession："
                            + (userInfo == null ? "" : userInfo.getSession().getSession())
                            + "\r\n发布日期：" + ResourceUtil.getString4(R.string.release_date);
                    showDialog(null, houmen, "复制", null, 3, new DialogListener() {

                        @Override
                        public void onClose() {
                            closeAllDialog();
                        }

                        @Override
                        public void onClickRightButton() {
                        }

                        @Override
                        public void onClickLeftButton() {
                            // Only the left button copies, putting the houmen text built for this
                            // dialog on the clipboard as plain text.
                            closeAllDialog();
                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setPrimaryClip(ClipData.newPlainText(null, houmen));
                            showToast("复制成功，可以发给程序猿了。");
                        }
                    });
                }
                break;
            case R.id.rl_clear:
                showProgressDialog();
                // Passing false skips the image preload step in clearCache; the progress dialog
                // opened above is closed when Msg_Clear arrives.
                clearCache(false);
                break;
            default:
                showToast(R.string.please_expect);
                break;
        }
    }

    @OnClick(R.id.rl_score)
    public void onClickScore() {
        // startActivity throws when no installed app handles the market intent, and that case is
        // reported with a toast instead of crashing.
        Intent mIntent = InstallUtils.getMarketIntent();
        try {
            startActivity(mIntent);
        } catch (Exception e) {
            showToast(R.string.error_no_score_market);
        }
    }

    private void upgrade(String downloadUrl, String versionName, String versionContent) {
        // One UpdateHelper is created on first use and reused by later upgrades from this screen.
        if (mUpdateHelper == null) {
            mUpdateHelper = new UpdateHelper((Activity) mContext);
        }
        mUpdateHelper.update(downloadUrl, versionName, versionContent);
    }

    @OnClick(R.id.rl_logout)
    public void onClickLogout() {
        StatsHelper.trackEvent("on_click_set_logout");
        showDialog("确定要退出吗？", "确定", new DialogListener() {
            @Override
            public void onClose() {
                closeAllDialog();
            }

            @Override
            public void onClickRightButton() {
                closeAllDialog();
            }

            @Override
            public void onClickLeftButton() {
                // Confirming removes the three saved login preference keys and ends the session
                // before navigating away.
                closeAllDialog();
                Prefs.remove("RememberPsd");
                Prefs.remove("UserAccount");
                Prefs.remove("PassWord");
                SessionManager.getInstance().logout();
                mIntent = new Intent(mContext, ActIndex.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing ActIndex in the
                // task, and finish then closes this screen.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
                finish();
            }
        });
    }

    @OnClick(R.id.rl_faq)
    public void onClickFaq() {
        ActWebView.startAct(this, ResourceUtil.getString4(R.string.t_faq), ResourceUtil.getString4(R.string.url_faq));
    }

    @OnClick(R.id.rl_guide)
    public void onClick() {
        startActivity(ActGuide.class);
    }

    private void handleUpgrade(RequestResult requestResult) {
        // status is the app-level code in the reply body, separate from httpStatus. A non-200
        // status or a failed parse shows the bad-request toast.
        if (requestResult.status == 200) {
            // A null UpgradeInfo from the parse ends in the bad-request toast below.
            upgradeInfo = JsonUtils.parseObject(requestResult.data, UpgradeInfo.class);
            if (upgradeInfo != null) {
                if (upgradeInfo.isNeedUpgrade()) {
                    // The download URL is passed through channelApkName before use; the result is
                    // logged and captured as final for the callbacks.
                    final String downUrl = MachineUtils.channelApkName(upgradeInfo.getVersionUrl());
                    log(downUrl);
                    PermissionHelper permissionHelper = new PermissionHelper(this);
                    // Storage permission must be granted before this method starts any download; a
                    // refusal shows a tip naming the missing permission.
                    permissionHelper.requestStoragePermission(new listenerResult() {
                        @Override
                        public void isSuccess(boolean resultSuccess) {
                            if (resultSuccess) {
                                // With a connection the upgrade starts at once; without one a
                                // dialog asks first, and its left button still calls upgrade.
                                if (NetworkUtils.isNetworkConnected()) {
                                    upgrade(downUrl, upgradeInfo.getVersionName(),
                                            upgradeInfo.getContent());
                                } else {
                                    showDialog(R.string.upgrade_force,
                                            R.string.upgrade_yes, R.string.exit, new DialogListener() {
                                                @Override
                                                public void onClose() {
                                                    closeAllDialog();
                                                }

                                                @Override
                                                public void onClickRightButton() {
                                                    closeAllDialog();
                                                }

                                                @Override
                                                public void onClickLeftButton() {
                                                    upgrade(downUrl, upgradeInfo.getVersionName(),
                                                            upgradeInfo.getContent());
                                                    closeAllDialog();
                                                }
                                            });
                                }
                            } else {
                                showDialogTips(String.format(ResourceUtil.getString4(R.string.permission_not_granted), "存储空间"));
                            }
                        }
                    });

                } else {
                    // isNeedUpgrade returning false means no upgrade is needed, which is reported
                    // with a toast.
                    showToast(R.string.tip_version_new);
                }
            } else {
                showToast(R.string.bad_request);
            }
        } else {
            showToast(R.string.bad_request);
        }
    }


    private void clearCache(final boolean isClearImage) {
        log(Glide.get(this).toString());
        // The image preload runs only when isClearImage is true; the directory clear runs in every
        // case.
        if (isClearImage) {
            ImageLoader.preloadImage(this);
        }
        // The directory clear runs off the UI thread, and sendMessage(Msg_Clear) hands completion
        // back so receiveMessage can close the dialog and show the toast.
        new Thread(new Runnable() {

            @Override
            public void run() {
                FileUtils.clearDirectory(SessionManager.getInstance().getDeviceId());
                sendMessage(Msg_Clear);
            }
        }).start();
    }

}
