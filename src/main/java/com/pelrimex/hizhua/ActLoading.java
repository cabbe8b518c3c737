/*
 * Runs the splash screen: it sends first-run users to ActGuide; otherwise it refreshes any stored
 * session, asks the server about upgrades, and moves to ActIndex once a minimum display time has
 * passed and no forced upgrade is pending. init posts two delayed messages and starts the checks.
 * receiveMessage routes the timers and the upgrade reply to goNextPage or handleUpgrade, which
 * share iUpgrade and blTimePauseOver as gates. A forced upgrade downloads the APK behind a
 * progress dialog and hands it to the installer; declining it ends the process.
 */
package com.pelrimex.hizhua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xy.lib.app.InstallUtils;
import com.xy.lib.app.PermissionHelper;
import com.xy.lib.app.Prefs;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.network.NetworkUtils;
import com.xy.lib.info.RequestResult;
import com.xy.lib.listener.InstallCallBack;
import com.xy.lib.listener.listenerResult;
import com.xy.lib.util.JsonUtils;
import com.pelrimex.app.SessionManager;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.core.FileDownloader;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.core.MachineUtils;
import com.pelrimex.hizhua.index.ActIndex;
import com.pelrimex.hizhua.view.DialogFileDown;
import com.pelrimex.info.UpgradeInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.listener.DialogListener;
import com.pelrimex.listener.TimeOverDialogListener;

import java.util.HashMap;

public class ActLoading extends BaseActivity {

    /**
     * Only this code is above 10000, so only the upgrade reply is unpacked as a RequestResult; the
     * other codes are local timer and download messages.
     */
    private final int Msg_Upgrade = 10002;
    private final int Msg_Time_Out = 1;
    private final int Msg_DownloadIng = 2;
    private final int Msg_DownComplete = 3;
    private final int Msg_TimePause = 4;
    @BindView(R.id.iv_main)
    ImageView iv_main;

    /**
     * Upgrade state: 0 means no reply yet, 1 a forced upgrade under way (this blocks navigation),
     * 2 no forced upgrade, and 3 a failed download.
     */
    private int iUpgrade = 0;
    private UpgradeInfo upgradInfo;
    private UserInfo userInfo;
    private UpdateHelper mUpdateHelper;
    private DialogFileDown dialogFileDown;

    /**
     * Set once the 2000 ms minimum display time has passed; navigation waits for it.
     */
    private boolean blTimePauseOver = false;


    @Override
    protected void receiveMessage(Message msg) {
        RequestResult result = null;
        if (msg.what > 10000) {
            result = (RequestResult) msg.obj;
            closeProgressDialog();
            if (result.httpStatus != 200) {
                showToast(R.string.bad_request);
                // A failed upgrade request still reaches handleUpgrade, so the splash moves on
                // instead of waiting for the timeout; any other failed network reply stops here.
                if (msg.what != Msg_Upgrade) return;
            }
        }
        switch (msg.what) {
            // Fallback after 5000 ms: if the upgrade reply never came, iUpgrade is still 0 and
            // blTimePauseOver is already true, so goNextPage proceeds.
            case Msg_Time_Out://没收到服务器响应
                goNextPage();
                break;
            case Msg_Upgrade:
                handleUpgrade(result);
                break;
            case Msg_DownloadIng:
                // msg.obj here is a map with "finish" and "total" counts; the dialog is updated
                // only while it is showing.
                HashMap<String, Integer> hashMapDown = (HashMap<String, Integer>) msg.obj;
                if (null != dialogFileDown && dialogFileDown.isShowing()) {
                    dialogFileDown.updateView(hashMapDown.get("finish"), hashMapDown.get("total"));
                }
                break;
            case Msg_DownComplete:
                String fileName = (String) msg.obj;
                InstallUtils.install(this, fileName, null);
                break;
            case Msg_TimePause:
                blTimePauseOver = true;
                goNextPage();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_loading);

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        ButterKnife.bind(this);

        // Example order: the upgrade reply arrives at 800 ms with no upgrade and goNextPage
        // returns early because blTimePauseOver is false; at 2000 ms Msg_TimePause sets the flag
        // and opens ActIndex; at 5000 ms Msg_Time_Out finds the activity finishing and does
        // nothing.
        sendMessageDelayed(Msg_Time_Out, 5000);
        sendMessageDelayed(Msg_TimePause, 2000);


        // On first install, check starts ActGuide and finishes, and the timers posted above then
        // stop at the isFinishing guard.
        check();
        requestErrorCode();

        ImageLoader.loadResImageWithOption(this, R.drawable.img_bg_loading, iv_main);

    }

