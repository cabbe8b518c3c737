/*
 * Runs the home screen. On creation it binds views, lays out a two-column machine grid and an
 * auto-playing banner, and starts install reporting, an error-code request and an upgrade check.
 * On every resume, requestData sends requests for banners, the notice and hot machines. Each reply
 * comes back through receiveMessage, tagged with a request code, and is routed to its handler. The
 * handlers fill shared fields (mBannerList, mNotice, the adapter's machines, upgradInfo), and
 * requestData checks those fields on the next resume to decide what to fetch again.
 */
package com.pelrimex.hizhua.index;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.xy.lib.app.PermissionHelper;
import com.xy.lib.app.Prefs;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.time.DateUtil;
import com.xy.lib.util.DataHolder;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.ListUtil;
import com.xy.lib.util.StringUtils;
import com.xy.lib.info.RequestResult;
import com.xy.lib.listener.listenerResult;
import com.xy.lib.view.MarqueeView;
import com.xy.lib.view.ViewUtil;
import com.xy.pullrefresh.PullToRefreshBase;
import com.pelrimex.adapter.AdapterMachineList;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.core.MachineUtils;
import com.pelrimex.hizhua.ActWebView;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.UpdateHelper;
import com.pelrimex.hizhua.game.ActMachineWatch;
import com.pelrimex.hizhua.view.DialogGrabSuccess;
import com.pelrimex.hizhua.view.tbScrollView;
import com.pelrimex.info.BannerInfo;
import com.pelrimex.info.DeviceInfo;
import com.pelrimex.info.MachineInfo;
import com.pelrimex.info.NoticeInfo;
import com.pelrimex.info.UpgradeInfo;
import com.pelrimex.listener.DialogListener;
import com.pelrimex.view.banner.AdPlayBanner;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity handles clicks, grid-item taps and pull-to-refresh callbacks itself; the
 * pull-to-refresh callbacks only log.
 */
public class ActIndexBF extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {

    @BindView(R.id.scrollView)
    tbScrollView scrollView;
    @BindView(R.id.tv_hot_machine)
    TextView     tv_hot_machine;
    @BindView(R.id.gridView)
    GridView     mGridView;
    private   AdapterMachineList  mAdapter;
    /**
     * Time of the last Back press that showed the exit tip; onKeyDown compares the current time
     * against it to require two presses within 2000 ms.
     */
    private   long                mExitTime;
    MenuHelper                    mMenuHelper;
    @BindView(R.id.marqueeView)
    MarqueeView                   marqueeView;
    @BindView(R.id.tv_marqueeView)
    TextView                      tv_marqueeView;
    private   String              mNotice;
    @BindView(R.id.banner)
    AdPlayBanner                  banner;
    private   UpdateHelper        mUpdateHelper;
    private   UpgradeInfo         upgradInfo;
    /**
     * Request codes passed with each request and returned as msg.what; all are above 10000, so
     * receiveMessage treats each reply as a network result carrying a RequestResult.
     */
    private final int Msg_Hot_Machine = 10001;
    private final int Msg_Notice      = 10003;
    private final int Msg_Banner      = 10004;
    private final int Msg_Upgrade     = 10005;
    private final int Msg_Install_Report = 10006;
    /**
     * Starts empty so the first requestData asks for banners; handleBanner replaces it with
     * whatever list the reply parses to.
     */
    private List<BannerInfo>   mBannerList = new ArrayList<BannerInfo>();
    private int iScrolledToTop = 0;
    /**
     * Counts bottom-edge scroll events: the sixth one (counter goes 1..6, and 6 > 5) opens the
     * full machine list and resets the count to 0.
     */
    private int iScrolledToBottom = 0;

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult result = null;
        // Codes above 10000 are network replies. The progress dialog is closed, and any HTTP
        // status other than 200 shows a bad-request toast and returns, so handlers only ever see
        // HTTP 200 results. Lower codes skip this and reach the switch with result null.
        if (msg.what > 10000) {
            closeProgressDialog();
            result = (RequestResult) msg.obj;
            if (result.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }
        }

