/*
 * Sends HTTP requests through two clients and turns each outcome into a RequestResult that is
 * posted as an android Message to a listener held by soft reference. getData and postData go
 * through the AsyncHttpClient, which carries the headers added by setAuth. get, post and postJson
 * go through the OkHttpClient, which gets none of those headers. Each caller passes a `what` code
 * that becomes Message.what, so the listener can tell its requests apart. The two private
 * sendMessage overloads fill status and httpStatus by different rules. A message is delivered only
 * while the listener is still reachable.
 */
package com.pelrimex.base;

import android.net.Uri;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelrimex.app.AppDataUtils;
import com.pelrimex.app.HzApplication;
import com.pelrimex.common.HmacShaUtils;
import com.pelrimex.common.LogUtils;
import com.pelrimex.common.NetworkUtils;
import com.pelrimex.common.StringUtils;
import com.pelrimex.info.RequestResult;
import com.pelrimex.info.UserInfo;
import com.pelrimex.listener.DataServiceListener;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

public class BaseHttpRequest {
    public static final int Http_OK = 200;
    /**
     * Written into results when a body cannot be parsed or an OkHttp call fails or has no
     * response.
     */
    public static final int Http_Error = 500;
    // 默认请求超时时间
    public int REQUEST_TIMEOUT = 5 * 1000;
    /**
     * Once the listener has been garbage collected, results are dropped without notice.
     */
    private SoftReference<DataServiceListener> softDataServiceListener = null;
    protected final String TAG = this.getClass().getSimpleName();
    protected AsyncHttpClient client;
    protected OkHttpClient mOkHttpClient;

    public BaseHttpRequest(DataServiceListener dataServiceListener) {
        softDataServiceListener = new SoftReference<DataServiceListener>(
                dataServiceListener);

        // Uses ports 80 and 443 for plain and TLS connections.
        client = new AsyncHttpClient(true, 80, 443);
        client.setTimeout(REQUEST_TIMEOUT);
        mOkHttpClient = new OkHttpClient();
    }

    public SoftReference<DataServiceListener> getSoftDataServiceListener() {
        return softDataServiceListener;
    }

