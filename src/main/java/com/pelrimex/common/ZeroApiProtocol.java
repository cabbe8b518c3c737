/*
 * Signs and verifies request parameters with a shared secret. buildSign() adds the app id, a
 * timestamp in seconds, a random nonce and the device to the caller's map, then stores a signature
 * under "sign". buildParams() produces that signature: it takes every key except "sign", sorts the
 * keys, joins each key with its non-empty value, wraps the result in the secret on both sides and
 * takes its MD5 hex digest. matches() recomputes the same value and compares it with the stored
 * one.
 */
package com.pelrimex.common;

import com.pelrimex.app.AppDataUtils;
import com.pelrimex.pay.MD5;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * @description 签名工具类 在接口调用时使用
 */
public class ZeroApiProtocol {

	public static final String APP_ID_KEY = "appid";

	public static final String TIMESTAMP_KEY = "timestamp";

	public static final String NONCE_KEY = "nonce";

	public static final String DEVICE_kEY = "device";

	public static final String SIGN_KEY = "sign";

	/**
	 * One shared SecureRandom supplies the 16 random bytes for each nonce.
	 */
	private static final SecureRandom NONCE_RANDOM = new SecureRandom();
	
	
	/**
     * build sign params
     */
    public static Map<String, String> buildSign(String appId,String appSecret, String device,Map<String, String> signParams) {
        // Writes into the given map, so the caller must pass a mutable map; existing entries with
        // these keys are overwritten.
        signParams.put(APP_ID_KEY, appId);
        signParams.put(TIMESTAMP_KEY,
                String.valueOf(System.currentTimeMillis() / 1000));
        signParams.put(NONCE_KEY, genNonceStr().toLowerCase());
        signParams.put(DEVICE_kEY, device);
        String signContent = buildParams(appSecret, signParams);
        signParams.put(SIGN_KEY, signContent);
        return signParams;
    }
    /**
     * build sign params
     */
    public static Map<String, String> buildSign(Map<String, String> signParams) {
    	// Uses the app id, secret and device held in AppDataUtils.
    	return buildSign(AppDataUtils.appid,AppDataUtils.secret,AppDataUtils.device,signParams);
    }

    /**
     * matches sign params
     */
    public static Boolean matches(String appSecret,
            Map<String, String> signParams) {

        // The map must already contain a "sign" entry, because its value is dereferenced for the
        // comparison.
        String noSign = signParams.get(SIGN_KEY);

        String signParamsStr = buildParams(appSecret, signParams);
        return noSign.equals(signParamsStr);
    }

    /**
     * build sign from sorted params
     */
    private static String buildParams(String appSecret,Map<String, String> params) {
        Object[] signKeyArr = params.keySet().toArray();

        List<String> tmpSignParams = new ArrayList<String>();
        for (int i = 0; i < signKeyArr.length; i++) {
            // The "sign" entry is left out, so a map that already carries its signature hashes the
            // same as it did before signing.
            if (!SIGN_KEY.equals((String) signKeyArr[i])) {
                tmpSignParams.add((String) signKeyArr[i]);
            }

        }
        // Keys are sorted by natural String order, so the signature does not depend on the map's
        // iteration order.
        Collections.sort(tmpSignParams);

        StringBuffer signContent = new StringBuffer();
        for (String key : tmpSignParams) {
            String _v = params.get(key);
            // Empty values are skipped entirely, key included: {b="2", a="1", c=""} becomes
            // "a1b2".
            if (!StringUtils.isEmpty(_v)) {
                signContent.append(key + _v);
            }
        }
        return buildSecret(appSecret,signContent.toString());
    }

    /**
     * build secret
     */
    private static String buildSecret(String appSecret,String signParamsStr) {
        // With secret S and content "a1b2", the hashed text is "Sa1b2S".
        StringBuffer signContent = new StringBuffer(appSecret);
        signContent.append(signParamsStr);
        signContent.append(appSecret);
        return hash(signContent.toString());
    }

    /**
     * do hash
     */
    private static String hash(String signContent) {
        String sign = "";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(signContent.getBytes("UTF-8"));
            byte b[] = md.digest();

            StringBuffer buf = new StringBuffer();
            for (int offset = 0; offset < b.length; offset++) {
                // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, so
                // byte 0x0a becomes "10a" and then "0a", giving 32 characters for the 16-byte MD5.
                buf.append(Integer.toString((b[offset] & 0xff) + 0x100, 16).substring(1));
            }
            // If MD5 or UTF-8 is unavailable, the empty string is returned as the signature.
            sign = buf.toString().toLowerCase();
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.e("sign:{}", sign);

        return sign;
    }   
    
    /**
     * 生成随机数
     */
    private static String genNonceStr() {
    	// The nonce is MD5.getMessageDigest of 16 fresh random bytes; buildSign lower-cases it.
    	byte[] seed = new byte[16];
    	NONCE_RANDOM.nextBytes(seed);
    	return MD5.getMessageDigest(seed);
    }  
    
}
