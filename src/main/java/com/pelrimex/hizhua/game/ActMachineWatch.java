/*
 * Runs the watch screen for one remote prize machine: it shows the machine's live video, prize
 * details, play cost, the user's points and queue count, plus scrolling danmaku comments, and lets
 * a logged-in user apply to play. Every HTTP result, WebSocket event and MQTT payload is posted as
 * a Message and handled in receiveMessage, which changes views and state. The shared state is
 * machineInfo, read from DataHolder under _Key in init and refreshed by each detail response,
 * together with mUserState and token_queue. To play, applyMachine returns a token, the queue
 * socket connects with it, GET_ACCESS opens a ready countdown, and GET_CONTROL writes the updated
 * machineInfo back under _Key before ActMachineOperate starts.
 */
package com.pelrimex.hizhua.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.xy.lib.app.Prefs;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.info.RequestResult;
import com.xy.lib.util.DataHolder;
import com.xy.lib.util.HtmlUtils;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.ObjectConverter;
import com.xy.lib.util.StringUtils;
import com.xy.lib.view.MarqueeView;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.app.SessionManager;
import com.pelrimex.core.DanmakuManager;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.core.MachineUtils;
import com.pelrimex.core.MqttUtils;
import com.pelrimex.core.StatsHelper;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.listener.DialogListener;
import com.pelrimex.listener.MediaListener;
import com.pelrimex.listener.TimeOverDialogListener;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.account.ActLogin;
import com.pelrimex.hizhua.user.ActProductList;
import com.pelrimex.hizhua.view.DialogCountDown;
import com.pelrimex.hizhua.view.DialogDanMu;
import com.pelrimex.hizhua.view.DialogRoomDetail;
import com.pelrimex.hizhua.view.DialogWebView;
import com.pelrimex.info.BarrageResponse;
import com.pelrimex.info.ControlReadyRequest;
import com.pelrimex.info.DanmuInfo;
import com.pelrimex.info.MachineInfo;
import com.pelrimex.info.MachineUserInfo;
import com.pelrimex.info.MqttInfo;
import com.pelrimex.info.PlayerPoint;
import com.pelrimex.info.SocketInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.info.WsInfo;

import java.net.URI;
import java.nio.channels.NotYetConnectedException;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户观察页面
 */

public class ActMachineWatch extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MediaListener {
    /**
     * Video player for the live stream; play is given the getAtAlive URL, and it is paused and
     * resumed with the activity.
     */
    PlayerModule mPlayerModule;
    /**
     * Receives the video address through setPingIp once details arrive; it is paused and resumed
     * with the activity.
     */
    PingModule mPingModule;
    /**
     * Last BARRAGE payload from the chat socket; it is copied into machineInfo on GET_CONTROL so
     * the operate screen receives it.
     */
    BarrageResponse barrageResponse;
    @BindView(R.id.marqueeView)
    MarqueeView marqueeView;
    @BindView(R.id.tv_marqueeView)
    TextView tv_marqueeView; //跑马灯队列查看
    /**
     * Refreshed through updateView_Watch after a users-topic MQTT payload is stored in DataHolder
     * under UserWatchModule.TAG.
     */
    UserWatchModule mUserWatchModule; //当前用户人数
    @BindView(R.id.tv_prize_name)
    TextView tv_prize_name;    //奖品名字
    @BindView(R.id.tv_operate)
    TextView tv_operate;    //按钮名字
    /**
     * 房间页面中的控件
     */
    @BindView(R.id.tv_machine_name)
    TextView tv_machine_name;  //房间名字
    @BindView(R.id.tv_description)
    TextView tv_description;   //奖品描述
    @BindView(R.id.view_operate)
    LinearLayout view_operate; //按钮背景
    @BindView(R.id.view_show)
    View view_show; //奖品展示（详细图）
    @BindView(R.id.view_play)
    View view_play; //直播播放视图
    @BindView(R.id.cb_music)
    CheckBox cb_music;  //音乐开关关闭
    @BindView(R.id.cb_danmu)
    CheckBox cb_danmu;  //弹幕开关关闭
    @BindView(R.id.danmuView)
    DanmakuView danmuView;  //弹幕显示
    @BindView(R.id.tv_cp_total)
    TextView tv_cp_total;
    @BindView(R.id.tv_cp_machine)
    TextView tv_cp_machine;
    @BindView(R.id.tv_cp_game)
    TextView tv_cp_game;
    @BindView(R.id.iv_prize)
    ImageView iv_prize; //奖品图片
    @BindView(R.id.tv_view_wait)
    TextView tv_view_wait;  //排队人数显示
    @BindView(R.id.iv_maintain)
    ImageView iv_maintain;  //维护视图
    /**
     * Passes the text typed in DialogDanMu to sendDanmu.
     */
    DanmuInputListener mDanmuInputListener = new DanmuInputListener();//弹幕输入监听
    DialogRoomDetail mDialogRoomDetail; //点击奖品显示详细信息的界面
    /**
     * HTTP request codes are all above 10000, so receiveMessage treats msg.obj as a RequestResult
     * and checks its status before dispatching.
     */
    private final int Msg_MachineDetail = 10001;
    private final int Msg_MachineApply = 10003;
    private final int Msg_PlayerPoint = 10004;
    private final int Msg_BarrageTemplate = 10005; //弹幕模版
    private DanmakuManager mDanmuControl;
    /**
     * One of the UserState values; updateView is the only place that assigns it.
     */
    private int mUserState = UserState.Watch;//用户状态
    private MachineInfo machineInfo;
    /**
     * Socket codes are below 10000, so receiveMessage dispatches them without the RequestResult
     * status check.
     */
    private static final int Msg_Close_Queue_Socket = 1;
    private static final int Msg_Start_Queue = 2;
    private static final int Msg_Socket_Queue = 3;
    private static final int Msg_Socket_Chat_Content = 4;
    private static final int Msg_Socket_Close_Queue = 5;
    private static final int Msg_Reconnect_Chat = 6;
    /**
     * The chat socket carries queue counts while watching. The queue socket exists only between a
     * successful apply and the return to Watch.
     */
    private WebSocketClient mWebSocketClient_Chat, mWebSocketClient_Queue;
    /**
     * Set from the apply response. It goes into the queue socket URL and into every
     * ControlReadyRequest, and it becomes the play token on GET_CONTROL.
     */
    private String token_queue; //排队获得的token号
    private DialogCountDown mDialogCountDown;
    /**
     * Count of chat reconnect attempts, capped at 10 by reConnectChatServer. It is not reset
     * anywhere in this class, so each activity instance reconnects at most 10 times.
     */
    private int iErrorConnectChat = 0;
    private DialogWebView mDialogWebView; //直接显示的网页view
    private DialogDanMu mDialogDanMu; //输入弹幕实体
    /**
     * Gates both the display of incoming danmaku and the local echo of sent ones; it mirrors
     * cb_danmu and SessionManager.
     */
    private boolean isDanMuOpen = false; //弹幕开启
    /**
     * DataHolder key under which the caller must store the MachineInfo before starting this
     * screen; GET_CONTROL writes the updated info back under the same key.
     */
    public static String _Key = "MachineInfo";

