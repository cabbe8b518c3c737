/*
 * Home screen that shows a banner carousel, a scrolling notice marquee and a two-column grid of
 * hot machines, each filled from a request whose reply comes back as a Message tagged with one of
 * the Msg_ codes. onCreate binds the views, then runs the install report, requestErrorCode and the
 * upgrade check once. onResume and pull-down both go through requestData, which asks only for
 * missing data unless ten minutes have passed or the user pulled. receiveMessage checks the HTTP
 * status, then hands the RequestResult to a handler that parses its JSON and updates the views.
 * The upgrade flow asks for storage permission before showing a forced or optional dialog.
 */
package com.pelrimex.hizhua.index;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshScrollView;
import com.xy.lib.app.PermissionHelper;
import com.xy.lib.app.Prefs;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.info.RequestResult;
import com.xy.lib.listener.listenerResult;
import com.xy.lib.time.DateUtil;
import com.xy.lib.util.BitmapUtils;
import com.xy.lib.util.DataHolder;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.ListUtil;
import com.xy.lib.util.StringUtils;
import com.xy.lib.view.MarqueeView;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.adapter.AdapterMachineList;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.core.MachineUtils;
import com.pelrimex.hizhua.ActWebView;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.UpdateHelper;
import com.pelrimex.hizhua.game.ActMachineWatch;
import com.pelrimex.hizhua.view.DialogGrabSuccess;
import com.pelrimex.info.BannerInfo;
import com.pelrimex.info.DeviceInfo;
import com.pelrimex.info.MachineInfo;
import com.pelrimex.info.NoticeInfo;
import com.pelrimex.info.UpgradeInfo;
import com.pelrimex.listener.DialogListener;
import com.pelrimex.view.banner.AdPlayBanner;

import java.util.ArrayList;
import java.util.List;

public class ActIndex extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {

	/**
	 * Every request code is above 10000, which is the test receiveMessage uses to treat a message
	 * as a request reply carrying a RequestResult.
	 */
	private final int Msg_Hot_Machine = 10001;
	private final int Msg_Notice = 10003;
	private final int Msg_Banner = 10004;
	private final int Msg_Upgrade = 10005;
	private final int Msg_Install_Report = 10006;

	@BindView(R.id.gridView)
	GridView mGridView;
	@BindView(R.id.banner)
	AdPlayBanner banner;
	@BindView(R.id.marqueeView)
	MarqueeView marqueeView;
	@BindView(R.id.tv_marqueeView)
	TextView tv_marqueeView;
	@BindView(R.id.tv_hot_machine)
	TextView tv_hot_machine;
	@BindView(R.id.pScrollView)
	PullToRefreshScrollView pScrollView;

	MenuHelper mMenuHelper;
	private AdapterMachineList mAdapter;
	private List<BannerInfo> mBannerList = new ArrayList<>();
	private long mExitTime;
	private String mNotice;

	private int iScrolledToTop = 0;
	private int iScrolledToBottom = 0;

	@Override
	protected void receiveBadRequest(Message msg) {
		if (msg.what == Msg_Hot_Machine)
			pScrollView.onRefreshComplete();
	}