        // A code with no case here is ignored.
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
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must come after setContentView, because ButterKnife.bind and findViewById search
        // the layout set here.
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
        // Runs on every return to this screen; requestData decides which parts actually go to the
        // network.
        requestData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The marquee is stopped while hidden; requestData or handleNotice starts it again after
        // resume.
        marqueeView.stop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Makes getIntent return the newest intent when this activity is reused.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    private void init() {
        ButterKnife.bind(this);
        // Banner width is half of (screen width minus 20 dp); on a 1080 px screen at density 3
        // that is (1080 - 60) / 2 = 510 px.
        ViewUtil.setWidth(banner, (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(20f)) / 2);
        ViewUtil.setBold(tv_hot_machine);
        mGridView.setCacheColorHint(0);
        mGridView.setNumColumns(2);
        mGridView.setHorizontalSpacing(ResourceUtil.getDimensionPixelSize(R.dimen.spacing_list));
        mGridView.setVerticalSpacing(ResourceUtil.getDimensionPixelSize(R.dimen.spacing_list));
        mGridView.setPadding(ResourceUtil.getDimensionPixelSize(R.dimen.spacing_list), 0,
                ResourceUtil.getDimensionPixelSize(R.dimen.spacing_list), 0);
        findViewById(R.id.view_all_machine).setOnClickListener(this);
        // Item width for two columns: (screen width minus 70 dp) / 2; on 1080 px at density 3,
        // (1080 - 210) / 2 = 435 px.
        int iWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(70f)) / 2;
        mAdapter = new AdapterMachineList(this, iWidth, false);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        // Clears the stored barrage template preference on every creation of this screen.
        Prefs.putString2(ResourceUtil.getString(R.string.p_barrage_template), "");
        // Banner loads images through Glide, auto-plays with a 4000 ms interval, and sends page
        // taps to onClickBanner.
        banner.setImageLoader(AdPlayBanner.LoaderType.GLIDE).setOnPageClickListener(new AdPlayBanner.PageClickListener() {
            @Override
            public void onPageClick(BannerInfo model, int position) {
                onClickBanner(model);
            }
        }).setAutoPlay(true).setIndicatorType(AdPlayBanner.IndicatorType.POINT_INDICATOR).setIndicatorColors(0xCC00A600, 0xCCEA0000, 0xFFffffff)
                .setInterval(4000).start();
        mMenuHelper = new MenuHelper(this, TAG);

