/*
 * Wraps fastjson. Both parse methods catch any exception, print its stack trace and return null,
 * so each caller must check for null before use. toJson catches nothing, so fastjson's own
 * exceptions reach its caller.
 */
package com.xy.lib.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * fastjson wrappers. Unparseable text gives null instead of an exception.
 */
public class JsonUtils {
    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        try {
            return JSON.parseArray(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }
}