    /**
     * 处理升级
     */
    private void handleUpgrade(RequestResult result) {

        // Each exit without a forced upgrade sets iUpgrade to 2 before calling goNextPage, so the
        // splash advances as soon as the display time allows.
        if (!result.isOk()) {
            iUpgrade = 2;
            goNextPage();
            return;
        }
        upgradInfo = JsonUtils.parseObject(result.data, UpgradeInfo.class);
        if (upgradInfo == null) {
            iUpgrade = 2;
            goNextPage();
            return;
        }
        // The server's version name is stored on the app object before deciding whether to
        // upgrade.
        getApp().setVersionName(upgradInfo.getVersionName());
        if (!upgradInfo.isNeedUpgrade()) {
            iUpgrade = 2;
            goNextPage();
            return;
        }
        // Set to 1 before the force check so navigation stays blocked while permission is
        // requested and the download runs; a non-forced upgrade falls through to 2 and is not
        // offered here.
        iUpgrade = 1;
        final String downUrl = MachineUtils.channelApkName(upgradInfo.getVersionUrl());
        log(downUrl);
        if (upgradInfo.isForce()) {
            PermissionHelper permissionHelper = new PermissionHelper(this);
            permissionHelper.requestStoragePermission(new listenerResult() {
                @Override
                public void isSuccess(boolean isGranted) {
                    if (isGranted) {
                        // With permission granted but no connection, a dialog lets the user retry
                        // the download or exit the process; closing the dialog also exits.
                        if (NetworkUtils.isConnected()) {
                            download(downUrl, upgradInfo.getVersionName(), upgradInfo.getContent());
                        } else {
                            showDialog(Integer.valueOf(R.string.upgrade_title),
                                    Integer.valueOf(R.string.upgrade_force),
                                    Integer.valueOf(R.string.upgrade_yes),
                                    Integer.valueOf(R.string.exit),
                                    1,
                                    new DialogListener() {
                                        @Override
                                        public void onClickLeftButton() {
                                            download(downUrl, upgradInfo.getVersionName(), upgradInfo.getContent());
                                            closeAllDialog();
                                        }

                                        @Override
                                        public void onClose() {
                                            System.exit(0);
                                        }

                                        @Override
                                        public void onClickRightButton() {
                                            closeAllDialog();
                                            System.exit(0);
                                        }
                                    });
                        }
                    } else {
                        // Without storage permission a forced upgrade cannot go ahead, so every
                        // button and closing the dialog all end the process.
                        showDialog(ResourceUtil.getString4(R.string.permission_not_granted_upgrade), null, new DialogListener() {
                            @Override
                            public void onClickLeftButton() {
                                closeAllDialog();
                                finish();
                                System.exit(0);
                            }

                            @Override
                            public void onClickRightButton() {
                                closeAllDialog();
                                finish();
                                System.exit(0);
                            }

                            @Override
                            public void onClose() {
                                closeAllDialog();
                                finish();
                                System.exit(0);
                            }
                        });
                    }
                }
            });
            return;
        }
        iUpgrade = 2;
        goNextPage();
    }

    private void goNextPage() {
        // Three gates in order: a forced upgrade in progress, the minimum display time, and an
        // activity already finishing; the last keeps the timers and the upgrade reply from each
        // starting ActIndex.
        if (iUpgrade == 1) return;
        if (!blTimePauseOver) return;

        if (isFinishing()) return;
        mIntent = new Intent(this, ActIndex.class);
        startActivity(mIntent);
        finish();
    }

    private void check() {
        // This is the key ActGuide reads and clears, so the guide is shown only until it has been
        // opened once.
        if (Prefs.getBoolean2("isFirstInstall", true)) {
            mIntent = new Intent(this, ActGuide.class);
            startActivity(mIntent);
            finish();
            return;
        }
        userInfo = SessionManager.getInstance().getUserInfo();
        if (null != userInfo) {
            refreshSession(true);
        }
        // The reply comes back as Msg_Upgrade through receiveMessage.
        getRequest().checkUpgrade(Msg_Upgrade);
    }

    private void upgrade(final String downloadUrl, final String desc, final String versionName) {
        // The helper is created on first use and reused by later calls.
        if (mUpdateHelper == null) {
            mUpdateHelper = new UpdateHelper((Activity) mContext);
        }
        mUpdateHelper.update(downloadUrl, desc, versionName);
    }

    /**
     * Shows a progress dialog, then downloads the APK as "hizhua" plus the version name plus
     * ".apk"; progress feeds the dialog, and completion hands the file to the installer, exiting
     * the process once installation succeeds.
     */
    public void download(String downloadUrl, String versionName, final String desc) {
        //初始化下载对话框
        dialogFileDown = new DialogFileDown(this);
        //显示下载对话框
        dialogFileDown.show(versionName, desc, new TimeOverDialogListener() {
            @Override
            public void onTimeOver() {

            }

            @Override
            public void onClickLeftButton() {

            }

            @Override
            public void onClickRightButton() {
                showToast(R.string.cancel);
            }

            @Override
            public void onClose() {
                closeAllDialog();
            }
        });
        //下载
        FileDownloader fileDownloader = new FileDownloader(mContext, downloadUrl, "hizhua" + versionName + ".apk", new FileDownloader.DownloadListener() {
            @Override
            public void onLoading(long total, long current) {
                dialogFileDown.updateView(current, total);
            }

            @Override
            public void onStart() {
                //开始下载
                dialogFileDown.start();
            }

            @Override
            public void onComplete(String fileName) {
                dialogFileDown.complete();
                InstallUtils.install(mContext, fileName, new InstallCallBack() {
                    @Override
                    public void onSuccess() {
                        showToast("正在安装程序");
                        System.exit(0);
                    }

                    @Override
                    public void onFail(Exception e) {
                        showToast("安装失败!");
                    }
                });
            }

            @Override
            public void onFail(Exception exception) {
                log("InstallUtils---onFail:" + exception.getMessage());
                // A failed download sets iUpgrade to 3, which lifts the navigation block so the
                // user continues to ActIndex on the current version.
                iUpgrade = 3;
                goNextPage();
            }
        });
        fileDownloader.start();

    }

}
