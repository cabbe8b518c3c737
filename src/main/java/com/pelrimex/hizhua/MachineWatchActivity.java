/*
 * Shows one machine's live video to a watcher and moves the user from watching through queueing to
 * play. HTTP results, queue and chat socket frames, MQTT objects and ping delays all come back as
 * Messages to receiveMessage, which dispatches on msg.what; codes above 10000 carry a
 * RequestResult. init asks for the machine detail, and its handler fills machineInfo, starts the
 * player, opens the chat socket and starts ping. A successful apply opens the queue socket, whose
 * events move mUserState through updateView until GET_CONTROL starts MachineOperateActivity. The
 * lifecycle methods pause and resume video, music, ping and barrages, and onDestroy closes both
 * sockets.
 */
package com.pelrimex.hizhua;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.pelrimex.util.AnimUtil;
import com.pelrimex.util.DanmuController;
import com.pelrimex.util.JsonUtil2;
import com.pelrimex.util.MqttHelper;
import com.pelrimex.util.NetworkUtil;
import com.pelrimex.util.PingRunnable;
import com.pelrimex.util.PreferenceUtil;
import com.pelrimex.util.ResourceUtil;
import com.pelrimex.util.RuleFormatter;
import com.pelrimex.util.ScreenUtil;
import com.pelrimex.util.StatisticsUtil;
import com.pelrimex.util.StringUtil;
import com.pelrimex.util.UserManager;
import com.pelrimex.util.LogUtil;
import com.pelrimex.util.ViewUtil;
import com.pelrimex.app.AppConfig;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.callback.DownloadDialogListener;
import com.pelrimex.callback.MediaCallback;
import com.pelrimex.callback.PlayerCallback;
import com.pelrimex.info.BarrageInfo;
import com.pelrimex.info.BarrageResponse;
import com.pelrimex.info.ControlReadyRequest;
import com.pelrimex.info.DanmuInfo;
import com.pelrimex.info.Machine;
import com.pelrimex.info.MachineInfo;
import com.pelrimex.info.MqttInfo;
import com.pelrimex.info.PlayerPoint;
import com.pelrimex.info.RequestResult;
import com.pelrimex.info.SocketInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.info.WsInfo;
import com.pelrimex.media.IjkVideoViewLive;
import com.pelrimex.media.VideoPlayer;
import com.pelrimex.view.ConfirmDialog;
import com.pelrimex.view.CountDownDialog;
import com.pelrimex.view.DanmuDialog;
import com.pelrimex.view.MarqueeView;
import com.pelrimex.view.dialog.WebDialog;

import java.net.URI;
import java.nio.channels.NotYetConnectedException;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, checkbox, media and player callback. Every UI change therefore runs in
 * this activity, whether it starts from a widget, the video player or a message.
 */
