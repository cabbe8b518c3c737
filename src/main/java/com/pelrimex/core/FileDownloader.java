/*
 * Downloads one URL to a local file on a background thread and reports progress to a
 * DownloadListener. start() builds the target path under a directory named by the device id and
 * calls onStart. A worker thread then streams the response to disk, while a Timer reads the shared
 * totalBytes and downloadedBytes fields and posts onLoading every 200 ms. The worker ends with
 * onComplete or onFail, then closes the streams and stops the timer. The Context must be an
 * Activity, because onLoading, onComplete and onFail are all posted through runOnUiThread.
 */
package com.pelrimex.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelrimex.app.SessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class FileDownloader {

    /**
     * Written by the worker thread and read by the timer task; it is only updated when the content
     * length is positive, so it stays 0 for responses of unknown length.
     */
    private int downloadedBytes;
    /**
     * Replaced by getContentLength() once connected, which gives -1 when the server sends no
     * length.
     */
    private int totalBytes = 1;

    private Context context;
    private Timer progressTimer;
    private String url;
    private String fileName;
    /**
     * Set after the last chunk is written, so timer ticks that are still queued no longer report
     * onLoading once the data is on disk.
     */
    private boolean finished = false;
    private DownloadListener listener;
    /**
     * Per instance; each start() of this instance replaces it.
     */
    private File targetFile;
    private String dirPath;

    private TimerTask progressTask;

    public FileDownloader(Context context, String url, String fileName, DownloadListener listener) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.listener = listener;

        // The device id is used as the directory path, and start() appends fileName to it directly
        // with no separator.
        dirPath = SessionManager.getInstance().getDeviceId() ;
    }

    public void start() {
        // With an empty URL, or when the directory below can't be created, start() returns without
        // calling any listener method.
        if (TextUtils.isEmpty(url))
            return;
        targetFile = new File(dirPath);
        if (!targetFile.exists()) {
            if (!targetFile.mkdirs()) {
                return;
            }
        }

        // Plain string concatenation: a dirPath of "dl/" and a fileName of "a.bin" give
        // "dl/a.bin".
        targetFile = new File(dirPath + fileName);
        if (listener != null)
            listener.onStart();

        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                HttpURLConnection c = null;

                try {
                    URL u = new URL(url);
                    c = (HttpURLConnection) u.openConnection();
                    c.setConnectTimeout(10 * 1000);
                    c.setReadTimeout(10 * 1000);
                    c.connect();
                    is = c.getInputStream();
                    fos = new FileOutputStream(targetFile);

                    totalBytes = c.getContentLength();
                    startProgressTimer();

                    byte[] buffer = new byte[1024];
                    int read = 0;
                    int count = 0;
                    // Copies in 1 KB chunks; count is the running total of bytes written so far.
                    while ((read = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, read);
                            count += read;
                            if (totalBytes > 0) {
                                downloadedBytes = count;
                            }
                    }

                    finished = true;
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onComplete(targetFile.getPath());
                                // Clearing the listener makes this the last callback, so a later
                                // timer tick or failure post finds it null and does nothing.
                                listener = null;
                            }
                        }
                    });

                } catch (final Exception e) {
                    e.printStackTrace();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFail(e);
                                listener = null;
                            }
                        }
                    });
                } finally {
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                        if (c != null)
                            c.disconnect();
                    } catch (IOException ignored) {
                    }

                    // Runs on success and on failure alike, so the timer never outlives the worker
                    // thread.
                    stopProgressTimer();
                }
            }
        }).start();
    }


    private void startProgressTimer() {
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && !finished)
                            listener.onLoading(totalBytes, downloadedBytes);
                    }
                });
            }
        };

        // The first tick runs at once and later ones every 200 ms on the Timer's own thread, and
        // each tick switches to the UI thread before it touches the listener.
        progressTimer.schedule(progressTask, 0, 200);
    }

    private void stopProgressTimer() {
        if (progressTimer != null && progressTask != null) {
            progressTask.cancel();
            progressTimer.cancel();
            progressTask = null;
            progressTimer = null;
        }
    }

    public interface DownloadListener {
        void onStart();

        void onLoading(long totalSize, long downloadedSize);

        void onComplete(String path);

        void onFail(Exception e);
    }
}
