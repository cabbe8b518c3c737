/*
 * Downloads one HTTP resource, either into memory as text or to a file on disk, and reports byte
 * progress through a listener. The constructor creates the connection object once.
 * downloadAsString, down and the size and file-name helpers all read from that same connection.
 * down streams the body into a ".tmp" file beside the target and passes the running byte count and
 * the total to the listener after every chunk. It then renames the temporary file to the target
 * path and signals completion.
 */
package com.pelrimex.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpFileDownloader {

    private final String TAG = "HttpFileDownloader";
    private HttpURLConnection urlcon;
    private String downloadUrl;
    private String pathSave;

    private int FinishedSize = 0; //完成的长度
    private int FileSize = 0;   //总长度

    private DownloadSizeListener listener;

    public interface DownloadSizeListener {
        void CompleteSize(int size, int total);

        void Completed(String path);
    }

    public HttpFileDownloader(String url, String savepath, DownloadSizeListener listener) {
        this.downloadUrl = url;
        this.pathSave = savepath;
        this.listener = listener;
        // Only the connection object is created here; openConnection does not contact the server,
        // which happens on the first read of the stream or headers.
        urlcon = getConnection();
    }

    /**
     * 以字符串形式读取下载内容
     */
    public String downloadAsString() {
        // Reads the whole body in 1024-char chunks with the platform default charset; any failure,
        // including a failed connect, yields null rather than a partial string.
        StringBuilder sb = new StringBuilder();
        try {
            InputStream is = urlcon.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            char[] temp = new char[1024];
            int n;
            while ((n = br.read(temp)) != -1) {
                sb.append(temp, 0, n);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return sb.toString();
    }

    /*
	 * 获得文件下载连接
	 */
    private HttpURLConnection getConnection() {
        URL url;
        HttpURLConnection urlcon = null;
        try {
            url = new URL(downloadUrl);
            urlcon = (HttpURLConnection) url.openConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlcon;
    }

    /*
     * 获得文件大小
     */
    private int getLength() {
        return urlcon.getContentLength();
    }

    public int getFileSize() {
        // Falls back to the Content-Length header, which is -1 when the server sends none, so
        // listeners can see a total of -1.
        return FileSize == 0 ? getLength() : FileSize;
    }

    public String down() {
        LogUtils.e(TAG, "开始下载：" + downloadUrl + "  pathSave:" + pathSave);
        String dir = FileUtils.getFolderPath(pathSave);
        if (!FileUtils.makeDirs(dir)) {
            LogUtils.e(TAG, "创建文件夹失败：" + dir);
        }

        //先把文件下载到临时文件，下载完之后再重命名为目标文件
        String pathTmp = pathSave + ".tmp";

        // Writing under a temporary name means the target path appears only after the whole body
        // has been received and renamed.
        File file = new File(pathTmp);
        FileOutputStream fos = null;
        String returnStr = null;
        InputStream is = null;
        try {
            is = urlcon.getInputStream();
            file.createNewFile();
            fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int b;
            while ((b = is.read(buf)) != -1) {
                // Example: chunks of 1024, 1024 and 300 bytes give progress calls with 1024, 2048
                // and 2348.
                FinishedSize += b;
                fos.write(buf, 0, b);
                if (listener != null)
                    listener.CompleteSize(FinishedSize, getFileSize());
            }
            is.close();
            FileUtils.rename(pathTmp, pathSave);
            if (listener != null)
                listener.Completed(pathSave);
        } catch (Exception e) {
            LogUtils.e("exception : ", "" + e.getMessage());
            // On failure the result is a failure message with the exception text; on success it
            // stays null, so callers treat null as success.
            returnStr = "下载失败：" + e.getMessage();
            if (urlcon != null) urlcon.disconnect();

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnStr;
    }


    /*
     * 获得文件名
     */
    private String getFileName() {
        String filename = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
        if ((filename == null || "".equals(filename.trim()))) {//如果获取不到文件名称
            // Walks headers by index until getHeaderField returns null, looking for
            // Content-Disposition; the regex keeps everything after "filename=" in the lowercased
            // value, so quotes or trailing parameters stay in the name.
            for (int i = 0; ; i++) {
                String mine = urlcon.getHeaderField(i);
                if (mine == null) break;
                if ("content-disposition".equals(urlcon.getHeaderFieldKey(i).toLowerCase())) {
                    Matcher m = Pattern.compile(".*filename=(.*)").matcher(mine.toLowerCase());
                    if (m.find()) return m.group(1);
                }
            }
            filename = UUID.randomUUID() + ".tmp";//默认取一个文件名
        }
        return filename;
    }

}
