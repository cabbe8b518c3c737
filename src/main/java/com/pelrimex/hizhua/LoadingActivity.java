/*
 * Splash screen that decides when to leave for the main screen. init queues a 2-second
 * minimum-display message and a 5-second fallback, then check either sends first-time users to the
 * guide or restores a saved user and asks the server for upgrade info. goNextPage opens
 * IndexActivity only after the 2-second mark and only while no forced upgrade is underway.
 * iUpgrade is shared state between these paths: 0 while the upgrade reply is awaited, 1 during a
 * forced upgrade, 2 once the check is settled without downloading, and 3 after a failed download.
 * A forced upgrade asks for permission, downloads the package with a progress dialog, installs it
 * and exits the process.
 */
package com.pelrimex.hizhua;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.pelrimex.a.ApkInstaller;
import com.pelrimex.a.AppInfoUtil;
import com.pelrimex.a.DownloadTask;
import com.pelrimex.a.NetworkUtil;
import com.pelrimex.a.PermissionChecker;
import com.pelrimex.a.PreferenceUtil;
import com.pelrimex.a.ResourceUtil;
import com.pelrimex.a.UserManager;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.c.DownloadDialogListener;
import com.pelrimex.c.InstallCallback;
import com.pelrimex.c.PermissionCallback;
import com.pelrimex.info.RequestResult;
import com.pelrimex.info.UpgradeInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.view.ConfirmDialog;
import com.pelrimex.view.DownloadDialog;

import java.util.HashMap;

public class LoadingActivity extends BaseActivity {

    private final int Msg_Time_Out = 1;
    private final int Msg_Upgrade = 10002;
    private final int Msg_DownloadIng = 2;
    private final int Msg_DownComplete = 3;
    private final int Msg_TimePause = 4;

    /**
     * Values: 0 = upgrade reply not handled yet, 1 = forced upgrade running (navigation blocked),
     * 2 = no download needed, 3 = download failed.
     */
    private int iUpgrade = 0;
    /**
     * Set by Msg_TimePause; goNextPage refuses to navigate until it is true.
     */
    private boolean blTimePauseOver = false;

    private DownloadDialog dialogFileDown;

    private UserInfo userInfo;
    private UpgradeInfo upgradInfo;

    @BindView(R.id.iv_main)
    ImageView iv_main;

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult result = null;
        // Unlike other replies, a failed upgrade check is not dropped here but still reaches
        // handleUpgrade, so startup goes on instead of stalling until the timeout.
        if (msg.what > 10000) {
            result = (RequestResult) msg.obj;
            closeProgressDialog();

            if (result.httpStatus != 200) {
                showToast(R.string.bad_request);
                if (msg.what != Msg_Upgrade) {
                    return;
                }
            }
        }

