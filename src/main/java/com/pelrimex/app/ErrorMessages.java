/*
 * Maps numeric error codes to user-facing text. Client-side codes are grouped by range and turned
 * into generic resource strings. Server-supplied texts are stored by code in a private
 * SharedPreferences file and looked up later, with a stored template under key "0" as the
 * fallback. saveErrors replaces the whole stored set, and reads and writes go through
 * AppContext.context, so that context must be set before any call. Clearing uses apply through a
 * reflection helper that falls back to commit.
 */
package com.pelrimex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.xy.lib.AppContext;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.util.ListUtil;
import com.xy.lib.util.StringUtils;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.Error;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ErrorMessages {

    /**
     * Client codes use 10xxx for general failures, 20xxx for missing data and 30xxx for a bad
     * request; the six-digit codes lie outside those ranges and get the generic text from
     * getErrorMessage.
     */
    public static class Code {

        public static final int token_invalid_queue = 10001;

        public static final int token_invalid_operate = 10002;

        public static final int login_return_data_invalid = 10003;
        
        public static final int login_wx_auth_denied = 10004;
        
        public static final int data_invalid_machine_apply = 10005;
        
        public static final int data_invalid_machine_detail = 10006;
        
        public static final int share_wx_auth_denied = 10007;
        
        public static final int photo_path_from_system_album_null = 10008;
        
        public static final int upgrade_error_down_file_fail = 10009;
        
        public static final int upgrade_error_install_fail = 10009;
        
        public static final int lock_machine_fail = 10010;
        
        public static final int machine_watch_mid_error = 10011;
        
        public static final int machine_watch_machine_info_error = 10012;
        
        public static final int machine_socket_operate_connect_error = 10013;
        
        public static final int machine_socket_operate_server_refuse = 10014;
        
        public static final int machine_socket_operate_time_out = 10015;
        
        public static final int machine_socket_operate_exception = 10016;
        
        public static final int machine_socket_queue_time_out = 10017;
        
        public static final int product_list_is_empty = 10018;

        public static final int no_data_machine_list = 20001;
        
        public static final int get_recharge_list_error = 20002;
        
        public static final int get_prize_list_error = 20003;
        
        public static final int get_mailing_list_error = 20004;
        
        public static final int bad_request = 30001;
        
        public final static int user_not_found = 190405;
        public static final int mailing_address_invalid = 190604;
        public static final int cp_not_enough = 190606;
        public final static int session_expire = 190106;
    }

    /**
     * Name of the preference file that holds server error texts, keyed by each code as a string.
     */
    private static String PREFERENCE_ERROR = "ErrorConfig";

    /**
     * Codes that need a new login: 33333 (no valid login, RemoteApi), session_expire and the
     * refused refresh codes 1002/1009/1012 (BaseActivity).
     */
    public static boolean isAuthError(int code) {
        return code == 33333 || code == Code.session_expire || code == 1002 || code == 1009 || code == 1012;
    }

    /**
     * The ranges exclude both ends, so 10000, 20000 and 30000 themselves fall to the last branch.
     * Example: 20002 gives the no-data text followed by 20002, 30001 gives only the bad-request
     * text, and 190106 gives the generic text followed by 190106.
     */
    public static String getErrorMessage(int code) {
        String error = "";
        if (code > 10000 && code < 20000) {
            error = ResourceUtil.getString4(R.string.error_common) + code;
        } else if (code > 20000 && code < 30000) {
            error = ResourceUtil.getString4(R.string.error_common_no_data) + code;
        } else if (code > 30000 && code < 40000) {
            error = ResourceUtil.getString4(R.string.error_common_bad_request);
        } else {
            error = ResourceUtil.getString4(R.string.error_common) + code;
        }
        return error;
    }

    /**
     * 根据code获取错误信息
     */
    public static String getErrorText(int errorCode) {
        // Stored texts are keyed by the code's decimal string, so 190604 is read from key
        // "190604".
        String error = getString(errorCode + "");
        if (StringUtils.isEmpty(error)) {
            // Key "0" holds a template whose format specifier receives the code; a stored "Error
            // %s" would turn code 404 into "Error 404".
            error = getString(0 + "");

            if (StringUtils.isEmpty(error)) {
                // When neither entry is stored, the generic resource text plus the code is used,
                // as getErrorMessage does for unmatched codes.
                error = ResourceUtil.getString4(R.string.error_common) + errorCode;
            } else {
                error = String.format(error, "" + errorCode);
            }
        }
        return error;
    }

    /**
     * An empty list leaves the stored texts unchanged; otherwise all entries are cleared first, so
     * codes absent from the new list lose their text.
     */
    public static void saveErrors(List<Error> list) {
        if (!ListUtil.isEmpty(list)) {
            clear(AppContext.context);
            for (int i = 0; i < list.size(); i++) {
                Error error = list.get(i);

                // Entries without a description are skipped and fall back to key "0" on lookup; a
                // repeated code keeps the last description written.
                if (!StringUtils.isEmpty(error.desc)) {
                    putString(error.code, error.desc);
                }
            }
        }
    }

    public static boolean putString(String key, String value) {
        // commit writes synchronously and returns whether the write succeeded, so each entry is
        // persisted before the loop continues.
        return getEditor().putString(key, value).commit();
    }

    public static String getString(String key) {
        // Returns null when the key is absent, which getErrorText treats as missing.
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return getSetting().getString(key, defaultValue);
    }

    private static SharedPreferences getSetting() {
        return AppContext.context.getSharedPreferences(PREFERENCE_ERROR, Context.MODE_PRIVATE);
    }

    private static Editor getEditor() {
        return getSetting().edit();
    }

    /**
     * Uses the given context rather than AppContext.context, but targets the same preference file.
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_ERROR, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.clear();
        // apply updates the in-memory preferences at once, even if the disk write is deferred, so
        // the puts that follow in saveErrors start from an empty set.
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     */
    private static class SharedPreferencesCompat {
        /**
         * Resolved once when the class loads; null if Editor has no apply method.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         */
        private static Method findApplyMethod() {
            try {
                Class<Editor> clz = Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         */
        public static void apply(Editor editor) {
            // A null method or any reflection failure falls through to commit, so the edit is
            // still written.
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }
    }

}