public class MachineWatchActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, MediaCallback,
        PlayerCallback {
    /**
     * Bound by ButterKnife in init. initPlayer wraps it with fl_camera in a VideoPlayer, so it
     * must be bound before the detail reply arrives.
     */
    @BindView(R.id.SurfaceView1)
    IjkVideoViewLive video1;
    @BindView(R.id.view_bottom)
    View view_bottom;
    @BindView(R.id.fl_camera)
    FrameLayout fl_camera;
    @BindView(R.id.tv_marqueeView)
    TextView tv_marqueeView;
    @BindView(R.id.view_show)
    View view_show;
    @BindView(R.id.tv_prize_name)
    TextView tv_prize_name;
    @BindView(R.id.cb_camera)
    CheckBox cb_camera;
    @BindView(R.id.cb_music)
    CheckBox cb_music;
    @BindView(R.id.cb_danmu)
    CheckBox cb_danmu;
    @BindView(R.id.danmuView)
    DanmakuView danmuView;
    @BindView(R.id.et_danmu_1)
    EditText et_danmu_1;
    /**
     * Its background switches between the loading colour and transparent in showViewVideoLoading
     * and hideViewVideoLoading.
     */
    @BindView(R.id.videoSize)
    FrameLayout videoSize;
    @BindView(R.id.iv_maintain)
    ImageView iv_maintain;
    @BindView(R.id.marqueeView)
    MarqueeView marqueeView;
    @BindView(R.id.tv_wait)
    public TextView tv_wait;
    @BindView(R.id.tv_view)
    public TextView tv_view;
    @BindView(R.id.iv_video_loading)
    ImageView iv_video_loading;
    @BindView(R.id.view_progress)
    View view_progress;
    @BindView(R.id.iv_prize)
    ImageView iv_prize;
    @BindView(R.id.iv_delay)
    ImageView iv_delay;
    @BindView(R.id.tv_delay)
    TextView tv_delay;
    @BindView(R.id.bt_operate)
    public Button bt_operate;
    @BindView(R.id.tv_machine_name)
    public TextView tv_machine_name;
    @BindView(R.id.tv_cp_machine)
    public TextView tv_cp_machine;
    @BindView(R.id.view_play)
    View view_play;
    @BindView(R.id.tv_cp_total)
    public TextView tv_cp_total;
    @BindView(R.id.view_recharge)
    View view_recharge;

    private CountDownDialog mDialogCountDown; //等待排队对话框
    /**
     * Replaced each time the prize detail is opened. The previous dialog is closed first in
     * showDialog_WebView.
     */
    private WebDialog mDialogWebView;
    /**
     * Stays null until initPlayer finds a non-blank AtAlive URL. playVideo and onPause check for
     * null for that reason.
     */
    private VideoPlayer player;

    /**
     * Created in init. onPause, onResume and onDestroy call it with no null check, so init must
     * run in onCreate before any of them.
     */
    private DanmuController mDanmuControl;

    /**
     * Central dispatcher. Each asynchronous source posts a what code here, and the switch routes
     * it to a handler on the thread that owns the views.
     */
    @Override
    protected void receiveMessage(Message msg) {

        RequestResult requestResult = null;
        // Only the request codes 10001, 10003, 10004 and 10005 exceed 10000. For these, msg.obj is
        // cast to RequestResult and the progress dialog is closed before anything else.
        if (msg.what > 10000) {
            requestResult = (RequestResult) msg.obj;
            closeProgressDialog();
            // A non-200 HTTP status ends processing here after a toast, so every handler below
            // sees only HTTP-200 results. A failed detail request also gets a dialog: both buttons
            // retry getMachineDetail, and closing it finishes the activity.
            if (requestResult.httpStatus != 200) {
                // 请求错误
                if (msg.what == Msg_MachineDetail) {
                    showDialog(ResourceUtil.getString(R.string.error_get_machine_detail_fail), ResourceUtil.getString(R.string.retry), new ConfirmDialog.ButtonListener() {
                        @Override
                        public void onClickLeftButton() {
                            closeAllDialog();
                            getMachineDetail();
                        }

                        @Override
                        public void onClickRightButton() {
                            closeAllDialog();
                            getMachineDetail();
                        }

                        @Override
                        public void onClose() {
                            closeAllDialog();
                            finish();
                        }
                    });
                }
                showToast(ResourceUtil.getString(R.string.error_bad_request) + requestResult.status);
                return;
            }
        }

        // For socket, ping and local codes, requestResult stays null and msg.obj holds the raw
        // payload.
        switch (msg.what) {
            case Msg_Socket_Queue:
                handleSocketQueueMsg(StringUtil.valueOf(msg.obj));
                break;
            case Msg_Socket_Chat_Content:
                handleSocketChatMsg(StringUtil.valueOf(msg.obj));
                break;
            case Msg_Close_Queue_Socket:
                closeSocketQueue();
                break;
            case Msg_Start_Queue:
                updateView(UserState.UserState_Queue);
                break;
            case Msg_Video_Play:
                playVideo();
                break;
            // This numeric code carries an object that handleMqttMessage acts on only when it is
            // an MqttInfo.
            case 1111:
                handleMqttMessage(msg.obj);
                break;
            case Msg_MachineDetail:
                handleMachineDetail(requestResult);
                break;
            case Msg_MachineApply:
                handleMechineApply(requestResult);
                break;
            case Msg_PlayerPoint:
                // status is a separate field from httpStatus, which is already 200 here, and it
                // must also be 200. If PlayerPoint fails to parse, the total is shown as 0.
                if (requestResult != null && requestResult.status == 200) {
                    PlayerPoint playerPoint = parseJsonObject(requestResult.data, PlayerPoint.class);
                    setPoint(tv_cp_total, playerPoint == null ? 0 : playerPoint.getPaidPoint());
                }
                break;
            case Msg_BarrageTemplate:
                handleBarrageTemplate(requestResult);
                break;
            case Msg_Delay:
                setDelay(JsonUtil2.toInt(msg.obj));
                break;
            // Posted whenever the queue socket's onClose fires. It reverts the view only while the
            // user is still queueing, so a close during the game states leaves the state as it is.
            case Msg_Socket_Close_Queue:
                if (mUserState == UserState.UserState_Queue) {
                    updateView(UserState.UserState_Watch);
                }
                break;
        }
    }

    /**
     * Values up to 31 are socket, ping and local events. Request codes start above 10000 so that
     * receiveMessage can tell HTTP results apart by a single comparison.
     */
    private final int Msg_Socket_Queue = 16;
    private final int Msg_Socket_Close_Queue = 23;
    private final int Msg_Socket_Chat_Content = 21;
    private final int Msg_Close_Queue_Socket = 1;
    private final int Msg_Start_Queue = 15;
    private final int Msg_Video_Play = 27;
    private final int Msg_MachineDetail = 10001;
    private final int Msg_MachineApply = 10003;
    private final int Msg_PlayerPoint = 10004;
    private final int Msg_BarrageTemplate = 10005;
    private final int Msg_Delay = 31;

    /**
     * Starts as an empty object, so updateView and playVideo can call its getters before the
     * detail reply arrives. handleMachineDetail replaces it with the parsed reply.
     */
    private MachineInfo machineInfo = new MachineInfo();
    /**
     * Parsed from a successful apply reply. It supplies the queue socket URL, uid and token, and
     * that token is reused for every ControlReadyRequest and copied onto mUrl_Cmd.
     */
    private WsInfo mUrl_Queue;
    /**
     * Parsed from a successful GET_CONTROL frame and saved into the Machine passed to
     * MachineOperateActivity.
     */
    private WsInfo mUrl_Cmd;
    /**
     * Taken from the Machine saved in UserManager. When it is blank, getMachineDetail shows an
     * error instead of sending a request.
     */
    private String mid = null;

    private WebSocketClient mWebSocketClient_Queue; //排队socket
    private WebSocketClient mWebSocketClient_Chat;  //观看聊天socket

    /**
     * Counts chat reconnect attempts. reConnectChatServer stops once it reaches 10.
     */
    private int iErrorConnectChat = 0;
    /**
     * Counts video errors since the last onPlay. init and onPlay reset it, and onError retries
     * only while it is below 20.
     */
    private int iErrorVideoPlay = 0;

    private DanmuDialog mDialogDanMu;
    /**
     * Mirrors cb_danmu. Incoming MQTT barrages are dropped while it is false.
     */
    private boolean isDanMuOpen = false;
    /**
     * updateView sets the operate button and marquee per state, onClick decides what the operate
     * button does, and exit decides whether leaving needs confirmation.
     */
    private enum UserState {
        UserState_Watch, // 观看者
        UserState_Queue_Start,
        UserState_Queue, // 排队者
        UserState_StartGame,
        UserState_GamePrepare, // 上分就绪
        UserState_BeingGame; // 游戏者
    }

    /**
     * Assigned only inside updateView, so every state change also refreshes the button and
     * marquee.
     */
    private UserState mUserState = UserState.UserState_Watch;

    /**
     * init has to follow setContentView, because ButterKnife.bind needs the inflated views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_watch);
        init();
    }

    /**
     * Clearing isVideoPlayIng makes a later updateView(Watch) disable the operate button until
     * onPlay fires again. stopPing ends the ping thread while the screen is hidden.
     */
    @Override
    protected void onPause() {
        stopMusic();
        if (player != null) {
            player.pause();
        }
        isVideoPlayIng = false;
        mDanmuControl.pause();
        closeDialog();
        stopPing();
        super.onPause();
    }


    /**
     * Closes both sockets and drops the MQTT subscription that init made for mid.
     */
    @Override
    protected void onDestroy() {
        closeAllSocket();
        destroyMedia();
        closeDialog();
        mDanmuControl.release();
        MqttHelper.unsubscribe(mid);
        super.onDestroy();
    }


    private void closeAllSocket() {
        closeSocketChat();
        closeSocketQueue();
    }

    /**
     * Every return to this screen, including coming back from MachineOperateActivity, closes any
     * queue socket and resets the state to Watch. The player points are refreshed only when a uid
     * is set. startPing does nothing if a ping thread already exists.
     */
    @Override
    protected void onResume() {
        playBackMusic(this);
        showViewVideoLoading();
        playVideo();

        closeSocketQueue();
        updateView(UserState.UserState_Watch);
        if (getApp().getUid() != 0) {
            getRequest().getPlayerPoint(Msg_PlayerPoint, getApp().getUid());
        }
        startPing();
        mDanmuControl.resume();
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * playBackMusic is called when the media ends or fails.
     */
    @Override
    public void onMediaError() {
        playBackMusic(this);
    }

    @Override
    public void onMediaCompletion() {
        playBackMusic(this);
    }

    /**
     * Binds the views, restores the saved machine and settings, wires the listeners, sizes the
     * play area and issues the first requests. The machine detail request must go out here,
     * because nearly everything else waits for machineInfo.
     */
    private void init() {
        ButterKnife.bind(this);
        mDanmuControl = new DanmuController(this);
        // The barrage view starts a quarter of the screen width from the top, so barrages do not
        // cover the top strip of the video.
        ViewUtil.setMargins(danmuView, 0, ScreenUtil.getScreenWidth() / 4, 0, 0);
        mDanmuControl.setDanmakuView(danmuView);
        iErrorVideoPlay = 0;
        // The MQTT subscription uses the same mid that onDestroy unsubscribes. With no saved
        // machine, mid stays null and getMachineDetail reports an error.
        Machine machine = UserManager.getMachine();
        if (machine != null) {
            mid = machine.mid;
            MqttHelper.subscribe(mid);
        } else {
            mid = null;
        }

        // 点击事件
        bt_operate.setOnClickListener(this);
        view_recharge.setOnClickListener(this);
        findViewById(R.id.view_back).setOnClickListener(this);
        findViewById(R.id.bt_back).setOnClickListener(this);
        et_danmu_1.setOnClickListener(this);
        isPlayMusic = UserManager.isMusicOn();
        isDanMuOpen = UserManager.isDanmuOn();
        // Restoring the saved states before the listeners are attached keeps onCheckedChanged from
        // firing, so no toast or statistics event is sent at start.
        cb_music.setChecked(isPlayMusic);
        cb_danmu.setChecked(isDanMuOpen);
        cb_camera.setOnCheckedChangeListener(this);
        cb_music.setOnCheckedChangeListener(this);
        cb_danmu.setOnCheckedChangeListener(this);
        view_show.setOnClickListener(this);
        findViewById(R.id.view_help).setOnClickListener(this);
        // init 界面
        int screenWidth = ScreenUtil.getScreenWidth();
        // Gives the play area a 4:3 height. For example, a 1080-pixel-wide screen gives 1080 * 480
        // / 640 = 810.
        int height = screenWidth * 480 / 640;
        ViewUtil.applyFont(tv_cp_machine);
        ViewUtil.applyFont(tv_cp_total);
        ViewUtil.applyFont(tv_machine_name);
        bt_operate.setText("开始游戏");
        ViewUtil.setHeight(view_play, height);

        // 消息
        getApp().getNotificationCenter().removeObserver(this, "Notification_Login_Success_Back");
        getApp().getNotificationCenter().addObserver(this, "Notification_Login_Success_Back", "onLoginSuccessBack");

        getMachineDetail();
        AppConfig.refresh();
        StatisticsUtil.onEvent("machine_watch_number");// 机台统计
        // Shows zero watchers and zero waiters until the detail or a chat BARRAGE frame brings
        // real counts.
        updateView_WaitView(0, 0);
        requestBarrageTemplate();
    }

    /**
     * Fetches the barrage template only when none is cached. handleBarrageTemplate stores a good
     * reply, so the request repeats on each open until one succeeds.
     */
    private void requestBarrageTemplate() {
        String data = PreferenceUtil.getString("barrageTemplate", null);
        if (StringUtil.isEmpty(data)) {
            getRequest().getBarrageTemplate(Msg_BarrageTemplate);
        }
    }

    /**
     * Routes taps from the views registered in init. Only the operate button depends on
     * mUserState.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
            case R.id.view_back:
                exit(false);
                break;
            case R.id.bt_operate:
                LogUtil.log(TAG, "bt_operate:" + mUserState);
                switch (mUserState) {
                    case UserState_Watch: //观看
                        // While watching, a logged-in user applies for the machine only after the
                        // detail has loaded, checked through machineInfo's mid. Otherwise a tip is
                        // shown and the detail is requested again. Guests are sent to login.
                        if (isUerLogin()) {
                            if (StringUtil.isBlank(machineInfo.getMid())) {
                                showDialogTips(ErrorMessages.getMessage(10012));
                                getMachineDetail();
                            } else {
                                getRequest().applyMachine(Msg_MachineApply, mid, getApp().getUid() + "");
                            }
                        } else {
                            sendLogin();
                        }
                        break;
                    // In StartGame, the button sends ready=true over the queue socket with the
                    // queue token. That needs mUrl_Queue to have been set by a successful apply.
                    case UserState_StartGame: //排队者
                        sendSocketMsg_Queue(new ControlReadyRequest(true, getApp().getUid(), mid, mUrl_Queue.getToken()).toJson());
                        break;
                    default:
                        break;
                }
                break;
            case R.id.et_danmu_1:
                if (isUerLogin()) {
                    showDialogDanMu();
                } else {
                    showToast(R.string.tip_danmu_need_login);
                }
                break;
            case R.id.view_help:
                showDialogTips(R.string.tip_machine_help);
                break;
            case R.id.view_recharge:
                StatisticsUtil.onEvent("on_click_recharge_machine");
                if (isUerLogin()) {
                    mIntent = new Intent(this, ProductListActivity.class);
                    startActivity(mIntent);
                } else {
                    mIntent = new Intent(this, LoginActivity.class);
                    mIntent.putExtra("Action_From_To", "Action_MechineAc_To_ProductAc");
                    startActivity(mIntent);
                }

                break;
            case R.id.view_show:
                StatisticsUtil.onEvent("on_click_prize_detail");
                showDialog_WebView();
                break;
            default:
                showToast("该功能暂未开放！敬请期待！");
                break;
        }
    }

    /**
     * With an empty input box, the input dialog opens. Otherwise the text is sent directly.
     */
    @OnClick(R.id.tv_send_danmu_1)
    public void onClickSendDanmu(View view) {
        if (isUerLogin()) {
            String str = UserManager.getText(et_danmu_1);
            if (StringUtil.isEmpty(str)) {
                showDialogDanMu();
            } else {
                sendDanmu(str);
            }
        } else {
            showToast(R.string.tip_danmu_need_login);
        }
    }

    /**
     * Persists each toggle through UserManager. Turning barrages off clears the ones on screen,
     * and turning music off calls destroyMedia. cb_camera also uses this listener but has no case,
     * so toggling it changes nothing here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_danmu:
                UserManager.setDanmuOn(isChecked);
                isDanMuOpen = isChecked;
                if (isDanMuOpen) {
                    showToast(R.string.danmu_on);
                    StatisticsUtil.onEvent("danmu_on");
                } else {
                    mDanmuControl.clear();
                    StatisticsUtil.onEvent("danmu_off");
                    showToast(R.string.danmu_off);
                }
                break;
            case R.id.cb_music:
                UserManager.setMusicOn(isChecked);
                isPlayMusic = isChecked;
                if (isPlayMusic) {
                    showToast(R.string.music_on);
                    playBackMusic(this);
                    StatisticsUtil.onEvent("on_music_on");
                } else {
                    destroyMedia();
                    StatisticsUtil.onEvent("on_music_off");
                    showToast(R.string.music_off);
                }
                break;
        }
    }

    /**
     * The back key always goes through exit(true) and is consumed, so the system never finishes
     * the activity directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit(true);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * While watching, and in any state not listed, the activity closes at once. While queueing, a
     * confirmation is shown. In the game states, the back key only shows a toast, while the
     * on-screen back buttons show a confirmation. It returns true in every case.
     */
    private boolean exit(boolean isFromKey) {
        switch (mUserState) {
            case UserState_Watch:
                destroyMedia();
                finish();
                return true;
            case UserState_Queue:
                showDialog_Exit(ResourceUtil.getString(R.string.tip_return_state_queue));
                return true;
            case UserState_StartGame:
            case UserState_BeingGame:
            case UserState_GamePrepare:
                if (isFromKey) {
                    showToast(R.string.tip_return_state_game);
                } else {
                    showDialog_Exit(ResourceUtil.getString(R.string.tip_return_machine_warning));
                }
                return true;
            default:
                destroyMedia();
                finish();
                return true;
        }
    }

    @Override
    public void onComplete() {
        LogUtil.log(TAG, "video is Complete");
    }

    /**
     * Each error shows the loading view and schedules Msg_Video_Play 3000 ms later, up to 20
     * times. Example: with no onPlay between them, errors 1 to 20 each schedule a retry (about 60
     * s in total), and error 21 shows the timeout dialog instead.
     */
    @Override
    public void onError() {
        LogUtil.log(TAG, "video is Error:" + iErrorVideoPlay);
        showViewVideoLoading();
        if (iErrorVideoPlay < 20) {
            showToast(R.string.tip_video_reconnect);
            Message msg = Message.obtain();
            msg.what = Msg_Video_Play;
            sendMessageDelayed(msg, 3000);
            iErrorVideoPlay++;
        } else {
            showDialogTips(R.string.error_video_connect_timeout);
        }
        if (mUserState == UserState.UserState_Watch) {
            bt_operate.setEnabled(false);
        }
    }

    /**
     * While watching, the operate button stays disabled until the stream plays, so nobody can
     * apply without seeing the machine.
     */
    @Override
    public void onLoading() {
        log("video is Loading");
        showViewVideoLoading();
        if (mUserState == UserState.UserState_Watch) {
            bt_operate.setEnabled(false);
        }
    }

    /**
     * A successful start resets the retry count and re-enables the operate button for watchers.
     */
    @Override
    public void onPlay() {
        log("video is Play");
        iErrorVideoPlay = 0;
        hideViewVideoLoading();
        playBackMusic(this);
        if (mUserState == UserState.UserState_Watch) {
            bt_operate.setEnabled(true);
        }
    }

    /**
     * 请求机台详情（含观看人数，排队人数）
     */
    private void getMachineDetail() {
        if (StringUtil.isBlank(mid)) {
            showDialogTips(ErrorMessages.getMessage(10011));
        } else {
            showProgressDialog();
            getRequest().getMachineDetail(Msg_MachineDetail, mid);
        }
    }

    /**
     * Stores the new state and then updates the button and marquee. In Watch, a machine under
     * maintenance disables the button and shows the maintenance image. Otherwise the button is
     * enabled only when isVideoPlayIng is true. GamePrepare changes only the marquee, so the
     * button keeps its previous state.
     */
    private void updateView(UserState userState) {
        mUserState = userState;
        switch (mUserState) {
            case UserState_Watch:
                if (machineInfo.isMaintain()) {
                    bt_operate.setEnabled(false);
                    bt_operate.setText("机台维护");
                    setMarqueeView2(ResourceUtil.getString(R.string.tip_machine_maintain));
                    cb_camera.setEnabled(false);
                    hideViewVideoLoading();
                    getImageLoader().loadImage(R.drawable.img_bk_machine_maintain, iv_maintain);
                } else {
                    if (isVideoPlayIng) {
                        bt_operate.setEnabled(true);
                    } else {
                        bt_operate.setEnabled(false);
                    }
                    bt_operate.setText("开始游戏");
                    if (!StringUtil.isEmpty(machineInfo.getGameRule())) {
                        setMarqueeView2(RuleFormatter.format(machineInfo.getGameRule()));
                    } else {
                        setMarqueeView2(ResourceUtil.getString(R.string.tip_machine_user_watch));
                    }
                }
                break;
            case UserState_Queue:
                bt_operate.setText("排队中");
                setMarqueeView2(ResourceUtil.getString(R.string.tip_machine_user_wait));
                bt_operate.setEnabled(false);
                break;
            case UserState_StartGame:
                bt_operate.setText("开始游戏");
                setMarqueeView2(ResourceUtil.getString(R.string.tip_machine_user_queue_return_you));
                bt_operate.setEnabled(true);
                break;
            case UserState_GamePrepare:
                setMarqueeView2(ResourceUtil.getString(R.string.tip_machine_user_prepare));
                break;
            default:
                break;
        }
    }

    /**
     * A negative count leaves that label unchanged. Example: (-1, 3) updates only the waiting
     * count, as the queue handler does.
     */
    private void updateView_WaitView(int viewCount, int waitCount) {
        if (viewCount > -1) {
            tv_view.setText(String.format(ResourceUtil.getString(R.string.machine_view_num), viewCount));
        }
        if (waitCount > -1) {
            tv_wait.setText(String.format(ResourceUtil.getString(R.string.machine_wait_num), waitCount));
        }
    }

    /**
     * Builds a new live VideoPlayer with auto reconnect and hardware decoding, sized by
     * UserManager.getVideoHeight, and starts playing. It runs from handleMachineDetail and only
     * when an AtAlive URL exists.
     */
    private void initPlayer() {
        if (!StringUtil.isBlank(machineInfo.getAtAlive())) {
            int screenWidth = ScreenUtil.getScreenWidth();
            int height = UserManager.getVideoHeight(screenWidth);
            player = new VideoPlayer(this, video1, fl_camera, height);
            player.setLive(true);
            player.setAspectRatio("fillParent");
            player.setMediaControllerEnabled(false);
            player.setHardwareDecoding(true);
            player.setAutoReconnect(true);
            player.setPlayerCallback(this);
            player.play(machineInfo.getAtAlive());
        }
    }

    /**
     * Replays the stream on the existing player. Before initPlayer has run, it only shows the
     * loading view.
     */
    private void playVideo() {
        if (video1 != null && machineInfo != null) {
            showViewVideoLoading();
            if (!StringUtil.isBlank(machineInfo.getAtAlive())) {
                if (player != null) {
                    player.play(machineInfo.getAtAlive());
                }
            }
        }

    }

    /**
     * Opens the queue socket using the mid, token and uid from the apply reply, with a 6000 ms
     * connect timeout. The callbacks do not touch views; they forward events to receiveMessage.
     * onOpen moves the view to Queue. If the socket cannot be built, or the URL is missing, the
     * user is returned to Watch with a tip.
     */
    private void connectToServer_Queue() {
        if (mUrl_Queue != null && !StringUtil.isBlank(mUrl_Queue.getQueueWs())) {
            String str = mUrl_Queue.getQueueWs() + "?clientType=APP&clientId=1024&mid="
                    + mid + "&token=" + mUrl_Queue.getToken() + "&uid=" + mUrl_Queue.getUid();
            try {
                mWebSocketClient_Queue = new WebSocketClient(new URI(str), new Draft_6455(), null, 6000) {
                    @Override
                    public void onOpen(ServerHandshake serverHandshake) {
                        sendMessage(Msg_Start_Queue);
                    }

                    @Override
                    public void onMessage(String message) {
                        // "X" frames are dropped before parsing and never reach
                        // handleSocketQueueMsg.
                        if (message.equals("X")) {
                            Log.e(TAG, "mWebSocketClient_Queue:X is ignore");
                            return;
                        }
                        Log.e(TAG, "mWebSocketClient_Queue:Server messages:[" + message + "]");
                        sendMessage(Msg_Socket_Queue, message);
                    }

                    @Override
                    public void onClose(int i, String s, boolean b) {
                        LogUtil.log(TAG, "mWebSocketClient_Queue onClose" + "code:" + i + " reason:" + s + " remote:" + b);
                        sendMessage(Msg_Socket_Close_Queue);
                    }

                    @Override
                    public void onError(Exception e) {
                        LogUtil.log(TAG, "onError:" + e.getMessage());
                    }
                };
                mWebSocketClient_Queue.connect();
            } catch (Exception e) {
                e.printStackTrace();
                setUserStatusToWatch();
                showDialogTips(ErrorMessages.getMessage(10017));
            } catch (AssertionError e) {
                e.printStackTrace();
                setUserStatusToWatch();
                showDialogTips(ErrorMessages.getMessage(10017));
            }
        } else {
            showDialogTips("排队服务器出现错误！");
            updateView(UserState.UserState_Watch);
        }
    }

    /**
     * Opens the chat socket for watcher counts and barrages. Guests get the current time in
     * milliseconds as their uid. A close flagged as remote triggers reConnectChatServer, and so
     * does an AssertionError while connecting. Other exceptions are only printed.
     */
    private void connectToServer_Chat() {
        if (machineInfo != null && !StringUtil.isBlank(machineInfo.getWatchWs())) {
            String url = machineInfo.getWatchWs();
            if (isUerLogin()) {
                url += "?clientType=APP&clientId=1024&mid=" + mid + "&uid=" + getApp().getUid() + "&uname=test";
            } else {
                url += "?clientType=APP&clientId=1024&mid=" + mid + "&uid=" + System.currentTimeMillis() + "&uname=test";
            }
            try {
                mWebSocketClient_Chat = new WebSocketClient(new URI(url), new Draft_6455(), null, 6000) {
                    @Override
                    public void onOpen(ServerHandshake serverHandshake) {
                        Log.e(TAG, "mWebSocketClient_Chat:OpenSuccess");
                    }

                    @Override
                    public void onMessage(String message) {
                        if (message.equals("X")) {
                            LogUtil.log(TAG, "mWebSocketClient_Chat:X is ignore");
                            return;
                        }
                        Log.e(TAG, "mWebSocketClient_Chat:Server messages:[" + message + "]");
                        sendMessage(Msg_Socket_Chat_Content, message);
                    }

                    @Override
                    public void onClose(int i, String s, boolean b) {
                        LogUtil.log(TAG, "connectToServer_Chat:onClose" + "code:" + i + " reason:" + s + " remote:" + b);
                        if (b) {
                            reConnectChatServer();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        LogUtil.log(TAG, "mWebSocketClient_Chat:onError:" + e.getMessage());
                    }
                };
                mWebSocketClient_Chat.connect();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (AssertionError e) {
                e.printStackTrace();
                reConnectChatServer();
            }
        } else {
            showToast("聊天服务器出现错误！");
        }
    }

    /**
     * The frame is sent only while the connection is open. Otherwise it is dropped, with nothing
     * returned to the caller.
     */
    private void sendSocketMsg_Queue(String message) {
        if (mWebSocketClient_Queue != null) {
            LogUtil.log(TAG, "mWebSocketClient_Queue send:" + message);
            if (mWebSocketClient_Queue.getConnection().isOpen()) {
                try {
                    mWebSocketClient_Queue.send(message);
                } catch (NotYetConnectedException e) {
                    e.printStackTrace();
                    LogUtil.log(TAG, "WebSocketClient_Queue send error");
                }
            }
        }
    }

    /**
     * Wraps the text in a BarrageInfo with the current uid and nickname, and sends it as JSON only
     * while the connection is open.
     */
    private void sendSocketMsg_Chat(String message) {
        if (mWebSocketClient_Chat != null) {
            LogUtil.log(TAG, "mWebSocketClient_Chat send:" + message);
            BarrageInfo barrageInfo = new BarrageInfo();
            barrageInfo.setReqUid(getApp().getUid());
            barrageInfo.setReqNick(getApp().getUser().getNick());
            barrageInfo.setReqMessage(message);
            if (mWebSocketClient_Chat.getConnection().isOpen()) {
                try {
                    mWebSocketClient_Chat.send(barrageInfo.toJson());
                } catch (NotYetConnectedException e) {
                    e.printStackTrace();
                    LogUtil.log(TAG, "mWebSocketClient_Chat send error");
                }
            }
        } else {
            LogUtil.log(TAG, "error:mWebSocketClient_Chat is null" + message);
        }
    }

    /**
     * Setting the field to null makes later sends and closes no-ops. Closing fires onClose, which
     * posts Msg_Socket_Close_Queue, and that message changes the view only in the Queue state.
     */
    private void closeSocketQueue() {
        if (mWebSocketClient_Queue != null) {
            try {
                mWebSocketClient_Queue.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mWebSocketClient_Queue = null;
        }
    }

    private void closeSocketChat() {
        if (mWebSocketClient_Chat != null) {
            try {
                mWebSocketClient_Chat.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mWebSocketClient_Chat = null;
        }
    }

    private void closeDialog() {
        closeDialog(mDialogDanMu);
        closeDialog(mDialogCountDown);
        closeDialog(mDialogWebView);
    }

    /**
     * 拒绝进入游戏
     */
    private void sendNotReady() {
        if (mDialogCountDown != null && mDialogCountDown.isShowing()) {
            mDialogCountDown.hide();
        }
        sendSocketMsg_Queue(new ControlReadyRequest(false, getApp().getUid(), mid, mUrl_Queue.getToken()).toJson());
        setUserStatusToWatch();
    }

    /**
     * Does nothing once the activity is finishing. Otherwise it hides any earlier countdown,
     * alerts the user and shows a fresh dialog whose four outcomes are handled by
     * listenerCountDownQueueTurn.
     */
    private void showDialog_QueueTurn(int countDownTime) {
        if (!isFinishing()) {
            if (mDialogCountDown != null) {
                mDialogCountDown.hide();
            }
            UserManager.alertUser(MachineWatchActivity.this);
            mDialogCountDown = new CountDownDialog(this);
            mDialogCountDown.showCountDown(ResourceUtil.getString(R.string.tip_machine_user_queue_return_you), countDownTime, CountDownDialog.CountDownType.queue, new listenerCountDownQueueTurn());
        }
    }

    /**
     * Opens only when the prize has a non-empty detail URL. Any earlier web dialog is closed
     * first.
     */
    private void showDialog_WebView() {
        if (machineInfo != null && machineInfo.getPrize() != null
                && !StringUtil.isEmpty(machineInfo.getPrize().getDetailUrl())
                && !isFinishing()) {
            if (mDialogWebView != null) {
                mDialogWebView.close();
            }
            mDialogWebView = new WebDialog(MachineWatchActivity.this);
            mDialogWebView.loadUrl(machineInfo.getPrize().getDetailUrl());
        }
    }

    /**
     * The left button confirms and finishes the activity. The right button and closing the dialog
     * only dismiss it.
     */
    private void showDialog_Exit(String message) {
        showDialog(ResourceUtil.getString(R.string.operation_note),
                message, ResourceUtil.getString(R.string.sure), ResourceUtil.getString(R.string.cancel), new ConfirmDialog.ButtonListener() {
                    @Override
                    public void onClickLeftButton() {
                        closeAllDialog();
                        finish();
                    }

                    @Override
                    public void onClose() {
                        closeAllDialog();
                    }

                    @Override
                    public void onClickRightButton() {
                        closeAllDialog();
                    }
                });
    }

    /**
     * isVideoPlayIng is cleared here, which is what updateView checks before enabling the operate
     * button. The music stops while loading.
     */
    private void showViewVideoLoading() {
        isVideoPlayIng = false;
        stopMusic();
        videoSize.setBackgroundColor(ResourceUtil.getColor(R.color.bk_video_loading));
        iv_video_loading.setVisibility(View.VISIBLE);
        view_progress.setVisibility(View.VISIBLE);
        iv_video_loading.startAnimation(AnimUtil.getLoadingAnimation());
    }

    /**
     * Marks the video as playing. The music is not restarted here; onPlay does that.
     */
    private void hideViewVideoLoading() {
        isVideoPlayIng = true;
        videoSize.setBackgroundColor(ResourceUtil.getColor(R.color.Transparent));
        iv_video_loading.clearAnimation();
        iv_video_loading.setVisibility(View.GONE);
        view_progress.setVisibility(View.GONE);
    }

    /**
     * 申请开始排队
     */
    private void handleMechineApply(RequestResult result) {
        if (result == null) {
            showDialogTips(ErrorMessages.getMessage(30001));
        } else {
            if (result.status == 200) {
                updateView(UserState.UserState_Queue);
                mUrl_Queue = JSON.parseObject(result.data, WsInfo.class);
                if (mUrl_Queue == null) {
                    showDialogTips(ErrorMessages.getMessage(10005));
                    updateView(UserState.UserState_Watch);
                } else {
                    connectToServer_Queue();
                }
            } else {
                // 余额不足，请先充值
                if (result.code == 190606) {
                    showDialog(null, ResourceUtil.getString(R.string.error_cp_not_enough), "充值", null, new ConfirmDialog.ButtonListener() {
                        @Override
                        public void onClickLeftButton() {
                            closeAllDialog();
                            mIntent = new Intent(mContext, ProductListActivity.class);
                            startActivity(mIntent);
                        }

                        @Override
                        public void onClickRightButton() {
                        }

                        @Override
                        public void onClose() {
                            closeAllDialog();
                        }
                    });
                } else {
                    showDialogTips(result.toErrorStr());
                }
            }
        }
    }

    /**
     * 返回机台详情结果
     */
    private void handleMachineDetail(RequestResult requestResult) {
        closeProgressDialog();
        if (requestResult == null) {
            showDialogTips(ErrorMessages.getMessage(30001));
        } else {
            if (requestResult.status == 200) {
                machineInfo = JSON.parseObject(requestResult.data, MachineInfo.class);
                if (machineInfo == null) {
                    showDialogTips(ErrorMessages.getMessage(10006));
                } else {
                    UserManager.saveMachineInfo(machineInfo);
                    updateView(UserState.UserState_Watch);
                    if (!StringUtil.isBlank(machineInfo.getPrize().getCover())) {
                        getImageLoader().displayRoundImage(machineInfo.getPrize().getCover(), iv_prize, ScreenUtil.dp2px(5f));
                    }
                    updateView_WaitView(machineInfo.getWatchCount(), machineInfo.getQueueCount());
                    tv_machine_name.setText(String.format(ResourceUtil.getString(R.string.machine_name), machineInfo.getMid()));
                    tv_prize_name.setText(machineInfo.getPrize().getName());
                    setPoint(tv_cp_machine, machineInfo.getPlayCost());
                    if (!machineInfo.isMaintain()) {
                        showViewVideoLoading();
                        initPlayer();
                        playBackMusic(this);
                        connectToServer_Chat();
                        startPing();
                    }
                }
            } else {
                showDialogTips(requestResult.toErrorStr());
            }
        }
    }

    /**
     * 排队信息
     */
    private void handleSocketQueueMsg(String msg) {
        try {
            SocketInfo socketInfo = parseJsonObject(msg, SocketInfo.class);
            if (socketInfo == null) {
                return;
            }

            if ("ORDER_SUCCESS".equals(socketInfo.getEventType())) {
                if (socketInfo.getStatus() == 200) {
                    JSONObject jsonObject = new JSONObject(StringUtil.valueOf(socketInfo.getData()));
                    int queueCount = jsonObject.getInt("queueCount");
                    setMarqueeView2(String.format(ResourceUtil.getString(R.string.tip_machine_user_queue), queueCount));
                    updateView_WaitView(-1, queueCount);
                } else {
                    showDialogTips(socketInfo.toError());
                    updateView(UserState.UserState_Watch);
                }
            } else if ("GET_ACCESS".equals(socketInfo.getEventType())) {
                if (socketInfo.getStatus() != 200) {
                    showDialogTips(socketInfo.toError());
                    updateView(UserState.UserState_Watch);
                } else {
                    // 是否是第一个
                    JSONObject jsonObject = new JSONObject(StringUtil.valueOf(socketInfo.getData()));
                    boolean no1 = jsonObject.getBoolean("no1");
                    if (no1) {
                        sendSocketMsg_Queue(new ControlReadyRequest(true, getApp().getUid(), mid, mUrl_Queue.getToken()).toJson());
                    } else { // 非第一个，显示倒计时对话框
                        int prepareTime = jsonObject.getInt("prepareTime");
                        showDialog_QueueTurn(prepareTime);
                    }
                }
            } else if ("GET_CONTROL".equals(socketInfo.getEventType())) {
                if (socketInfo.getStatus() != 200) {
                    showDialogTips(socketInfo.toError());
                    updateView(UserState.UserState_Watch);
                } else {
                    // 进入游戏
                    LogUtil.log(TAG, "-----------" + StringUtil.valueOf(socketInfo.getData()));
                    mUrl_Cmd = parseJsonObject(StringUtil.valueOf(socketInfo.getData()), WsInfo.class);
                    if (mUrl_Cmd == null) {
                        setUserStatusToWatch();
                        showDialog(ErrorMessages.getMessage(10100), null);
                        return;
                    }
                    // The queue token replaces any token parsed from this frame, so the saved
                    // Machine carries the token used while queueing.
                    mUrl_Cmd.setToken(mUrl_Queue.getToken());
                    Machine machine = UserManager.getMachine();
                    if (machine == null) {
                        machine = new Machine();
                    }
                    machine.wsInfo = mUrl_Cmd;
                    // Holds the latest chat BARRAGE data. It can still be null if no such frame
                    // has arrived yet.
                    machine.barrageResponse = barrageResponse;
                    UserManager.saveMachine(machine);
                    setPoint(tv_cp_total, mUrl_Cmd.getPaidPoint());
                    mIntent = new Intent();
                    mIntent.setClass(MachineWatchActivity.this, MachineOperateActivity.class);
                    // mUserState is not changed here. When the user comes back, onResume resets
                    // the screen to Watch.
                    startActivity(mIntent);
                }
            } else if ("WS_CONNECT".equals(socketInfo.getEventType())) {
                showDialogTips(ErrorMessages.getMessage(10001));
                setUserStatusToWatch();
            } else if ("QUEUE_REAL_TIME".equals(socketInfo.getEventType())) {
                if (socketInfo.getStatus() == 200) {
                    JSONObject jsonObject = new JSONObject(StringUtil.valueOf(socketInfo.getData()));
                    // When the current uid is the one in turn, a fixed marquee text is shown.
                    // Otherwise the user's position is found in the comma-separated queue list.
                    long uidInTurn = jsonObject.getLong("uidInTurn");
                    if (uidInTurn == getApp().getUid()) {
                        setMarqueeView2("到您啦！！！！");
                    } else {
                        String queueStr = jsonObject.getString("queue");
                        if (!StringUtil.isBlank(queueStr)) {
                            String[] quque = queueStr.split(",");
                            if (quque != null && quque.length > 0) {
                                int index = 0;
                                for (int i = 0; i < quque.length; i++) {
                                    if (quque[i] != null) {
                                        // Position is the index of the first entry equal to the
                                        // uid as text. Example: queue "5,12,7" with uid 12 gives
                                        // index 1, and the marquee shows 1. Index 0 means either
                                        // the head of the queue or not found; in both cases the
                                        // marquee is left as it was.
                                        if (quque[i].equals(getApp().getUid() + "")) {
                                            index = i;
                                            break;
                                        }
                                    }
                                }
                                if (index != 0) {
                                    setMarqueeView2(String.format(ResourceUtil.getString(R.string.tip_machine_user_queue), index));
                                }
                            } else {
                                setMarqueeView2("正在队列，请稍后！");
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.log(TAG, "json错误：" + (msg == null ? "null" : msg));
        }
    }

    /**
     * 聊天信息
     */
    private void handleSocketChatMsg(String msg) {
        SocketInfo socketInfo = parseJsonObject(msg, SocketInfo.class);
        if (socketInfo != null) {
            if ("BARRAGE".equals(socketInfo.getEventType())) {
                if (socketInfo.getStatus() == 200) {
                    barrageResponse = JSON.parseObject(socketInfo.getData(), BarrageResponse.class);
                    getApp().getNotificationCenter().postNotification("Notification_WatchQueueData", socketInfo.getData());
                    updateView_WaitView(barrageResponse.getWatchCount(), barrageResponse.getQueueCount());
                }
            }
        }
    }

    /**
     * Acts only while isShowIng is true and the object is an MqttInfo, and adds barrages only
     * while they are switched on. On the machine's own barrage topic, messages carrying the
     * logged-in user's uid are skipped, because sendDanmu already added them locally. Messages on
     * the two fixed topics have their uid set to 1 before being added.
     */
    private void handleMqttMessage(Object object) {
        if (isShowIng && object instanceof MqttInfo) {

            MqttInfo message = (MqttInfo) object;
            if (MqttHelper.getBarrageTopic(mid).equals(message.getTopic())) {
                if (isDanMuOpen) {
                    DanmuInfo danmuInfo = parseJsonObject(message.getMessage(), DanmuInfo.class);
                    if (danmuInfo == null) {
                        log("接受到的弹幕格式错误：" + message.getMessage());
                    } else {
                        UserInfo userInfo = UserManager.getUserInfo();
                        if (userInfo == null || danmuInfo.getUid() != userInfo.getUid()) {
                            mDanmuControl.addDanmu(danmuInfo);
                        }
                    }
                }
                // 系统消息
            } else if ("$machine/system/barrage".equals(message.getTopic())) {
                if (isDanMuOpen) {
                    DanmuInfo danmuInfo = parseJsonObject(message.getMessage(), DanmuInfo.class);
                    if (danmuInfo == null) {
                        log("接受到的弹幕格式错误：" + message.getMessage());
                    } else {
                        danmuInfo.setUid(1);
                        mDanmuControl.addDanmu(danmuInfo);
                    }
                }
            } else if ("$machine/grab/success/barrage".equals(message.getTopic())) {
                if (isDanMuOpen) {
                    DanmuInfo danmuInfo = parseJsonObject(message.getMessage(), DanmuInfo.class);
                    if (danmuInfo == null) {
                        log("接受到的弹幕格式错误：" + message.getMessage());
                    } else {
                        danmuInfo.setUid(1);
                        mDanmuControl.addDanmu(danmuInfo);
                    }
                }
            }
        }
    }

    BarrageResponse barrageResponse;

    /**
     * Caches the template only when both status is 200 and code is 0. requestBarrageTemplate
     * checks this cache.
     */
    private void handleBarrageTemplate(RequestResult result) {
        if (result.status == 200
                && result.code == 0) {
            PreferenceUtil.putString("barrageTemplate", result.data);
        }
    }

    /**
     * 排队轮到自己时倒计时对话框的回调
     */
    private class listenerCountDownQueueTurn implements DownloadDialogListener {
        @Override
        public void onClickLeftButton() {
            sendNotReady();
        }

        @Override
        public void onClickRightButton() {
            // 就绪
            updateView(UserState.UserState_GamePrepare);
            ControlReadyRequest controlReadyRequest = new ControlReadyRequest(true, getApp().getUid(), mid, mUrl_Queue.getToken());
            sendSocketMsg_Queue(controlReadyRequest.toJson());
            mDialogCountDown.hide();
        }

        @Override
        public void onTimeOver() {
            // 超时
            sendNotReady();
        }

        @Override
        public void onClose() {
            sendNotReady();
        }

    }

    /**
     * Posts a delayed message whose object is the command token, or an empty string when mUrl_Cmd
     * is null.
     */
    private void sendTimeOutMsg(int what, int time) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = mUrl_Cmd == null ? "" : mUrl_Cmd.getToken();
        sendMessageDelayed(msg, time);
    }

    /**
     * 当前状态恢复：观看
     */
    private void setUserStatusToWatch() {
        sendMessageDelayed(Msg_Close_Queue_Socket, 500);
        updateView(UserState.UserState_Watch);
    }

    /**
     * Caps reconnects at 10 for the life of the activity, because iErrorConnectChat is only ever
     * incremented.
     */
    private void reConnectChatServer() {
        if (iErrorConnectChat < 10) {
            iErrorConnectChat++;
            connectToServer_Chat();
        }
    }

    /**
     * Restarts the scroll each time, so a new text starts from the beginning.
     */
    private void setMarqueeView2(String str) {
        tv_marqueeView.setText(str);
        marqueeView.startScroll();
    }

    /**
     * The extra tells LoginActivity that the request came from this screen. The result comes back
     * through the Notification_Login_Success_Back observer.
     */
    private void sendLogin() {
        mIntent = new Intent(this, LoginActivity.class);
        mIntent.putExtra("Action_From_To", "Action_MechineAc_To_MechineAc");
        startActivity(mIntent);
    }

    /**
     * Called after login. If a uid is now set, it fetches the player points and reopens the chat
     * socket, so the chat URL carries the real uid instead of the guest timestamp.
     */
    public void onLoginSuccessBack(Object object) {
        getRequest().refreshUserInfo();
        if (getApp().getUid() != 0) {
            getRequest().getPlayerPoint(Msg_PlayerPoint, getApp().getUid());
            closeSocketChat();
            connectToServer_Chat();
        }
    }

    /**
     * A null TextView is ignored.
     */
    private void setPoint(TextView textView, int num) {
        if (textView != null) {
            textView.setText(num + "");
        }
    }

    /**
     * Chooses one of three icons, from either the Wi-Fi set or the mobile set. Example: 150 ms
     * gives level 2, and 300 ms or more gives level 3. A delay of zero or less shows the level-1
     * icon and "--ms".
     */
    private void setDelay(int delay) {
        if (NetworkUtil.isWifi()) {
            if (delay > 0 && delay < 100) {
                getImageLoader().displayImage(R.drawable.img_delay_wifi_1, iv_delay);
            } else if (delay >= 100 && delay < 300) {
                getImageLoader().displayImage(R.drawable.img_delay_wifi_2, iv_delay);
            } else if (delay >= 300) {
                getImageLoader().displayImage(R.drawable.img_delay_wifi_3, iv_delay);
            } else {
                getImageLoader().displayImage(R.drawable.img_delay_wifi_1, iv_delay);
            }
        } else {
            if (delay > 0 && delay < 100) {
                getImageLoader().displayImage(R.drawable.img_delay_flow_1, iv_delay);
            } else if (delay >= 100 && delay < 300) {
                getImageLoader().displayImage(R.drawable.img_delay_flow_2, iv_delay);
            } else if (delay >= 300) {
                getImageLoader().displayImage(R.drawable.img_delay_flow_3, iv_delay);
            } else {
                getImageLoader().displayImage(R.drawable.img_delay_flow_1, iv_delay);
            }
        }
        if (delay > 0) {
            tv_delay.setText(delay + "ms");
        } else {
            tv_delay.setText("--ms");
        }

    }

    /**
     * thread being non-null means a ping is running. startPing uses it to avoid starting a second
     * one.
     */
    PingRunnable pingClient;

    Thread thread;

    /**
     * Pings the host taken from the AtAlive URL. Both onResume and handleMachineDetail call this;
     * the thread check makes the later call a no-op.
     */
    private void startPing() {
        if (machineInfo != null && !StringUtil.isEmpty(machineInfo.getAtAlive())) {
            String host = UserManager.getHost(machineInfo.getAtAlive());
            if (!StringUtil.isEmpty(host) && thread == null) {
                pingClient = new PingRunnable(this, Msg_Delay, host);
                thread = new Thread(pingClient);
                thread.start();
            }
        }
    }

    /**
     * Clearing thread lets the next startPing create a fresh runnable and thread.
     */
    private void stopPing() {
        if (pingClient != null) {
            pingClient.stop();
        }
        thread = null;
    }


    /**
     * Closes every dialog first, then reuses one DanmuDialog pre-filled with the current input
     * text.
     */
    private void showDialogDanMu() {
        closeDialog();
        if (mDialogDanMu == null) {
            mDialogDanMu = new DanmuDialog(MachineWatchActivity.this);
        }
        mDialogDanMu.showInput(UserManager.getText(et_danmu_1), mDanmuInputListener);
    }

    DanmuInputListener mDanmuInputListener = new DanmuInputListener();

    /**
     * Sending closes the dialog and sends the text. Backing out copies the text into et_danmu_1,
     * so the draft is kept.
     */
    class DanmuInputListener implements DanmuDialog.DanmuInputCallback {

        @Override
        public void onDanMuTextSend(String text) {
            closeDialog(mDialogDanMu);
            sendDanmu(text);
        }

        @Override
        public void onDanMuTextBack(String text) {
            closeDialog(mDialogDanMu);
            if (StringUtil.isEmpty(text)) {
                et_danmu_1.setText("");
            } else {
                et_danmu_1.setText(text);
            }
        }
    }

    /**
     * Empty text is ignored. If barrages are off, setChecked(true) fires onCheckedChanged
     * synchronously, so isDanMuOpen is already true at the local add below. Guests are sent with
     * uid 0. The barrage is shown locally, published over MQTT and the input is cleared; the
     * own-uid check in handleMqttMessage keeps a logged-in user's echo from showing twice.
     */
    private void sendDanmu(String text) {
        if (!StringUtil.isEmpty(text)) {
            if (!isDanMuOpen) {
                cb_danmu.setChecked(true);
            }
            DanmuInfo danmuInfo = new DanmuInfo();
            UserInfo userInfo = UserManager.getUserInfo();
            if (userInfo != null) {
                danmuInfo.setUid(userInfo.getUid());
                danmuInfo.setNick(userInfo.getNick());
            } else {
                danmuInfo.setUid(0L);
                danmuInfo.setNick("游客");
            }
            danmuInfo.setMid(mid);
            danmuInfo.setCreateTime(System.currentTimeMillis());
            danmuInfo.setSay(text);
            danmuInfo.setBackground_color("#FFFFFF");
            if (isDanMuOpen) {
                mDanmuControl.addDanmu(danmuInfo);
            }
            MqttHelper.publishBarrage(mid, text);
            et_danmu_1.setText("");
        }
    }
}