	@Override
	protected void receiveMessage(Message msg) {
		RequestResult result = null;
		// Each reply closes the progress dialog first. A non-200 HTTP status shows a toast and
		// returns before dispatch, so every handler below receives a result whose HTTP status was
		// 200.
		if (msg.what > 10000) {
			closeProgressDialog();
			result = (RequestResult) msg.obj;
			if (result.httpStatus != 200) {
				showToast(R.string.bad_request);
				return;
			}
		}
		switch (msg.what) {
		case Msg_Hot_Machine:
			handleHotMachine(result);
			break;
		case Msg_Notice:
			handleNotice(result);
			break;
		case Msg_Banner:
			handleBanner(result);
			break;
		case Msg_Upgrade:
			handleUpgrade(result);
			break;
		case Msg_Install_Report:
			handleInstallReport(result);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_index);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestData(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		marqueeView.stopMarquee();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		super.onNewIntent(intent);
	}

	private void init() {
		ButterKnife.bind(this);
		// The banner keeps a 600:220 ratio to the screen width less 20dp of margin. For example, a
		// 1080px screen where 20dp is 60px gives (1080 - 60) * 220 / 600 = 374px.
		int height = (DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(20.0F)) * 220 / 600;
		ViewUtil.setHeight(banner, height);
		ViewUtil.applyTextStyle(tv_hot_machine);

		mGridView.setCacheColorHint(0);
		mGridView.setNumColumns(2);
		mGridView.setHorizontalSpacing(ResourceUtil
				.getDimensionPixelSize(R.dimen.spacing_list));
		mGridView.setVerticalSpacing(ResourceUtil
				.getDimensionPixelSize(R.dimen.spacing_list));
		mGridView.setPadding(
				ResourceUtil.getDimensionPixelSize(R.dimen.spacing_list), 0,
				ResourceUtil.getDimensionPixelSize(R.dimen.spacing_list), 0);
		findViewById(R.id.view_all_machine).setOnClickListener(this);
		// Each grid cell gets half of the screen width left after 70dp of spacing. At 1080px with
		// 70dp = 210px that is 435px.
		int width = (DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(70.0F)) / 2;
		mAdapter = new AdapterMachineList(this, width, false);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		// The stored barrage template is reset to empty each time this screen is created.
		Prefs.putString2(ResourceUtil.getString(R.string.p_barrage_template),
				"");
		banner.setImageLoadType(AdPlayBanner.ImageLoaderType.GLIDE).setOnPageClickListener(new AdPlayBanner.OnPageClickListener() {

			@Override
			public void onPageClick(BannerInfo bannerInfo, int position) {
				onClickBanner(bannerInfo);
			}

		}).setAutoPlay(true).setIndicatorType(AdPlayBanner.IndicatorType.POINT_INDICATOR)
				.setNumberViewColor(0xcc00a600, 0xccea0000, 0xffffffff)
				.setInterval(4000).setUp();

		mMenuHelper = new MenuHelper(this, TAG);
		// In BOTH mode, pulling down reloads the page and pulling up opens the full machine list.
		pScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		pScrollView.setOnRefreshListener(this);
		Drawable loadingDrawable = BitmapUtils.scaleDrawable(
				getResources().getDrawable(R.drawable.pull_xsearch_loading),
				DisplayUtil.dp2px(25.0F), DisplayUtil.dp2px(25.0F));
		pScrollView.getLoadingLayoutProxy(true, true).setLoadingDrawable(loadingDrawable);

		// These calls run once per activity creation, unlike requestData, which also runs on every
		// resume.
		reportInstall();
		requestErrorCode();
		requestUpgrade();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_all_machine:
			startActivity(ActMachineList.class);
			break;
		default:
			showToast(R.string.please_expect);
			break;
		}
	}

