/*
 * Hosts a two-page pager, with videos at index 0 and a ranking list at index 1, and two header
 * tabs whose underline and text colour setPageIndex keeps in step with the page, whether the page
 * changes by tab click or by swipe. It also subscribes to app-wide notifications by name. A
 * share-video notification loads the prize cover through Glide, builds a ShareInfo from the
 * logged-in user and the video, and hands both to the ShareHelper. The share outcome comes back as
 * a share-back notification handled in onBackShare. The ShareHelper is created at the end of init
 * and also receives new intents through onNewIntent.
 */
package com.pelrimex.hizhua;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelrimex.util.DrawableUtil;
import com.pelrimex.util.FileUtil;
import com.pelrimex.util.JsonUtil;
import com.pelrimex.util.LogUtil;
import com.pelrimex.util.ResourceUtil;
import com.pelrimex.util.ShareHelper;
import com.pelrimex.util.StatisticsUtil;
import com.pelrimex.util.UserManager;
import com.pelrimex.app.AppConfig;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.info.AddressDtailsEntity;
import com.pelrimex.info.AreaEntity;
import com.pelrimex.info.CityEntity;
import com.pelrimex.info.ProvinceEntity;
import com.pelrimex.info.RequestResult;
import com.pelrimex.info.ShareCallBack;
import com.pelrimex.info.ShareInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.info.VideoInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class FindActivity extends BaseActivity implements  OnClickListener {

	@BindView(R.id.tv_tab_1)
	TextView tv_tab_1;
	@BindView(R.id.tv_tab_2)
	TextView tv_tab_2;
	@BindView(R.id.ll_line_1)
	LinearLayout ll_line_1;
	@BindView(R.id.ll_line_2)
	LinearLayout ll_line_2;
	@BindView(R.id.viewpager)
	ViewPager viewPager;
	
	/**
	 * Order matters: position 0 is the video page and 1 the ranking page, matching the cases in
	 * setPageIndex and the tab click handlers.
	 */
	private List<Fragment> mFragments;
	private FragmentPagerAdapter pagerAdapter;


	@Override
	protected void receiveMessage(Message msg) {
		// Codes above 10000 are treated as network replies: the RequestResult in msg.obj is taken,
		// all dialogs are closed, and any HTTP status other than 200 ends handling with a toast.
		if(msg.what > 10000) {
			RequestResult result = (RequestResult) msg.obj;
			closeAllDialog();
			if (result.httpStatus != HttpURLConnection.HTTP_OK) {
				showToast(R.string.bad_request);
				return;
			}
		}
		switch (msg.what) {
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);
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
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Forwards each new intent to the ShareHelper built in init, so this relies on init having
		// run from onCreate first.
		sinaUitl.handleIntent(intent, this);
	}

	private void init() {
		// Binding must come first, because setPageIndex below touches the bound tab labels and
		// underlines.
		ButterKnife.bind(this);
		
		findViewById(R.id.rl_tab_1).setOnClickListener(this);
		findViewById(R.id.rl_tab_2).setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		mFragments = new ArrayList<Fragment>();
		mFragments.add(new VideoFragment());
		mFragments.add(new RankingFragment());
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}
			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};
		viewPager.setAdapter(pagerAdapter);
		// Swipes reach setPageIndex through onPageSelected, so the tabs follow the page however it
		// was changed.
		viewPager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				setPageIndex(position);
			}
		});
		// Starts on the video page with the first tab highlighted.
		setPageIndex(0);
		
		// Each subscription is removed before it is added, so running init again leaves one
		// registration per name; the last argument names the public single-Object method below
		// that receives the payload.
		getApp().getNotificationCenter().removeObserver(this, "Notification_Login_Success_Back");
		getApp().getNotificationCenter().addObserver(this, "Notification_Login_Success_Back", "onLoginSuccessBack");
		
		getApp().getNotificationCenter().removeObserver(this, "Notification_User_Head_Change");
		getApp().getNotificationCenter().addObserver(this, "Notification_User_Head_Change", "onUserHeadChangeBack");
		
		getApp().getNotificationCenter().removeObserver(this, "Notification_Logout");
		getApp().getNotificationCenter().addObserver(this, "Notification_Logout", "onLogoutBack");
		
		getApp().getNotificationCenter().removeObserver(this, "Notification_ShareVideo");
		getApp().getNotificationCenter().addObserver(this, "Notification_ShareVideo", "onShareVideo");
		
		getApp().getNotificationCenter().removeObserver(this, "Notification_Share_Back");
		getApp().getNotificationCenter().addObserver(this, "Notification_Share_Back", "onBackShare");
		
		initMenu();
		
		// Created last; onNewIntent and shareWeibo both depend on this field being set.
		sinaUitl = new ShareHelper(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only rl_tab_1 and rl_tab_2 are registered in init; any other view routed here, apart
		// from iv_user, shows the please_expect toast.
		switch (v.getId()) {
		case R.id.iv_user:
			// Logged-in users go straight to UserActivity; others go to LoginActivity with the
			// Action_From_To extra set.
			if (isUerLogin()) {
				mIntent = new Intent(this, UserActivity.class);
				startActivity(mIntent);
			} else {
				mIntent = new Intent(this, LoginActivity.class);
				mIntent.putExtra("Action_From_To", "Action_MainAc_To_UserAc");
				startActivity(mIntent);
			}
			break;
		// 进入视频列表
		case R.id.rl_tab_1:
			StatisticsUtil.onEvent("on_click_find_video_list");
			setPageIndex(0);
			break;
		// 进入“排行榜”列表
		case R.id.rl_tab_2:
			StatisticsUtil.onEvent("on_click_find_ranking_list");
			setPageIndex(1);
			break;
		default:
			showToast(R.string.please_expect);
			break;
		}
	}
	
	/**
	 * For 0 or 1, the matching underline is shown and its label turned black while the other is
	 * hidden and greyed; any other index leaves the tabs unchanged but is still passed to the
	 * pager.
	 */
	private void setPageIndex(int index) {
		switch (index) {
		case 0:
			ll_line_1.setVisibility(View.VISIBLE);
			ll_line_2.setVisibility(View.GONE);
			tv_tab_1.setTextColor(ResourceUtil.getColor(R.color.Black));
			tv_tab_2.setTextColor(ResourceUtil.getColor(R.color.cl_text_gray));
			break;
		case 1:
			ll_line_1.setVisibility(View.GONE);
			ll_line_2.setVisibility(View.VISIBLE);
			tv_tab_1.setTextColor(ResourceUtil.getColor(R.color.cl_text_gray));
			tv_tab_2.setTextColor(ResourceUtil.getColor(R.color.Black));
			break;
		default:
			break;
		}
		viewPager.setCurrentItem(index);
	}

	/**
	 * Reads addressarr.txt on a background thread and rebuilds a province, city and county tree
	 * from indentation: no leading full-width space marks a province, one marks a city, and two
	 * mark a county. The tree is then written as JSON to the app base path under the same file
	 * name.
	 */
	private void test() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> list = FileUtil.readLines(mContext, "addressarr.txt");
				// A missing or empty file ends the thread after a log line and writes nothing.
				if (list == null || list.size()==0) {
					LogUtil.d(TAG, "list is null");
					return;
				}
				AddressDtailsEntity entity = new AddressDtailsEntity();
				ProvinceEntity pro = new ProvinceEntity();
				pro.City = new ArrayList<CityEntity>();
				CityEntity cityEn = new CityEntity();
				cityEn.Area = new ArrayList<AreaEntity>();
				AreaEntity arr = new AreaEntity();
				List<ProvinceEntity> listPro = new ArrayList<ProvinceEntity>();
				for (String string : list) {
					String str;
					if (string.startsWith("　")) {
						// The two-space test must come before the one-space branch, since a
						// two-space line also starts with one.
						if (string.startsWith("　　")) {
							str = string.replaceAll("　", "").replaceAll(" ", "");
							// Every line has all full-width and ASCII spaces removed and then its
							// first six characters dropped, so each line needs at least six
							// characters left after stripping or substring throws.
							str = str.substring(6, str.length());
							arr = new AreaEntity();
							arr.Name = str;
							// A county joins the last city of the current province, so a county
							// line appearing before any city line in that province throws.
							pro.City.get(pro.City.size()-1).Area.add(arr);
							Log.e(TAG, "县："+str);
						} else {
							str = string.replaceAll("　", "").replaceAll(" ", "");
							str = str.substring(6, str.length());
							cityEn = new CityEntity();
							cityEn.Name = str;
							cityEn.Area = new ArrayList<AreaEntity>();
							pro.City.add(cityEn);
							Log.e(TAG, "市："+str);
						}
					} else {
						str = string.replaceAll("　", "").replaceAll(" ", "");
						str = str.substring(6, str.length());
						pro = new ProvinceEntity();
						pro.Name = str;
						pro.City = new ArrayList<CityEntity>();
						listPro.add(pro);
						Log.e(TAG, "省："+str);
					}
				}
				entity.Province = listPro;
				String s = JSON.toJSONString(entity);
				// Runs only after the whole file has been parsed, so a throw on any line means
				// nothing is written.
				FileUtil.writeFile(AppConfig.getBasePath()+"addressarr.txt", s);
				return;
			}
		}).start();
	}
	
	/**
	 * getRequest().onLoginSuccess() runs for every login notification; the log line runs only when
	 * the app holds a non-zero uid.
	 */
	public void onLoginSuccessBack(Object obj) {
		getRequest().onLoginSuccess();
		if (getApp().getUid() != 0) {
			LogUtil.d(TAG, "登录成功！");
		}
	}
	
	public void onUserHeadChangeBack(Object obj) {
		if (getApp().getUid() != 0) {
			LogUtil.d(TAG, "头像改变！");
		}
	}
	
	public void onLogoutBack(Object obj) {
		LogUtil.d(TAG, "退出登录！");
	}
	
	public void onShareVideo(Object obj) {
		if (obj != null) {
			// A non-null payload must be a VideoInfo or this cast throws; a null payload is
			// ignored.
			VideoInfo videoInfo = (VideoInfo) obj;
			shareVideoByWeibo(videoInfo);
		}
	}
	
	private void shareVideoByWeibo(final VideoInfo videoInfo) {
		if (videoInfo == null) {
			return;
		}
		// The progress dialog opened here is closed in shareWeibo, which both Glide result
		// callbacks call, so it closes whether or not the cover loads.
		showProgressDialog();
		// Integer.MIN_VALUE for both sizes is Glide's original-size request, so the cover is not
		// resized before conversion to a Bitmap.
		Glide.with(this).load(videoInfo.getPrizeCover())
		.into(new SimpleTarget<Drawable>(Integer.MIN_VALUE, Integer.MIN_VALUE) {

			@Override
			public void onLoadCleared(@Nullable Drawable placeholder) {
				super.onLoadCleared(placeholder);
			}

			@Override
			public void onLoadStarted(@Nullable Drawable placeholder) {
				super.onLoadStarted(placeholder);
			}

			@Override
			public void onLoadFailed(@Nullable Drawable errorDrawable) {
				// A failed cover load still shares, passing a null bitmap.
				shareWeibo(videoInfo, null);
				super.onLoadFailed(errorDrawable);
			}

			@Override
			public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
				shareWeibo(videoInfo, DrawableUtil.toBitmap(resource));
			}

		});
	}
	
	private void shareWeibo(VideoInfo videoInfo, Bitmap bitmap) {
		closeProgressDialog();
		// Without stored user info the share stops with message 10020, and the ShareHelper is
		// never called.
		UserInfo userInfo = UserManager.getUserInfo();
		if (userInfo == null) {
			showDialogTips(ErrorMessages.getMessage(10020));
			return;
		}
		ShareInfo shareInfo = new ShareInfo();
		// The ShareInfo combines the user's nick, image URL and RecmdCode with the video's prize
		// name, prize id, mid and grab video, tagged share type 3 and type shareVideo.
		shareInfo.setShareType(3);
		shareInfo.setNick(userInfo.getNick());
		shareInfo.setChannel(UserManager.getChannel());
		shareInfo.setImgUrl(userInfo.getImgUrl());
		shareInfo.setPrize(videoInfo.getPrizeName());
		shareInfo.setPrizeId(videoInfo.getPrizeId());
		shareInfo.setMid(videoInfo.getMid());
		shareInfo.setVideo(videoInfo.getGrabVideo());
		shareInfo.setRecmdCode(userInfo.getRecmdCode());
		shareInfo.setType("shareVideo");
		log(JsonUtil.toJson(shareInfo));
		sinaUitl.share(shareInfo, bitmap);
	}
	
	public void onBackShare(Object obj) {
		// Ignored once the activity is finishing; otherwise the progress dialog is closed before
		// the payload is read.
		if (isFinishing()) {
			return;
		}
		closeProgressDialog();
		// A missing payload, or one that is not a ShareCallBack, counts as failure.
		if (obj == null || !(obj instanceof ShareCallBack)) {
			showDialogTips(R.string.error_share_fail);
			return;
		}
		ShareCallBack callBack = (ShareCallBack) obj;
		// Code 0 shows a success toast and code 2 a failure tip, each after one second and only if
		// the activity is not finishing and isShowIng is set at that moment; any other code shows
		// nothing.
		switch (callBack.code) {
		case 0:
			_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						if(isShowIng)
						showToast(R.string.share_success);
					}
				}
			}, 1000);
			break;
		case 2:
			_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						if(isShowIng)
							showDialogTips(R.string.error_share_fail);
					}
				}
			}, 1000);
			break;
		}
	}
	
	/**
	 * Set in init and used by both onNewIntent and shareWeibo.
	 */
	ShareHelper sinaUitl;
}