        scrollView.setScanScrollChangedListener(new tbScrollView.ISmartScrollChangedListener() {
            @Override
            public void onScrolledToBottom() {
                iScrolledToBottom ++;
                if (iScrolledToBottom > 5){
                    startActivity(ActMachineList.class);
                    iScrolledToBottom = 0;
                }
                log("onScrolledToBottom");
            }

            @Override
            public void onScrolledToTop() {
                log("onScrolledToTop");
            }
        });
        // These three run once per creation, unlike the resume-time requests in requestData.
        reportInstall();
        requestErrorCode();
        requestUpgrade();
    }

    @Override
    public void onClick(View v) {
        // Only the all-machines view registers this listener here; any other id shows a
        // please-expect toast.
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
        DialogGrabSuccess dialog = new DialogGrabSuccess(this);
        dialog.show("测试", null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped machine is put into DataHolder under the watch screen's key before that
        // screen starts; a null item opens nothing.
        MachineInfo machine = (MachineInfo) mAdapter.getItem(position);
        if (machine != null) {
            DataHolder.getInstance().put(ActMachineWatch._Key, machine);
            startActivity(ActMachineWatch.class);
        }
    }

    /**
     * A "view" banner with a non-empty URL opens the web view, titled with the banner name or a
     * default title when the name is null. A "click" banner needs a logged-in user and starts the
     * activity named by its click event, otherwise the login screen opens. Any other type, or a
     * null banner, does nothing.
     */
    public void onClickBanner(BannerInfo bannerInfo) {
        if (bannerInfo == null) {
            return;
        }
        if ("view".equals(bannerInfo.getType())) {
            if (!StringUtils.isEmpty(bannerInfo.getViewUrl())) {
                DataHolder.getInstance().put("WebTitle", bannerInfo.getName() == null ? "网页浏览" : bannerInfo.getName());
                DataHolder.getInstance().put("webUrl", bannerInfo.getViewUrl());
                startActivity(ActWebView.class);
            }
        } else if ("click".equals(bannerInfo.getType())) {
            if (isUerLogin()) {
                if (!StringUtils.isEmpty(bannerInfo.getClickEvent())) {
                    try {
                        // The click event must be a full class name; an unknown name only prints
                        // the stack trace and no screen opens.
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
        log("onPullDownToRefresh");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        log("onPullUpToRefresh");
    }

    // 上次请求数据的时间，超过10分钟则重新请求
    private long time = 0;

    /**
     * needRefresh is set when more than 10 * 60 * 1000 = 600000 ms passed since the last call.
     * time starts at 0, so the first call always refreshes. time is reset on every call, so the
     * window counts from the last resume, not the last successful load. Each part is also
     * requested while its data is still empty, so a failed earlier reply is retried on the next
     * resume.
     */
    private void requestData() {
        boolean needRefresh = false;
        if (System.currentTimeMillis() - time > 10 * 60 * 1000) {
            log("needRefresh");
            needRefresh = true;
        }
        time = System.currentTimeMillis();
        if (ListUtil.isEmpty(mBannerList) || needRefresh) {
            requestBanner();
        }
        // With a stored notice and no refresh due, the marquee restarts with the stored text and
        // no request is sent.
        if (StringUtils.isBlank(mNotice) || needRefresh) {
            requestNotice();
        } else {
            tv_marqueeView.setText(mNotice);
            marqueeView.start();
        }
        // Hot machines are requested while the adapter holds none or a refresh is due.
        if ((mAdapter != null && mAdapter.getCount() == 0) || needRefresh) {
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

    private void requestUpgrade(){
        // The upgrade check is only sent when the app's channel is empty.
        if (StringUtils.isEmpty(getApp().getChannel())) {
            getRequest().checkUpgrade(Msg_Upgrade);
        }
    }

    /**
     * On an ok reply, every notice message is joined with a run of spaces between them and none
     * after the last; for example "A" and "B" become "A", the spaces, then "B". The text is
     * HTML-unescaped and the marquee starts. An all-blank result shows the no-notice text instead.
     * A null parse or a non-ok result leaves the previous notice as it was.
     */
    private void handleNotice(RequestResult result) {
        if (result.isOk()) {
            List<NoticeInfo> data = JsonUtils.parseArray(result.data, NoticeInfo.class);
            if (data != null) {
                mNotice = "";
                for (int i = 0; i < data.size(); i++) {
                    if (i != data.size() - 1) {
                        mNotice += data.get(i).message + "             ";
                    } else {
                        mNotice += data.get(i).message;
                    }
                }
                log(mNotice);
                if (!StringUtils.isBlank(mNotice)) {
                    mNotice = StringUtils.unescapeHtml(mNotice);
                    tv_marqueeView.setText(mNotice);
                    marqueeView.start();
                } else {
                    tv_marqueeView.setText("暂无公告！");
                    marqueeView.start();
                }
            }
        }
    }

    private void handleBanner(RequestResult result) {
        if (result.isOk()) {
            // The cached list is replaced even when it parses empty, so the next requestData asks
            // again; the banner restarts only with non-empty data.
            mBannerList = JsonUtils.parseArray(result.data, BannerInfo.class);
            if(!ListUtil.isEmpty(mBannerList)){
                banner.setData(mBannerList).start();
            }
        }
    }

    private void handleHotMachine(RequestResult result) {
        if (result.isOk()) {
            List<MachineInfo> machines = JsonUtils.parseArray(result.data, MachineInfo.class);
            if (mAdapter != null) {
                mAdapter.setMachines(machines);
                // After new items are set, the scroll view goes back to the top 500 ms later.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActIndexBF.this.scrollView.scrollTo(0, 0);
                    }
                }, 500);
            }
        }
    }

    private void handleUpgrade(RequestResult result) {
        // Checks result.status rather than isOk. The server's version name is stored on the app
        // whether or not an upgrade is needed.
        if (result.status == HttpURLConnection.HTTP_OK) {
            upgradInfo = JsonUtils.parseObject(result.data, UpgradeInfo.class);
            if (upgradInfo != null) {
                getApp().setUpgradeVersion(upgradInfo.getVersionName());
                if (upgradInfo.isNeedUpgrade()) {
                    // The download URL goes through MachineUtils.channelApkName. The dialogs below
                    // appear only after the storage permission request reports back.
                    final String downUrl = MachineUtils.channelApkName(upgradInfo.getVersionUrl());
                    new PermissionHelper(this).requestStoragePermission(new listenerResult() {
                        @Override
                        public void isSuccess(boolean result) {
                            if (result) {
                                // Forced upgrade: the left button starts the download, while
                                // closing or the right button ends the process with
                                // System.exit(0).
                                if (upgradInfo.isForce()) {
                                    showDialog(R.string.upgrade_title, R.string.upgrade_force, R.string.upgrade_yes, R.string.exit, 1,
                                            new DialogListener() {
                                                @Override
                                                public void onClickLeftButton() {
                                                    upgrade(downUrl, upgradInfo.getVersionName(), upgradInfo.getContent());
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
                                    // 提示用户升级
                                    if (!StringUtils.isEmpty(upgradInfo.getVersionName()) &&
                                            upgradInfo.getVersionName().equals(Prefs.getString3(ResourceUtil.getString(R.string.p_upgrade_code_tip)))) {
                                        // A version name equal to the one stored under the
                                        // upgrade-tip key was declined before, so its optional
                                        // prompt is not shown again.
                                        return;
                                    }
                                    // Optional upgrade: declining stores this version name, so the
                                    // prompt stays hidden until the server offers a different
                                    // version.
                                    String msg = String.format(ResourceUtil.getString(R.string.upgrade_hint_index), upgradInfo.getVersionName());
                                    showDialog(ResourceUtil.getString(R.string.upgrade_title),
                                            msg, "立即升级",
                                            "残忍拒绝", 3, new DialogListener() {
                                                @Override
                                                public void onClickLeftButton() {
                                                    upgrade(downUrl, upgradInfo.getVersionName(), upgradInfo.getContent());
                                                }

                                                @Override
                                                public void onClose() {
                                                    closeAllDialog();
                                                }

                                                @Override
                                                public void onClickRightButton() {
                                                    Prefs.putString2(ResourceUtil.getString(R.string.p_upgrade_code_tip), upgradInfo.getVersionName());
                                                    closeAllDialog();
                                                }
                                            });
                                }
                            } else {
                                // Storage permission refused: a forced upgrade leaves no way to
                                // continue, so every dialog choice finishes and exits. An optional
                                // upgrade shows nothing.
                                if (upgradInfo.isForce()) {
                                    showDialog(ResourceUtil.getString(R.string.permission_not_granted_upgrade), null, new DialogListener() {
                                        @Override
                                        public void onClickLeftButton() {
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

                                        @Override
                                        public void onClickRightButton() {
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
        // The first Back press, or one more than 2000 ms after the last tip, shows the exit tip
        // and records the time. A second press within 2000 ms ends the process. Back is consumed
        // in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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

    private void upgrade(String downloadUrl, String tag, String content) {
        // UpdateHelper is created on first use and reused for later upgrades.
        if (mUpdateHelper == null) {
            mUpdateHelper = new UpdateHelper((Activity)mContext);
        }
        mUpdateHelper.update(downloadUrl, tag, content);
    }

    private void reportInstall(){
        // While the new-install flag is unset or true, device info is built with whether
        // phone-state permission was granted, stamped with the report time, and sent.
        // handleInstallReport clears the flag only on an ok reply, so reporting repeats on each
        // creation until one succeeds. After that, the stored device info preference is cleared,
        // and device info is only built and logged, not sent.
        if (Prefs.getBoolean2(ResourceUtil.getString(R.string.p_new_install), true)) {
            new PermissionHelper(this).requestPermissions(new listenerResult() {
                @Override
                public void isSuccess(boolean result) {
                    DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(ActIndexBF.this, result);
                    log(JSON.toJSONString(deviceInfo));
                    deviceInfo.setReportTime(DateUtil.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
                    getRequest().reportInstall(Msg_Install_Report, JSON.toJSONString(deviceInfo));
                }
            }, Manifest.permission.READ_PHONE_STATE);
        }else {
            Prefs.putString2(ResourceUtil.getString(R.string.p_install_device_info), "");
            new PermissionHelper(this).requestPermissions(new listenerResult() {
                @Override
                public void isSuccess(boolean result) {
                    DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(ActIndexBF.this, result);
                    deviceInfo.setReportTime(DateUtil.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
                    log(JSON.toJSONString(deviceInfo));
                }
            }, Manifest.permission.READ_PHONE_STATE);
        }
    }

    private void handleInstallReport(RequestResult result){
        // Only an ok reply marks the install as reported; a failed reply leaves the flag set so
        // the report is sent again on the next creation.
        if (result.isOk()){
            Prefs.putBoolean2(ResourceUtil.getString(R.string.p_new_install), false);
        }
    }
}
