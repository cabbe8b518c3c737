/*
 * Downloads an APK through the system DownloadManager into the public Downloads folder and opens
 * the package installer when the download completes. onStartCommand reads the version and url
 * extras, registers a completion receiver and then enqueues the request. The receiver installs the
 * file, removes the download entry by its stored id and stops the service. The static appVersion
 * is shared with the static installApk, which rebuilds the same file name from it, and onDestroy
 * unregisters the receiver.
 */
package com.pelrimex.service;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.xy.lib.util.LogUtils;
import com.pelrimex.app.HzApplication;
import com.pelrimex.app.SessionManager;

import java.io.File;

public class DownLoadService extends Service {
    private static String appVersion = "";   // 版本号
    private DownloadManager downloadManager;
    private String downloadUrl = "";    //  下载链接
    private long downloadId;
    private BroadcastReceiver downloadReceiver;
    private String apkPath = "";



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // appVersion is static, so each start overwrites the value that installApk later reads;
        // with version 2.1 the file name becomes hizhua2.1.apk.
        appVersion = intent.getStringExtra("version");
        downloadUrl = intent.getStringExtra("url");
        apkPath = SessionManager.getInstance().getDeviceId()+"hizhua"+appVersion+".apk";
        apkPath = SessionManager.getInstance().getDeviceId()+"hizhua"+".apk";;

        // apkPath only feeds the log lines: public Downloads when external storage is mounted or
        // built in, else the cache directory, while startDownload always points the request at
        // public Downloads.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            //公共下载目录
            apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/hizhua"+appVersion+".apk";
        } else {
            //应用缓存目录
            apkPath = HzApplication.context.getCacheDir().getPath() + "/hizhua"+appVersion+".apk";
        }
        LogUtils.error("---------------------","\u4e0b\u8f7d\u8def\u5f84\uff1a"+apkPath);

        // Runs on every download-complete broadcast while registered, and checks the same public
        // Downloads name that startDownload gives the request; a missing file is only logged and
        // installation still runs.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                File sandFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hizhua"+appVersion+".apk");
                LogUtils.error("---------------------","\u4e0b\u8f7d\u5b8c\u6210\uff1a"+apkPath);
                if (!sandFile.exists()) {
                    LogUtils.error("---------------------","\u6587\u4ef6\u4e0d\u5b58\u5728\uff01");
                }
                installApk(context);
                downloadManager.remove(downloadId);
                stopSelf();
            }
        };
        // Registering before the request is enqueued means the completion broadcast cannot arrive
        // before a receiver exists.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // 低于 Android 6.0 时直接开始下载，6.0 起在存储权限已授予时下载，否则停止服务
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startDownload(downloadUrl);
        } else {
            stopSelf();
        }

        // a restart after the process was killed gets the same intent back, never a null one
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Builds an install intent for hizhua, appVersion and .apk in public Downloads;
     * FLAG_ACTIVITY_NEW_TASK is needed because a non-activity context, such as the receiver's
     * here, starts the activity.
     */
    public static void installApk(Context context) {
        File sandFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hizhua"+appVersion+".apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 7.0 a file URI passed to another app throws, so a FileProvider content URI
        // with a read grant is used; getUriForFile throws unless the authority matches a provider
        // declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, "com.pelrimex.hizhua.fileprovider", sandFile);
            LogUtils.error("111111111111", "apkUri:" + apkUri.toString());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(sandFile), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    /**
     * Keeps the DownloadManager and the id returned by enqueue, which the completion receiver
     * needs to remove the entry.
     */
    private void startDownload(String url) {

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
        req.setMimeType("application/vnd.android.package-archive");
        req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "hizhua" + appVersion + ".apk");


        File sandFile = new File(apkPath);
        req.setDescription("\u55e8\u6293\u65b0\u7248\u672c" + appVersion + "\u66f4\u65b0");
        req.setNotificationVisibility(1);
        req.setTitle("\u55e8\u6293 \u4e0b\u8f7d\u65b0\u7248\u672c");
        LogUtils.error("---------------------",Uri.fromFile(sandFile).toString());
        downloadId = downloadManager.enqueue(req);
    }


}
