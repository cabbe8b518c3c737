/*
 * Runs HTTP requests for subclasses off the main thread and returns each reply as a Message. Each
 * request method builds a Call, which execute records in calls and hands to a shared daemon thread
 * pool. Call.run opens the connection, writes any POST body and reads the reply, and parse turns
 * the reply into a RequestResult. deliver then posts to the main looper, where the call leaves
 * calls and the result reaches the listener unless cancel ran first or the listener was collected.
 * The calls set is shared across threads and is only touched under its own lock.
 */
package com.xy.lib.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.xy.lib.info.RequestResult;
import com.xy.lib.listener.DataServiceListener;
import com.xy.lib.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Base for request classes. Each request runs with HttpURLConnection on a worker thread; the reply
 * is parsed into a RequestResult and handed to the listener on the main looper as a Message whose
 * what is the caller's msgId.
 */
public abstract class BaseApi {
    /**
     * Http_OK is the one status that parse leaves without a filled-in message. Http_Error also
     * marks a reply that could not be read or parsed.
     */
    public static final int Http_OK = 200;
    public static final int Http_Error = 500;
    /**
     * Values are in milliseconds. A connect longer than 5s or a read stall longer than 15s throws,
     * and run turns that into a 500 result.
     */
    private static final int CONNECT_TIMEOUT = 5 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;
    private static final String CHARSET = "UTF-8";

    /**
     * One pool is shared by every BaseApi. Its cached threads grow with the number of concurrent
     * requests, and as daemon threads they do not keep the JVM alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BaseApi");
            t.setDaemon(true);
            return t;
        }
    });

    protected final String TAG = this.getClass().getSimpleName();
    // Held weakly, so a pending request does not keep the screen alive.
    private final WeakReference<DataServiceListener> listenerRef;
    /**
     * Bound to the main looper whichever thread builds the api, so delivery always happens on the
     * UI thread.
     */
    private final Handler handler;
    /**
     * Holds the calls that have started and not yet been delivered. It is guarded by synchronizing
     * on the set itself.
     */
    private final Set<Call> calls = new HashSet<>();

    public BaseApi(DataServiceListener listener) {
        listenerRef = new WeakReference<DataServiceListener>(listener);
        handler = new Handler(Looper.getMainLooper());
    }

    public WeakReference<DataServiceListener> getListenerRef() {
        return listenerRef;
    }

    /* ***************** Requests ----------------------------------------------------------------*/

    // GET of the url as given.
    protected void request(String url, int msgId) {
        execute(new Call("GET", url, msgId, null));
    }

    // GET with the params in the query string.
    protected void requestQuery(String url, int msgId, Map<String, String> params) {
        request(buildQueryUrl(url, params), msgId);
    }

    // POST of the params as application/x-www-form-urlencoded.
    protected void requestForm(String url, int msgId, Map<String, String> params) {
        // The body is encoded now, on the caller's thread, so later changes to params do not reach
        // the request.
        final byte[] body = encodeParams(params).getBytes(getCharset());
        execute(new Call("POST", url, msgId, "application/x-www-form-urlencoded; charset=" + CHARSET) {
            @Override
            void writeBody(OutputStream out) throws IOException {
                out.write(body);
            }
        });
    }

    // POST of a raw JSON body.
    protected void requestBody(String url, int msgId, String json) {
        // A null json still sends a POST with the JSON content type, but with an empty body.
        final byte[] body = (json == null ? "" : json).getBytes(getCharset());
        execute(new Call("POST", url, msgId, "application/json; charset=" + CHARSET) {
            @Override
            void writeBody(OutputStream out) throws IOException {
                out.write(body);
            }
        });
    }

