package com.xy.lib.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.xy.lib.AppContext;
import com.xy.lib.listener.InstallCallBack;

import java.io.File;

/**
 * APK install, market and camera intents. From Android N on, files are shared through the
 * app's FileProvider ("<package>.fileprovider").
 */
public class InstallUtils {

    private static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Opens the system installer for the APK. The callback (may be null) hears whether the
     * installer could be started.
     */
    public static void install(Context context, String apkPath, InstallCallBack callBack) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(getFileUri(context, new File(apkPath)), "application/vnd.android.package-archive");
            context.startActivity(intent);
            if (callBack != null)
                callBack.onSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null)
                callBack.onFail(e);
        }
    }

    // Market page of this app.
    public static Intent getMarketIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppContext.context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Starts the camera writing to outPath; the result comes back to the Activity's
     * onActivityResult with requestCode.
     */
    public static void takePhoto(Context context, String outPath, int requestCode) {
        File file = new File(outPath);
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(context, file));
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
