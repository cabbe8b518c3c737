/*
 * Settings screen that sends each row tap to a profile, password, phone-binding, about or
 * data-list screen. It also checks the server for a newer build, clears cached files and logs the
 * user out. Replies come in through receiveMessage: a what above 10000 marks an HTTP reply, and
 * its status is checked before dispatch. Msg_Upgrade therefore reaches handleUpgrade, which asks
 * for storage permission, asks for confirmation when not on Wi-Fi, then calls download to fetch
 * and install the package. Cache clearing runs on a worker thread and reports back as Msg_Clear
 * through the same receiveMessage path.
 */
package com.pelrimex.hizhua;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.pelrimex.util.AppInfoUtil;
import com.pelrimex.util.DeviceInfo;
import com.pelrimex.util.ApkInstaller;
import com.pelrimex.util.DownloadTask;
import com.pelrimex.util.FileUtil;
import com.pelrimex.util.NetworkUtil;
import com.pelrimex.util.PermissionChecker;
import com.pelrimex.util.PreferenceUtil;
import com.pelrimex.util.ResourceUtil;
import com.pelrimex.util.StatisticsUtil;
import com.pelrimex.util.StringUtil;
import com.pelrimex.util.UserManager;
import com.pelrimex.app.AppConfig;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.callback.DialogCallback;
import com.pelrimex.callback.DownloadDialogListener;
import com.pelrimex.callback.InstallCallback;
import com.pelrimex.callback.PermissionCallback;
import com.pelrimex.info.RequestResult;
import com.pelrimex.info.UpgradeInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.view.ConfirmDialog;
import com.pelrimex.view.DownloadDialog;

