/*
 * Static helpers for the app's UI and session code, built around app-wide state that other calls
 * must set up first: AppDataUtils.context for resources, HzApplication.getAppData() for the
 * in-memory user and machine, and PreferencesUtils for the persisted copies. User and machine
 * records are mirrored. Setters write both the memory field and a JSON string in preferences, and
 * getters read memory first and fall back to parsing the stored JSON. login and logout change that
 * state first and then send notifications, so listeners see the new state. The remaining methods
 * are plain validators, HTML colour spans, image, background and install helpers, and preference
 * flags.
 */
package com.pelrimex.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.pelrimex.app.AppDataUtils;
import com.pelrimex.app.HzApplication;
import com.pelrimex.info.BarrageResponse;
import com.pelrimex.info.Machine;
import com.pelrimex.info.MachineInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.info.WsInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

public class ComUtils {
	/**
	 * Log tag passed to LogUtils by SetPic.
	 */
	private static final String TAG="ComUtils";
	/**
	 * Created on the first SetPic call with a non-blank URL, then shared by every later SetPic
	 * call.
	 */
	static AsyncImageLoader imageLoader;
	/**
	 * Both emoji code points are above U+FFFF, so getEmojiStringByUnicode turns each into a
	 * two-char surrogate pair.
	 */
	private static final int emoji_sad=0x1F61E;
	private static final int emoji_small=0x1F604;
	/**
	 * Shared by setBack and setBackImageViewByHeight; each call replaces the bitmap held here.
	 */
	private static Bitmap bitmap;

