/*
 * Runs an in-app update: it stores the download URL, version and notes, checks install permission
 * on Android 8.0 and later, then downloads the APK while a progress dialog follows it and installs
 * the file when done. Without permission to request package installs, only a tip dialog is shown
 * and nothing is downloaded. Install success closes the dialogs, shows a toast and ends the
 * process; a download or install failure closes the dialogs, reports the error and shows it in a
 * dialog. mDialogFileDown and mDialogFactory are shared across the callbacks and closed together
 * by closeAllDialog.
 */
package com.pelrimex.hizhua;

import android.app.Activity;
import android.os.Build;

import com.xy.lib.app.InstallUtils;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.listener.InstallCallBack;
import com.xy.lib.util.ToastHelper;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.core.FileDownloader;
import com.pelrimex.core.StatsHelper;
import com.pelrimex.hizhua.view.DialogFactory;
import com.pelrimex.hizhua.view.DialogFileDown;
import com.pelrimex.listener.DialogListener;
import com.pelrimex.listener.TimeOverDialogListener;

/**
 * 应用更新辅助类
 */

public class UpdateHelper {

    private final String TAG = getClass().getSimpleName();

    private Activity act;
    private DialogFileDown mDialogFileDown;
    private ToastHelper mToastFactory;
    private DialogFactory mDialogFactory;
    /**
     * Set by update and read by download, so update must run first.
     */
    private String url;
    private String version;
    private String content;

    public UpdateHelper(Activity act) {
        this.act = act;
        mToastFactory = new ToastHelper(act);
    }


    public void update(String url, String version,String content) {

        this.url = url;
        this.version = version;
        this.content = content;

        // Android 8.0 (O) added the per-app permission to request package installs, so only those
        // versions check it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            boolean b = act.getPackageManager().canRequestPackageInstalls();

            if (b) {
                download();
            } else {
                showDialog(ResourceUtil.getString4(R.string.tip_install_p_8));
            }

        } else {
            download();
        }

    }

    private void download() {

        mDialogFileDown = new DialogFileDown(act);
        // Every callback of this dialog listener is empty, so its buttons, timer and close trigger
        // nothing here.
        mDialogFileDown.show(version, content, new TimeOverDialogListener() {
            @Override
            public void onClickLeftButton() {

            }

            @Override
            public void onClickRightButton() {

            }

            @Override
            public void onTimeOver() {

            }

            @Override
            public void onClose() {

            }
        });

        // The file name is "hizhua" plus the version; for example, version 2.1 gives
        // hizhua2.1.apk.
        String fileName = "hizhua" + version+".apk";

        FileDownloader downloader = new FileDownloader(act, url, fileName, new FileDownloader.DownloadListener() {

            @Override
            public void onStart() {
                // Each callback checks that the dialog is still showing, so progress updates stop
                // once it has been dismissed.
                if (mDialogFileDown != null && mDialogFileDown.isShowing()) {
                    mDialogFileDown.start();
                }

                if (mDialogFileDown != null && mDialogFileDown.isShowing()) {

                }
            }

            @Override
            public void onComplete(String filePath) {
                if (mDialogFileDown != null && mDialogFileDown.isShowing()) {
                    mDialogFileDown.complete();
                }
                InstallUtils.install(act, filePath, new InstallCallBack() {
                    @Override
                    public void onSuccess() {
                        closeAllDialog();
                        mToastFactory.show(R.string.upgrade_install);
                        // Ends the process right after the install call reports success.
                        System.exit(0);
                    }

                    @Override
                    public void onFail(Exception e) {
                        closeAllDialog();
                        // An install failure is reported and shown with the message for code
                        // 10009, while a download failure uses 10008.
                        StatsHelper.logAndReport(act, TAG, ErrorMessages.getErrorMessage(10009));
                        showDialog(ErrorMessages.getErrorMessage(10009));
                    }
                });
            }

            @Override
            public void onLoading(long total, long current) {
                if (mDialogFileDown != null && mDialogFileDown.isShowing()) {
                    mDialogFileDown.updateView(current, total);
                }
            }

            @Override
            public void onFail(Exception e) {
                closeAllDialog();
                showDialog(ErrorMessages.getErrorMessage(10008));
                StatsHelper.logAndReport(act, TAG, ErrorMessages.getErrorMessage(10008));
            }
        });
        downloader.start();

    }


    private void showDialog(String title, String content, String leftBtn, String rightBtn, int type, DialogListener listener) {
        // Nothing is shown for a missing or finishing activity.
        if (act == null || act.isFinishing())
            return;
        if (mDialogFactory == null) {
            mDialogFactory = new DialogFactory(act);
        }
        // Only one factory dialog is shown at a time: an open one is closed before the next is
        // shown.
        if (mDialogFactory.isShow()) {
            mDialogFactory.close();
        }
        mDialogFactory.show(title, content, leftBtn, rightBtn, type, listener);
    }

    private void showDialog(String content) {
        // A message-only dialog with no title or button labels, using type 1.
        showDialog(null, content, null, null, 1, null);
    }

    /**
     * Closes whichever of the two dialogs is showing; either may still be null if it was never
     * created.
     */
    private void closeAllDialog() {
        if (mDialogFactory != null && mDialogFactory.isShow()) {
            mDialogFactory.close();
        }
        if (mDialogFileDown != null && mDialogFileDown.isShowing()) {
            mDialogFileDown.closeSlef();
        }
    }

}