public class SetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Current user, reread in updateView on every resume; the phone-bind case in onClick
     * dereferences it, so it is only set once onResume has run.
     */
    private UserInfo userInfo;
    @BindView(R.id.tv_version)
    TextView tv_version;
    @BindView(R.id.tv_update)
    TextView tv_update;
    @BindView(R.id.rl_phone_bind)
    RelativeLayout rl_phone_bind;
    @BindView(R.id.rl_reset_pwd)
    RelativeLayout rl_reset_pwd;
    /**
     * Request code for the upgrade check; because it is above 10000, its reply passes the HTTP
     * status gate in receiveMessage.
     */
    private final int Msg_Upgrade = 10001;
    /**
     * Dialog for the running download, replaced by a new instance on each call to download.
     */
    private DownloadDialog dialogFileDown;
    /**
     * Set by the download dialog's cancel button and read when the download completes; download
     * resets it to false before each run.
     */
    private boolean downloadCancelled;
    /**
     * Parsed reply of the last upgrade check; the permission and Wi-Fi callbacks read its version
     * name and content later, after handleUpgrade has returned.
     */
    private UpgradeInfo upgradeInfo;
    /**
     * Sent by the cache-clearing thread; as 1 it skips the HTTP gate, so result stays null for it.
     */
    private final int Msg_Clear = 1;
    /**
     * Rapid-tap counter for the version row: a tap within 800 ms of the previous one adds one, and
     * a slower tap resets it to 0.
     */
    private int clickCount = 0;
    private long lastClickTime = 0;
    /**
     * Keeps the text built for the version-row dialog so the copy callback can put the same text
     * on the clipboard.
     */
    private String houmen = "";

    @Override
    protected void receiveMessage(Message msg) {
        // Stays null for local messages such as Msg_Clear; only codes above 10000 carry a
        // RequestResult in msg.obj.
        RequestResult result = null;
        if (msg.what > 10000) {
            //http请求相关
            result = (RequestResult) msg.obj;
            closeProgressDialog();
            // A non-200 transport status ends handling here with a generic toast, so handleUpgrade
            // only sees replies that arrived with status 200.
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
                // The clear runs on a worker thread, so this message is the point where it is
                // known to have finished.
                closeProgressDialog();
                showToast(R.string.tip_clear_cache_ok);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just once in onCreate, so returning from the bind or login
        // screens refreshes which rows are shown.
        updateView();
    }

    /**
     * 按钮 点击事件
     */
    private void init() {
        // Must come first: the annotated views used below, such as rl_phone_bind and tv_version,
        // are null until binding runs.
        ButterKnife.bind(this);
        findViewById(R.id.rl_modify).setOnClickListener(this);
        findViewById(R.id.rl_about).setOnClickListener(this);
        findViewById(R.id.rl_update).setOnClickListener(this);
        findViewById(R.id.rl_reset_pwd).setOnClickListener(this);
        findViewById(R.id.rl_version).setOnClickListener(this);
        findViewById(R.id.rl_clear).setOnClickListener(this);
        rl_phone_bind.setOnClickListener(this);
        initTopBarBack("设置");
        // Concatenating an empty string turns a null version name into the text "null" instead of
        // throwing.
        tv_version.setText(AppInfoUtil.getVersionName() + "");

    }

    private void updateView() {
        userInfo = UserManager.getUserInfo();
        // With no stored user, msg_LoginSessionError is called and the rows are not laid out.
        if (userInfo == null) {
            msg_LoginSessionError();
        } else {
            if (userInfo.getUserType() == 1) {//用户类型为1时隐藏绑定手机号
                rl_phone_bind.setVisibility(View.GONE);
                rl_reset_pwd.setVisibility(View.VISIBLE);
            } else {
                // Binding state here comes from the application's user object, while the click
                // handler checks the userInfo field.
                if (getApp().getUserInfo().isBinded()) {
                    rl_phone_bind.setVisibility(View.GONE);
                } else {
                    rl_phone_bind.setVisibility(View.VISIBLE);
                }
                rl_reset_pwd.setVisibility(View.GONE);
            }
            // A blank new-version name clears the label; a known name that differs from the
            // installed one shows the hint; a matching name leaves the label unchanged.
            if (StringUtil.isBlank(getApp().getNewVersionName())) {
                tv_update.setText("");
            } else if (!getApp().getNewVersionName().equals(AppInfoUtil.getVersionName())) {
                tv_update.setText(ResourceUtil.getString(R.string.tip_has_new_version));
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Any id without a case, including rows wired to this listener elsewhere, falls to the
        // please_expect toast.
        switch (v.getId()) {
            case R.id.rl_modify:
                StatisticsUtil.onEvent("on_click_set_modify");
                mIntent = new Intent(this, UserInfoActivity.class);
                startActivity(mIntent);
                break;
            case R.id.rl_reset_pwd:
                StatisticsUtil.onEvent("on_click_set_reset");
                mIntent = new Intent(this, ResetPsdActivity.class);
                startActivity(mIntent);
                break;
            case R.id.rl_update:
                showProgressDialog();
                StatisticsUtil.onEvent("on_click_set_update");
                // Sends the installed version name and code plus device model and OS release; the
                // reply returns as Msg_Upgrade, whose handling also closes the progress dialog
                // opened above.
                getRequest().checkUpgrade(Msg_Upgrade, AppInfoUtil.getVersionName(), AppInfoUtil.getVersionCode(), android.os.Build.MODEL, android.os.Build.VERSION.RELEASE + "");
                break;
            case R.id.rl_phone_bind:
                // User type 1 or an already bound account makes the tap do nothing, which matches
                // updateView hiding the row in both cases.
                if (userInfo.getUserType() == 1 || userInfo.isBinded()) {

                } else {
                    mIntent = new Intent(this, PhoneBindActivity.class);
                    mIntent.putExtra("FirstBind", false);
                    startActivity(mIntent);
                }
                break;
            case R.id.rl_about:
                StatisticsUtil.onEvent("on_click_set_about");
                mIntent = new Intent(this, AboutUsActivity.class);
                startActivity(mIntent);
                break;
            // The three list rows open the same screen and differ only in the type extra, "1", "2"
            // or "3".
            case R.id.rl_recharge_list:
                mIntent = new Intent(this, DataListActivity.class);
                mIntent.putExtra("Action_Activity_Data_List_Type", "1");
                startActivity(mIntent);
                break;
            case R.id.rl_mailing_list:
                mIntent = new Intent(this, DataListActivity.class);
                mIntent.putExtra("Action_Activity_Data_List_Type", "2");
                startActivity(mIntent);
                break;
            case R.id.rl_prizes_list:
                mIntent = new Intent(this, DataListActivity.class);
                mIntent.putExtra("Action_Activity_Data_List_Type", "3");
                startActivity(mIntent);
                break;
            case R.id.rl_clear:
                // Passing true also clears the image loader's cache, not just the cache directory.
                clearCache(true);
                break;
            case R.id.rl_version:
                // Example: the first tap always resets to 0 because lastClickTime starts at 0;
                // taps two to five, each under 800 ms after the last, raise the count to 1, 2, 3,
                // 4, and the fifth passes the > 3 test.
                if (System.currentTimeMillis() - lastClickTime < 800) {
                    clickCount++;
                } else {
                    clickCount = 0;
                }
                lastClickTime = System.currentTimeMillis();
                if (clickCount > 3) {
                    // Reset so that another run of five quick taps is needed to open the dialog
                    // again.
                    clickCount = 0;
                    UserInfo userInfo = UserManager.getUserInfo();
                    // Puts device id, channel, version code, user id, session and release date on
                    // separate CRLF lines; with no user, the uid and session fields are empty.
                    houmen = "DeviceId:" + new DeviceInfo().getDeviceId() + "\r\n"
                            + "渠道：" + UserManager.getChannel() + "\r\n"
                            + "VersionCode：" + AppInfoUtil.getVersionCode() + "\r\n"
                            + "UID：" + (userInfo == null ? "" : userInfo.getUid()) + "\r\n"
                            + "Session：" + (userInfo == null ? "" : userInfo.getSession().getSession()) + "\r\n"
                            + "发布日期：" + ResourceUtil.getString(R.string.release_date);
                    // The left button copies the stored text as plain text to the clipboard; the
                    // right button does nothing.
                    showDialog(houmen, "复制", 3, new DialogCallback() {
                        @Override
                        public void onClickLeftButton() {
                            closeAllDialog();
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // 将文本内容放到系统剪贴板里。
                            cm.setPrimaryClip(ClipData.newPlainText(null, houmen));
                            showToast("复制成功，可以发给程序猿了。");
                        }

                        @Override
                        public void onClickRightButton() {

                        }

                        @Override
                        public void onClose() {
                            closeAllDialog();
                        }
                    });
                }
                break;
            case R.id.view_recharge:
                StatisticsUtil.onEvent("on_click_user_recharge_list");
                mIntent = new Intent(this, ProductListActivity.class);
                startActivity(mIntent);
                break;
            default:
                showToast(R.string.please_expect);
                break;
        }
    }

    @OnClick(R.id.view_score)
    public void onClickScore() {
        // If no app can handle the market intent, startActivity throws and the error toast is
        // shown instead.
        Intent intent = ApkInstaller.getMarketIntent();
        try {
            startActivity(intent);
        } catch (Exception e) {
            showToast(R.string.error_no_score_market);
        }
    }

    /**
     * 点击 退出
     */
    @OnClick(R.id.bt_logout)
    public void onClickLogout() {
        StatisticsUtil.onEvent("on_click_set_logout");
        // Only the left button logs out; the close and right buttons just dismiss the dialog.
        showDialog(null, "确定要退出吗？", "确定", null, new ConfirmDialog.ButtonListener() {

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
                closeAllDialog();
                // Removes the saved remember flag, account and password before clearing the user,
                // so none of them survive the logout.
                PreferenceUtil.remove("RememberPsd");
                PreferenceUtil.remove("UserAccount");
                PreferenceUtil.remove("PassWord");
                UserManager.clearUserInfo();
                mIntent = new Intent(mContext, IndexActivity.class);
                // CLEAR_TOP drops any activities above an existing IndexActivity in the task, and
                // finish removes this screen as well.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
                finish();
            }
        });

    }

    @OnClick(R.id.view_faq)
    public void onClickFaq() {
        // Opens the FAQ page in the in-app web view, passing the title and address as extras.
        mIntent = new Intent();
        mIntent.setClass(this, WebViewActivity.class);
        mIntent.putExtra("Title", "FAQ");
        mIntent.putExtra("Url", "http://www.clawgame.example/h5/faq");
        startActivity(mIntent);
    }

    @OnClick(R.id.view_guide)
    public void onClick() {
        startActivity(GuideActivity.class);
    }


    /**
     * There are three outcomes: a non-200 application status or unparseable data gives the
     * bad-request toast, needUpgrade false gives the up-to-date toast, and true starts the
     * permission, network and download chain.
     */
    private void handleUpgrade(RequestResult result) {
        if (result.status == 200) {
            try {
                // A parse exception is caught and handled like a missing body, so malformed data
                // never reaches the upgrade path.
                upgradeInfo = JSON.parseObject(result.data, UpgradeInfo.class);
            } catch (Exception e) {
                upgradeInfo = null;
            }
            if (null != upgradeInfo) {
                if (upgradeInfo.isNeedUpgrade()) {
                    // The server's version path is expanded into a full address before it is
                    // logged and downloaded.
                    final String downUrl = UserManager.getFullUrl(upgradeInfo.getVersionUrl());
                    log(downUrl);
                    PermissionChecker checker = new PermissionChecker(this);
                    // Storage permission is requested before any download starts; if it is denied,
                    // a tip naming the storage permission is shown and nothing is fetched.
                    checker.requestStoragePermission(new PermissionCallback() {
                        @Override
                        public void isSuccess(boolean isSuccess) {
                            if (isSuccess) {
                                // On Wi-Fi the download starts at once; on other networks the user
                                // must first confirm with the left button.
                                boolean wifiConnected = NetworkUtil.isWifi();
                                if (wifiConnected) {
                                    download(downUrl, upgradeInfo.getVersionName(), upgradeInfo.getContent());
                                } else {
                                    showDialog(R.string.upgrade_title, R.string.upgrade_hint, R.string.upgrade_yes, R.string.exit, new ConfirmDialog.ButtonListener() {
                                        @Override
                                        public void onClickLeftButton() {
                                            download(downUrl, upgradeInfo.getVersionName(), upgradeInfo.getContent());
                                            closeAllDialog();
                                        }

                                        @Override
                                        public void onClose() {
                                            closeAllDialog();
                                        }

                                        @Override
                                        public void onClickRightButton() {
                                            closeAllDialog();
                                        }
                                    });
                                }
                            } else {
                                showDialogTips(String.format(ResourceUtil.getString(R.string.permission_not_granted), "存储空间"));
                            }
                        }
                    });
                } else {
                    showToast(R.string.tip_version_new);
                }
            } else {
                showToast(R.string.bad_request);
            }
        } else {
            showToast(R.string.bad_request);
        }
    }

    /**
     * 文件下载
     */
    public void download(final String downUrl, final String versionName, final String content) {
        // A fresh dialog and a cleared flag for each run mean a cancel from an earlier download
        // does not affect this one.
        dialogFileDown = new DownloadDialog(this);
        downloadCancelled = false;
        dialogFileDown.show(versionName, content, new DownloadDialogListener() {

            @Override
            public void onClickRightButton() {
                // Cancel only sets the flag; the transfer keeps running, and the flag is checked
                // in onComplete.
                downloadCancelled = true;
                showToast(R.string.cancel);
            }

            @Override
            public void onTimeOver() {
            }

            @Override
            public void onClose() {
                closeAllDialog();
            }

            @Override
            public void onClickLeftButton() {

            }
        });
        // The file name joins a fixed prefix, the version name and .apk, so each version is saved
        // under its own name.
        new DownloadTask(mContext, downUrl, "clawgame" + versionName + ".apk", new DownloadTask.DownloadListener() {
            @Override
            public void onStart() {
                dialogFileDown.onDownloadStart();
            }

            @Override
            public void onComplete(String localPath) {
                // a download the user cancelled is not installed
                if (downloadCancelled) {
                    return;
                }
                dialogFileDown.onDownloadComplete();
                ApkInstaller.install(mContext, localPath, new InstallCallback() {
                    @Override
                    public void onSuccess() {
                        showToast("正在安装程序");
                        // Once the installer reports success, the process exits right after the
                        // toast.
                        System.exit(0);
                    }

                    @Override
                    public void onFail(Exception e) {
                        // Install failures and download failures are each reported with a fixed
                        // message code and also shown to the user.
                        StatisticsUtil.reportError(mContext, TAG, ErrorMessages.getMessage(10009));
                        showDialogTips(ErrorMessages.getMessage(10009));
                    }
                });
            }

            @Override
            public void onLoading(long total, long current) {
                // Progress is passed as current then total, the reverse of this callback's
                // parameter order.
                dialogFileDown.setProgress(current, total);
            }

            @Override
            public void onFail(Exception e) {
                dialogFileDown.onDownloadFail();
                showDialogTips(ErrorMessages.getMessage(10008));
                StatisticsUtil.reportError(mContext, TAG, ErrorMessages.getMessage(10008));
            }
        }).start();
    }

    /**
     * 清除缓存
     */
    private void clearCache(boolean isShowHint) {
        log(AppConfig.getCachePath());
        log(getCacheDir().getPath());
        log(Glide.a((Context) this).toString());
        // The image loader's cache is cleared on the calling thread only when isShowHint is true;
        // the file deletion below always runs.
        if (isShowHint) {
            getImageLoader().clearCache();
        }
        // Deletion runs off the main thread, and Msg_Clear is sent afterwards so the completion
        // toast goes through receiveMessage.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.deleteFile(AppConfig.getCachePath());
                sendMessage(Msg_Clear);
            }
        }).start();
    }

}