	/**
	 * 功能：判断字符串是否为数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		// "[0-9]*" allows zero digits, so an empty string counts as numeric, while "12a" or "-1"
		// do not.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * 功能：判断字符串是否为Email地址
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isEmail(String str) {
		if (str == null || "".equals(str)) {
			return false;
		}

		// The whole string must match. For example, "a.b@c-d.com" passes as "a", ".b", "@c", "-d",
		// ".com", but "a@b" fails because it needs a dot and a word after the domain.
		Pattern p = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * 功能：判断字符串是否为合法的手机号码 3 4 5 6 7 8
	 *
	 * @param str
	 * @return
	 */
	public static boolean isMobileNO(String str) {
		// An optional 0, 86 or 17951 prefix, then 13x, 14x, 15x, 17x or 18x, then exactly 8
		// digits. For example, "8613812345678" passes and "12345678901" fails.
		Pattern p = Pattern
				.compile("^(0|86|17951)?(13[0-9]|15[0-9]|17[0-9]|18[0-9]|14[0-9])[0-9]{8}$");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * 功能：隐藏11位手机号码的中间四位，保留前三位和后四位
	 * @param phoneNum
	 * @return
	 */
	public static String getEncryptPhoneNum(String phoneNum){
		// Only 11-character input is masked; anything else comes back unchanged. "13812345678"
		// becomes "138****5678", and 11 characters that are not all digits miss the regex and come
		// back unchanged.
		if(StringUtils.isBlank(phoneNum)||phoneNum.length()!=11)
			return phoneNum;
		else
			return phoneNum.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
	}

	/**
	 * 功能：获取EditText编辑框中的内容，并判断是否为空
	 * @return null为错误
	 */
	public static String getEditText(EditText editText){
		// A null view gives null, while an empty field gives "", so callers can tell the two cases
		// apart.
		if (editText == null || editText.getEditableText() == null)
			return null;
		return editText.getEditableText().toString();
	}

	/**
	 * 功能：获取color
	 * @param id
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public final static int getColor(int id){
		// Needs AppDataUtils.context to be set before the first call. Below API 23 it falls back
		// to the deprecated Resources call.
		if (Build.VERSION.SDK_INT >= 23){
			return ContextCompat.getColor(AppDataUtils.context, id);
		}else{
			return AppDataUtils.context.getResources().getColor(id);
		}
	}

	public static String getGrabResultStr(boolean isSuccess){
		String result;
		if (isSuccess) {
			result = getEmojiStringByUnicode(emoji_small) + "恭喜你，抓到了！";
		} else {
			result = getEmojiStringByUnicode(emoji_sad) + "很遗憾，没有抓到。";
		}
		return result;
	}

	/**
	 * @description 生成emoji字符
	 * @param unicode emoji占用的unicode编码
	 * @return String 表情
	 */
	private static String getEmojiStringByUnicode(int unicode) {
		return new String(Character.toChars(unicode));
	}


	/**
	 * 功能：设置字体为粗体
	 *
	 * @param tv
	 */
	public static void setTextBold(TextView tv) {
		tv.getPaint().setFakeBoldText(true);
	}

	/**
	 * 功能：按名称排序
	 *
	 * @return 排序后的列表
	 */
	public static List<NameValuePair> sort(List<NameValuePair> list) {
		// Sorts the caller's list in place by name and returns that same list; equal names keep
		// their relative order.
		List<NameValuePair> listNew = new ArrayList<NameValuePair>();
		List<NameValuePair> params = list;
		Collections.sort(params, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair o1, NameValuePair o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		return params;
	}

	/**
	 * 功能：设置margin值
	 *
	 * @return 设置后的LayoutParams，view为空时返回null
	 */
	public static ViewGroup.LayoutParams setViewMargin(View view, boolean autoLayout,
											   int leftMargin, int rightMargin,
											   int topMargin, int bottomMargin) {
		if (view == null) {
			return null;
		}
		ViewGroup.LayoutParams params = view.getLayoutParams();
		ViewGroup.MarginLayoutParams marginParams = null;
		// Views whose params lack margins get a new MarginLayoutParams copied from them, and that
		// new object replaces the old one on the view.
		if (params instanceof ViewGroup.MarginLayoutParams) {
			marginParams = (ViewGroup.MarginLayoutParams) params;
		} else {
			marginParams = new ViewGroup.MarginLayoutParams(params);
		}
		// When autoLayout is true, the four values are taken as dp and converted to px; otherwise
		// they are used as raw pixels.
		if (autoLayout) {
			leftMargin = ScreenUtils.dip2px(leftMargin);
			rightMargin = ScreenUtils.dip2px(rightMargin);
			topMargin = ScreenUtils.dip2px(topMargin);
			bottomMargin = ScreenUtils.dip2px(bottomMargin);
		}
		// setMargins takes left, top, right, bottom, which is a different order from this method's
		// parameters.
		marginParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		view.setLayoutParams(marginParams);
		return marginParams;
	}

	@SuppressWarnings("deprecation")
	public static Spanned getSpannedFormHtml(String str) {
		Spanned spanned = null;
		// From API 24 the legacy mode keeps the same parsing as the older single-argument call.
		if(Build.VERSION.SDK_INT>=24){
			spanned = Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
		}else{
			spanned = Html.fromHtml(str);
		}
		return spanned;
	}

	@SuppressWarnings("deprecation")
	public static String getStringFormHtml(String str) {
		// If parsing throws, the stack trace is printed and the input string is returned
		// unchanged.
		try {
			if(Build.VERSION.SDK_INT>=24){
				str = Html.fromHtml(str,Html.FROM_HTML_MODE_LEGACY).toString();
			}else{
				str = Html.fromHtml(str).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public static Spanned getRoseFont(String string) {

		// The text is placed inside the font tag as is, so any markup in it is parsed as HTML too.
		String result = "<font color=\"#eea6da\">" + string
				+ "</font>";
		return getSpannedFormHtml(result);
	}

	public static Spanned getWhiteFont(String name) {
		String result = "<font color=\"#FFFFFF\">" + name + "</font>";
		return getSpannedFormHtml(result);
	}

	public static Spanned getSpannedBlack(String string) {
		String str = "<font color=\"#4D4D4D\">" + string + "</font>";
		return getSpannedFormHtml(str);
	}

	public static Spanned getSpannedBlue(String string) {
		String str = "<font color=\"#00bbd3\">" + string + "</font>";
		return getSpannedFormHtml(str);
	}

	public static Spanned getSpannedRose(String string) {
		String str = "<font color=\"#eea6da\">" + string + "</font>";
		return getSpannedFormHtml(str);
	}

	public static Spanned getSpannedGold(String string) {
		String str = "<font color=\"#f1fb90\">" + string + "</font>";
		return getSpannedFormHtml(str);
	}

	/**
	 * 存储session
	 *
	 * @param sessionID
	 */
	public static void saveSession(String sessionID) {
		PreferencesUtils.putString("Session", sessionID);
	}


	/**
	 * 存储用户信息
	 */
	public static void saveUserInfo(UserInfo userInfo) {
		// Null only blanks the stored string; the in-memory user on app data is left as it was.
		if (userInfo == null) {
			PreferencesUtils.putString("UserInfo", "");
		} else {
			HzApplication.getAppData().setUserInfo(userInfo);
			PreferencesUtils.putString("UserInfo",
					JSON.toJSONString(userInfo));
		}
	}

	/**
	 * 销毁用户信息
	 */
	public static void clearUserInfo() {

		// Clears the in-memory user and base info and the stored copy, so getUserInfo returns null
		// until the next save.
		HzApplication.getAppData().setUserInfo(null);
		HzApplication.getAppData().setUserBaseInfo(null);
		PreferencesUtils.putString("UserInfo", "");
	}

	/**
	 * 退出登录
	 */
	public static void logout() {
		// Data is cleared before the logout notification goes out, so listeners that read
		// getUserInfo see no user.
		ComUtils.clearUserInfo();
		HzApplication.getAppData().getNotificationCenter().sendNotification(
				"Notification_Logout", null);
		MqttUtils.userIsChange();
		UMUtils.LogOut();

	}

	/**
	 * 登录
	 */
	public static void login(UserInfo userInfo) {
		// Null is ignored. The user is saved before the MQTT change and the login notification, so
		// both see the new user.
		if (userInfo != null) {
			ComUtils.saveUserInfo(userInfo);
			UMUtils.LogIn(userInfo);
			MqttUtils.userIsChange();
			HzApplication.getAppData().getNotificationCenter().sendNotification(
					"Notification_Login", null);
		}
	}

	/**
	 * 获取已存储的用户信息
	 *
	 * @return 获得用户信息，可能为空
	 */
	public static UserInfo getUserInfo() {
		// A user read back from preferences is not put into memory, so each call parses the JSON
		// again until saveUserInfo runs.
		UserInfo userInfo = HzApplication.getAppData().getUserInfo();
		if (userInfo == null) {
			userInfo = getUserInfoFromFile();
		}
		return userInfo;
	}

	/**
	 * 从文件中读取用户信息 转换为 UserInfo
	 *
	 * @return
	 */
	public static UserInfo getUserInfoFromFile() {
		UserInfo user = null;
		String strUser = PreferencesUtils.getString("UserInfo");
		// A missing or empty stored string gives null, and so does JSON that fastjson cannot
		// parse.
		if (!StringUtils.isEmpty(strUser)) {
			try {
				user = JSON.parseObject(strUser, UserInfo.class);
			} catch (JSONException e) {
				e.printStackTrace();
				user = null;
			}

		}
		return user;
	}

	/**
	 * 功能：加载图片
	 * 
	 * @return void
	 */
	public static void SetPic(String url, final ImageView iv, final int defaultImgID) {
		// A blank URL does nothing and leaves the view's current image in place.
		if (!StringUtils.isBlank(url)) {
			if (imageLoader == null) {
				imageLoader = new AsyncImageLoader();
			}
			LogUtils.e(TAG,"加载图片："+url);
			// A cached drawable is returned at once; otherwise the callback sets the view later,
			// once loading finishes.
			Drawable cacheImage = imageLoader.loadDrawable(url,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							if (imageDrawable != null) {
								iv.setImageDrawable(imageDrawable);
							} else {
								if (defaultImgID != 0) {
									iv.setImageResource(defaultImgID);
								}
							}
						}
					});
			// A cache miss shows the default image until the callback runs. A default id of 0
			// leaves the view as it is.
			if (cacheImage != null) {
				iv.setImageDrawable(cacheImage);
			} else {
				if (defaultImgID != 0) {
					iv.setImageResource(defaultImgID);
				}
			}
		}
	}

	/**
	 * Passes 0 as the default, so no placeholder is shown while loading or on failure.
	 */
	public static void SetPic(String url, final ImageView iv) {
		SetPic(url, iv, 0);
	}

	/**
	 * 功能：安装App
	 * 
	 * @param context
	 * @param file
	 */
	public static void installApk(Context context, File file) {
		// A missing file is logged and nothing is started; the install intent itself comes from
		// IntentUtils.
		if (!file.exists()) {
			LogUtils.e("安装失败！文件不存在！");
			return;
		}
		context.startActivity(IntentUtils.getInstallAppIntent(file));
	}

	public static void setBack(View view, int rid) {
		// Decodes for the full screen size.
		setBack(view, rid, ScreenUtils.getScreenWidth(),
				ScreenUtils.getScreenHeight());
	}

	public static void setBack(View view, int rid, int width, int height) {

		// The bitmap is decoded with width and height as target sizes. If its width then differs
		// from the screen width, it is rescaled to AppDataUtils.width.
		bitmap = BitmapDecoder.decodeBitmapFromResource(
				AppDataUtils.context.getResources(), rid, width, height);
		if (bitmap != null) {
			if (bitmap.getWidth() != ScreenUtils.getScreenWidth()) {
				bitmap = ImageUtils.getNewBitmapByWidth(bitmap, AppDataUtils.width);
			}
			// Both branches tile the bitmap in REPEAT mode with dithering. Only the setter
			// differs: setBackground above API 15, and the deprecated setBackgroundDrawable
			// otherwise.
			if (Build.VERSION.SDK_INT > 15) {
				BitmapDrawable drawable = new BitmapDrawable(
						AppDataUtils.context.getResources(), bitmap);
				drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				drawable.setDither(true);
				view.setBackground(drawable);
			} else {
				BitmapDrawable drawable = new BitmapDrawable(
						AppDataUtils.context.getResources(), bitmap);
				drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				drawable.setDither(true);
				view.setBackgroundDrawable(drawable);
			}
		}
	}

	public static void setBackImageViewByHeight(ImageView view, int rid, int height) {

		// Decodes at full size, copies to a mutable ARGB_8888 bitmap, then scales it to the given
		// height.
		bitmap = BitmapFactory.decodeResource(AppDataUtils.context.getResources(),
				rid).copy(Bitmap.Config.ARGB_8888, true);
		bitmap = ImageUtils.getNewBitmapByHeight(bitmap, height);
		view.setImageBitmap(bitmap);
	}

	/**
	 * 功能：安装
	 * 
	 * @param context
	 * @param filePath
	 */
	public static void installApk(Context context, String filePath) {
		if (context == null || StringUtils.isBlank(filePath))
			return;
		File file = new File(filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// From API 24 a FileProvider content URI with a read grant is used; older versions pass a
		// plain file URI.
		if (Build.VERSION.SDK_INT >= 24) {
			Uri apkUri = FileProvider.getUriForFile(context,
					"com.xiaoyu.hizhua.fileprovider", file);
			// 添加这一句表示对目标应用临时授权该Uri所代表的文件
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(apkUri,
					"application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
		}
		context.startActivity(intent);
	}

	/**
	 * 获取是否播放音乐
	 * 
	 * @return
	 */
	public static boolean isPlayMusic() {
		// Defaults to true until setPlayMusic stores a value.
		return PreferencesUtils.getBoolean("PlayMusic", true);
	}

	public static boolean isDanMuOpen() {
		return PreferencesUtils.getBoolean("isDanMuOpen", true);
	}

	/**
	 * 设置是否播放音乐
	 * 
	 * @param play
	 */
	public static void setPlayMusic(boolean play) {
		PreferencesUtils.putBoolean("PlayMusic", play);
	}

	/**
	 * 设置弹幕是否打开
	 * 
	 * @param open
	 */
	public static void setDanMu(boolean open) {
		PreferencesUtils.putBoolean("isDanMuOpen", open);
	}

	/**
	 * 设置弹幕打开操作即是否记录刷新消息
	 * 
	 * @param play
	 */
	public static void setDanMuOpenOperate(boolean play) {
		// The setter and isDanMuOpenOperate must keep the key "isDnaMuOpenO" spelled exactly the
		// same.
		PreferencesUtils.putBoolean("isDnaMuOpenO", play);
	}

	/**
	 * 弹幕打开操作即是否记录操作
	 * 
	 * @return
	 */
	public static boolean isDanMuOpenOperate() {
		return PreferencesUtils.getBoolean("isDnaMuOpenO", true);
	}

	/**
	 * 获取友盟渠道信息
	 * 
	 * @return null or channel
	 */
	public static String getChanel() {
		// Reads the channel value from the app metadata through AppInfoUtils.
		return AppInfoUtils.getMetaDataString("UMENG_CHANNEL");
	}

	/**
	 * 480*640
	 * 
	 * @return
	 */
	public static int getVideoHeight(int width) {
		// Keeps a 4:3 ratio, multiplying before dividing. A width of 1080 gives 1080*480/640 =
		// 810, and 100 gives 75.
		return width * 480 / 640;
	}

	/**
	 * 震动控制
	 * 
	 * @param activity
	 */
	public static void Vibrate(Activity activity) {
		// Vibrates for 500 ms, and only when the VIBRATE permission is held.
		if (PermissionUtils.isHavePermission("android.permission.VIBRATE")) {
			SystemUtil.Vibrate(activity, 500L);
		}

	}

	/**
	 * 根据渠道号动态生成 apk downUrl
	 * 
	 * @param url
	 * @return
	 */
	public static String getDownUrl(String url) {
		String downUrl = url;
		if (StringUtils.isEmpty(downUrl))
			return downUrl;

		if (downUrl.endsWith(".apk")) {
			String channel = AppInfoUtils.getMetaDataString("UMENG_CHANNEL");
			downUrl = downUrl.replace(".apk", "_" + channel + ".apk");
		}

		return downUrl;
	}

	/**
	 * 从全地址中获取 IP
	 * 
	 * @param url
	 * @return
	 */
	public static String getIpFromUrl(String url) {
		String ip = null;
		String tmp = url;
		if (StringUtils.isEmpty(tmp))
			return null;

		int pos = 0;
		pos = tmp.indexOf("//");
		if (pos >= 0) {
			if (pos + 2 > tmp.length())
				return null;
			tmp = tmp.substring(pos + 2);
			pos = tmp.indexOf("/");
			if (pos >= 0)
				tmp = tmp.substring(0, pos);
			pos = tmp.indexOf(":");
			if (pos >= 0) {
				tmp = tmp.substring(0, pos);
			}
			if (!StringUtils.isEmpty(tmp))
				ip = tmp;
		}
		return ip;
	}

	public static String getCodeByChannel(String channel) {
		String code = null;
		// Unknown channels give null. The channel must not be null, because a switch on a null
		// String throws NullPointerException.
		switch (channel) {
		case "zhcs":
			code = "JDWU";
			break;
		case "hzdm":
			code = "KKLP";
			break;
		case "hzdt":
			code = "JJHF";
			break;
		case "fsyg":
			code = "YJKW";
			break;
		default:
			break;
		}
		return code;
	}

	/**
	 * 获取机器 值的话，将从单例模式中获取
	 * @return
	 */
	public static Machine getMachine(){
		// Reads memory first, then the stored JSON. A parse failure gives null, and a machine read
		// from storage is not put back into memory.
		Machine machine = HzApplication.getAppData().machine;
		if (machine == null){
			String json = PreferencesUtils.getString("PlayingMachine");
			try {
				machine = JSON.parseObject(json,Machine.class);
			} catch (Exception e) {
				machine = null;
				e.printStackTrace();
			}
		}
		return machine;
	}

	/**
	 * 设置机器数据并记录
	 * 值的话，将从单例模式中获取
	 * @param machine
	 */
	public static void setMachine(Machine machine){
		// Memory and preferences are written together; null blanks the stored string.
		HzApplication.getAppData().machine = machine;
		if (machine != null){
			PreferencesUtils.putString("PlayingMachine",JSON.toJSONString(machine));
		}else{
			PreferencesUtils.putString("PlayingMachine","");
		}
	}

	/**
	 * 设置机器id
	 * 值的话，将从单例模式中获取
	 * @param machineId
	 */
	public static void setMachine(String machineId){
		// The setMachine overloads that take one part all read, change and write back. They load
		// the current machine, or a new one, set a single field, then save, so setMachine("m1")
		// followed by setMachine(wsInfo) keeps mid as "m1".
		Machine machine = getMachine();
		if (machine == null){
			machine = new Machine();
		}
		machine.mid = machineId;
		setMachine(machine);
	}

	public static void setMachine(WsInfo wsInfo){
		Machine machine = getMachine();
		if (machine == null){
			machine = new Machine();
		}
		machine.wsInfo = wsInfo;
		setMachine(machine);
	}

	public static void setMachine(BarrageResponse barrageResponse){
		Machine machine = getMachine();
		if (machine == null){
			machine = new Machine();
		}
		machine.barrageResponse = barrageResponse;
		setMachine(machine);
	}

	public static void setMachine(MachineInfo machineInfo){
		Machine machine = getMachine();
		if (machine == null){
			machine = new Machine();
		}
		machine.machineInfo = machineInfo;
		setMachine(machine);
	}

	public static String getErrorCodeVersion() {
		// Returns "0" until a version has been stored.
		return PreferencesUtils.getString("errorCodeVersion", "0") ;
	}

	public static void setErrorCodeVersion(String version) {
		PreferencesUtils.putString("errorCodeVersion", version) ;
	}
}
