/*
 * Drives the home screen: an auto-playing banner, a scrolling notice marquee and a swipeable pager
 * of hot machines, each filled from network requests whose replies come back through
 * receiveMessage under the Msg_ codes. onResume refreshes the notice and machine data, and the
 * banner only while none is loaded; each handler parses the JSON result into the fields and lists
 * that HotMachineAdapter and the views read. At startup it also checks for an upgrade, which can
 * prompt the user, download the APK through DownloadTask and hand it to ApkInstaller. Dragging
 * past the last machine page and the all-machines button lead to the machine list, and banner taps
 * open a web page.
 */
package com.pelrimex.hizhua;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.pelrimex.a.AppInfoUtil;
import com.pelrimex.a.ApkInstaller;
import com.pelrimex.a.ConvertUtil;
import com.pelrimex.a.DownloadTask;
import com.pelrimex.a.FileUtil;
import com.pelrimex.a.LogUtil;
import com.pelrimex.a.PermissionChecker;
import com.pelrimex.a.PreferenceUtil;
import com.pelrimex.a.ResourceUtil;
import com.pelrimex.a.ScreenUtil;
import com.pelrimex.a.StringUtil;
import com.pelrimex.a.UserManager;
import com.pelrimex.a.ListUtil;
import com.pelrimex.a.ViewUtil;
import com.pelrimex.app.AppConfig;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.c.AppealListener;
import com.pelrimex.c.DialogCallback;
import com.pelrimex.c.DownloadDialogListener;
import com.pelrimex.c.InstallCallback;
import com.pelrimex.c.PermissionCallback;
import com.pelrimex.info.AddressDtailsEntity;
import com.pelrimex.info.AreaEntity;
import com.pelrimex.info.BannerInfo;
import com.pelrimex.info.CityEntity;
import com.pelrimex.info.MachineInfo;
import com.pelrimex.info.NoticeInfo;
import com.pelrimex.info.ProvinceEntity;
import com.pelrimex.info.RequestResult;
import com.pelrimex.info.UpgradeInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.view.BannerView;
import com.pelrimex.view.ConfirmDialog;
import com.pelrimex.view.DownloadDialog;
import com.pelrimex.view.MarqueeView;
import com.pelrimex.view.StarView;
import com.pelrimex.view.a.LuckyBagDialog;
import com.pelrimex.view.banner.AdPlayBanner;
import com.pelrimex.view.ngallerylibrary.ScalePageTransformer;
import com.zhy.magicviewpager.transformer.AlphaPageTransformer;
import com.zhy.magicviewpager.transformer.ScaleInTransformer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class IndexActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener ,BannerView.BannerClickListener{

	/**
	 * Every request code here is above 10000, which is the threshold receiveMessage uses to treat
	 * a message as a network reply carrying a RequestResult.
	 */
	private final int Msg_Hot_Machine = 10001;
	
	private final int Msg_Notice = 10003;
	private final int Msg_Banner = 10004;
	private final int Msg_Upgrade = 10005;
	
	@BindView(R.id.tv_cp)
	TextView tv_cp;
	@BindView(R.id.iv_headimg)
	ImageView iv_headimg;
	@BindView(R.id.marqueeView)
	MarqueeView marqueeView;
	@BindView(R.id.tv_marqueeView)
	TextView tv_marqueeView;
	@BindView(R.id.tv_hot_machine)
	TextView tv_hot_machine;
	@BindView(R.id.view_top)
	View view_top;
	@BindView(R.id.view_hot_machine)
	FrameLayout view_hot_machine;
	@BindView(R.id.viewPager)
	ViewPager mViewPager;
	@BindView(R.id.banner)
	AdPlayBanner banner;
	private HotMachineAdapter mAdapter;
	
	/**
	 * Replaced wholesale by handleHotMachine; HotMachineAdapter reads it directly, so a null parse
	 * result gives a count of zero.
	 */
	private List<MachineInfo> mMachineList = new ArrayList<MachineInfo>();
	/**
	 * Stays empty until a banner reply parses to a non-empty list, and onResume keeps requesting
	 * banners while it is empty.
	 */
	private List<BannerInfo> mBannerList = new ArrayList<BannerInfo>();
	
	/**
	 * Time of the last back press that showed the exit hint; compared against a 2000 ms window in
	 * onKeyDown.
	 */
	private long mExitTime;
	/**
	 * Cached joined notice text; once it is non-blank, requestNotice reuses it instead of hitting
	 * the network again.
	 */
	private String mNotice;
	/**
	 * Makes the first-load page centering in handleHotMachine happen only once, so later refreshes
	 * keep the user's current page.
	 */
	private boolean isHotMachineInit = true;
	private DownloadDialog dialogFileDown;
	private UpgradeInfo upgradInfo;
	/**
	 * Set false only while a drag is in progress; see the page-change listener in init for how it
	 * detects a drag past the last page.
	 */
	private boolean misScrolled = true;
	
	
	@Override
	protected  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		init();
	}
	
	@Override
	protected  void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	protected void onResume() {
		super.onResume();		
		if(ListUtil.isEmpty(mBannerList)){
			requestBanner();
		}
		requestNotice();
		requestHotMachine();
		updateView();
	}
	
	@Override
	protected  void onPause() {
		super.onPause();
		marqueeView.stop();
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so later getIntent calls see the newest one instead of the
		// launch intent.
		setIntent(intent);
		super.onNewIntent(intent);
	}
	
	@Override
	protected void receiveMessage(Message msg) {
		RequestResult result = null;
		if(msg.what > 10000){
			closeProgressDialog();
			result = (RequestResult) msg.obj;
			if(result.httpStatus != 200){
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
		default:
			break;

		}
	}
	
	private void init(){
		ButterKnife.bind(this);
		// The top area is sized to half the screen width, e.g. 540 px tall on a 1080 px wide
		// screen.
		ViewUtil.setViewHeight(view_top, ScreenUtil.getScreenWidth()/2);
		ViewUtil.setTextBold(tv_hot_machine);
		view_hot_machine.setOnTouchListener(this);
		findViewById(R.id.view_all_machine).setOnClickListener(this);
		// Each notification is registered twice, once plainly and once with the callback name that
		// the bus invokes on this activity.
		getApp().getEventBus().register(this, "Notification_Login_Success_Back");
		getApp().getEventBus().register(this, "Notification_Login_Success_Back", "onLoginSuccessBack");
		getApp().getEventBus().register(this, "Notification_User_Head_Change");
		getApp().getEventBus().register(this, "Notification_User_Head_Change", "onUserHeadChangeBack");
		getApp().getEventBus().register(this, "Notification_Logout");
		getApp().getEventBus().register(this, "Notification_Logout", "onLogoutBack");
		setUserHead();
		initMenu();
		
		//配置ViewPager
		mViewPager.setPageMargin(ScreenUtil.dpToPx(10));
		
		// Keeps up to three pages on each side alive, so nearby machine pages are not destroyed
		// and re-inflated while swiping.
		mViewPager.setOffscreenPageLimit(3);
		mAdapter = new HotMachineAdapter();
		mViewPager.setAdapter(mAdapter);

		
		//设置页面切换效果
		mViewPager.setPageTransformer(true, new AlphaPageTransformer(new ScaleInTransformer()));  //设置动画效果

		// The shake runs on the whole pager each time a new page is selected.
		final Animation shake = AnimationUtils.loadAnimation(this, R.anim.animation_shake_t);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				mViewPager.startAnimation(shake);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				//0：滑动结束，即切换完毕或者加载完毕; 
				//1：手指开始滑动状态; 
				//2：界面切换中
				switch(state){
					case ViewPager.SCROLL_STATE_IDLE: 
						// Only a drag that ends in IDLE without passing through SETTLING, while on
						// the last page, opens the list; that is a pull past the end with nowhere
						// left to settle to. Any other IDLE just resets the flag.
						if(mViewPager.getCurrentItem() ==mViewPager.getAdapter().getCount() -1 && !misScrolled) { 
							goToMachineListActivity();
						}  
						misScrolled = true; 
						break; 
						 
					case ViewPager.SCROLL_STATE_DRAGGING:  
						misScrolled = false; 
						break; 
						 
					case ViewPager.SCROLL_STATE_SETTLING: 
						misScrolled = true;  
						break; 
				} 
			}
		});
		
		//检查Errorcode版本号
		if(PreferenceUtil.getInt("errorCodeVersion") == -1){
			requestErrorCode();
		}
		// requestUpgrade itself skips the request when a login token exists.
		requestUpgrade();
		
		//清空弹幕缓存
		PreferenceUtil.putString("barrageTemplate", "");	
		
		// 初始化 banner
		banner.setImageLoaderType(AdPlayBanner.ImageLoaderType.GLIDE)
		.setPageClickListener(new AdPlayBanner.PageClickListener() {
			@Override
			public void onPageClick(BannerInfo ad,int position) {
				 
				onClickBanner(ad);
			}
		})
		.setAutoPlay(true)
		.setIndicatorType(AdPlayBanner.IndicatorType.POINT_INDICATOR)
		.setIndicatorColors(0xCC00A600,0xCCEA0000,0xFFFFFFFF)
		.setDelay(3000)//设置切换动画间隔
		.setTitleColor(ResourceUtil.getColor(R.color.bk_main_grey))
		.setPageTransformer(new ScalePageTransformer())
		.start();
	}
	
	private void updateView(){
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Any other clicked view that routes here gets a please-wait toast.
		case R.id.view_all_machine:
			goToMachineListActivity();
			break;
		
		default:
			showToast(R.string.please_expect);
			break;
		}
	}
	
	LuckyBagDialog dialogLuckyBag;
	@OnClick(R.id.btn_test)
	public void onClickTest() {
		// The dialog is created once and reused on later taps.
		if(dialogLuckyBag==null){
			dialogLuckyBag =  new LuckyBagDialog (IndexActivity.this,getImageLoader());
		}
		getApp().setBagCount(5);
		// Every button and the close action just dismiss the dialog.
		dialogLuckyBag.show(10,new AppealListener() {
			
			@Override
			public void onClickRightButton() {
				dialogLuckyBag.dismiss();
			}
			
			@Override
			public void onClickLeftButton() {
				dialogLuckyBag.dismiss();
			}
			
			@Override
			public void onClickAppeal() {
				dialogLuckyBag.dismiss();
			}

			@Override
			public void onClose() {
				dialogLuckyBag.dismiss();
			}
		}, 50);
	}

	private int index;
	float x1 = 0;
	float y1 = 0;
	/**
	 * Right edge used for tap detection, taken as the full screen width when the activity is
	 * constructed.
	 */
	float x = ScreenUtil.getScreenWidth();
	float y = 0;
	/**
	 * Width of the tap zones at each edge, 60 dp; on a 3x screen that is 180 px.
	 */
	float m= ScreenUtil.dpToPx(60);
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN: {
			index = mViewPager.getCurrentItem();
			x1 = event.getX();
			y1 = event.getY();
			if (x1 < m) {
				index--;
				if(index>=0 &&mAdapter.getCount()>0) {
					//touched to left
					mViewPager.setCurrentItem(index);
				}
			} else if (x1 > x - m) {
				index++;
				if(index<mAdapter.getCount()) {
					//touched to right
					mViewPager.setCurrentItem(index);
				}
			}
		}
		break;
		}
		return false;
	}

	
	@Override 
	public void click(int position) { 
		if(position>=0 && !ListUtil.isEmpty(mBannerList) && (position+1<=ListUtil.size(mBannerList))){
			BannerInfo info = mBannerList.get(position);
			if("view".equals(info.getType()) && !StringUtil.isEmpty(info.getViewUrl())) {
				mIntent = new Intent();
				mIntent.setClass(this, WebViewActivity.class);
				mIntent.putExtra("Title", info.getName()==null?"网页浏览":info.getName());
				mIntent.putExtra("Url", info.getViewUrl());
				startActivity(mIntent); 
			}
			 
		}  
	} 
	
	/**
	 * Same rule as click, but for the AdPlayBanner callback, which passes the BannerInfo itself,
	 * so a null check replaces the index check.
	 */
	public void onClickBanner(BannerInfo info){
		if(info!=null && "view".equals(info.getType()) && !StringUtil.isEmpty(info.getViewUrl())) {
			mIntent = new Intent();
			mIntent.setClass(this, WebViewActivity.class);
			mIntent.putExtra("Title", info.getName()==null?"网页浏览":info.getName());
			mIntent.putExtra("Url", info.getViewUrl());
			startActivity(mIntent);
		}
	}
	
	
	private void test(){
		// Runs on a background thread because it reads and writes files.
		new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> list = FileUtil.readLines(mContext,"addressarr.txt");
                if(list != null && list.size() != 0){
                	AddressDtailsEntity addressDtailsEntity = new AddressDtailsEntity();
					ProvinceEntity provinceEntity = new ProvinceEntity();
					provinceEntity.City = new ArrayList<>();
					CityEntity cityEntity = new CityEntity();
					cityEntity.Area = new ArrayList<>();
					AreaEntity areaEntity = new AreaEntity();
					List<ProvinceEntity> provinceEntityList = new ArrayList<>();
                    // Each line's level comes from its leading full-width spaces: none marks a
                    // province, two a county added to the last city of the current province, one a
                    // city. The two-space test must come before the one-space test, since a
                    // two-space line also starts with one.
                    for (String strArr : list) {
                    	String subLen = "";
                    	if(!strArr.startsWith("　")) {
                    		// All full-width and ASCII spaces are removed and the first six
                    		// characters are dropped, leaving the name.
                    		subLen = strArr.replaceAll("　","").replaceAll(" ","");
                        	subLen = subLen.substring(6,subLen.length());
                        	provinceEntity = new ProvinceEntity();
                        	provinceEntity.Name = subLen;
                        	provinceEntity.City = new ArrayList<>();
                        	provinceEntityList.add(provinceEntity);
                        	Log.e(TAG,"省："+subLen);
						}else if(strArr.startsWith("　　")) {
							subLen = strArr.replaceAll("　","").replaceAll(" ","");
                        	subLen = subLen.substring(6,subLen.length());
                        	areaEntity = new AreaEntity();
                        	areaEntity.Name = subLen;
                        	provinceEntity.City.get(provinceEntity.City.size()-1).Area.add(areaEntity);
                        	Log.e(TAG,"县："+subLen);
						} else if(strArr.startsWith("　")) {
                        	subLen = strArr.replaceAll("　", "").replaceAll(" ", "");
                        	subLen = subLen.substring(6,subLen.length());
                        	cityEntity = new CityEntity();
                        	cityEntity.Name = subLen;
                        	cityEntity.Area = new ArrayList<>();
                        	provinceEntity.City.add(cityEntity);
                        	Log.e(TAG,"市："+subLen);
                        } else {
                        	Log.e(TAG,"error:"+strArr);
                        }
                    }
                    addressDtailsEntity.Province = provinceEntityList;
                    // The whole province, city and county tree is written as JSON under the app
                    // files path.
                    FileUtil.writeFile(AppConfig.getFilesPath()+"addressarr.txt", JSON.toJSONString(addressDtailsEntity));
                }else{
                	LogUtil.d(TAG,"list is null");
                }
                
            }

        }).start();
	}

	
	private void requestNotice(){
		// A blank cache, including the empty string left by an empty reply, triggers a new
		// request; otherwise the cached text is shown and the marquee restarted after onPause
		// stopped it.
		if(StringUtil.isBlank(mNotice)){
			getRequest().requestNotice(Msg_Notice);
		}else{
			tv_marqueeView.setText(mNotice);
			marqueeView.start();
		}
	}
	

	private void requestBanner(){
		getRequest().requestBanner(Msg_Banner);
	}
	
	
	private void requestCp(){
	}
	
	private void requestHotMachine(){
		// Requested on every resume, so counts shown on the pager refresh each time the screen
		// comes back.
		getRequest().requestHotMachine(Msg_Hot_Machine);
	}
	private void requestUpgrade(){
		// The upgrade check only runs when no login token is stored.
		if(StringUtil.isEmpty(getApp().getToken())){
			getRequest().requestUpgrade(Msg_Upgrade,AppInfoUtil.getAppName(), AppInfoUtil.getAppVersion(), Build.MODEL, ""+Build.VERSION.RELEASE);
		}
	}

	

	private void handleNotice(RequestResult result) {
		// Messages are joined with a run of spaces between them and none after the last, e.g.
		// ["A","B"] gives A, the spaces, then B. An empty list yields an empty string, which shows
		// the no-notice text and is requested again next resume; a null parse leaves the cache
		// untouched.
		if (result.status == 200) {
			List<NoticeInfo> list = JSON.parseArray(result.data, NoticeInfo.class);
			if(list!=null){
				mNotice = "";
				for (int i = 0; i < list.size(); i++) {
					if(i!=list.size()-1){
						mNotice += list.get(i).message + "             ";
						continue;
					}
					mNotice += list.get(i).message;
				}
				log(mNotice);
				if (!StringUtil.isBlank(mNotice)) {
					mNotice = StringUtil.trimString(mNotice);
					tv_marqueeView.setText(mNotice);
					marqueeView.start();
				}else{
					tv_marqueeView.setText("暂无公告！");
					marqueeView.start();
				}
			}
		}else{
			LogUtil.d(TAG,result.toErrorStr());
		}
	}

	private void handleBanner(RequestResult result) {
		// Both the response status and the business code must pass; otherwise the list keeps its
		// old value.
		if (result.status == 200 && result.code == 0) {
			mBannerList = parseJsonArray(result.data, BannerInfo.class);
			if(!ListUtil.isEmpty(mBannerList)){
				//传入数据，开始轮播图
				banner.setData(mBannerList).start();
			}
		}
	}
	
	private void handleHotMachine(RequestResult result) {
		if (result.status == 200 && result.code == 0) {
			mMachineList = JSON.parseArray(result.data, MachineInfo.class);
			if(mMachineList!=null){
				// getItemPosition returns POSITION_NONE, so this rebuilds every page rather than
				// only the changed ones.
				mAdapter.notifyDataSetChanged();
				if(isHotMachineInit) {
					isHotMachineInit = false;
					// On first load, three or more machines start on page 1 so pages show on both
					// sides, e.g. 5 machines open on the second one; one or two start on page 0.
					if(mMachineList.size()>2){//大于两个时，居中
						mViewPager.setCurrentItem(1);
					}else if(mMachineList.size()>0){//不多于两个时，居头
						mViewPager.setCurrentItem(0);
					}
				}
			}
		}
	}
	
	
	private void handleUpgrade(RequestResult result) {
		if (result.status == 200) {
			// The version name is stored on the app object whenever the reply parses, even if no
			// upgrade is needed.
			upgradInfo = JSON.parseObject(result.data, UpgradeInfo.class);
			if(upgradInfo!=null){
				getApp().setVersionName(upgradInfo.getVersionName());
				if(upgradInfo.isNeedUpgrade()){
					final String downUrl = UserManager.getDownloadUrl(upgradInfo.getVersionUrl());
					PermissionChecker permissionChecker = new PermissionChecker(IndexActivity.this);
					permissionChecker.checkPermission(new PermissionCallback() {
                         @Override
                         public void isSuccess(boolean status) {
                         	// With permission, a forced upgrade allows only downloading or exiting
                         	// the process; an optional one is skipped if the user already declined
                         	// this exact version.
                         	if(status) {
                         		if(upgradInfo.isForce()){
        							showDialog(R.string.upgrade_title,R.string.upgrade_force,
        									R.string.upgrade_yes,R.string.exit,
        									new ConfirmDialog.ButtonListener() {
        								@Override
        								public void onClickLeftButton() {
        									download(downUrl,upgradInfo.getVersionName(),upgradInfo.getContent());
        									closeAllDialog();
        								}

        								@Override
        								public void onClickRightButton() {
        									closeAllDialog();
        									System.exit(0);
        								}

        								@Override
        								public void onClose() {
        									closeAllDialog();
        									System.exit(0);
        								}
        							});
        						}else{
        							if(!StringUtil.isEmpty(upgradInfo.getVersionName()) && upgradInfo.getVersionName().equals(PreferenceUtil.getString("upgradeCodeTip"))){
        								log(PreferenceUtil.getString("upgradeCodeTip"));
        							} else {
        								showDialog(ResourceUtil.getString(R.string.upgrade_title), String.format(ResourceUtil.getString(R.string.upgrade_hint_index), upgradInfo.getVersionName()),
        										"立即升级","残忍拒绝",
        										3,
        										new DialogCallback() {
        									@Override
        									public void onClickLeftButton() {
        										download(downUrl,upgradInfo.getVersionName(),upgradInfo.getContent());
        									}

        									@Override
        									public void onClickRightButton() {
        										// Declining records the version name, so the same
        										// version is not offered again on later launches.
        										PreferenceUtil.putString("upgradeCodeTip", upgradInfo.getVersionName());
        										closeAllDialog();
        									}

        									@Override
        									public void onClose() {
        										closeAllDialog();
        									}
        								});
        							}
        						}
                         	} else {
                         		// Without permission, a forced upgrade ends the app from any
                         		// button; an optional one is dropped silently.
                         		if(upgradInfo.isForce()) {
                         			showDialog(ResourceUtil.getString(R.string.permission_not_granted_upgrade), null,new ConfirmDialog.ButtonListener() {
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
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Two back presses within 2000 ms exit the process. Example: a press at t shows the
			// hint and stores t; another at t+1500 exits, while one at t+2500 shows the hint again
			// and restarts the window.
			if(System.currentTimeMillis()-mExitTime>2000){
				showToast(R.string.tip_exit);
				mExitTime = System.currentTimeMillis();
			}else{
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onLoginSuccessBack(Object result) {
		// Cached request results are cleared on login, so later requests are not answered with
		// data from before the login.
		getRequest().clearRequestCache();
		// A user id of 0 is treated as not logged in.
		if(getApp().getUserId()!=0l){
			setUserHead();
			LogUtil.d(TAG,"登录成功！");
		}
	}
	
	public void onUserHeadChangeBack(Object result) {
		if(getApp().getUserId()!=0l){
			setUserHead();
			LogUtil.d(TAG,"头像改变！");
		}
	}
	public void onLogoutBack(Object result) {
		LogUtil.d(TAG,"退出登录！");
	}
	private void setUserHead(){
		UserInfo userInfo = UserManager.getUserInfo();
		if(userInfo!=null && !StringUtil.isBlank(userInfo.getImgUrl())) {
		}
	}

	private void goToMachineListActivity(){
		if(rayMenu!=null){
    		rayMenu.close();
    	}
    	// Message code 1003 is below the 10000 threshold, so receiveMessage here skips the reply
    	// check; it is posted 500 ms later, after the menu has been closed.
    	Message msg = new Message();
		msg.what = 1003;
		msg.obj = 1;
		sendMessageDelayed(msg, 500);
	}
	
	// 下载新版本并安装
	public void download(String url, String versionName,String content) {
		// A new progress dialog is built for each download and shared with the listener below,
		// which reads the field.
		dialogFileDown = new DownloadDialog(IndexActivity.this);
		dialogFileDown.show(versionName,content,new DownloadDialogListener() {
			@Override
			public void onTimeOver() {

			}

			@Override
			public void onClose() {
				closeAllDialog();
			}
			@Override
			public void onClickRightButton() {
				//取消
				showToast("取消！");
			}
			
			@Override
			public void onClickLeftButton() {
	
			}
		});
		
		// The APK is saved under a name built from the version, e.g. version 2.1 gives
		// hizhua2.1.apk.
		new DownloadTask(mContext, url, "hizhua" + versionName + ".apk", new DownloadTask.DownloadListener() {
					@Override
					public void onStart() {
						log("InstallUtils---onStart");
						dialogFileDown.startDownload();
					}

					@Override
					public void onComplete(String path) {
						// The dialog is dismissed before installation starts; a successful install
						// hand-off ends the process.
						dialogFileDown.dismiss();
						log("InstallUtils---onComplete:" + path);
						//安装下载好的apk
						ApkInstaller.install(mContext, path, new InstallCallback() {
							@Override
							public void onSuccess() {
								showToast("正在安装程序");
								System.exit(0);
							}

							@Override
							public void onFail(Exception e) {
								showToast("安装失败!");
								log("安装失败:" + e.toString());
							}
						});
					}

					@Override
					public void onLoading(long total, long current) {
						log("InstallUtils----onLoading:-----total:" + total + ",current:" + current);
						if (dialogFileDown != null) {
							dialogFileDown.updateProgress(current, total);
						}
					}

					// On a failed download a forced upgrade exits the app, since the user may not
					// keep the old version.
					@Override
					public void onFail(Exception e) {
						log("InstallUtils---onFail:" + e.getMessage());
						if (dialogFileDown != null) {
							dialogFileDown.dismiss();
						}
						showToast("下载失败!");
						if (upgradInfo != null && upgradInfo.isForce()) {
							System.exit(0);
						}
					}

				}).start();
	}
	
	/**
	 * Pages are built from mMachineList and reuse views released by destroyItem through a FIFO
	 * list instead of inflating each time.
	 */
	private class HotMachineAdapter extends PagerAdapter {

		private LinkedList<View> recycledViews = new LinkedList<View>();
		/**
		 * Card size, computed once from the hot-machine container's measured size on the first
		 * instantiateItem call.
		 */
		int width = 0;
		int height = 0;
		
		@Override
		public int getCount() {
			return mMachineList == null ? 0: mMachineList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all
			// pages, so recycled views get rebound to fresh data.
			return POSITION_NONE;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			View itemLayout = null;
			ViewHolder holder =null;
			// Card size is the container less 120 dp in width and 15 dp in height, e.g. 1080x600
			// px at 3x density gives 720x555 px. It is applied only to newly inflated cards, and
			// recycled ones keep it.
			if(height==0){
				width = view_hot_machine.getMeasuredWidth();
				height = view_hot_machine.getMeasuredHeight();
				width = width - ScreenUtil.dpToPx(120);
				height = height - ScreenUtil.dpToPx(15);
			}
			if(recycledViews!=null && recycledViews.size()>0){
				itemLayout = recycledViews.getFirst();
				recycledViews.removeFirst();
				holder = (ViewHolder) itemLayout.getTag();
			} else{
				itemLayout = LayoutInflater.from(IndexActivity.this).inflate(
						 R.layout.item_hot_machine,null);
				holder = new ViewHolder();
				holder.iv_logo = (ImageView) itemLayout.findViewById(R.id.iv_logo);
				holder.tv_name = (TextView) itemLayout.findViewById(R.id.tv_name);
				holder.tv_popularity = (TextView) itemLayout.findViewById(R.id.tv_popularity);
				holder.tv_info = (TextView) itemLayout.findViewById(R.id.tv_info);
				holder.tv_cp = (TextView) itemLayout.findViewById(R.id.tv_cp);
				holder.starView = (StarView) itemLayout.findViewById(R.id.starView);
				holder.view_main = (View) itemLayout.findViewById(R.id.view_main);
				ViewUtil.setViewSize(holder.view_main,width,height);
				itemLayout.setTag(holder);
			}
			MachineInfo item = mMachineList.get(position);
			getImageLoader().display(item.getLogo(), holder.iv_logo);
			holder.tv_name.setText(item.getName());
			holder.tv_cp.setText(""+item.getPlayCost());
			holder.tv_info.setText("排队/围观:"+item.getQueueCount()+"/"+item.getWatchCount()+" 人");
			// Clicks are enabled just long enough to set the hot value, then disabled again.
			holder.starView.setClickEnabled(true); 
			holder.starView.setCurrentChoose(item.getHot()); 
			holder.starView.setClickEnabled(false); 
			 
			// The machine id travels on the view's tag so the click handler reads the id bound to
			// that card, even after the view is recycled for another position.
			holder.view_main.setTag(item.getMid());
			holder.view_main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String mid = ConvertUtil.toString(v.getTag());
					if (mMachineList != null && mMachineList.size() > 0) {
						mIntent = new Intent();
						mIntent.setClass(IndexActivity.this, MachineWatchActivity.class);
						// The id is passed through UserManager rather than as an intent extra.
						UserManager.saveMachineId(mid);
						startActivity(mIntent);
					}
				}
			});
			container.addView(itemLayout);
			return itemLayout;
		}
		
		/**
		 * The removed page goes to the end of the reuse list, and instantiateItem takes from the
		 * front.
		 */
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View)object);
			if(object!=null){
				recycledViews.addLast((View)object);
			}
		}
		
		/**
		 * Cached child views of one card, stored as the item layout's tag so recycled layouts skip
		 * findViewById.
		 */
		class ViewHolder {
			ImageView iv_logo;
			TextView tv_name;
			TextView tv_popularity;
			TextView tv_info;
			TextView tv_cp;
			StarView starView;
			View view_main;
		}
		
	}

	
	
}
