/*
 * Holds app-wide static state: the application context, directory paths resolved on first use,
 * screen dimensions, a randomly chosen background music resource, and groups of named constants.
 * init must run first, because every directory getter reads the stored context, and init also
 * resolves the cache directory at once. Each directory getter caches its path in a private static
 * field after the first call and returns that string while it is non-blank. Music selection keeps
 * the current resource id in musicId and avoids picking the same id twice in a row.
 */
package com.pelrimex.app;

import android.content.Context;
import android.os.Environment;

import com.pelrimex.common.RandomUtils;
import com.pelrimex.common.StringUtils;
import com.pelrimex.hizhua.R;

public class AppDataUtils {

    /**
     * Application context set by init; null until then, so any getter that reads it must run after
     * init.
     */
    public static Context context;
    
    public static final String path_head_tmp_name = "clip_temp.jpg";
    

    public static String app = "android_client";
    public static String appid = "android_client";
    public static String device = "2";
    public static String secret = "YOUR_APP_SECRET";

    /**
     * Empty means not yet resolved; getAppDir fills it on its first call.
     */
    private static String Dir_app = "";

    /**
     * Empty means not yet resolved; getDirCache fills it, and init triggers that.
     */
    private static String Dir_Cache = "";

    /**
     * Empty means not yet resolved; getFilesCache fills it on its first call.
     */
    private static String Dir_Files = "";

    /**
     * Defaults to zero until assigned, as does height.
     */
    public static int width = 0;

    public static int height = 0;

    /**
     * Candidate raw resources for background music; setMusicId chooses among them by index.
     */
    private static int[] musicIds = new int[] { R.raw.va, R.raw.bk_2, R.raw.bk_3 };

    /**
     * Zero means no track has been chosen yet, which getMusicId checks; Android resource ids are
     * never zero.
     */
    private static int musicId = 0;

    public static String channel_official = "webdl";

    public static int pageSize = 50;

    /**
     * Keeps the application context rather than the one passed in, so a short-lived context such
     * as an Activity is not held by a static field, then resolves and caches the cache directory
     * path.
     */
    public static void init(Context context) {
        AppDataUtils.context = context.getApplicationContext();
        getDirCache();
    }

    /**
     * Returns the external cache directory as an absolute path with no trailing slash, unlike
     * getDirCache, and has no fallback to internal storage.
     */
    public static String getAppDir() {
        if (!StringUtils.isBlank(Dir_app)) {
            return Dir_app;
        } else {
            Dir_app = context.getExternalCacheDir().getAbsolutePath();
            return Dir_app;
        }
    }

    /**
     * Returns the directory chosen by getDiskCacheDir with a slash appended, so callers can add a
     * file name directly, e.g. the cache path followed by path_head_tmp_name.
     */
    public static String getDirCache() {
        if (!StringUtils.isBlank(Dir_Cache)) {
            return Dir_Cache;
        } else {
            Dir_Cache = getDiskCacheDir() + "/";
            return Dir_Cache;
        }
    }

    /**
     * Same caching pattern as getDirCache, but built on the files directory from getDiskFilesDir.
     */
    public static String getFilesCache() {
        if (!StringUtils.isBlank(Dir_Files)) {
            return Dir_Files;
        } else {
            Dir_Files = getDiskFilesDir() + "/";
            return Dir_Files;
        }
    }