	private void test() {
		new DialogGrabSuccess(this).show("测试", null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MachineInfo info = (MachineInfo) mAdapter.getItem(position);
		if (info != null) {
			// The chosen machine goes to ActMachineWatch through the DataHolder under its _Key,
			// not through Intent extras.
			DataHolder.getInstance().put(ActMachineWatch._Key, info);
			startActivity(ActMachineWatch.class);
		}
	}

	public void onClickBanner(BannerInfo bannerInfo) {
		if (bannerInfo == null) {
			return;
		}
		// A "view" banner opens its URL in ActWebView and falls back to a default title when the
		// name is null. A "click" banner needs a logged-in user and treats clickEvent as a fully
		// qualified activity class name. If that class is missing, the exception is only printed.
		// Banners of any other type do nothing.
		if ("view".equals(bannerInfo.getType())) {
			if (!StringUtils.isEmpty(bannerInfo.getViewUrl())) {
				DataHolder.getInstance().put("WebTitle",
						bannerInfo.getName() == null ? "网页浏览" : bannerInfo
								.getName());
				DataHolder.getInstance().put("webUrl",
						bannerInfo.getViewUrl());
				startActivity(ActWebView.class);
			}
		} else if ("click".equals(bannerInfo.getType())) {
			if (isUerLogin()) {
				if (!StringUtils.isEmpty(bannerInfo.getClickEvent())) {
					try {
						Class clazz = Class.forName(bannerInfo.getClickEvent());
						if (clazz != null) {
							startActivity(clazz);
						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			} else {
				go2LoginActivity();
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		requestData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// The refresh ends at once so the spinner is not left running on this screen after the
		// list activity opens.
		pScrollView.onRefreshComplete();
		startActivity(ActMachineList.class);
	}

	/**
	 * Holds the time of the previous requestData call. It starts at 0, so the first call always
	 * counts as stale.
	 */
	private long time = 0;

	/**
	 * Because time is overwritten on every call, the ten-minute window runs from the last call,
	 * not from the last fetch. Resumes at 0, 9 and 18 minutes each see a 9-minute delta, so no
	 * forced refresh happens after the first.
	 */
	private void requestData(boolean isManual) {
		boolean needRefresh = false;
		long curTime = System.currentTimeMillis();
		long delta = curTime - time;
		long writeMs = 10 * 60 * 1000;
		if (delta > writeMs) {
			log("needRefresh");
			needRefresh = true;
		}
		time = curTime;
		if (isManual) {
			needRefresh = true;
		}
		if (ListUtil.isEmpty(mBannerList) || needRefresh) {
			requestBanner();
		}
		if (StringUtils.isBlank(mNotice) || needRefresh) {
			requestNotice();
		} else {
			// The cached notice is shown again and the marquee restarted here, because onPause
			// stops it.
			tv_marqueeView.setText(mNotice);
			marqueeView.startMarquee();
		}
		// && binds tighter than ||, so machines are requested when the adapter exists and is
		// empty, or when a refresh is due.
		if (mAdapter != null && mAdapter.getCount() == 0 || needRefresh) {
			requestHotMachine();
		}
	}

	private void requestNotice() {
		getRequest().getNotice(Msg_Notice);
	}

	private void requestBanner() {
		getRequest().getBannerList(Msg_Banner);
	}

	private void requestHotMachine() {
		getRequest().getHotMachineList(Msg_Hot_Machine);
	}

	private void requestUpgrade() {
		if (StringUtils.isEmpty(getApp().getUpgradeVersion())) {
			getRequest().checkUpgrade(Msg_Upgrade);
		}
	}

	private void handleNotice(RequestResult result) {
		// Messages are joined with a run of spaces between them and none after the last, then
		// HTML-unescaped. An empty list leaves mNotice as "", so a placeholder is shown and the
		// next requestData asks again. A null parse keeps the old notice.
		if (result.isOk()) {
			List<NoticeInfo> data = JsonUtils.parseArray(result.data,
					NoticeInfo.class);
			if (data != null) {
				mNotice = "";
				for (int i = 0; i < data.size(); i++) {
					if (i != data.size() - 1) {
						mNotice += (data.get(i).message + "             ");
					} else {
						mNotice += data.get(i).message;
					}
				}
				log(mNotice);
				if (!StringUtils.isBlank(mNotice)) {
					mNotice = StringUtils.unescapeHtml(mNotice);
					tv_marqueeView.setText(mNotice);
					marqueeView.startMarquee();
				} else {
					tv_marqueeView.setText("暂无公告！");
					marqueeView.startMarquee();
				}
			}
		}
	}

	private void handleBanner(RequestResult result) {
		if (result.isOk()) {
			// The list is replaced even when the parse gives null or empty. The carousel keeps its
			// old pages, but the next requestData requests banners again.
			mBannerList = JsonUtils.parseArray(result.data, BannerInfo.class);
			if (!ListUtil.isEmpty(mBannerList)) {
				banner.setInfoList(mBannerList).setUp();
			}
		}
	}

	private void handleHotMachine(RequestResult result) {
		// The spinner is stopped before isOk is checked, so it ends even when the server reports
		// failure.
		pScrollView.onRefreshComplete();
		if (result.isOk()) {
			List<MachineInfo> machines = JsonUtils.parseArray(result.data,
					MachineInfo.class);
			if (mAdapter != null) {
				mAdapter.setMachines(machines);
				// The Handler posts to the looper of the thread running this handler, and resets
				// the scroll 800 ms after the adapter gets the new machines.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						pScrollView.scrollTo(0, 0);
					}
				}, 800);
			}
		}
	}

	private UpgradeInfo upgradInfo;

	private void handleUpgrade(RequestResult result) {
		// This checks the app-level status, not httpStatus. Storing the version name in the app
		// object makes requestUpgrade skip the check on later creations.
		if (result.status == 200) {
			upgradInfo = com.xy.lib.util.JsonUtils.parseObject(result.data,
					UpgradeInfo.class);
			if (upgradInfo != null) {
				getApp().setUpgradeVersion(upgradInfo.getVersionName());
				// A needed upgrade first asks for storage permission, whose callback picks the
				// dialog.
				if (upgradInfo.isNeedUpgrade()) {

					final String downUrl = MachineUtils
							.channelApkName(upgradInfo.getVersionUrl());
					PermissionHelper permissionHelper = new PermissionHelper(
							ActIndex.this);
					permissionHelper
							.requestStoragePermission(new listenerResult() {
								@Override
								public void isSuccess(boolean success) {
									if (success) {
										// A forced upgrade offers only two choices: upgrade, or
										// exit the process through the right button or by closing
										// the dialog.
										if (upgradInfo.isForce()) {
											showDialog(
													R.string.upgrade_title,
													R.string.upgrade_force,
													R.string.upgrade_yes,
													R.string.exit,
													1,
													new DialogListener() {
														@Override
														public void onClickLeftButton() {
															upgrade(
																	downUrl,
																	upgradInfo
																			.getVersionName(),
																	upgradInfo
																			.getContent());
															closeAllDialog();
														}

														@Override
														public void onClose() {
															closeAllDialog();
															System.exit(0);
														}

														@Override
														public void onClickRightButton() {
															closeAllDialog();
															System.exit(0);
														}
													});
										} else {
											if (!StringUtils.isEmpty(upgradInfo
													.getVersionName())) {
												// An optional upgrade is not offered again for the
												// version the user already declined, which is stored
												// under p_upgrade_code_tip.
												if (upgradInfo
														.getVersionName()
														.equals(Prefs
																.getString3(ResourceUtil
																		.getString(R.string.p_upgrade_code_tip)))) {
													return;
												}
											}
											showDialog(
													ResourceUtil
															.getString(R.string.upgrade_title),
													String.format(
															ResourceUtil
																	.getString(R.string.upgrade_hint_index),
															upgradInfo
																	.getVersionName()),
													"立即升级", "残忍拒绝",
													3,
													new DialogListener() {
														@Override
														public void onClickLeftButton() {
															upgrade(
																	downUrl,
																	upgradInfo
																			.getVersionName(),
																	upgradInfo
																			.getContent());
														}

														@Override
														public void onClickRightButton() {
															// Declining remembers this version name so the
															// prompt is suppressed until a different version is
															// offered.
															Prefs.putString2(
																	ResourceUtil
																			.getString(R.string.p_upgrade_code_tip),
																	upgradInfo
																			.getVersionName());
															closeAllDialog();
														}

														@Override
														public void onClose() {
															closeAllDialog();
														}
													});
										}
									} else {
										// Without storage permission a forced upgrade ends the app
										// on any button. An optional one shows nothing.
										if (upgradInfo.isForce()) {
											showDialog(
													ResourceUtil
															.getString(R.string.permission_not_granted_upgrade),
													null,
													new DialogListener() {
														@Override
														public void onClickLeftButton() {
															closeAllDialog();
															finish();
															System.exit(0);
														}

														@Override
														public void onClickRightButton() {
															closeAllDialog();
															finish();
															System.exit(0);
														}

														@Override
														public void onClose() {
															closeAllDialog();
															finish();
															System.exit(0);
														}
													});
										}
									}
								}
							});
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first back press always shows the toast. A second
			// press within 2000 ms exits the process. Back is always consumed.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				showToast(R.string.tip_exit);
				mExitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private UpdateHelper mUpdateHelper;

	private void upgrade(String apkUrl, String versionName, String descript) {
		// The UpdateHelper is built on first use and reused for later upgrades.
		if (mUpdateHelper == null) {
			mUpdateHelper = new UpdateHelper((Activity) mContext);
		}
		mUpdateHelper.update(apkUrl, versionName, descript);
	}

	private void reportInstall() {
		// The new-install flag defaults to true and is cleared only by handleInstallReport on
		// success, so the report is retried on each creation until the server accepts it. Device
		// info is built whether or not the phone-state permission is granted. The grant result is
		// passed along.
		if (Prefs.getBoolean2(ResourceUtil.getString(R.string.p_new_install),
				true)) {
			PermissionHelper permissionHelper = new PermissionHelper(
					ActIndex.this);
			permissionHelper.requestPermissions(new listenerResult() {
				@Override
				public void isSuccess(boolean success) {
					DeviceInfo info = DeviceInfo.getDeviceInfo(ActIndex.this,
							success);
					log(JSON.toJSONString(info));
					info.setReportTime(DateUtil.format("yyyy-MM-dd HH:mm:ss",
							System.currentTimeMillis()));
					getRequest().reportInstall(Msg_Install_Report,
							JSON.toJSONString(info));
				}
			}, Manifest.permission.READ_PHONE_STATE);
		} else {
			// After a successful report, the stored install device info is cleared and the device
			// info is only logged, with no request sent.
			Prefs.putString2(
					ResourceUtil.getString(R.string.p_install_device_info), "");
			PermissionHelper permissionHelper = new PermissionHelper(
					ActIndex.this);
			permissionHelper.requestPermissions(new listenerResult() {
				@Override
				public void isSuccess(boolean success) {
					DeviceInfo info = DeviceInfo.getDeviceInfo(ActIndex.this,
							success);
					info.setReportTime(DateUtil.format("yyyy-MM-dd HH:mm:ss",
							System.currentTimeMillis()));
					log(JSON.toJSONString(info));
				}
			}, Manifest.permission.READ_PHONE_STATE);
		}
	}

	private void handleInstallReport(RequestResult result) {
		// The flag is cleared only when the server reports success, which keeps reportInstall
		// sending the report until then.
		if (result.isOk()) {
			Prefs.putBoolean2(
					ResourceUtil.getString(R.string.p_new_install), false);
		}
	}
}
