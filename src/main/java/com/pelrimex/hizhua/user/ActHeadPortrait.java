/*
 * Lets the user replace their avatar with an image taken from the album or the camera. Either
 * source is first cropped in ActClipImage, and the crop's file path is stored in path and
 * previewed. The operate button uploads that file under Msg_Upload. handleUpload then stores the
 * returned URL and sends updateImgUrl under Msg_SaveUserInfo. handleSaveUserInfo copies the URL
 * into the session's UserInfo, saves it and finishes, so the steps have to run in that order.
 */
package com.pelrimex.hizhua.user;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xy.lib.app.InstallUtils;
import com.xy.lib.app.PermissionHelper;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.info.RequestResult;
import com.xy.lib.listener.listenerResult;
import com.xy.lib.util.FileUtils;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.RandomUtils;
import com.xy.lib.util.StringUtils;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.app.GlideHelper;
import com.pelrimex.app.SessionManager;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.hizhua.ActClipImage;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.UserBaseInfo;
import com.pelrimex.info.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;

public class ActHeadPortrait extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra name under which the source image path is passed to ActClipImage.
	 */
	private static final String KEY = "path";

	@BindView(R.id.iv_headimg)
	ImageView iv_headimg;

	UserBaseInfo mUserBaseInfo;
	/**
	 * Set only by a crop result; uploadFile refuses to upload while it is blank.
	 */
	private String path;// 图片路径

	private PermissionHelper permissionHelper;

	private final int Msg_Upload = 10001;
	private final int Msg_SaveUserInfo = 10002;

	/**
	 * Request codes that tell the album, camera and crop results apart in onActivityResult.
	 */
	private final int START_ALBUM_REQUESTCODE = 1;
	private final int CAMERA_WITH_DATA = 2;
	private final int CROP_RESULT_CODE = 3;

	@Override
	protected void receiveMessage(Message msg) {
		RequestResult result = null;
		if (msg.what > 10000) {
			result = (RequestResult) msg.obj;
			closeProgressDialog();
			if (result.httpStatus != 200) {
				showToast(R.string.bad_request);
				return;
			} else {
				if (result.data != null) {
					LogUtils.error(TAG, StringUtils.toString(result.data));
				}
			}
		}
		switch (msg.what) {
		case Msg_Upload:
			handleUpload(result);
			break;
		case Msg_SaveUserInfo:
			handleSaveUserInfo(result);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_head_portrait);

		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		ButterKnife.bind(this);
		initTopBar(R.string.t_head_portrait, true);
		mUserBaseInfo = SessionManager.getInstance().getUserBaseInfo();
		// Without session base info there is nothing to update, so the screen closes right away.
		if (mUserBaseInfo == null) {
			showToast(R.string.error_app);
			finish();
			return;
		}
		ViewUtil.setViewWidth(iv_headimg,
				DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(20.0F));
		
		if(!StringUtils.isEmpty(mUserBaseInfo.getImgUrl())){
			ImageLoader.loadImage(this,  mUserBaseInfo.getImgUrl(), iv_headimg); 
		}
		
		findViewById(R.id.bt_operate).setOnClickListener(this);
		findViewById(R.id.bt_album).setOnClickListener(this);
		findViewById(R.id.bt_camera).setOnClickListener(this);
		
		permissionHelper = new PermissionHelper(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return here, before the call to super at the end.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case CAMERA_WITH_DATA:
			// Built the same way as in startCapture, so it names the file the camera wrote; the
			// two must stay in sync.
			String photoPath = SessionManager.getInstance().getDeviceId()
					+ ResourceUtil.getString4(R.string.s_path_head_tmp_name);
			log("拍照返回的路径：" + photoPath);
			mIntent = new Intent(this, ActClipImage.class);
			mIntent.putExtra(KEY, photoPath);
			startActivityForResult(mIntent, CROP_RESULT_CODE);
			break;
		case START_ALBUM_REQUESTCODE:
			final String imgPath = FileUtils.getPathFromUri(this, data.getData());
			if(StringUtils.isEmpty(imgPath)){
				showDialogTips(ErrorMessages.getErrorMessage(10019));
				return;
			}
			log("imgpath:" + imgPath);
			mIntent = new Intent(this, ActClipImage.class);
			mIntent.putExtra(KEY, imgPath);
			startActivityForResult(mIntent, CROP_RESULT_CODE);
			break;
		case CROP_RESULT_CODE:
			// ActClipImage returns the cropped file's path in the "crop_image" extra.
			this.path = data.getStringExtra("crop_image");
			if (!FileUtils.isFileExist(path)) {
				showToast(R.string.error_app);
				return;
			}
			File imgFile = new File(path);
			GlideHelper.with(this).
				load(imgFile).
				signature(new com.bumptech.glide.signature.ObjectKey(RandomUtils.randomLetters(2))).
				apply(ImageLoader.defaultOptions.clone().centerCrop()).
				into(iv_headimg);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_operate:
			uploadFile();
			break;

		case R.id.bt_album:
			// The album needs only storage permission, while the camera asks for storage and
			// camera together.
			permissionHelper.requestStoragePermission(new listenerResult() {
				@Override
				public void isSuccess(boolean isSuccess) {
					if (isSuccess) {
						startAlbum();
					} else {
						showDialogTips(String.format(ResourceUtil.getString4(R.string.permission_not_granted), "存储空间"));
					}
				}
			});
			break;
					
		case R.id.bt_camera:
			permissionHelper.requestPermissions(new listenerResult() {
							
				@Override
				public void isSuccess(boolean isSuccess) {
				if (isSuccess) {
					startCapture();
				} else {
					showDialogTips(String.format(ResourceUtil.getString4(R.string.permission_not_granted), "存储空间和相机"));
				}
			}},
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA
			);
			break;
		default:
			showToast("该功能暂未开放！敬请期待！");
			break;
		}
	}

	private void startAlbum() {
		Intent intent = new Intent();
		// Below API 19 ACTION_GET_CONTENT is used; from 19 on, ACTION_OPEN_DOCUMENT is used.
		if (Build.VERSION.SDK_INT < 19) {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		} else {
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
		}
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, START_ALBUM_REQUESTCODE);
	}

	private void startCapture() {
		String path = SessionManager.getInstance().getDeviceId()
				+ ResourceUtil.getString4(R.string.s_path_head_tmp_name);
		// The photo is written to path, and its result comes back to onActivityResult under
		// CAMERA_WITH_DATA.
		InstallUtils.takePhoto(mContext, path, CAMERA_WITH_DATA);
	}

	/**
	 * A file URI gives its path directly; any other URI is resolved through the content resolver's
	 * _data column, and a FileNotFoundException yields null.
	 */
	public String getFilePath(Uri uri) {
		try {
			if (uri.getScheme().equals("file")) {
				return uri.getPath();
			} else {
				return getFilePathByUri(uri);
			}
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	private String getFilePathByUri(Uri uri) throws FileNotFoundException {
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		try {
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndex("_data"));
		} finally {
			cursor.close();
		}
	}

	public void uploadFile() {
		if (StringUtils.isBlank(path)) {
			showDialogTips("请选择头像！");
			return;
		}
		LogUtils.error(TAG, "" + path);
		File file = new File(path);
		if (file == null) {
			showDialogTips("图片错误！");
			return;
		}
		showProgressDialog("正在上传图片...");
		getRequest().uploadImage(Msg_Upload, file);
	}

	private void handleUpload(RequestResult result) {
		if (result.isOk()) {
			// The URL is stored on the base info before the save request, so handleSaveUserInfo
			// can copy it into the session user.
			mUserBaseInfo.setImgUrl(result.data);
			showProgressDialog(R.string.saving);
			getRequest().updateImgUrl(Msg_SaveUserInfo, result.data);
		} else {
			showDialogByCode(result.code);
		}
	}

	private void handleSaveUserInfo(RequestResult result) {
		// On success the URL is saved into the session's UserInfo when one exists, and the screen
		// closes either way; on failure it stays open with the error shown.
		if (result.status == 200) {
			UserInfo mUserInfo = SessionManager.getInstance().getUserInfo();
			if (mUserInfo != null) {
				mUserInfo.setImgUrl(mUserBaseInfo.getImgUrl());
				SessionManager.getInstance().saveUserInfo(mUserInfo);
			}
			finish();
		} else {
			showDialogTips(result.toErrorStr());
		}
	}

	/**
	 * 读取MIUI 拍照后照片路径
	 * 
	 * */
	private String getPhotoPathForMiuiSystem(Intent data) {
		// A content URI is read through its _data column and a file URI through its path; any
		// other scheme returns an empty string.
		String photoPath = "";
		Uri localUri = data.getData();
		String scheme = localUri.getScheme();
		if ("content".equals(scheme)) {
			String[] arrayOfString = new String[1];
			arrayOfString[0] = "_data";
			Cursor localCursor = getContentResolver().query(localUri,
					arrayOfString, null, null, null);
			localCursor.moveToFirst();
			photoPath = localCursor.getString(localCursor
					.getColumnIndex(arrayOfString[0]));
			localCursor.close();
		} else if ("file".equals(scheme)) {
			photoPath = localUri.getPath();
		}
		return photoPath;
	}
}