    // POST multipart/form-data: every param as a text part, then the file under fileKey.
    protected void uploadFile(String url, int msgId, final Map<String, String> params,
                              final String fileKey, final File file) {
        // The boundary is made from the current time in milliseconds.
        final String boundary = "----BaseApi" + System.currentTimeMillis();
        execute(new Call("POST", url, msgId, "multipart/form-data; boundary=" + boundary) {
            @Override
            void writeBody(OutputStream out) throws IOException {
                StringBuilder sb = new StringBuilder();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // Null values are skipped as in encodeParams. Names and values are written
                        // as they are, without escaping.
                        if (entry.getValue() == null) continue;
                        sb.append("--").append(boundary).append("\r\n");
                        sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
                        sb.append(entry.getValue()).append("\r\n");
                    }
                }
                sb.append("--").append(boundary).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"").append(fileKey)
                        .append("\"; filename=\"").append(file.getName()).append("\"\r\n");
                sb.append("Content-Type: application/octet-stream\r\n\r\n");
                out.write(sb.toString().getBytes(getCharset()));
                // The file is read on the worker thread while the connection is open, and a
                // missing file throws, which becomes a 500 result.
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                // The closing boundary carries the trailing -- that ends the multipart body.
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(getCharset()));
            }
        });
    }

    // Stops every request not yet delivered; their replies are dropped.
    public void cancel() {
        List<Call> running;
        synchronized (calls) {
            running = new ArrayList<>(calls);
            // The set is cleared under the lock, so a call delivered after this finds nothing left
            // to remove.
            calls.clear();
        }
        for (Call call : running) {
            // The flag keeps both run and the posted delivery from reaching the listener, and
            // disconnect makes a blocked read or write fail sooner.
            call.canceled = true;
            HttpURLConnection conn = call.conn;
            // conn is null for a call that has not opened yet, and the flag alone then stops it.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /* ***************** Urls --------------------------------------------------------------------*/

    // Example: ("http://h/v1/notice", {a=1}) gives "http://h/v1/notice?a=1"; '&' if the url has a query.
    protected String buildUrl(String url, Map<String, String> params) {
        String query = encodeParams(params);
        // Null or empty params leave the url unchanged.
        if (query.length() == 0) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    protected String buildQueryUrl(String url, Map<String, String> params) {
        return buildUrl(url, params);
    }

    // k1=v1&k2=v2, url-encoded; null values are left out.
    private String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A null key or value drops the pair, so {a=1, b=null} gives "a=1".
                    if (entry.getKey() == null || entry.getValue() == null) continue;
                    if (sb.length() > 0) sb.append('&');
                    sb.append(URLEncoder.encode(entry.getKey(), CHARSET));
                    sb.append('=');
                    sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
                }
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this exception is not expected.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    private static Charset getCharset() {
        return Charset.forName(CHARSET);
    }

    /* ***************** Worker ------------------------------------------------------------------*/

    private void execute(Call call) {
        synchronized (calls) {
            // The call is recorded before the pool gets it, so cancel can reach a call that has
            // not started yet.
            calls.add(call);
        }
        executor.execute(call);
    }

    private class Call implements Runnable {
        final String method;
        final String url;
        final int msgId;
        final String contentType;
        /**
         * Marked volatile because cancel sets it on the caller's thread while the worker and main
         * threads read it.
         */
        volatile boolean canceled;
        /**
         * Published by perform so that cancel, running on another thread, can disconnect it.
         */
        volatile HttpURLConnection conn;

        Call(String method, String url, int msgId, String contentType) {
            this.method = method;
            this.url = url;
            this.msgId = msgId;
            this.contentType = contentType;
        }

        /**
         * Called only when contentType is non-null. The POST builders override it to write their
         * body, and a GET never calls it.
         */
        void writeBody(OutputStream out) throws IOException {
        }

        @Override
        public void run() {
            RequestResult result;
            try {
                result = perform();
            } catch (Exception e) {
                // No reply at all: 500 in both fields plus the error text.
                result = new RequestResult();
                result.status = Http_Error;
                result.httpStatus = Http_Error;
                result.message = e.getMessage();
            }
            // A call cancelled by now is dropped before logging or delivery, and one cancelled
            // later is still caught in deliver.
            if (canceled) return;
            LogUtils.error(TAG, "request url:" + url + " http status:" + result.httpStatus
                    + " code:" + result.code + " message:" + result.message);
            deliver(this, result);
        }

        private RequestResult perform() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            conn = connection;
            try {
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setUseCaches(false);
                connection.setRequestMethod(method);
                connection.setRequestProperty("Accept", "application/json");
                if (contentType != null) {
                    // setDoOutput is what allows getOutputStream to send a body.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentType);
                    OutputStream out = connection.getOutputStream();
                    try {
                        writeBody(out);
                    } finally {
                        out.close();
                    }
                }
                int status = connection.getResponseCode();
                // Statuses of 400 and above carry their body on the error stream. That stream can
                // be null, in which case readAll returns null and parse treats the body as empty.
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                String body = readAll(in);
                return parse(status, connection.getResponseMessage(), body);
            } finally {
                // Runs even when an exception is thrown, so the connection is released on every
                // path.
                connection.disconnect();
            }
        }
    }

    /**
     * A non-empty body is parsed into a RequestResult; one that fails to parse gets status 500. A
     * missing status (0) or an empty body takes the HTTP status. httpStatus always holds the HTTP
     * status, and a non-200 reply without a message gets the HTTP reason as its message.
     */
    private RequestResult parse(int status, String reason, String body) {
        RequestResult result = null;
        if (body != null && body.length() > 0) {
            try {
                // Fields missing from the JSON keep their defaults, so a body without a status
                // leaves it at 0.
                result = JSON.parseObject(body, RequestResult.class);
            } catch (Exception e) {
                LogUtils.error(TAG, "bad reply: " + e.getMessage());
                result = null;
            }
            if (result == null) {
                result = new RequestResult();
                result.status = Http_Error;
            } else if (result.status == 0) {
                result.status = status;
            }
        } else {
            result = new RequestResult();
            result.status = status;
        }
        result.httpStatus = status;
        if (status != Http_OK && (result.message == null || result.message.length() == 0)) {
            // For example, a 404 with reason "Not Found" and no message gets "HTTP 404 Not Found".
            result.message = "HTTP " + status + (reason == null ? "" : " " + reason);
        }
        return result;
    }

    private static String readAll(InputStream in) throws IOException {
        // A null stream gives null, which parse handles like an empty body.
        if (in == null) return null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            // The body is decoded only after it is fully read, so multi-byte characters split
            // across buffers stay intact.
            return new String(bos.toByteArray(), CHARSET);
        } finally {
            in.close();
        }
    }

    // Hands the result to the listener on the main looper, unless cancelled or the listener is gone.
    private void deliver(final Call call, final RequestResult result) {
        // Also set on the result, so the listener can read msgId from msg.obj as well as from
        // msg.what.
        result.what = call.msgId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (calls) {
                    // Removed here on the main thread whether or not the listener still exists.
                    calls.remove(call);
                }
                // A second check is needed because cancel can run between the worker's check and
                // this runnable.
                if (call.canceled) return;
                DataServiceListener listener = listenerRef.get();
                if (listener != null) {
                    Message msg = new Message();
                    msg.what = call.msgId;
                    msg.obj = result;
                    listener.sendMessage(msg);
                }
            }
        });
    }
}
