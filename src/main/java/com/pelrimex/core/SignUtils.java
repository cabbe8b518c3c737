/*
 * Signs request parameter maps. It adds appid, a seconds timestamp, a random nonce and a device
 * field, then computes an MD5 signature over them and stores it under "sign". The signature is
 * built by sorting the parameter names (leaving out "sign"), joining each name with its non-empty
 * value, wrapping the result in the secret on both sides and hex-encoding the MD5 digest. The two
 * public entry points differ only in whether they start from an empty map or the caller's map.
 */
package com.pelrimex.core;

import com.xy.lib.util.LogUtils;
import com.xy.lib.util.StringUtils;
import com.pelrimex.app.AppConfig;
import com.xy.lib.ByteEncoder;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignUtils {
    /**
     * One shared generator for every nonce; each nonce is drawn from 0 to 9999 before encoding.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();
    /**
     * Writes into and returns the same map, so params must be mutable and the caller's map is
     * changed. The four added fields overwrite any existing entries with the same names, and the
     * signature is computed only after all of them are in place, so they are signed too.
     */
    public static Map<String, String> addSignature(String channel, String appSecret, String device, Map<String, String> params) {
        final String appId = channel;
        params.put("appid", appId);
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("nonce", randomNonce().toLowerCase());
        params.put("device", device);
        String sign = computeSign(appSecret, params);
        params.put("sign", sign);
        return params;
    }

    public static Map<String, String> buildSignedParams() {
        final String channel = AppConfig.clientChannel;
        final String appSecret = AppConfig.appSecret;
        // The "device" field is filled from AppConfig.apiVersion.
        final String device = AppConfig.apiVersion;
        return addSignature(channel, appSecret, device, new HashMap<String, String>());
    }

    /**
     * Signs the caller's own map in place, using the same configuration values as
     * buildSignedParams.
     */
    public static Map<String, String> signParams(Map<String, String> params) {
        final String channel = AppConfig.clientChannel;
        final String appSecret = AppConfig.appSecret;
        final String device = AppConfig.apiVersion;
        return addSignature(channel, appSecret, device, params);
    }

    /**
     * Key names are compared with String's natural order, so uppercase names sort before lowercase
     * ones. For example, {b=2, a=1, c=""} yields "a1b2", because c is dropped for its empty value.
     */
    private static String computeSign(String key, Map<String, String> params) {
        Object[] keys = params.keySet().toArray();
        List<String> paramNames = new ArrayList<String>();
        for (int i = 0; i < keys.length; i++) {
            String paramName = (String) keys[i];
            if (!"sign".equals(paramName)) {
                paramNames.add(paramName);
            }
        }
        // 参数名按照字母表排序
        Collections.sort(paramNames);

        StringBuffer sb = new StringBuffer();
        String paramName;
        String paramData;
        for (Object paramObject : paramNames) {
            paramName = (String) paramObject;
            paramData = params.get(paramName);
            if (!StringUtils.isEmpty(paramData)) {
                sb.append(paramName + paramData);
            }
        }
        String signContent = sb.toString();

        return md5WithKey(key, signContent);
    }

    /**
     * With key "k" and content "a1b2", the digested string is "ka1b2k".
     */
    private static String md5WithKey(String key, String signContent) {
        StringBuffer sb = new StringBuffer(key);
        sb.append(signContent);
        sb.append(key);
        return md5Hex(sb.toString());
    }

    private static String md5Hex(String signContent) {
        String sign;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(signContent.getBytes("UTF-8"));

            byte b[] = md5.digest();
            StringBuffer buf = new StringBuffer();
            // Each signed byte is shifted into 0 to 255 and padded to two hex digits, so -1
            // becomes "ff" and 10 becomes "0a", giving 32 characters for an MD5 digest.
            for (int offset = 0; offset < b.length; offset++) {
                int i = b[offset];
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toString(i, 16));
            }
            sign = buf.toString().toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            sign = "";
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            sign = "";
        }
        LogUtils.error("sign:{}", sign);
        return sign;
    }

    /**
     * The nonce is the decimal text of a number below 10000, passed through ByteEncoder;
     * addSignature lowercases the result.
     */
    private static String randomNonce() {
        int code = NONCE_RANDOM.nextInt(10000);
        return ByteEncoder.encode(String.valueOf(code).getBytes());
    }
}