    /**
     * Adds headers to the shared AsyncHttpClient, so they apply to later getData and postData
     * calls, not to the OkHttp methods. The X-AUTH header is added only when a user with a
     * non-zero uid exists. It signs app, device, a millisecond nonce and uid with
     * HmacShaUtils.HmacSHA1EncryptV2, keyed by the user's session string.
     */
    protected void setAuth(){
        UserInfo user = HzApplication.getAppData().getUserInfo();
        if(user != null && user.getUid() != 0){
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("app", AppDataUtils.app);
            params.put("device", AppDataUtils.device);
            params.put("nonce", "" + System.currentTimeMillis());
            params.put("uid", "" + user.getUid());
            String sign = HmacShaUtils.HmacSHA1EncryptV2(params,
                    user.getSession().getSession());
            // Added only after signing, so the signature is not part of its own input.
            params.put("sign", sign);

            // Joins the pairs in HashMap iteration order, which is unspecified, and values are not
            // URL-encoded; for example "&app=a&uid=7" becomes "app=a&uid=7" once substring(1)
            // drops the leading '&'.
            String s = "";
            Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                java.util.Map.Entry<String, String> entry = iter.next();
                s += "&" + entry.getKey() + "=" + entry.getValue();
            }
            s = s.substring(1, s.length());
            LogUtils.e("http auth:", s);
            s = "MCA_V1 " + s;
            client.addHeader("X-AUTH", s);
        }
        // These two headers are added whether or not a user is logged in.
        client.addHeader("format", "json");
        client.addHeader("X-SPREAD", "MCAP_V1 recmdCode=OFFICIAL&spreadWay=OFFICIAL");
    }

    /**
     * Each map contributes its "key" and "value" entries as one pair. A null or empty list gives
     * an empty result, and any map whose pair construction throws is skipped while the rest are
     * kept.
     */
    protected ArrayList<NameValuePair> getNameValuePair(
            List<HashMap<String, String>> list) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    HashMap<String, String> hashmap = list.get(i);
                    params.add(new BasicNameValuePair(hashmap.get("key"),
                            hashmap.get("value")));
                } catch (Exception e) {
                    continue;
                }
            }
        }

        return params;
    }

    /**
     * Builds a form-encoded OkHttp body from every map entry; the map must be non-null, since it
     * is iterated without a check.
     */
    protected RequestBody getRequestBody(Map<String, String> params) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            formBuilder.add(entry.getKey(), entry.getValue());
        }
        return formBuilder.build();
    }

    protected String getUrlWithParams(String url, Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            StringBuilder parameterBuffer = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                parameterBuffer.append("&");
                parameterBuffer.append(entry.getKey());
                parameterBuffer.append("=");
                parameterBuffer.append(Uri.encode(entry.getValue()));
            }
            String str = parameterBuffer.toString();
            url += url.contains("?") ? str : str.replaceFirst("&", "?");
        }
        return url;
    }

    private void setAuthorization(HttpRequestBase httpRequest) {
        httpRequest.addHeader("Accept-Encoding", "gzip");
    }

    /**
     * Asynchronous GET through the AsyncHttpClient. Success passes the body bytes and failure
     * passes the throwable, so both end in a message tagged with `what`.
     */
    protected void getData(final String url,final int what) {
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                sendMessage2Activity(url, what, statusCode, bytes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                sendMessage2Activity(url, what, statusCode, throwable);
            }
        });
    }

    /**
     * Same flow as getData, but posts the given RequestParams.
     */
    protected void postData(final String url, final int what, RequestParams params) {
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                sendMessage2Activity(url, what, statusCode, bytes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                sendMessage2Activity(url, what, statusCode, throwable);
            }
        });
    }

    /**
     * Form-encodes the map and sends it through the OkHttp post below.
     */
    protected void post(final String url, final int what, Map<String, String> params){
        post(url, what, getRequestBody(params));
    }

    /**
     * Sends the string as the raw body with a UTF-8 JSON content type.
     */
    protected void postJson(final String url, final int what, String json){
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        post(url, what, body);
    }

    /**
     * Enqueues the call on OkHttp. Only IOException failures reach onFailure with a null response;
     * every response, including non-2xx codes, goes to onResponse.
     */
    protected void post(final String url, final int what, RequestBody body){
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendMessage(url, what, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                sendMessage(url, what, response, null);
            }
        });
    }

    protected void get(final String url, final int what){
        Request.Builder requestBuilder = new Request.Builder()
                .url(url);
        requestBuilder.method("GET",null);
        Request request = requestBuilder.build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendMessage(url, what, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                sendMessage(url, what, response, null);
            }
        });
    }

    /**
     * Appends the map as a query string, then issues a plain OkHttp GET.
     */
    protected void get(final String url, final int what, Map<String, String> params) {
        get(getUrlWithParams(url, params), what);
    }

    /**
     * Blocks the calling thread for up to 5000 ms while a DNSLookupThread resolves the URL's host.
     * An interrupt is only logged, and getIP is still read. Returns null without a lookup when the
     * URL or its host is empty.
     */
    protected String getIpByHost(String url) {
        String ip = null;
        if (!StringUtils.isEmpty(url)) {
            String host = NetworkUtils.getDomain(url);
            if (!StringUtils.isEmpty(host)) {
                NetworkUtils.DNSLookupThread iplook = new NetworkUtils.DNSLookupThread(host);
                iplook.start();
                try {
                    iplook.join(5000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                ip = iplook.getIP();
            }
        }
        return ip;
    }

    /**
     * Failure path: logs the throwable's message and forwards a null body, so the result carries
     * only the HTTP status.
     */
    public void sendMessage2Activity(String url, int what, int status, Throwable throwable) {
        LogUtils.e(TAG, throwable.getMessage());
        sendMessage(url, what, status,
                null);
    }

    public void sendMessage2Activity(String url, int what, int status, byte[] response) {
        sendMessage(url, what, status, response);
    }

    /**
     * A non-empty body that parses keeps its own status, unless that status is 0; then the HTTP
     * status replaces it, so {"status":0} with HTTP 200 gives status 200. An unparsable body gives
     * status 500, and an empty body gives the HTTP status. what and httpStatus are always set, and
     * the message is sent even when what is 0.
     */
    private void sendMessage(String url, int what, int status, byte[] bytes) {
        RequestResult result = null;
        String re = StringUtils.toString(bytes);
        LogUtils.e(TAG, "request url:" + url + "\r\n" + "http status：" + status + "\r\n" + "response:" + re);

        if (!StringUtils.isEmpty(re)) {
            if (!StringUtils.isEmpty(re))
                try {
                    result = JSON.parseObject(re, RequestResult.class);
                } catch (JSONException e) {
                    result = null;
                    e.printStackTrace();
                }

            if (result == null) {
                result = new RequestResult();
                result.status = Http_Error;
            } else {
                if (result.status == 0) {
                    result.status = status;
                }
            }
        } else {
            result = new RequestResult();
            result.status = status;
        }
        result.what = what;
        result.httpStatus = status;
        Message msg = new Message();
        msg.what = what;
        msg.obj = result;
        if (getSoftDataServiceListener() != null
                && getSoftDataServiceListener().get() != null) {
            getSoftDataServiceListener().get().sendMessage(msg);
        }
    }

    /**
     * An IOException gives status and httpStatus 500 with the exception message. For a response,
     * the body is read only when the code is 2xx. A body that parses gets status and httpStatus
     * set to the HTTP code, replacing any status it carried. A non-2xx response such as 404 keeps
     * status 404 and httpStatus 500. A parse failure sets both to 500.
     */
    private void sendMessage(String url, int what, Response response, IOException e) {
        RequestResult result = null;
        if (e != null) {
            result = new RequestResult();
            result.httpStatus = Http_Error;
            result.status = Http_Error;
            result.message = e.getMessage();
        } else if (response != null) {
            result = new RequestResult();
            result.status = response.code();
            result.httpStatus = Http_Error;
            result.what = what;
            String re = null;
            if (response.isSuccessful()) {
                try {
                    re = response.body().string();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (!StringUtils.isEmpty(re)) {
                try {
                    result = JSON.parseObject(re, RequestResult.class);
                } catch (JSONException e1) {
                    result = null;
                    e1.printStackTrace();
                }

                if (result == null) {
                    result = new RequestResult();
                    result.status = Http_Error;
                    result.httpStatus = Http_Error;
                } else {
                    result.status = response.code();
                    result.httpStatus = response.code();
                }
            }
        } else {
            result = new RequestResult();
            result.httpStatus = Http_Error;
            result.status = Http_Error;
            result.message = "Unknown Error";
        }


        LogUtils.e(TAG, "request url:" + url + "\r\n" + "http status：" + (null != response ? response.code():Http_Error) + "\r\n" +
                "code:" + result.code + "\r\n" +
                "message:" + result.message + "\r\n" +
                "code:" + result.total + "\r\n" +
                "total:" + result.data);
        // A what of 0 suppresses delivery, so a request can be sent with no listener message.
        if (what != 0) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = result;
            if (getSoftDataServiceListener() != null
                    && getSoftDataServiceListener().get() != null) {
                getSoftDataServiceListener().get().sendMessage(msg);
            }
        }
    }

    /**
     * Logged in means user info exists with a non-zero uid, the same test setAuth uses.
     */
    protected boolean isLogin(){
        UserInfo userInfo = HzApplication.getAppData().getUserInfo();
        if(userInfo != null && userInfo.getUid()!= 0){
            return true;
        }
        return false;
    }
}