        switch (msg.what) {
            case Msg_Time_Out:
                goNextPage();
                break;
            case Msg_Upgrade:
                handleUpgrade(result);
                break;
            case Msg_DownloadIng:
                // obj must be a HashMap whose "finish" and "total" values are Integers; the (int)
                // casts throw on anything else.
                HashMap map = (HashMap) msg.obj;
                if (dialogFileDown != null && dialogFileDown.isShowing()) {
                    dialogFileDown.a((int) map.get("finish"), (int) map.get("total"));
                }

                break;
            case Msg_DownComplete:
                UserManager.a(this, (String) msg.obj);
                break;
            case Msg_TimePause:
                // If the upgrade reply already came (iUpgrade not 0), its goNextPage call was
                // refused for lack of this flag, so navigation is retried here. For example, a
                // reply at 0.8 s sets iUpgrade to 2, and the screen changes at 2 s; with no reply
                // yet, the reply or the 5-second timeout moves on later.
                blTimePauseOver = true;
                if (iUpgrade != 0) {
                    goNextPage();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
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

        // The 5-second message is the fallback when the upgrade reply never comes. It still cannot
        // navigate while iUpgrade is 1.
        sendMessageDelayed(Msg_Time_Out, 5000);
        sendMessageDelayed(Msg_TimePause, 2000);

        check();
        requestErrorCode();

        getImageLoader().a(R.drawable.img_bk_loading, iv_main);
    }

    private void handleUpgrade(RequestResult result) {

        if (result.status == 200) {
            upgradInfo = JSON.parseObject(result.data, UpgradeInfo.class);
            if (upgradInfo != null) {
                getApp().a(upgradInfo.getVersionName());

                if (upgradInfo.isNeedUpgrade()) {
                    // Setting 1 before the permission prompt stops both delayed messages from
                    // leaving the screen during the forced upgrade.
                    iUpgrade = 1;
                    String downUrl = UserManager.d(upgradInfo.getVersionUrl());
                    log(downUrl);
                    if (upgradInfo.isForce()) {
                        new PermissionChecker(this).a(new PermissionCallback() {
                            @Override
                            public void isSuccess(boolean isSuccess) {
                                if (isSuccess) {
                                    if (NetworkUtil.a()) {
                                        download(downUrl, upgradInfo.getVersionName(), upgradInfo.getContent());
                                    } else {
                                        showDialog(R.string.upgrade_title,
                                                R.string.upgrade_force,
                                                R.string.upgrade_yes,
                                                R.string.exit, new ConfirmDialog.ButtonListener() {

                                                    @Override
                                                    public void onClose() {
                                                        closeAllDialog();
                                                        // Without a network, the dialog offers to download
                                                        // anyway or to exit the process.
                                                        System.exit(0);
                                                    }

                                                    @Override
                                                    public void onClickLeftButton() {
                                                        download(downUrl, upgradInfo.getVersionName(), upgradInfo.getContent());
                                                        closeAllDialog();
                                                    }

                                                    @Override
                                                    public void onClickRightButton() {
                                                        closeAllDialog();
                                                        System.exit(0);
                                                    }
                                                });
                                    }

                                } else {
                                    // When permission is denied, every button of this dialog
                                    // finishes the screen and exits the process.
                                    showDialog(ResourceUtil.b(R.string.permission_not_granted_upgrade),
                                            null,
                                            new ConfirmDialog.ButtonListener() {

                                                @Override
                                                public void onClose() {
                                                    closeAllDialog();
                                                    finish();
                                                    System.exit(0);
                                                }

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
                                            });
                                }
                            }
                        });
                        // Returning here leaves iUpgrade at 1, so the splash stays until the
                        // install exits the app or a download failure resets the state.
                        return;
                    }
                }
            }
        }

        // Reached when the reply failed, carried no info, or the upgrade is not forced; a
        // non-forced upgrade is therefore not downloaded.
        iUpgrade = 2;
        goNextPage();
    }

    private void goNextPage() {
        if (iUpgrade == 1) {
            return;
        }
        if (!blTimePauseOver) {
            return;
        }
        // The check keeps a second caller from starting IndexActivity again: the timeout and the
        // upgrade reply can both reach here, and after the first call finish() makes isFinishing
        // true. It also blocks navigation after check has already sent the user to the guide.
        if (!isFinishing()) {
            mIntent = new Intent(LoadingActivity.this, IndexActivity.class);
            startActivity(mIntent);
            finish();
        }

    }

    private void check() {
        // The preference defaults to true, so with no stored value the guide is shown; returning
        // early means no upgrade request is sent.
        boolean blFirst = PreferenceUtil.b("isFirstInstall", true);
        if (blFirst) {
            mIntent = new Intent(this, GuideActivity.class);
            startActivity(mIntent);
            finish();
            return;
        }

        userInfo = UserManager.c();

        if (userInfo != null) {
            getApp().a(userInfo);
            refreshSession(true);
        }

        // Sends the app values from AppInfoUtil, the device model and the OS release; the reply
        // arrives as Msg_Upgrade and is routed to handleUpgrade.
        getRequest().a(Msg_Upgrade, AppInfoUtil.a(), AppInfoUtil.b(), Build.MODEL, Build.VERSION.RELEASE + "");
    }


    public void download(String url, String versionName, String inputText) {

        dialogFileDown = new DownloadDialog(this);

        dialogFileDown.a(versionName, inputText, new DownloadDialogListener() {
            @Override
            public void onClose() {
                closeAllDialog();
            }

            @Override
            public void onClickLeftButton() {

            }

            @Override
            public void onClickRightButton() {
                showToast(R.string.cancel);
            }

            @Override
            public void onTimeOver() {

            }


        });

        // The file name is built from the version name, so version "2.1" is saved as
        // "hizhua2.1.apk".
        DownloadTask dt = new DownloadTask(mContext, url, "hizhua" + versionName + ".apk", new DownloadTask.DownloadListener() {
            @Override
            public void onStart() {
                dialogFileDown.b();
            }

            @Override
            public void onLoading(long total, long current) {
                // The dialog method takes (current, total), reversed from the order of the
                // listener's arguments.
                dialogFileDown.a(current, total);
            }

            @Override
            public void onComplete(String path) {
                dialogFileDown.c();

                ApkInstaller.a(mContext, path, new InstallCallback() {
                    @Override
                    public void onSuccess() {
                        showToast("正在安装程序");
                        // The process exits once the installer accepts the package, so the splash
                        // never moves on after a successful upgrade.
                        System.exit(0);
                    }

                    @Override
                    public void onFail(Exception e) {
                        showToast("安装失败!");
                    }
                });
            }


            @Override
            public void onFail(Exception e) {
                log("InstallUtils---onFail:" + e.getMessage());
                // Setting 3 lifts the block from state 1, so goNextPage can leave now, or
                // Msg_TimePause will if the 2-second mark has not passed yet.
                iUpgrade = 3;
                goNextPage();
            }
        });
        dt.a();
    }
}
