/*
 * Lets the user replace their profile picture. An image from the album or the camera is sent to
 * ClipImageActivity for cropping, and the cropped file is shown and kept in path. The operate
 * button uploads that file. The URL in the upload reply is then set on the app-wide UserBaseInfo
 * and sent in a save-user-info request, and a successful save updates the cached UserInfo, posts a
 * head-change notification and finishes. Request codes 1 to 3 route picker, camera and crop
 * results in onActivityResult, while network replies return through receiveMessage under the two
 * message codes above 10000.
 */
package com.pelrimex.hizhua;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrimex.util.ApkInstaller;
import com.pelrimex.util.FileUtil;
import com.pelrimex.util.JsonUtil2;
import com.pelrimex.util.LogUtil;
import com.pelrimex.util.PermissionChecker;
import com.pelrimex.util.ResourceUtil;
import com.pelrimex.util.ScreenUtil;
import com.pelrimex.util.StringUtil;
import com.pelrimex.util.UserManager;
import com.pelrimex.util.ViewUtil;
import com.pelrimex.app.AppConfig;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.callback.PermissionCallback;
import com.pelrimex.info.RequestResult;
import com.pelrimex.info.UserBaseInfo;
import com.pelrimex.info.UserInfo;

import java.io.File;

public class HeadPortraitActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both codes are above 10000, which receiveMessage treats as network replies carrying a
     * RequestResult.
     */
    private final int Msg_Upload=10001;
    private final int Msg_SaveUserInfo=10002;

    private final int START_ALBUM_REQUESTCODE = 1;
    private final int CAMERA_WITH_DATA = 2;
    private final int CROP_RESULT_CODE = 3;
    /**
     * Extra key for the image path sent to the crop screen; the crop result returns the cropped
     * path under crop_image.
     */
    private static final String KEY = "path";    //传给裁剪页面的图片路径

    @BindView(R.id.iv_headimg) ImageView  iv_headimg;
    private PermissionChecker permissions;

    /**
     * Path of the last crop result; uploadFile sends this file and asks the user to pick one when
     * it is blank.
     */
    private String        path;
    UserBaseInfo mUserBaseInfo;

    @Override protected void receiveMessage(Message msg) {
        RequestResult result=null;
        if (msg.what > 10000) {
            result = (RequestResult) msg.obj;
            closeProgressDialog();
            // httpStatus is the transport result; the reply's own status field is checked
            // separately in each handler.
            if (result.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }
            if (result.data != null) {
                LogUtil.print(TAG, StringUtil.toJson(result.data));
            }
        }

        switch (msg.what) {
        case Msg_Upload:
            handleUpload(result);
            break;
        case Msg_SaveUserInfo:
            handleSaveUserInfo(result);
            break;
        default:
            break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_portrait);
        init();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    private void init() {
        ButterKnife.bind(this);
        initTopBarBack("头像修改");
        mUserBaseInfo = getApp().getUserBaseInfo();
        // Sets the image view's width to the screen width minus 20 dp.
        ViewUtil.setWidth(iv_headimg, ScreenUtil.screenWidth() - ScreenUtil.dp2px(20.0F));
        getImageLoader().load(mUserBaseInfo.getImgUrl(), iv_headimg);
        findViewById(R.id.bt_operate).setOnClickListener(this);
        findViewById(R.id.bt_album).setOnClickListener(this);
        findViewById(R.id.bt_camera).setOnClickListener(this);
        permissions=new PermissionChecker(this);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled picker or crop, do nothing and leave
        // path as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case CROP_RESULT_CODE:   // 裁剪返回
                path = data.getStringExtra("crop_image");   //裁剪后的图片路径
                if (StringUtil.isEmpty(path)) {
                    showToast(R.string.error_app);
                    return;
                }
                File file = new File(path);
                if (file == null || !file.exists()) {
                    showToast(R.string.error_app);
                    return;
                }
                // The crop result is only displayed here; nothing is uploaded until the operate
                // button is pressed.
                getImageLoader().load(file,iv_headimg );
                break;
            case START_ALBUM_REQUESTCODE: {
                // The picked URI is turned into a file path before cropping; an empty path shows
                // error message 10019 and stops.
                String imgPath=FileUtil.getPathFromUri(this, data.getData());
                if(StringUtil.isEmpty(imgPath)) {
                    showDialogTips(ErrorMessages.getMessage(10019));
                    return;
                }
                log("imgpath:" + imgPath);
                mIntent = new Intent(this, ClipImageActivity.class);
                mIntent.putExtra(KEY, imgPath);
                startActivityForResult(mIntent, CROP_RESULT_CODE);
            }
            break;
            case CAMERA_WITH_DATA: {
                // This must match the file name startCapture gives the camera, because the photo
                // is read from there.
                String imgpath =AppConfig.getDir()+"clip_temp.jpg";
                log("拍照返回的路径："+ imgpath);
                mIntent = new Intent(this, ClipImageActivity.class);
                mIntent.putExtra(KEY, imgpath);
                startActivityForResult(mIntent, CROP_RESULT_CODE);
            }
            break;
            default:
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_operate:
            uploadFile();
            break;
        case R.id.bt_album://从相册选择
            // No permission names are passed here, unlike the camera case, which asks for storage
            // and camera.
            permissions.request(new PermissionCallback() {
                @Override public void isSuccess(boolean isSuccess) {
                    if(isSuccess){
                        startAlbum();
                    }else{
                        showDialogTips(String.format(ResourceUtil.getString(R.string.permission_not_granted),"存储空间"));
                    }
                }
            });
            break;
        case R.id.bt_camera:
            permissions.request(new PermissionCallback() {
                @Override public void isSuccess(boolean isSuccess) {
                  if(isSuccess){
                      startCapture();
                  } else{
                      showDialogTips(String.format(ResourceUtil.getString(R.string.permission_not_granted),"存储空间和相机"));
                  }
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            break;
        default:
            showToast("该功能暂未开放！敬请期待！");
            break;
        }
    }

    private void startAlbum() {
        // 从相册中获取图片
        Intent openalbumIntent = new Intent();
        // 4.4以下用ACTION_GET_CONTENT，否则用ACTION_OPEN_DOCUMENT
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            openalbumIntent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            // From KitKat on, the document picker is used; CATEGORY_OPENABLE limits results to
            // URIs that can be opened as streams.
            openalbumIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        openalbumIntent.setType("image/*"); // 设置类型为所有的图片数据
        openalbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(openalbumIntent, START_ALBUM_REQUESTCODE);
    }

    private void startCapture() {
        String fileName=AppConfig.getDir() + "clip_temp.jpg";
        ApkInstaller.capture(mContext,fileName, CAMERA_WITH_DATA);
    }

    /**
     * file URIs yield their path directly; other schemes are resolved through the _data column of
     * a content resolver query.
     */
    public String getFilePath(Uri uri) {
        String path=null;
        if (uri.getScheme().equals("file")) {
            path = uri.getPath();
        } else {
            path=getFilePathByUri(uri);
        }
        return path;
    }

    private String getFilePathByUri(Uri uri){
        Cursor cursor=getContentResolver().query(uri, null, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("_data"));
        } finally {
            // Closing in finally releases the cursor even when reading the column throws.
            cursor.close();
        }
    }

    public void uploadFile() {
        if(StringUtil.isBlank(path))
        {
            showDialogTips("请选择头像！");
        }else
        {
            LogUtil.print(TAG, path + "");
            File file=new File(path);
            if(file==null)
            {
                showDialogTips("图片错误！");
            }else
            {
                // The progress dialog stays up until receiveMessage closes it when the upload
                // reply arrives.
                showProgressDialog("正在上传图片...");
                getRequest().uploadImage(Msg_Upload, file);
            }
        }
    }

    private void handleUpload(RequestResult result){
        if(result.status==200)
        {
            // The returned URL is written to the app-wide UserBaseInfo before the save request, so
            // that object holds it whatever the save's outcome.
            mUserBaseInfo.setImgUrl(result.data);
            showProgressDialog("正在保存...");
            getRequest().saveUserInfo(Msg_SaveUserInfo, JsonUtil2.toJson(mUserBaseInfo));
            return;
        }
        showDialogTips(result.toErrorStr());
    }

    private void handleSaveUserInfo(RequestResult result){
        if(result.status==200)
        {
            //更新本地缓存信息
            UserInfo userInfo= UserManager.getCurrentUser();
            // The cached user record gets the new URL only after the server accepts the save.
            userInfo.setImgUrl(mUserBaseInfo.getImgUrl());
            UserManager.saveCurrentUser(userInfo);
            //通知头像已修改
            getApp().getNotificationCenter().post("Notification_User_Head_Change", (Object) null);
            finish();
            return;
        }
        showDialogTips(result.toErrorStr());
    }

    /**
     * Returns an empty string for schemes other than content and file.
     */
    private String getPhotoPathForMiuiSystem(Intent data) {
        Uri uri = data.getData();
        String path = "";
        String scheme = uri.getScheme();

        if ("content".equals(scheme)) {
            String[] projection = { "_data" };
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            path = cursor.getString(columnIndex);
            cursor.close();
        } else if ("file".equals(scheme)) {
            path = uri.getPath();
        }

        return path;
    }
}