    /**
     * Single dispatch point for posted messages. requestResult is non-null only for codes above
     * 10000, so only those handlers may read it.
     */
    @Override
    protected void receiveMessage(Message msg) {
        RequestResult requestResult = null;
        if (msg.what > 10000) {
            requestResult = (RequestResult) msg.obj;
            closeProgressDialog();
            // A non-200 HTTP status always ends here with a toast. A failed detail request also
            // opens a dialog where either button retries and closing it finishes the screen.
            if (requestResult.httpStatus != 200) {
                if (msg.what == Msg_MachineDetail) {
                    showDialog(ResourceUtil.getString(R.string.error_get_machine_detail_fail), ResourceUtil.getString(R.string.retry), new DialogListener() {
                        @Override
                        public void onClickLeftButton() {
                            closeAllDialog();
                            requestMachineDetail();
                        }

                        @Override
                        public void onClickRightButton() {
                            closeAllDialog();
                            requestMachineDetail();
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
        switch (msg.what) {
            default:
                break;
            case Msg_Close_Queue_Socket:
                closeSocketQueue();  //关闭排队长连接
                break;
            case Msg_Start_Queue:
                updateView(UserState.Queue);
                break;
            case Msg_Socket_Queue:
                handleSocketQueueMsg(StringUtils.toString(msg.obj));
                //处理排队msg
                break;
            case Msg_Socket_Chat_Content:
                handleSocketChatMsg(StringUtils.toString(msg.obj));
                break;
            case Msg_Reconnect_Chat:
                reConnectChatServer();
                break;
            // Carries an MQTT payload object that is passed as-is to handleMqttMessage.
            case 1111:
                handleMqttMessage(msg.obj);//处理mqtt 消息
                break;
            case Msg_MachineDetail:
                handleMachineDetail(requestResult);
                break;
            case Msg_MachineApply:
                handleMechineApply(requestResult);
                break;
            // Only a queued user returns to Watch here. In Prepare state a server-side close does
            // not change the view.
            case Msg_Socket_Close_Queue:
                //服务器关闭排队状态
                if (mUserState == UserState.Queue) {
                    updateView(UserState.Watch);
                }
                break;
            case Msg_PlayerPoint:
                handlerPlayerPoint(requestResult);
                break;
            case Msg_BarrageTemplate:
                handleBarrageTemplate(requestResult);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because ButterKnife.bind needs the inflated views.
        setContentView(R.layout.act_machine_watch);
        init();
    }

    @Override
    protected void onPause() {
        //清除上一局音乐播放请求
        if (mPlayerModule != null) {
            mPlayerModule.onPause();
        }
        getApp().getMusicPlayer().stop();
        //清楚视频播放状态
        isVideoPlayIng = false;
        // mDanmuControl is non-null even when init returned early, because it is created before
        // the machineInfo check.
        mDanmuControl.pauseDanmaku();

        marqueeView.stopScroll();//取消滚动
        closeDialog();
        if (mPingModule != null) {
            mPingModule.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Sockets and the danmaku engine are released only when the activity is finishing; a
        // destroy without finishing leaves them open.
        if (isFinishing()) {
            closeAllSocket();
            mDanmuControl.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (mPlayerModule != null) {
            mPlayerModule.onResume();
        }
        // Refreshes the point balance on every resume; the result arrives as Msg_PlayerPoint.
        if (isUerLogin()) {
            getRequest().getPlayerPoint(Msg_PlayerPoint);
        }
        if (mPingModule != null) {
            mPingModule.onResume();
        }

        if (machineInfo != null) {
            playBackMusic(this, machineInfo.getMid());
        }
        // The game rule text takes priority for the marquee; the watch tip is shown only while in
        // Watch state.
        if (machineInfo != null && !StringUtils.isEmpty(machineInfo.getGameRule())) {
            setMarqueeView(HtmlUtils.htmlToText(machineInfo.getGameRule()));
        } else if (mUserState == UserState.Watch) {
            setMarqueeView(ResourceUtil.getString(R.string.tip_machine_user_watch));
        }
        //设置弹幕播放
        mDanmuControl.resumeDanmaku();
        marqueeView.restartScroll();//重启滚动
        // Requests details on every resume. handleMachineDetail then restarts video, music and the
        // chat socket, and it first closes any previous chat socket.
        requestMachineDetail();
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Restarts background music after a playback error so the music keeps going; machineInfo must
     * be non-null here.
     */
    @Override
    public void onMediaError() {
        playBackMusic(this, machineInfo.getMid());
    }

    /**
     * Restarting on completion makes the background track loop.
     */
    @Override
    public void onMediaCompletion() {
        playBackMusic(this, machineInfo.getMid());
    }

    private void init() {
        ButterKnife.bind(this);

        mDanmuControl = new DanmakuManager(this);
        // The danmaku area starts a quarter of the screen width down; for example, a 1080 px
        // screen gives a 270 px top margin.
        ViewUtil.setMargins(danmuView, 0, DisplayUtil.getScreenWidth() / 4, 0, 0);
        // The prize tile gets half of the screen width minus 40; for example, 1080 px gives 520.
        ViewUtil.setSize(view_show, (DisplayUtil.getScreenWidth() - 40) / 2);
        mDanmuControl.setDanmakuView(danmuView);
        machineInfo = (MachineInfo) DataHolder.getInstance().get(_Key);
        // Without a MachineInfo the method returns after creating only mDanmuControl. The modules
        // stay null, which is why onPause and onResume check them.
        if (machineInfo == null) {
            showToast(R.string.error_app);
            return;
        }
        //绑定游戏房间号
        MqttUtils.subscribeMachine(machineInfo.getMid());
        //获取音乐/弹幕状态
        isPlayMusic = SessionManager.getInstance().isPlayMusic();
        // Restores the saved switches before the listeners are attached, so setChecked here does
        // not fire onCheckedChanged.
        isDanMuOpen = SessionManager.getInstance().isDanmuWatch();
        cb_music.setChecked(isPlayMusic);
        cb_danmu.setChecked(isDanMuOpen);
        cb_music.setOnCheckedChangeListener(this);
        cb_danmu.setOnCheckedChangeListener(this);
        view_show.setOnClickListener(this);
        //设置游戏大小的
        int width;
        // A horizontal machine passes screen width × 3/4 to setSize (1080 → 810) with a 50dp top
        // margin. A vertical one passes width × 4/3 (1080 → 1440) with no margin.
        if (machineInfo.isHorizontal()) {
            width = DisplayUtil.getScreenWidth() * 3 / 4;
            ViewUtil.setMargins(view_play, 0, DisplayUtil.dpToPx(50.0F), 0, 0);
        } else {
            width = DisplayUtil.getScreenWidth() * 4 / 3;
            ViewUtil.setMargins(view_play, 0, 0, 0, 0);
        }
        ViewUtil.setSize(view_play, width);
        ViewUtil.adjustText(tv_cp_machine);
        ViewUtil.adjustText(tv_cp_total);
        ViewUtil.adjustText(tv_machine_name);
        ViewUtil.adjustText(tv_view_wait);
        StatsHelper.trackEvent("machine_watch_number");
        requestBarrageTemplate();

        // Fills the point, cost and queue texts before the detail response arrives.
        setUserCp(0);
        setMachineCp(0);
        updateView_WaitView(0);
        updateView(UserState.Watch);
        mUserWatchModule = new UserWatchModule(this);
        mPingModule = new PingModule(this);
        mPlayerModule = new PlayerModule(this);
        // Notifications are bound to method names, so onLoginSuccessBack and onBackMqttConnect
        // must stay public with these exact names.
        addNotification(ResourceUtil.getString(R.string.n_login), "onLoginSuccessBack");
        addNotification(ResourceUtil.getString(R.string.n_mqtt_conneted), "onBackMqttConnect");
    }

    /**
     * The template is cached in Prefs, so the request is sent only while the cache is empty;
     * handleBarrageTemplate stores the reply.
     */
    private void requestBarrageTemplate() {
        String template = Prefs.getString2(ResourceUtil.getString(R.string.p_barrage_template), null);
        if (StringUtils.isEmpty(template)) {
            //请求弹幕输入模版
            getRequest().getBarrageTemplate(Msg_BarrageTemplate);
        }
    }

    /**
     * Only view_show is registered with this listener in init; any other id falls to the default
     * toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                showToast(R.string.please_expect);
                break;
            case R.id.view_show:
                StatsHelper.trackEvent("on_click_prize_detail");
                showDialog_WebView();
                break;
        }
    }

    /**
     * Applying is possible only from Watch. A guest is sent to login, and a logged-in user's
     * request comes back as Msg_MachineApply.
     */
    @OnClick(R.id.view_operate)
    public void onClickOperate(View view) {
        //抓取状态申请抓
        if (mUserState == UserState.Watch) {
            //申请抓
            if (isUerLogin()) {
                getRequest().applyMachine(Msg_MachineApply, machineInfo.getMid());
            } else {
                sendLogin();
            }
        }
    }

    @OnClick(R.id.et_danmu)
    public void onClickSendDanmu(View view) {
        if (isUerLogin()) {
            showDialogDanMu();
        } else {
            showToast(R.string.tip_danmu_need_login);
        }
    }

    /**
     * Both switches persist to SessionManager first. Turning danmaku off also clears the ones on
     * screen, and turning music on restarts it at once.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            default:
                break;
            case R.id.cb_danmu: //弹幕控制
                SessionManager.getInstance().setDanmuWatch(isChecked);
                isDanMuOpen = isChecked;
                if (isDanMuOpen) {
                    showToast(R.string.danmu_on);
                    StatsHelper.trackEvent("danmu_on");
                } else {
                    mDanmuControl.clearDanmakus();
                    StatsHelper.trackEvent("danmu_off");
                    showToast(R.string.danmu_off);
                }
                break;
            case R.id.cb_music:
                SessionManager.getInstance().setPlayMusic(isChecked);
                isPlayMusic = isChecked;
                if (isPlayMusic) {
                    showToast(R.string.music_on);
                    playBackMusic(this, machineInfo.getMid());
                    StatsHelper.trackEvent("on_music_on");
                } else {
                    getApp().getMusicPlayer().stop();
                    StatsHelper.trackEvent("on_music_off");
                    showToast(R.string.music_off);
                }
                break;
        }
    }

    @OnClick({R.id.iv_close, R.id.iv_game_close})
    public void onClickClose(View view) {
        exit();
    }

    @OnClick(R.id.tv_cp_game)
    public void onClickRecharge() {
        StatsHelper.trackEvent("on_click_recharge_machine");
        if (isUerLogin()) {
            startActivity(ActProductList.class);
        } else {
            // The extra tells the login screen where to continue after login.
            mIntent = new Intent(this, ActLogin.class);
            mIntent.putExtra("Action_From_To", "Action_MechineAc_To_ProductAc");
            startActivity(mIntent);
        }
    }

    @OnClick(R.id.tv_help)
    public void onClickHelp() {
        showDialogTips(R.string.tip_machine_help);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, because exit returns true even when it only shows a dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return exit();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaving while queued or preparing asks for confirmation first; all other states finish
     * immediately.
     */
    private boolean exit() {
        switch (mUserState) {
            case UserState.Watch:
                finish();
                break;
            case UserState.Queue:
            case UserState.Prepare:
                showDialog_Exit(ResourceUtil.getString(R.string.tip_return_state_queue));
                break;
            default:
                finish();
                break;
        }
        return true;
    }

    /**
     * All exits pass through here, so music is always stopped and the machine's MQTT topics are
     * unsubscribed.
     */
    @Override
    public void finish() {
        getApp().getMusicPlayer().stop();
        if (machineInfo != null) {
            MqttUtils.unsubscribeMachine(machineInfo.getMid());
        }
        super.finish();
    }

    private void requestMachineDetail() {
        if (machineInfo == null) {
            return;
        }
        // A blank mid shows an error and sends no request. The progress dialog shown next is
        // closed in receiveMessage.
        if (StringUtils.isBlank(machineInfo.getMid())) {
            showDialogTips(ErrorMessages.getErrorMessage(10011));
            return;
        }
        showProgressDialog();
        getRequest().getMachineDetail(Msg_MachineDetail, machineInfo.getMid());
    }

    /**
     * Records the state first. Watch enables the button only when the machine is not in
     * maintenance and video is playing. Queue always disables it, and Prepare only changes the
     * marquee text.
     */
    private void updateView(int state) {
        mUserState = state;
        switch (state) {
            default:
                break;
            case UserState.Watch:
                if (machineInfo.isMaintain()) {
                    view_operate.setEnabled(false);
                    setMarqueeView(ResourceUtil.getString(R.string.tip_machine_maintain));
                    ImageLoader.loadResImageWithOption(this, R.drawable.img_bk_machine_maintain, iv_maintain);
                } else {
                    if (isVideoPlayIng) {
                        view_operate.setEnabled(true);
                    } else {
                        view_operate.setEnabled(false);
                    }
                    tv_operate.setText(R.string.bt_play_start);
                    if (!StringUtils.isEmpty(machineInfo.getGameRule())) {
                        setMarqueeView(HtmlUtils.htmlToText(machineInfo.getGameRule()));
                    } else {
                        setMarqueeView(ResourceUtil.getString(R.string.tip_machine_user_watch));
                    }
                }
                break;
            case UserState.Queue:
                setMarqueeView(ResourceUtil.getString(R.string.tip_machine_user_wait));
                tv_operate.setText(R.string.text_queue_ing);
                view_operate.setEnabled(false);
                break;
            case UserState.Prepare:
                setMarqueeView(ResourceUtil.getString(R.string.tip_machine_user_prepare));
                break;
        }
    }

    private void updateView_WaitView(int waiting) {
        tv_view_wait.setText(ResourceUtil.formatString(R.string.machine_queue, waiting));
    }

    /**
     * Plays the getAtAlive URL; a missing URL opens a dialog built by showFinishDialog.
     */
    private void playVideo() {
        if (machineInfo != null && machineInfo.getWs() != null && !StringUtils.isEmpty(machineInfo.getWs().getAtAlive())) {
            mPlayerModule.play(machineInfo.getWs().getAtAlive());
        } else {
            showFinishDialog(ResourceUtil.formatString(R.string.error_contact_tip, ResourceUtil.getString(R.string.error_video_url_not_found)));
        }
    }

    /**
     * Requires token_queue from handleMechineApply; the URL looks like
     * base?clientType=APP&clientId=1024&mid=M&token=T&uid=U. The callbacks run on the socket
     * library's thread, so they only post messages for receiveMessage.
     */
    private void connectToServer_Queue() {
        if (machineInfo == null || machineInfo.getWs() == null || StringUtils.isBlank(machineInfo.getWs().getQueueWs())) {
            showDialogTips(R.string.error_app);
            updateView(UserState.Watch);
            return;
        }
        final String url = machineInfo.getWs().getQueueWs()
                + "?" + "clientType=" + "APP"
                + "&clientId=" + "1024"
                + "&mid=" + machineInfo.getMid()
                + "&token=" + token_queue
                + "&uid=" + SessionManager.getInstance().getUid();

        try {
            // The last argument is the connect timeout in milliseconds for Java-WebSocket.
            mWebSocketClient_Queue = new WebSocketClient(new URI(url), new Draft_6455(), null, 6000) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    // Opening the socket switches the screen to Queue state.
                    sendMessage(Msg_Start_Queue);
                }

                @Override
                public void onMessage(String message) {
                    // Messages equal to "X" are dropped without being forwarded.
                    if (message.equals("X")) {
                        return;
                    }
                    Log.e(TAG, "mWebSocketClient_Queue:Server messages:[" + message + "]");
                    sendMessage(Msg_Socket_Queue, message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    LogUtils.error(TAG, "mWebSocketClient_Queue onClosecode:" + code + " reason:" + reason + " remote:" + remote);
                    // Every close, remote or local, posts Msg_Socket_Close_Queue, which returns a
                    // queued user to Watch.
                    sendMessage(Msg_Socket_Close_Queue);
                }

                @Override
                public void onError(Exception ex) {
                    LogUtils.error(TAG, "onError:" + ex.getMessage());
                }
            };
            mWebSocketClient_Queue.connect();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (AssertionError e) {
            e.printStackTrace();
            setUserStatusToWatch();
            showDialogTips(ErrorMessages.getErrorMessage(10017));
        }
    }

    private void connectToServer_Chat() {
        if (machineInfo == null || machineInfo.getWs() == null || StringUtils.isBlank(machineInfo.getWs().getWatchWs())) {
            showToast("聊天服务器出现错误！");
            return;
        }

        String mServer_Url = machineInfo.getWs().getWatchWs();
        String url;
        // A logged-in user connects with the real uid; a guest uses the current time in
        // milliseconds as a uid.
        if (isUerLogin()) {
            url = mServer_Url
                    + "?" + "clientType=" + "APP"
                    + "&clientId=" + "1024"
                    + "&mid=" + machineInfo.getMid()
                    + "&uid=" + SessionManager.getInstance().getUid()
                    + "&uname=" + "test";
        } else {
            url = mServer_Url
                    + "?" + "clientType=" + "APP"
                    + "&clientId=" + "1024"
                    + "&mid=" + machineInfo.getMid()
                    + "&uid=" + System.currentTimeMillis()
                    + "&uname=" + "test";
        }

        try {
            // Any previous chat socket is closed before a new one is created, so only one stays
            // open.
            closeSocketChat();
            mWebSocketClient_Chat = new WebSocketClient(new URI(url), new Draft_6455(), null, 6000) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    log("mWebSocketClient_Chat:OpenSuccess");
                }

                @Override
                public void onMessage(String message) {
                    if (message.equals("X")) {
                        return;
                    }
                    log("mWebSocketClient_Chat:Server messages:[" + message + "]");
                    sendMessage(Msg_Socket_Chat_Content, message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    LogUtils.error(TAG, "connectToServer_Chat:onClosecode:" + code + " reason:" + reason + " remote:" + remote);
                    // Only a close started by the server triggers a reconnect; closing the socket
                    // locally does not.
                    if (remote) {
                        sendMessage(Msg_Reconnect_Chat);
                    }
                }

                @Override
                public void onError(Exception ex) {
                    LogUtils.error(TAG, "mWebSocketClient_Chat:onError:" + ex.getMessage());
                }
            };
            mWebSocketClient_Chat.connect();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (AssertionError e) {
            e.printStackTrace();
            reConnectChatServer();
        }
    }

    /**
     * 直接发送queue信息
     */
    private void sendSocketMsg_Queue(String ready) {
        if (mWebSocketClient_Queue != null) {
            LogUtils.error(TAG, "mWebSocketClient_Queue send:" + ready);
            if (mWebSocketClient_Queue.getConnection().isOpen()) {
                try {
                    mWebSocketClient_Queue.send(ready);
                } catch (NotYetConnectedException e) {
                    e.printStackTrace();//发送异常时
                    LogUtils.error(TAG, "WebSocketClient_Queue send error");
                }
            }
        }
    }

    /**
     * Nulls the field after closing, so later sends and closes skip it.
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

    private void closeAllSocket() {
        closeSocketChat();
        closeSocketQueue();
    }

    /**
     * Closes the danmaku input, countdown and web dialogs, but only those currently shown.
     */
    private void closeDialog() {
        closeDialog(mDialogDanMu);//弹幕输入实体
        if (mDialogCountDown != null && mDialogCountDown.isShow()) {
            mDialogCountDown.close();
        }
        if (mDialogWebView != null && mDialogWebView.isShow()) {
            mDialogWebView.close();
        }
    }

    /**
     * Answers the your-turn countdown. The right button sends ready; the left button, a timeout or
     * closing the dialog all send not-ready.
     */
    private class listenerCountDownQueueTurn implements TimeOverDialogListener {

        @Override
        public void onClickLeftButton() {
            sendNotReady();
        }

        @Override
        public void onClickRightButton() {
            // Enters Prepare before the ready message is sent, so the marquee changes while the
            // server's GET_CONTROL is awaited.
            updateView(UserState.Prepare);
            ControlReadyRequest request = new ControlReadyRequest(true, SessionManager.getInstance().getUid(),
                    machineInfo.getMid(), token_queue);
            sendSocketMsg_Queue(request.toJson());
            mDialogCountDown.close();
        }

        @Override
        public void onTimeOver() {
            sendNotReady();
        }

        @Override
        public void onClose() {
            sendNotReady();
        }
    }

    /**
     * Sends a not-ready ControlReadyRequest and returns to Watch. setUserStatusToWatch closes the
     * queue socket only after 500 ms, so it stays open briefly after this send.
     */
    private void sendNotReady() {
        if (mDialogCountDown != null && mDialogCountDown.isShowing()) {
            mDialogCountDown.close();
        }
        closeDialog();
        ControlReadyRequest request = new ControlReadyRequest(false, SessionManager.getInstance().getUid(),
                machineInfo.getMid(), token_queue);
        sendSocketMsg_Queue(request.toJson());
        setUserStatusToWatch();
    }

    /**
     * Skipped when finishing. The device vibrates and a new countdown opens each time; time is the
     * number passed in by GET_ACCESS, 10 by default.
     */
    private void showDialog_QueueTurn(int time) {
        if (isFinishing()) {
            return;
        }
        closeDialog();
        MachineUtils.vibrate(this);
        mDialogCountDown = new DialogCountDown(this);
        mDialogCountDown.show(ResourceUtil.getString(R.string.tip_machine_user_queue_return_you),
                ResourceUtil.getString(R.string.bt_play_exit),
                ResourceUtil.getString(R.string.bt_play_start),
                time,
                new listenerCountDownQueueTurn());
    }

    /**
     * Nothing opens without a prize detail URL.
     */
    private void showDialog_WebView() {
        if (machineInfo == null || machineInfo.getPrize() == null || StringUtils.isEmpty(machineInfo.getPrize().getDetailUrl())) {
            return;
        }
        if (isFinishing()) return;
        mDialogRoomDetail = new DialogRoomDetail();
        mDialogRoomDetail.show(getSupportFragmentManager(), machineInfo.getMid(), machineInfo.getPrize().getDetailUrl());
    }

    /**
     * The left button confirms leaving and finishes; the others only close the dialog.
     */
    private void showDialog_Exit(String msg) {
        showDialog(msg, R.string.sure, R.string.cancel, new DialogListener() {
            @Override
            public void onClickLeftButton() {
                closeAllDialog();
                finish();
            }

            @Override
            public void onClickRightButton() {
                closeAllDialog();
            }

            @Override
            public void onClose() {
                closeAllDialog();
            }
        });
    }

    /**
     * Reports whether playback started. Success starts music and, in Watch, enables the operate
     * button; failure disables it and stops music.
     */
    public void videoStateChanged(boolean success) {
        if (success) {
            isVideoPlayIng = true;
            playBackMusic(this, machineInfo.getMid());
            if (mUserState == UserState.Watch) {
                view_operate.setEnabled(true);
            }
        } else {
            if (mUserState == UserState.Watch) {
                view_operate.setEnabled(false);
            }
            getApp().getMusicPlayer().stop();
            isVideoPlayIng = false;
        }
    }

    /**
     * A non-empty token starts the queue socket. Code 190601 opens the error_cp_not_enough dialog
     * with a button to ActProductList, and any other failure shows its error text.
     */
    private void handleMechineApply(RequestResult requestResult) {
        if (requestResult.isOk()) {
            token_queue = ObjectConverter.toString(requestResult.data);
            if (StringUtils.isEmpty(token_queue)) {
                showDialogTips(ErrorMessages.getErrorMessage(10005));
                return;
            }
            connectToServer_Queue();
        } else {
            if (requestResult.code == 190601) {
                showDialog(ResourceUtil.getString(R.string.error_cp_not_enough), "充值", new DialogListener() {
                    @Override
                    public void onClickLeftButton() {
                        closeAllDialog();
                        mIntent = new Intent(mContext, ActProductList.class);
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
                showDialogTips(requestResult.toErrorStr());
            }
        }
    }

    private void handleMachineDetail(RequestResult requestResult) {
        closeProgressDialog();
        if (requestResult.status == 200) {
            // The parsed object replaces machineInfo completely; a parse failure keeps the old one
            // and shows an error.
            MachineInfo parsedInfo = JsonUtils.parseObject(requestResult.data, MachineInfo.class);
            if (parsedInfo == null) {
                showDialogTips(ErrorMessages.getErrorMessage(10006));
                return;
            }
            machineInfo = parsedInfo;
            MachineUtils.updateMachineInfo(machineInfo);
            if (mUserState == UserState.Watch) {
                updateView(UserState.Watch);
            }
            if (machineInfo.getPrize() != null && !StringUtils.isBlank(machineInfo.getPrize().getCover())) {
                ImageLoader.loadImageWithTransform(this, machineInfo.getPrize().getCover(), iv_prize, DisplayUtil.dpToPx(10.0F));
            }
            updateView_WaitView(machineInfo.getQueueCount());
            tv_machine_name.setText(ResourceUtil.formatString(R.string.machine_name, machineInfo.getMid()));
            tv_prize_name.setText(machineInfo.getPrize() == null ? "" : machineInfo.getPrize().getName());
            tv_description.setText(machineInfo.getPrize() == null ? "" : machineInfo.getPrize().getDescription());
            setMachineCp(machineInfo.getPlayCost());
            // A machine in maintenance shows its info but starts no video, music or chat.
            if (machineInfo.isMaintain()) {
                return;
            }
            playVideo();
            playBackMusic(this, machineInfo.getMid());
            connectToServer_Chat();

            // The ping target is the video address (getAtAlive), and it is set only when a watch
            // socket URL exists.
            if (machineInfo.getWs() != null && !StringUtils.isEmpty(machineInfo.getWs().getWatchWs())) {
                mPingModule.setPingIp(machineInfo.getWs().getAtAlive());
            }
        } else {
            showDialogTips(requestResult.toErrorStr());
        }
    }

    /**
     * 刷新排队界面
     */
    private void handleSocketChatMsg(String msg) {
        SocketInfo info = JsonUtils.parseObject(msg, SocketInfo.class);
        if (info != null && "BARRAGE".equals(info.getEventType()) && info.getStatus() == 200) {
            barrageResponse = JsonUtils.parseObject(info.getData(), BarrageResponse.class);
            getApp().getNotificationCenter().post(ResourceUtil.getString(R.string.n_watch_queue_data), (Object) info.getData());
            updateView_WaitView(barrageResponse.getQueueCount());
        }
    }


    /**
     * Handles queue-socket events; messages without an event type are ignored.
     */
    private void handleSocketQueueMsg(String msg) {
        SocketInfo info = JsonUtils.parseObject(msg, SocketInfo.class);
        if (info == null || info.getEventType() == null) {
            return;
        }
        switch (info.getEventType()) {
            default:
                break;
            case "GET_CONTROL":
                //接受到该消息以后，就可以直接去抓取了，但是如果其它的出现错误的话，就直接回到Watch 界面
                if (info.getStatus() != 200) {
                    showDialogTips(info.toError());
                    updateView(UserState.Watch);
                    return;
                }
                // On GET_CONTROL the token becomes the play token and the operate time, continue
                // flag and barrage data are copied in. The info is saved under _Key and the state
                // is reset to Watch before ActMachineOperate starts.
                WsInfo wsInfo = JsonUtils.parseObject(StringUtils.toString(info.getData()), WsInfo.class);
                if (wsInfo == null) {
                    setUserStatusToWatch();
                    showDialogTips(ErrorMessages.getErrorMessage(10100));
                    return;
                }
                machineInfo.getWs().setTokenPlay(token_queue);
                machineInfo.getWs().setOperateTime(wsInfo.getOperateTime());
                machineInfo.getWs().setCanContinue(wsInfo.isCanContinue());
                machineInfo.barrageResponse = barrageResponse;
                DataHolder.getInstance().put(_Key, machineInfo);
                setUserCp(wsInfo.getPaidPoint());
                updateView(UserState.Watch);
                startActivity(ActMachineOperate.class);
                break;
            case "GET_ACCESS":
                if (info.getStatus() != 200) {
                    showDialogTips(info.toError());
                    updateView(UserState.Watch);
                    return;
                }
                // Defaults are no1 false and 10 seconds. If "no1" is missing, parsing stops before
                // prepareTime, so the dialog opens with 10.
                JSONObject jsonObject = null;
                boolean no1 = false;
                int countTime = 10;
                try {
                    jsonObject = new JSONObject(StringUtils.toString(info.getData()));
                    no1 = jsonObject.getBoolean("no1");
                    countTime = jsonObject.getInt("prepareTime");
                } catch (JSONException e) {
                }
                // When no1 is true, ready is sent at once without the countdown.
                if (no1) {
                    ControlReadyRequest request = new ControlReadyRequest(true, SessionManager.getInstance().getUid(),
                            machineInfo.getMid(), token_queue);
                    sendSocketMsg_Queue(request.toJson());
                } else {
                    showDialog_QueueTurn(countTime);
                }
                break;
            case "ORDER_SUCCESS":
                //排队成功
                if (info.getStatus() != 200) {
                    showDialogTips(info.toError());
                    updateView(UserState.Watch);
                    return;
                }
                // Stays -1 when parsing fails, and then the marquee is left unchanged. A count of
                // 0 shows tip_machine_user_queue_u, and for example 3 fills tip_machine_user_queue
                // with "3".
                int queueCount = -1;
                try {
                    JSONObject json = new JSONObject(StringUtils.toString(info.getData()));
                    queueCount = json.getInt("queueCount");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (queueCount != -1) {
                    if (queueCount == 0) {
                        setMarqueeView(ResourceUtil.getString(R.string.tip_machine_user_queue_u));
                    } else {
                        setMarqueeView(ResourceUtil.formatString(R.string.tip_machine_user_queue, queueCount + ""));
                    }
                }
                break;
            // This event shows an error and returns to Watch, closing the queue socket.
            case "WS_CONNECT":
                showDialogTips(ErrorMessages.getErrorMessage(10001));
                setUserStatusToWatch();
                break;
            case "QUEUE_REAL_TIME":
                if (info.getStatus() != 200) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(StringUtils.toString(info.getData()));
                    long uidInTurn = object.getLong("uidInTurn");
                    // Matching the user's own uid in uidInTurn shows the your-turn text and skips
                    // the queue scan.
                    if (uidInTurn == SessionManager.getInstance().getUid()) {
                        setMarqueeView("到您啦！！！！");
                        return;
                    }
                    String queue = object.getString("queue");
                    if (StringUtils.isBlank(queue)) {
                        return;
                    }
                    String[] split = queue.split(",");
                    // A queue such as "," splits into an empty array and shows the waiting text.
                    if (split == null || split.length <= 0) {
                        setMarqueeView("正在队列，请稍后！");
                        return;
                    }

                    boolean exit = false;
                    int i;
                    for (i = 0; i < split.length; i++) {
                        if (split[i] == null) continue;
                        if (split[i].equals("" + SessionManager.getInstance().getUid())) {
                            exit = true;
                            break;
                        }
                    }
                    // 排在队首时不提示位置
                    if (exit && i != 0) {
                        setMarqueeView(String.format(ResourceUtil.getString(R.string.tip_machine_user_queue), i));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void handleBarrageTemplate(RequestResult requestResult) {
        // Caches the template only when both status is 200 and code is 0.
        if (requestResult.status == 200 && requestResult.code == 0) {
            Prefs.put(ResourceUtil.getString(R.string.p_barrage_template), requestResult.data);
        }
    }

    private void handleMqttMessage(Object object) {
        // Ignored when the screen is not showing or there is no machine. Four topics are handled:
        // this machine's barrage, the system barrage, the grab-success barrage and this machine's
        // users.
        if (!isShowIng || machineInfo == null) {
            return;
        }
        if (object instanceof MqttInfo) {
            MqttInfo mqttInfo = (MqttInfo) object;
            if (MqttUtils.barrageTopic(machineInfo.getMid()).equals(mqttInfo.getTopic())) {
                //如果是弹幕信息
                if (!isDanMuOpen) {
                    return;
                }
                DanmuInfo info = JsonUtils.parseObject(mqttInfo.getMessage(), DanmuInfo.class);
                if (info == null) {
                    log("接受到的弹幕格式错误：" + mqttInfo.getMessage());
                    return;
                }
                UserInfo userInfo = SessionManager.getInstance().getUserInfo();
                // The user's own messages are skipped, because sendDanmu already displayed them
                // locally.
                if (userInfo != null && info.getUid() == userInfo.getUid()) {
                    //如果是自己
                    return;
                }
                mDanmuControl.sendDanmaku(info);
            } else if ("$machine/system/barrage".equals(mqttInfo.getTopic())) {
                //如果是系统信息
                if (!isDanMuOpen) {
                    return;
                }
                DanmuInfo info = JsonUtils.parseObject(mqttInfo.getMessage(), DanmuInfo.class);
                if (info == null) {
                    log("接受到的弹幕格式错误：" + mqttInfo.getMessage());
                    return;
                }
                // The uid is set to 1 before display, for both system topics.
                info.setUid(1L);
                mDanmuControl.sendDanmaku(info);
            } else if ("$machine/grab/success/barrage".equals(mqttInfo.getTopic())) {
                //如果是系统信息
                if (!isDanMuOpen) {
                    return;
                }
                DanmuInfo info = JsonUtils.parseObject(mqttInfo.getMessage(), DanmuInfo.class);
                if (info == null) {
                    log("接受到的弹幕格式错误：" + mqttInfo.getMessage());
                    return;
                }
                info.setUid(1L);
                mDanmuControl.sendDanmaku(info);
            } else if (MqttUtils.usersTopic(machineInfo.getMid()).equals(mqttInfo.getTopic())) {
                MachineUserInfo info = JsonUtils.parseObject(mqttInfo.getMessage(), MachineUserInfo.class);
                if (info != null) {
                    // Stores the user list where UserWatchModule reads it, then refreshes that
                    // view.
                    DataHolder.getInstance().put(UserWatchModule.TAG, info);
                    mUserWatchModule.updateView_Watch();
                }
            }
        }
    }

    private void setUserStatusToWatch() {
        // Closes the queue socket after 500 ms, then sets the view to Watch at once.
        sendMessageDelayed(Msg_Close_Queue_Socket, 500);
        updateView(UserState.Watch);
    }

    /**
     * 重新连接聊天服务器
     */
    private void reConnectChatServer() {
        // Gives up silently after 10 attempts.
        if (iErrorConnectChat < 10) {
            iErrorConnectChat++;
            connectToServer_Chat();
        }
    }

    private void setMarqueeView(String msg) {
        tv_marqueeView.setText(msg);
        // Restarts the scroll so new text starts from the beginning.
        marqueeView.restartScroll();
        marqueeView.startScroll();
    }

    private void sendLogin() {
        mIntent = new Intent(this, ActLogin.class);
        mIntent.putExtra("Action_From_To", "Action_MechineAc_To_MechineAc");
        startActivity(mIntent);
    }

    /**
     * Runs on the login notification. With a real uid it refreshes points and reconnects chat so
     * the URL carries that uid instead of a time-based one.
     */
    public void onLoginSuccessBack(Object object) {
        if (SessionManager.getInstance().getUid() != 0L) {
            getRequest().getPlayerPoint(Msg_PlayerPoint);
            closeSocketChat();
            connectToServer_Chat();
        }
    }

    /**
     * Runs on the MQTT connect notification and subscribes this machine's topics again.
     */
    public void onBackMqttConnect(Object object) {
        //重新绑定游戏房间号
        MqttUtils.subscribeMachine(machineInfo.getMid());
    }

    private void handlerPlayerPoint(RequestResult requestResult) {
        if (requestResult != null && requestResult.isOk()) {
            PlayerPoint point = JsonUtils.parseObject(requestResult.data, PlayerPoint.class);
            // A result that cannot be parsed shows 0 points.
            setUserCp(point == null ? 0 : point.getTotalPoint());
        }
    }

    private void setUserCp(int cp) {
        // Colors the number with font_yellow inside the top_cp string, then renders it as HTML.
        String lastCpTip = ResourceUtil.formatString(R.string.top_cp,
                HtmlUtils.colorText(ResourceUtil.getHexColor(R.color.font_yellow), cp + ""));
        tv_cp_total.setText(HtmlUtils.fromHtml(lastCpTip));
    }

    private void setMachineCp(int cp) {
        // The text always shows machineInfo.getPlayCost(), written to both the machine cost label
        // and the recharge button.
        String cpTip = ResourceUtil.formatString(R.string.machine_cp,
                HtmlUtils.colorText(ResourceUtil.getHexColor(R.color.font_yellow), machineInfo.getPlayCost() + ""));
        tv_cp_machine.setText(HtmlUtils.fromHtml(cpTip));
        tv_cp_game.setText(HtmlUtils.fromHtml(cpTip));
    }

    /**
     * Constants for mUserState: Watch 1, Queue 2, Prepare 3.
     */
    private class UserState {
        static final int Watch = 1;
        static final int Queue = 2;
        static final int Prepare = 3;

    }

    /**
     * ***************************** 弹幕发送
     *****************************
     */

    private void showDialogDanMu() {
        //打开弹幕输入
        closeDialog();
        // One input dialog is created lazily and reused.
        if (mDialogDanMu == null) {
            mDialogDanMu = new DialogDanMu(this);
        }
        mDialogDanMu.show(mDanmuInputListener);
    }

    /**
     * Empty text is ignored. Checking cb_danmu fires onCheckedChanged, which sets isDanMuOpen true
     * before the display check below, so sent text always appears locally.
     */
    private void sendDanmu(String text) {
        if (!StringUtils.isEmpty(text)) {
            if (!isDanMuOpen) {
                //打开弹幕开关
                cb_danmu.setChecked(true);
            }
            DanmuInfo info = new DanmuInfo();
            UserInfo userInfo = SessionManager.getInstance().getUserInfo();
            if (userInfo != null) {
                info.setUid(userInfo.getUid());
                info.setNick(userInfo.getNick());
            } else {
                // A guest is shown with uid 0 and the nick "游客".
                info.setUid(0L);
                info.setNick("游客");
            }
            info.setMid(machineInfo.getMid());
            info.setCreateTime(System.currentTimeMillis());
            info.setSay(text);
            info.setBackground_color("#FFFFFF");
            if (isDanMuOpen) {
                mDanmuControl.sendDanmaku(info);
            }
            // Only the text is published over MQTT, whether or not it was shown locally.
            MqttUtils.sendBarrage(machineInfo.getMid(), text);
        }
    }


    class DanmuInputListener implements DialogDanMu.onDialogDanMuListener {

        /**
         * Closing the input with back sends nothing.
         */
        @Override
        public void onDanMuTextBack(String text) {
            closeDialog(mDialogDanMu);
        }


        @Override
        public void onDanMuTextSend(String text) {
            closeDialog(mDialogDanMu);
            sendDanmu(text);
        }
    }
}