    private static String getDiskCacheDir() {
        final String cachePath;
        // External storage is used when it is mounted or built in; only a removable card that is
        // not mounted falls back to the internal cache directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    private static String getDiskFilesDir() {
        final String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            // An empty type yields the root of the app's external files directory rather than a
            // named subfolder.
            cachePath = context.getExternalFilesDir("").getPath();
        } else {
            cachePath = context.getFilesDir().getPath();
        }
        return cachePath;
    }

    public static final class ShareType {
        public final static int wx_friend = 1;// 微信好友
        public final static int wx_pyq = 2;// 微信朋友圈
    }

    public static final class SoundType {

        public final static int go = 1;
        public final static int grab = 2;
        public final static int grab_success = 3;
        public final static int grab_fail = 4;

    }

    /**
     * The three arrays are parallel: index i gives the normal icon, the selected icon and the
     * title of the same tab, so all three must keep four entries in the same order.
     */
    public static class Menu {

        public static final int[] Images = new int[] { R.drawable.img_menu_index, R.drawable.img_menu_game, R.drawable.img_menu_find,
                R.drawable.img_menu_mine };
        public static final int[] ImagesCheck = new int[] { R.drawable.img_menu_index_check, R.drawable.img_menu_game_check,
                R.drawable.img_menu_find_check, R.drawable.img_menu_mine_check };
        public static final String[] tittles = new String[] { "首页", "游戏", "发现", "我的" };
    }

    public static final class Activity_Type {

        public final static String name = "Activity_Type";
        public final static String my_videos = "my_videos";
        public final static String hot_videos = "hot_videos";

    }

    /**
     * Codes are kept as strings.
     */
    public static final class Sms_Type {

        public final static String Register = "100";
        public final static String Reset = "102";
        public final static String Bind = "103";
    }

    public static final class Preferences_Name {

        public final static String Session = "Session";

        public final static String UserInfo = "UserInfo";
        public final static String Danmu_O = "isDnaMuOpenO";
        public final static String PlayMusic = "PlayMusic";
        public final static String upgradeCodeTip = "upgradeCodeTip";

        public final static String machine = "PlayingMachine";
        
        public final static String errorCodeVersion = "errorCodeVersion";
        
        public final static String barrageTemplate = "barrageTemplate";
        
        public final static String DanMu = "isDanMuOpen";
        
    }

    public static final class Extra_Type_Activity {

        public final static String Name = "Action_Activity_Data_List_Type";
        public final static String Type_Recharge = "1";
        public final static String Type_Mailing = "2";
        public final static String Type_Prizes = "3";
    }

    public static final class Extra_Info_Modify {

        public final static String Name = "Action_Info_Modify";
        public final static String Nick_Modify = "1";
        public final static String Sex = "2";
        public final static String Phone = "3";
        public final static String Email = "4";

    }
    
    
    /** 该类用于通知指定对象更新 */
    public static final class NDefine {
        public final static String MqttMessage = "Notification_MqttMessage";
        public final static String MqttConnet = "Notification_MqttConnet";
        public final static String Notification_WatchQueueData = "Notification_WatchQueueData";
        public final static String SubscribeToTopic = "Notification_SubscribeToTopic";
        public final static String Login = "Notification_Login";
        public final static String Logout = "Notification_Logout";
        public final static String Notification_WXpay_Back = "Notification_WXpay_Back";
        public final static String Notification_User_Head_Change = "Notification_User_Head_Change";
        
        public final static String Notification_Login_WX_Back = "Notification_Login_WX_Back";
        public final static String Notification_WX_Back_Share = "Notification_WX_Back_Share";
        public final static String Notification_Login_Success_Back = "Notification_Login_Success_Back";
        /**
         * Holds the same string as Logout, so both names identify one notification.
         */
        public final static String Notification_Logout = "Notification_Logout";
    }

    public static final class Weixin {
        public final static String App_ID = "YOUR_WX_APP_ID";
        public final static String App_Secret = "YOUR_WX_APP_SECRET";
        public final static String MCH_ID = "";
    }

    public static final class Action {
        public final static String isFirstInstall = "isFirstInstall";
        public final static String Action_Name = "Action_From_To";
        public final static String MainAc_To_UserAc = "Action_MainAc_To_UserAc";
        public final static String MechineAc_To_ProductAc = "Action_MechineAc_To_ProductAc";
        public final static String MechineAc_To_MechineAc = "Action_MechineAc_To_MechineAc";
        public final static String To_UserActivity = "To_UserActivity";
        public final static String To_VideoActivity_My = "To_VideoActivity_My";
        public final static String Login_Again = "Login_Again";
        public final static String Login_2_Normal = "Login_2_Normal";
        public static final String Rest_PassWord = "Action_Rest_PassWord";
        
        public static final String Title = "Title";
        public static final String Url = "Url";
        
    }

    /**
     * Draws a position and takes its id unless it equals the current one; in that case it steps to
     * a neighbour, the previous entry for the last position and the next entry otherwise, so with
     * distinct ids the same track is never chosen twice in a row. Example with three ids: current
     * musicIds[2] and position 2 drawn gives musicIds[1]; current musicIds[0] and position 0 drawn
     * gives musicIds[1].
     */
    public static void setMusicId() {
        int musicPosition = RandomUtils.getRandom(0, musicIds.length);
        if (musicId != musicIds[musicPosition]) {
            musicId = musicIds[musicPosition];
        } else {
            if (musicPosition == musicIds.length - 1) {
                musicId = musicIds[musicPosition - 1];
            } else if (musicPosition == 0) {
                musicId = musicIds[musicPosition + 1];
            } else {
                musicId = musicIds[musicPosition + 1];
            }
        }
    }

    /**
     * Picks a track on first use; later calls return the same id until setMusicId runs again.
     */
    public static int getMusicId() {
        if (musicId == 0) {
            setMusicId();
        }
        return musicId;
    }

}
