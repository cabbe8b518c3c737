/*
 * Downloads an APK over HTTP on a worker thread, shows its progress in a status bar notification
 * and passes the finished file to an installer. onStartCommand posts the notification, creates
 * UpdateProgressHandler on its own looper, stores the version and starts downloadApk. The worker
 * reports back only through handler messages: 3 redraws progress, 2 installs and stops, 4 shows an
 * error toast and stops. lastProgress is shared: the worker raises it in steps of at least 5 and
 * the handler draws whatever value it holds.
 */
package com.pelrimex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.xy.lib.R;
import com.xy.lib.app.InstallUtils;
import com.xy.lib.system.SystemInfo;
import com.pelrimex.app.SessionManager;
import com.pelrimex.hizhua.index.ActIndex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateApkService extends Service {
    private File apkFile = null;//APK文件对象
    /**
     * Checked on every read of the download loop and again after it; when true the loop ends and
     * the partial file is deleted instead of installed.
     */
    private boolean cancelled = false;//是否取消了
    /**
     * Written on the download thread and read on the handler's thread when the notification is
     * redrawn; reset to 0 after an install.
     */
    private int lastProgress = 0;//上次刷新的进度

    private UpdateProgressHandler progressHandler;//执行异步操作
    private NotificationManager notificationManager; // 状态栏通知
    private RemoteViews remoteViews;  // 下载通知的布局文件
    private Notification notification; //状态栏通知
    /**
     * Every notify and cancel uses this id, so each progress update replaces the one notification
     * instead of adding another.
     */
    private int notificationId = 1245;//状态通知ID
    private String version = "";
    private String logTag = "UpdateApkService";

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(logTag, "Service onBind");
        return null;
    }

    /**
     * Still runs on each start, because onStartCommand calls super.onStartCommand, whose default
     * implementation calls onStart.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        Log.e(logTag, "Service onStart");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(logTag, "Service onStartCommand");
        //创建状态栏通知显示下载进度
        notificationManager =
                (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        notification = new Notification();//创建一个Notification
        notification.flags = Notification.FLAG_ONGOING_EVENT;//设置为一个正在进行的通知
        notification.icon = android.R.drawable.stat_sys_download;//设置通知的图标
        notification.tickerText = getString(R.string.app_name) + " \u66f4\u65b0";//设置通知在状态栏显示的文字
        notification.defaults = Notification.DEFAULT_LIGHTS;// 使用默认闪光灯

        //创建一个RemoteViews，使用item_update布局作为该Notification的内容显示
        remoteViews = new RemoteViews(getPackageName(), com.pelrimex.hizhua.R.layout.item_update);
        getApplicationContext();

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, ActIndex.class), 0);
        // Both branches above API level 15 build the same notification with build(), which exists
        // only from API 16, so lower levels use getNotification().
        if (SystemInfo.getSdkInt() > Build.VERSION_CODES.M) {
            notification = new Notification.Builder(this)
                    .setContent(remoteViews)
                    .setAutoCancel(true)
                    .setContentText(getString(R.string.app_name) + " \u66f4\u65b0")
                    .setContentIntent(contentIntent)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setWhen(System.currentTimeMillis())
                    .build();
        } else if (SystemInfo.getSdkInt() > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            notification = new Notification.Builder(this)
                    .setContent(remoteViews)
                    .setAutoCancel(true)
                    .setContentText(getString(R.string.app_name) + " \u66f4\u65b0")
                    .setContentIntent(contentIntent)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setWhen(System.currentTimeMillis())
                    .build();
        } else {
            notification = new Notification.Builder(this)
                    .setContent(remoteViews)
                    .setAutoCancel(true)
                    .setContentText(getString(R.string.app_name) + " \u66f4\u65b0")
                    .setContentIntent(contentIntent)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setWhen(System.currentTimeMillis())
                    .getNotification();
        }
        //发送通知
        notificationManager.notify(notificationId, notification);

        // Service callbacks run on the main thread, so this handler does too, and toasts and
        // notification updates posted from the download thread happen there.
        progressHandler = new UpdateProgressHandler(Looper.myLooper(), this);
        // Draws the bar once at the current lastProgress, 0 on a first start, before any bytes
        // arrive.
        Message msg = progressHandler.obtainMessage(3, 0);
        progressHandler.sendMessage(msg);
        // Must be set before downloadApk starts, because the worker thread builds the file name
        // from version.
        version = intent.getStringExtra("version");
        downloadApk(intent.getStringExtra("url"));

        super.onStartCommand(intent, flags, startId);
        // a restart after the process was killed gets the same intent back, never a null one
        return START_REDELIVER_INTENT;
    }

    //消息对象
    class UpdateProgressHandler extends Handler {

        private Context context;

        public UpdateProgressHandler(Looper looper, Context context) {
            super(looper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Case 0 toasts obj, 2 installs the File in obj, 3 redraws from lastProgress and
            // ignores obj, 4 toasts obj, cancels the notification and stops the service.
            if (msg != null) {
                switch (msg.what) {
                    case 0://提示
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case 2://下载完成
                        // lastProgress is reset so a later start draws from 0, and the
                        // notification is cancelled before stopSelf.
                        InstallUtils.install(context, ((File) msg.obj).getPath(), null);
                        lastProgress = 0;
                        notificationManager.cancel(notificationId);
                        stopSelf();
                        break;
                    case 3://刷新进度
                        remoteViews.setTextViewText(com.pelrimex.hizhua.R.id.tvProcess, "\u5df2\u4e0b\u8f7d" + lastProgress + "%");
                        remoteViews.setProgressBar(com.pelrimex.hizhua.R.id.pbDownload, 100, lastProgress, false);
                        // Notifying again with the same id re-posts the notification with the new
                        // text and bar.
                        notification.contentView = remoteViews;
                        notificationManager.notify(notificationId, notification);
                        break;
                    case 4://出错
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        //失败了，取消通知并停止服务
                        notificationManager.cancel(notificationId);
                        stopSelf();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void downloadApk(final String url) {
        new Thread() {

            @Override
            public void run() {
                try {
                    Log.e(logTag, "\u5f00\u59cb\u4e0b\u8f7d\uff01");
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet get = new HttpGet(url);
                    HttpResponse response = httpClient.execute(get);
                    HttpEntity entity = response.getEntity();
                    // getContentLength is negative when the length is unknown; progress then goes
                    // negative, never gets 5 above lastProgress, and the bar does not move.
                    long length = entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        // A directory named by the device id string is made if missing; mkdir
                        // creates only that last level.
                        File file = new File(SessionManager.getInstance().getDeviceId());
                        if (!file.exists() && !file.isDirectory()) file.mkdir();

                        // The path is the device id string followed directly by hizhua, the
                        // version and .apk; an existing file is deleted and recreated so each
                        // download starts empty.
                        apkFile = new File(SessionManager.getInstance().getDeviceId() + "hizhua" + version + ".apk");
                        if (apkFile.exists()) apkFile.delete();
                        apkFile.createNewFile();

                        BufferedInputStream bufferedInputStream = new BufferedInputStream(is);
                        fileOutputStream = new FileOutputStream(apkFile);
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

                        byte[] buf = new byte[1024];
                        int ch = -1;
                        long count = 0;
                        // Reads up to 1024 bytes at a time until end of stream, or until cancelled
                        // is set.
                        while (((ch = bufferedInputStream.read(buf)) != -1) && !cancelled) {
                            bufferedOutputStream.write(buf, 0, ch);
                            count += ch;

                            // Example: length 2,000,000 and count 110,000 give 5.5, truncated to
                            // 5; with lastProgress 0 the gap is 5, so lastProgress becomes 5 and a
                            // redraw is posted, while smaller gaps post nothing.
                            int progress = (int) (((double) count / (double) length) * 100);
                            Log.d(logTag, "\u4e0b\u8f7d\u8fdb\u5ea6" + progress);

                            if ((progress - lastProgress) >= 5) {
                                lastProgress = progress;
                                Message msg = progressHandler.obtainMessage(3, progress);
                                progressHandler.sendMessage(msg);
                            }
                        }

                        // Closing the buffered stream writes its last bytes to the file before the
                        // install message is sent.
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        is.close();
                        bufferedInputStream.close();
                    }

                    if (!cancelled) {
                        Message msg = progressHandler.obtainMessage(2, apkFile);
                        progressHandler.sendMessage(msg);
                    } else {
                        apkFile.delete();
                    }
                } catch (ClientProtocolException e) {
                    Log.e(logTag, "\u4e0b\u8f7d\u5931\u8d25\uff011");
                    Message msg = progressHandler.obtainMessage(4, "\u4e0b\u8f7d\u66f4\u65b0\u6587\u4ef6\u5931\u8d25");
                    progressHandler.sendMessage(msg);
                } catch (IOException e) {
                    Log.e(logTag, "\u4e0b\u8f7d\u5931\u8d25\uff012" + e.getMessage());
                    Message msg = progressHandler.obtainMessage(4, "\u4e0b\u8f7d\u66f4\u65b0\u6587\u4ef6\u5931\u8d25");
                    progressHandler.sendMessage(msg);
                } catch (Exception e) {
                    Log.e(logTag, "\u4e0b\u8f7d\u5931\u8d25\uff013");
                    Message msg = progressHandler.obtainMessage(4, "\u4e0b\u8f7d\u66f4\u65b0\u6587\u4ef6\u5931\u8d25");
                    progressHandler.sendMessage(msg);
                }
            }

        }.start();
    }

    /**
     * Only the default teardown; the notification is cancelled and the service stopped in handler
     * cases 2 and 4.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
