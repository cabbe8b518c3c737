/*
 * Runs one remote claw-machine session. It plays two live camera streams, opens a WebSocket to the
 * machine's command server, turns joystick touches into repeating command strings, counts down the
 * play time and shows the grab result with follow-up dialogs. Video, WebSocket, timer, ping and
 * progress threads hand their work to receiveMessage through integer message codes, so most UI and
 * state changes happen there. The first onPlay while loading starts the ready-go phase and the
 * connection; play starts only after both the one-second ready-go message and a successful Begin
 * response have arrived. mMachineState tracks the server-side step and mUserState the screen
 * phase, while the token in machine.wsInfo tags delayed timeout and resend messages so stale ones
 * are dropped.
 */
package com.pelrimex.hizhua;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.pelrimex.a.AnimUtil;
import com.pelrimex.a.DanmuController;
import com.pelrimex.a.DeviceInfo;
import com.pelrimex.a.DrawableUtil;
import com.pelrimex.a.JsonUtil2;
import com.pelrimex.a.LogUtil;
import com.pelrimex.a.MqttHelper;
import com.pelrimex.a.NetworkUtil;
import com.pelrimex.a.PermissionChecker;
import com.pelrimex.a.PingRunnable;
import com.pelrimex.a.ReadyGoAnimation;
import com.pelrimex.a.ResourceUtil;
import com.pelrimex.a.ScreenUtil;
import com.pelrimex.a.ShareHelper;
import com.pelrimex.a.ShareUtil;
import com.pelrimex.a.StatisticsUtil;
import com.pelrimex.a.StringUtil;
import com.pelrimex.a.UserManager;
import com.pelrimex.a.ViewUtil;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.c.AppealListener;
import com.pelrimex.c.DialogCallback;
import com.pelrimex.c.DownloadDialogListener;
import com.pelrimex.c.MediaCallback;
import com.pelrimex.c.PlayerCallback;
import com.pelrimex.info.BarrageResponse;
import com.pelrimex.info.ClientCmdRequest;
import com.pelrimex.info.ClientGrabResult;
import com.pelrimex.info.ContinueControlReady;
import com.pelrimex.info.DanmuInfo;
import com.pelrimex.info.GrabAppeal;
import com.pelrimex.info.Machine;
import com.pelrimex.info.MqttInfo;
import com.pelrimex.info.PlayerPoint;
import com.pelrimex.info.RegainControlResponse;
import com.pelrimex.info.ReportInfo;
import com.pelrimex.info.RequestResult;
import com.pelrimex.info.ShareCallBack;
import com.pelrimex.info.ShareInfo;
import com.pelrimex.info.SocketInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.info.WsInfo;
import com.pelrimex.media.IjkVideoViewLive;
import com.pelrimex.media.VideoPlayer;
import com.pelrimex.view.ArrowAnimation;
import com.pelrimex.view.ConfirmDialog;
import com.pelrimex.view.GrabSuccessDialog;
import com.pelrimex.view.MarqueeView;
import com.pelrimex.view.a.GrabFailDialog;
import com.pelrimex.view.a.LuckyBagDialog;
import com.pelrimex.view.a.ShareDialog;
import com.pelrimex.view.circleseekbar.MachineOperateView;

import java.net.URI;
import java.nio.channels.NotYetConnectedException;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Acts as its own click, checkbox, media and video-player callback, so each of those interfaces
 * routes back into this one instance and its shared fields.
 */
public class MachineOperateActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        MediaCallback, PlayerCallback {
    /**
     * Overall session timeout. updateView schedules it for the operate time plus 25 seconds when
     * play begins, and it acts only if the screen is still in the playing phase under the same
     * token.
     */
    private static final int Msg_Timeout_Operation = 29;
    @BindView(R.id.operateView)
    MachineOperateView operateView;
    @BindView(R.id.view_play)
    View view_play;
    @BindView(R.id.view_operation)
    View view_operation;
    @BindView(R.id.danmuView)
    DanmakuView danmuView;
    @BindView(R.id.view_loading)
    FrameLayout view_loading;
    @BindView(R.id.iv_video_loading)
    ImageView iv_video_loading;
    @BindView(R.id.view_progress)
    View view_progress;
    @BindView(R.id.tv_cp_total)
    TextView tv_cp_total;
    @BindView(R.id.tv_cp_machine)
    TextView tv_cp_machine;
    @BindView(R.id.tv_marqueeView)
    TextView tv_marqueeView;
    @BindView(R.id.tv_machine_name)
    TextView tv_machine_name;
    @BindView(R.id.tv_wait)
    TextView tv_wait;
    @BindView(R.id.tv_view)
    TextView tv_view;
    @BindView(R.id.bt_grab)
    Button bt_grab;
    @BindView(R.id.tv_delay)
    TextView tv_delay;
    @BindView(R.id.iv_delay)
    ImageView iv_delay;
    @BindView(R.id.marqueeView)
    MarqueeView marqueeView;
    @BindView(R.id.view_bottom)
    LinearLayout view_bottom;

    @BindView(R.id.SurfaceView1)
    IjkVideoViewLive video1;
    @BindView(R.id.SurfaceView2)
    IjkVideoViewLive video2;
    @BindView(R.id.fl_video)
    FrameLayout fl_video;

    @BindView(R.id.cb_camera)
    CheckBox cb_camera;
    @BindView(R.id.cb_music)
    CheckBox cb_music;
    @BindView(R.id.cb_danmu)
    CheckBox cb_danmu;
    @BindView(R.id.iv_ready_go)
    ImageView iv_ready_go;

    @BindView(R.id.iv_operation_tip_top)
    ImageView iv_operation_tip_top;
    @BindView(R.id.iv_operation_tip_bottom)
    ImageView iv_operation_tip_bottom;
    @BindView(R.id.iv_operation_tip_left)
    ImageView iv_operation_tip_left;
    @BindView(R.id.iv_operation_tip_right)
    ImageView iv_operation_tip_right;

    /**
     * Codes 1 to 5 double as the command ids that runPlayTimer stores and its timer task posts, so
     * each must keep matching the case that sends the corresponding direction or stop string.
     */
    private static final int Msg_Send_Cmd_Front = 1;
    private static final int Msg_Send_Cmd_Back = 2;
    private static final int Msg_Send_Cmd_Left = 3;
    private static final int Msg_Send_Cmd_Right = 4;
    private static final int Msg_Send_Cmd_Stop = 5;
    private static final int Msg_Send_Cmd_Grab = 6;
    private static final int Msg_Send_Cmd_Begin = 7;
    private static final int Msg_Get_Machine_Operate_Down = 8;
    private static final int Msg_Operate_View_To_100 = 31;
    private static final int Msg_Operate_View_To_0 = 32;
    private static final int MSG_SENDREQUST = 9;

    private static final int Msg_ReadyGo_Done = 30;
    private static final int Msg_Init_Operate_Ui = 15;
    private static final int Msg_Socket_Operation = 17;
    private static final int Msg_Socket_Operation_Connect = 28;
    private static final int Msg_Send_Cmd_Grab_Again = 34;
    private static final int Msg_Video_Play = 27;
    private static final int MSG_INIT_UI = 14;
    private static final int Msg_TimeOut_Grab = 24;
    private static final int Msg_TimeOut_GrabResult = 25;
    private static final int Msg_Countdown_Operation = 18;
    private static final int MSG_SEND_LOCK_CMD = 38;
    private static final int Msg_Delay = 33;

    /**
     * Above 10000, so receiveMessage treats the message object as an HTTP RequestResult and drops
     * it with a toast unless httpStatus is 200.
     */
    private final int Msg_PlayerPoint = 10002;

    /**
     * The current repeating task of playTimer, kept so runPlayTimer can cancel it before
     * scheduling a new one.
     */
    private TimerTask mMsgTimerTask;
    private DanmuController mDanmuControl;

    /**
     * Serialized strings for the eight server commands. They start empty and are rebuilt by
     * initOperationCmd whenever the token may have changed.
     */
    private String wsLockCmd = "";
    private String wsBeginCmd = "";
    private String wsFrontCmd = "";
    private String wsBackCmd = "";
    private String wsLeftCmd = "";
    private String wsRightCmd = "";
    private String wsStopCmd = "";
    private String wsClickCmd = "";
    /**
     * Counts consecutive video errors. onError retries while it is under 20, and onPlay resets it.
     */
    private int iErrorVideoPlay = 0;
    /**
     * Counts reconnect attempts since the last reset; reConnectSocket_Operation gives up once it
     * reaches 10.
     */
    private int iErrorSocketOperation = 0;
    private WebSocketClient mWebSocketClient;
    private Machine machine;
    private Timer playTimer = new Timer();
    /**
     * True while camera A is the front view. When false, the joystick directions are turned a
     * quarter turn so they match what the player sees on camera B.
     */
    boolean mChangeView = true;
    private VideoPlayer player, player2;
    /**
     * The x position of the visible camera view, read from video1 after layout. The hidden view is
     * parked at mVideo1XNum or mVideo2XNum instead of having its visibility changed.
     */
    private float mVideoXNum = 0;
    private float mVideo1XNum = 7000;
    private float mVideo2XNum = 9000;
    /**
     * Written by the UI thread and the WebSocket thread, and read by the timer thread. The timer
     * task sends the held direction only when this is set, then clears it. After the first send, a
     * direction repeats only after a new touch event or a non-heartbeat server message, at most
     * once per 150 ms tick.
     */
    private boolean mRcvFlag = false;

    /**
     * Gates both countdown paths of the play phase. A manual grab or an empty ring clears it,
     * which stops the other path from queuing its own grab.
     */
    private boolean isCountDown_Operation = true;
    /**
     * True while the start ring is filling. The fill handler clears it at the maximum, and
     * startGame clears it too.
     */
    private boolean isCountDown_Start = true;
    /**
     * Seconds left in the play phase. countDown sets it and each Msg_Countdown_Operation tick
     * decrements it.
     */
    private int iCountDown;
    /**
     * Allows a single resend of Begin after a failed Begin response; connectToServer resets it.
     */
    private boolean isMachineBeginRetry = false;
    /**
     * Set when the grab is confirmed or the grab timeout fires. It ends the
     * Msg_Send_Cmd_Grab_Again resend loop, and startGame clears it for the next round.
     */
    private boolean isReceiveGrab = false;
    private boolean isDanMuOpen = false;
    private GrabSuccessDialog mDiaDialogGrabSuccess;
    private GrabFailDialog mDialogGrabFail;
    private LuckyBagDialog mDialogLuckyBag;
    private ShareDialog mDialogShare;
    /**
     * Milliseconds per step while the ring drains, computed in countDown from the operate time and
     * the ring's maximum.
     */
    private int iTimeDelayedOperate = 100;

    /**
     * Screen phase. Only updateView assigns mUserState, and each value decides whether the
     * joystick and grab button are enabled.
     */
    private enum UserState {
        UserState_Loading, UserState_GamePrepare, UserState_BeingGame, UserState_GameDone, TimeOut
    }

    private UserState mUserState = UserState.UserState_Loading;
    /**
     * Holds one of the MachineState constants. onOpen, the grab handlers and the socket responses
     * move it, and the timeout handlers compare against it to decide whether they still apply.
     */
    private int mMachineState = 0;

    private class MachineState {
        public static final int Idle = 0;//空闲状态
        public static final int Lock = 1;//锁定状态
        public static final int Play = 2;//游戏状态
        public static final int Grab = 3;//抓取状态
        public static final int WaitResult = 4;//等待抓取结果状态
    }

    /**
     * Set by the successful Begin response. startGame needs this and blReadyGoDone to both be
     * true, in either order, and startGame_Prepare clears both.
     */
    private boolean blMachineOperate = false;
    private boolean blReadyGoDone = false;

    /**
     * Joystick callbacks. Each direction starts its arrow animation, marks mRcvFlag so the first
     * timer tick sends at once, and picks the command by mChangeView. Example with camera B in
     * front: pressing up sends Left, left sends Back, down sends Right and right sends Front.
     */
    private class listenerOperateView implements MachineOperateView.OperateViewListener {
        @Override
        public void onTop() {
            animationFront.start();
            mRcvFlag = true;
            if (mChangeView) {
                runPlayTimer(Msg_Send_Cmd_Front);
            } else {
                runPlayTimer(Msg_Send_Cmd_Left);
            }
        }

        @Override
        public void onLeft() {
            mRcvFlag = true;
            animationLeft.start();
            if (mChangeView) {
                runPlayTimer(Msg_Send_Cmd_Left);
            } else {
                runPlayTimer(Msg_Send_Cmd_Back);
            }

        }

        @Override
        public void onBottom() {
            animationBack.start();
            mRcvFlag = true;
            if (mChangeView) {
                runPlayTimer(Msg_Send_Cmd_Back);
            } else {
                runPlayTimer(Msg_Send_Cmd_Right);
            }

        }

        @Override
        public void onRight() {
            mRcvFlag = true;
            animationRight.start();
            if (mChangeView) {
                runPlayTimer(Msg_Send_Cmd_Right);
            } else {
                runPlayTimer(Msg_Send_Cmd_Front);
            }

        }

        /**
         * Cancels the repeat timer first so it queues no more direction ticks, then sends Stop,
         * whose handler also clears the arrow animations.
         */
        @Override
        public void onUnTouch() {
            stopPlayTimer();
            sendMessage(Msg_Send_Cmd_Stop);
        }
    }

    /**
     * A cancelled Timer cannot schedule again. runPlayTimer builds a fresh one each time, so
     * cancelling here is enough to end the repeats.
     */
    void stopPlayTimer() {
        if (playTimer != null) {
            playTimer.cancel();
        }
    }

    private int mMsgFreshCMDType;

    /**
     * Replaces any running repeat with one for cmd, first run at once and then every 150 ms. The
     * task reads mMsgFreshCMDType at run time, so it posts whichever command was set last.
     */
    void runPlayTimer(int cmd) {
        mMsgFreshCMDType = cmd;
        if (playTimer != null) {
            playTimer.cancel();
            if (mMsgTimerTask != null)
                mMsgTimerTask.cancel();
        }
        playTimer = new Timer();
        mMsgTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mRcvFlag) {
                    mRcvFlag = false;
                    Message msg = Message.obtain();
                    msg.what = mMsgFreshCMDType;
                    sendMessage(msg);
                }
            }
        };
        playTimer.schedule(mMsgTimerTask, 0, 150);
    }

    /**
     * Fills the ring from 0 on a background thread by posting one fill message per step. period is
     * msNum / max in integer math: with 1000 ms and a maximum of 100 it is 10 ms, and the loop
     * posts 101 messages. The handler ignores the posted index and adds one to the current
     * progress each time until full.
     */
    private void progressBarTo100(final int msNum) {
        final int max = operateView.getMaxProcess();
        final int period = msNum / max;
        operateView.setCurProcess(0);
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i <= max; i++) {
                    sendMessage(Msg_Operate_View_To_100, i);
                    SystemClock.sleep(period);
                }
            }
        }.start();
    }

    ArrowAnimation animationFront, animationBack, animationLeft, animationRight;
    /**
     * Filled from a 200 GRAB_RESULT and read by showDialog_Grab to choose the result dialog.
     */
    ClientGrabResult clientGrabResult = null;

    /**
     * Handles every posted code. HTTP results (codes above 10000) are checked first; the other
     * codes drive commands, timers, the countdown, socket events and dialogs.
     */
    @Override
    protected void receiveMessage(Message message) {
        RequestResult result = null;
        if (message.what > 10000) {
            result = (RequestResult) message.obj;
            closeProgressDialog();
            if (result.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }
        }

        switch (message.what) {

            // Direction and stop commands arrive here from the joystick timer task and from
            // onUnTouch.
            case Msg_Send_Cmd_Front:
                sendSocketMsg_Operation(wsFrontCmd);
                break;
            case Msg_Send_Cmd_Back:
                sendSocketMsg_Operation(wsBackCmd);
                break;
            case Msg_Send_Cmd_Left:
                sendSocketMsg_Operation(wsLeftCmd);
                break;
            case Msg_Send_Cmd_Right:
                sendSocketMsg_Operation(wsRightCmd);
                break;
            case Msg_Send_Cmd_Stop:
                clearAnimation();
                sendSocketMsg_Operation(wsStopCmd);
                break;
            // Sent by onOpen, by a successful Lock response and by the single Begin retry. It also
            // shows the full operate time on the ring before play starts.
            case Msg_Send_Cmd_Begin:
                operateView.setTime(machine.wsInfo.getOperateTime());
                sendSocketMsg_Operation(wsBeginCmd);
                break;
            case MSG_SEND_LOCK_CMD:
                operateView.setTime(machine.wsInfo.getOperateTime());
                sendSocketMsg_Operation(wsLockCmd);
                break;
            // Accepted only while playing or already grabbing. It sends the click command and arms
            // a 15 s timeout. It also starts a resend loop whose first resend comes 2 s later;
            // both are tagged with the current token.
            case Msg_Send_Cmd_Grab:
                if (mMachineState == MachineState.Grab || mMachineState == MachineState.Play) {
                    mMachineState = MachineState.Grab;
                    operateView.setCanTouch(false);
                    sendSocketMsg_Operation(wsClickCmd);
                    sendTimeOutMsg(Msg_TimeOut_Grab, 15 * 1000);
                    playSound(2);

                    Message msg = Message.obtain();
                    msg.what = Msg_Send_Cmd_Grab_Again;
                    msg.obj = machine.wsInfo == null ? "" : machine.wsInfo.getToken();
                    sendMessageDelayed(msg, 2000);
                }
                break;
            // Resends the click every 1.5 s while still playing or grabbing under the same token
            // and no grab response has arrived. Example: first send at 0 s, then resends at 2 s,
            // 3.5 s, 5 s and so on, until the grab response or the 15 s timeout sets
            // isReceiveGrab.
            case Msg_Send_Cmd_Grab_Again:
                if ((mMachineState == MachineState.Grab || mMachineState == MachineState.Play) && JsonUtil2.toStr(message.obj, "").equals(machine.wsInfo == null ? "" : machine.wsInfo.getToken())) {
                    if (isReceiveGrab) {
                        return;
                    }
                    mMachineState = MachineState.Grab;
                    operateView.setCanTouch(false);
                    sendSocketMsg_Operation(wsClickCmd);

                    Message msg = Message.obtain();
                    msg.what = Msg_Send_Cmd_Grab_Again;
                    msg.obj = machine.wsInfo == null ? "" : machine.wsInfo.getToken();
                    sendMessageDelayed(msg, 1500);
                }
                break;
            // Ticks once per second. With an operate time of 30 the view shows 29 down to 0. The
            // 31st tick, about 31 s after start, would take the counter to -1 and send the grab;
            // the ring below usually drains first and sends it instead. A manual grab clears
            // isCountDown_Operation, which ends the ticking.
            case Msg_Countdown_Operation:
                if (isCountDown_Operation) {
                    iCountDown--;
                    if (iCountDown < 0) {
                        operateView.setTime(0);
                        log("send grab by server");
                        sendMessage(Msg_Send_Cmd_Grab);
                    } else {
                        operateView.setTime(iCountDown);
                        sendMessageDelayed(Msg_Countdown_Operation);
                    }
                }
                break;
            // Drains the progress ring one step per iTimeDelayedOperate ms. Reaching zero clears
            // isCountDown_Operation, the same flag that gates the per-second countdown above, and
            // sends the grab automatically.
            case Msg_Operate_View_To_0:
                if (isCountDown_Operation) {
                    if (operateView.getCurProcess() == 0) {
                        isCountDown_Operation = false;
                        log("send grab by progress");
                        sendMessage(Msg_Send_Cmd_Grab);
                    } else {
                        operateView.setCurProcess(operateView.getCurProcess() - 1);
                        sendMessageDelayed(Msg_Operate_View_To_0, iTimeDelayedOperate);
                    }
                }
                break;
            // Each message raises the ring by one step until it is full. It then clears
            // isCountDown_Start, so any later fill messages from progressBarTo100 change nothing.
            case Msg_Operate_View_To_100:
                if (isCountDown_Start) {
                    if (operateView.getCurProcess() == operateView.getMaxProcess()) {
                        isCountDown_Start = false;

                    } else {
                        operateView.setCurProcess(operateView.getCurProcess() + 1);
                    }
                }
                break;

            case MSG_SENDREQUST:
                LogUtil.d(TAG, "send request:" + message.obj);
                mWebSocketClient.send((String) message.obj);
                break;
            // Disables the grab button once the server has confirmed the grab.
            case MSG_INIT_UI:
                bt_grab.setEnabled(false);
                break;
            // The two halves of the start condition. Whichever arrives second actually starts play
            // inside startGame.
            case Msg_ReadyGo_Done:
                blReadyGoDone = true;
                startGame();
                break;
            case Msg_Get_Machine_Operate_Down:
                blMachineOperate = true;
                startGame();
                break;

            case Msg_Init_Operate_Ui:
                setMarqueeView2(ResourceUtil.getString(R.string.tip_machine_operate_loading));
                break;
            case Msg_Socket_Operation:
                handleSocketOperationMsg(StringUtil.toStr(message.obj));
                break;
            // PingRunnable posts this code with the measured delay in milliseconds as the object.
            case Msg_Delay:
                setDelay(JsonUtil2.toInt(message.obj));
                break;
            case Msg_Socket_Operation_Connect:
                reConnectSocket_Operation();
                break;
            case Msg_Video_Play:
                playVideo();
                break;
            // Acts only while the state is still Grab and the token matches. It also sets
            // isReceiveGrab, which stops the grab resend loop.
            case Msg_TimeOut_Grab:
                if (mMachineState == MachineState.Grab) {
                    if (machine.wsInfo.getToken().equals("" + message.obj)) {
                        isReceiveGrab = true;
                        showFinishDialog(ResourceUtil.getString(R.string.tip_time_out_grab));
                        updateView(UserState.TimeOut);
                    }
                }
                break;
            // Fires 25 s after the grab is confirmed. It applies only if no result has moved the
            // state out of WaitResult for this token.
            case Msg_TimeOut_GrabResult:
                if (mMachineState == MachineState.WaitResult) {
                    if (machine.wsInfo.getToken().equals("" + message.obj)) {
                        closeAllDialog();
                        showFinishDialog(ResourceUtil.getString(R.string.tip_time_out_grabresult));
                        updateView(UserState.TimeOut);
                    }
                }
                break;
            case Msg_Timeout_Operation:
                if (mUserState == UserState.UserState_BeingGame) {
                    if (machine.wsInfo.getToken().equals("" + message.obj)) {
                        closeAllDialog();
                        showFinishDialog(ResourceUtil.getString(R.string.tip_time_out_operation));
                        updateView(UserState.TimeOut);
                    }
                }
                break;
            // Carries an MQTT payload; handleMqttMessage checks its type and topic before using
            // it.
            case 1111:
                handleMqttMessage(message.obj);
                break;

            // result is non-null here because this code is above 10000. A JSON status other than
            // 200 leaves the point display unchanged.
            case Msg_PlayerPoint: {
                if (result.status == 200) {
                    PlayerPoint player = parseJsonObject(result.data, PlayerPoint.class);
                    if (player != null) {
                        setPoint(tv_cp_total, player.getPaidPoint());
                    }
                }
                break;
            }
        }
    }

    /**
     * init may call finish() after invalid machine data. The isFinishing check keeps the players
     * from being built for a machine that was never loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_operate);
        init();
        if (isFinishing()) {
            return;
        }
        initPlayer();
    }

    /**
     * Pauses music, ping, danmaku and both streams. stopPing drops the ping thread reference so
     * onResume can start a new one.
     */
    @Override
    protected void onPause() {
        stopMusic();
        stopPing();
        mDanmuControl.pause();
        if (player != null) {
            player.pause();
        }
        if (player2 != null) {
            player2.pause();
        }
        super.onPause();
    }

    /**
     * Closes the WebSocket and the share and success dialogs, then releases the danmaku controller
     * before the base teardown.
     */
    @Override
    protected void onDestroy() {
        closeSocketOperation();
        closeDialog();
        mDanmuControl.release();
        super.onDestroy();
    }

    /**
     * Each resume restarts both streams through playVideo, which also resets the front camera to
     * A, and starts a fresh ping thread.
     */
    @Override
    protected void onResume() {
        playBackMusic(this);
        startPing();
        mDanmuControl.resume();
        playVideo();
        super.onResume();
    }

    private void closeDialog() {
        closeDialog(mDialogShare);
        closeDialog(mDiaDialogGrabSuccess);
    }

    private long mExitTime;

    /**
     * Leaving needs two back presses within 2000 ms. Example: a press at 0 ms shows the exit
     * toast, one at 1500 ms shows the confirm dialog, and one at 2500 ms would just show the toast
     * again and restart the window. Confirming sends the click command before finishing; other
     * keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                showToast(R.string.tip_exit);
                mExitTime = System.currentTimeMillis();
            } else {
                showDialog(ResourceUtil.getString(R.string.tip_return_machine_warning), ResourceUtil.getString(R.string.sure), new DialogCallback() {
                    @Override
                    public void onClickLeftButton() {
                        sendSocketMsg_Operation(wsClickCmd);
                        closeAllDialog();
                        finish();
                    }

                    @Override
                    public void onClickRightButton() {
                    }

                    @Override
                    public void onClose() {
                        closeAllDialog();
                    }
                });
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Hands the new intent to the share helper so it can process a share callback.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sinaUitl.handleIntent(intent, this);
    }

    /**
     * Both media callbacks restart the background music through playBackMusic.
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
     * Binds the views and loads the selected machine. Without an id, machine info and socket info
     * it finishes at once, so later methods rely on machine, machine.machineInfo and
     * machine.wsInfo being set.
     */
    private void init() {
        ButterKnife.bind(this);
        mDanmuControl = new DanmuController(this);
        ViewUtil.setMargin(danmuView, 0, ScreenUtil.getScreenWidth() / 4, 0, 0);
        mDanmuControl.setView(danmuView);
        iErrorVideoPlay = 0;
        machine = UserManager.getMachine();
        if (machine == null || StringUtil.isEmpty(machine.mid) || machine.machineInfo == null || machine.wsInfo == null) {
            showToast("数据错误！请稍后重试！Code:1014");
            finish();
            return;
        }

        findViewById(R.id.bt_back).setOnClickListener(this);
        bt_grab.setOnClickListener(this);

        // The music and danmaku switches start from the saved preferences. Their checks are set
        // before the listeners are attached, so restoring them triggers no toast or media change.
        isPlayMusic = UserManager.isMusicOn();
        isDanMuOpen = UserManager.isDanmuOn();
        if (isPlayMusic) {
            initMedia();
        }
        cb_danmu.setChecked(isDanMuOpen);
        cb_music.setChecked(isPlayMusic);
        cb_camera.setOnCheckedChangeListener(this);
        cb_music.setOnCheckedChangeListener(this);
        cb_danmu.setOnCheckedChangeListener(this);
        operateView.setOnTouchButtonListener(new listenerOperateView());

        // The video area uses a 640 by 480 ratio of the screen width. With a 1080 px width that is
        // 1080 * 480 / 640 = 810 px, and the bottom bar overlaps its last 35 dp.
        int video_height = ScreenUtil.getScreenWidth() * 480 / 640;
        ViewUtil.adapt(tv_cp_machine);
        ViewUtil.adapt(tv_cp_total);
        ViewUtil.setHeight(view_play, video_height);
        ViewUtil.setMargin(view_bottom, 0, video_height - ScreenUtil.dpToPx(35.0F), 0, 0);


        animationFront = new ArrowAnimation(iv_operation_tip_top);
        animationBack = new ArrowAnimation(iv_operation_tip_bottom);
        animationLeft = new ArrowAnimation(iv_operation_tip_left);
        animationRight = new ArrowAnimation(iv_operation_tip_right);

        // Posted so the marquee text is set after view_operation has been attached and laid out.
        view_operation.post(
                new Runnable() {
                    @Override
                    public void run() {
                        sendMessage(Msg_Init_Operate_Ui);
                    }
                }
        );
        // Starts in the loading phase with the controls disabled; onPlay moves on once video
        // arrives.
        updateView(UserState.UserState_Loading);
        getRequest().getPlayerPoint(Msg_PlayerPoint, getApp().getUid());
        // Removing before adding keeps a repeated init from registering the same observer twice.
        // The last argument names the public method on this activity that receives the
        // notification.
        getApp().getNotificationCenter().removeObserver(this, "Notification_Share_Back");
        getApp().getNotificationCenter().addObserver(this, "Notification_Share_Back", "onBackShare");
        getApp().getNotificationCenter().removeObserver(this, "Notification_WatchQueueData");
        getApp().getNotificationCenter().addObserver(this, "Notification_WatchQueueData", "onWatchQueueDataBack");
        sinaUitl = new ShareHelper(MachineOperateActivity.this);
        // Idle lets the WebSocket onOpen send Begin on the first connection.
        mMachineState = MachineState.Idle;
    }

    /**
     * Serializes one ClientCmdRequest eight times with cmd 1 to 8, each carrying the same machine
     * id, token and user id. These numbers match the data values 1 to 8 that CMD_RESPONSE reports
     * back in handleSocketOperationMsg.
     */
    private void initOperationCmd() {
        ClientCmdRequest request = new ClientCmdRequest();
        request.setCmId(machine.mid);
        request.setCtId(machine.wsInfo.getToken());
        request.setCuId(getApp().getUid() + "");
        int index = 1;
        while (index < 9) {
            request.setCmd(index);
            switch (index) {
                case 1:
                    wsLockCmd = request.toJson();
                    break;
                case 2:
                    wsBeginCmd = request.toJson();
                    break;
                case 3:
                    wsFrontCmd = request.toJson();
                    break;
                case 4:
                    wsBackCmd = request.toJson();
                    break;
                case 5:
                    wsLeftCmd = request.toJson();
                    break;
                case 6:
                    wsRightCmd = request.toJson();
                    break;
                case 7:
                    wsStopCmd = request.toJson();
                    break;
                case 8:
                    wsClickCmd = request.toJson();
                    break;
            }
            index++;
        }
    }

    private void clearAnimation() {
        animationFront.stop();
        animationBack.stop();
        animationLeft.stop();
        animationRight.stop();
    }

    /**
     * The grab button ends both countdown paths before queuing the grab, then disables itself so
     * it cannot send again this round.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_grab:
                clearAnimation();
                isCountDown_Operation = false;
                log("send grab by click");
                sendMessage(Msg_Send_Cmd_Grab);
                bt_grab.setEnabled(false);
                break;
            default:
                showToast(R.string.please_expect);
                break;
        }
    }

    /**
     * The camera switch swaps which view sits at the visible x and flips mChangeView, which also
     * changes the joystick mapping. The music and danmaku switches save the choice, then either
     * start music or stop it, or hide the danmaku.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_camera:
                StatisticsUtil.logEvent("on_click_camera");
                mChangeView = isChecked;
                if (mChangeView) {
                    video2.setX(mVideo2XNum);
                    video1.setX(mVideoXNum);
                } else {
                    video1.setX(mVideo1XNum);
                    video2.setX(mVideoXNum);
                }
                break;
            case R.id.cb_music:
                UserManager.setMusicOn(isChecked);
                isPlayMusic = isChecked;
                if (isPlayMusic) {
                    showToast(R.string.music_on);
                    initMedia();
                    playBackMusic(this);
                    StatisticsUtil.logEvent("on_music_on");
                } else {
                    destroyMedia();
                    StatisticsUtil.logEvent("on_music_off");
                    showToast(R.string.music_off);
                }
                break;
            case R.id.cb_danmu:
                UserManager.setDanmuOn(isChecked);
                isDanMuOpen = isChecked;
                if (isDanMuOpen) {
                    showToast(R.string.danmu_on);
                    StatisticsUtil.logEvent("danmu_on");
                } else {
                    mDanmuControl.hide();
                    StatisticsUtil.logEvent("danmu_off");
                    showToast(R.string.danmu_off);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onComplete() {

    }

    /**
     * Shows the loading overlay and retries the stream 3 s later while fewer than 20 retries have
     * run since the last successful play. Example: after 20 consecutive errors the counter is 20,
     * so the 21st error shows the finish dialog instead.
     */
    @Override
    public void onError() {
        LogUtil.d(TAG, "video is Error:" + iErrorVideoPlay);
        showViewVideoLoading();
        if (iErrorVideoPlay < 20) {
            iErrorVideoPlay++;
            showToast("视频错误！尝试重连！");
            sendMessageDelayed(Msg_Video_Play, 3000);
        } else {
            showFinishDialog(ResourceUtil.getString(R.string.error_video_connect_timeout));
        }
    }

    @Override
    public void onLoading() {
        LogUtil.d(TAG, "video is Loading");
        showViewVideoLoading();
    }

    /**
     * Either player's onPlay resets the error count and hides the overlay. Only while the screen
     * is still loading does it start the ready-go phase and connect. That call leaves the loading
     * phase, so the second stream's onPlay does not connect again.
     */
    @Override
    public void onPlay() {
        LogUtil.d(TAG, "video is Play");
        iErrorVideoPlay = 0;
        hideViewVideoLoading();
        playBackMusic(this);
        bt_grab.setEnabled(true);

        if (mUserState == UserState.UserState_Loading) {
            startGame_Prepare();
            connectToServer();
            iErrorSocketOperation = 0;
        }
    }

    /**
     * Stores the phase and sets the controls to match. Entering play starts the countdown and arms
     * the session timeout: with an operate time of 30 the timeout comes at (30 + 25) * 1000 =
     * 55000 ms.
     */
    private void updateView(UserState state) {
        mUserState = state;
        switch (state) {
            case UserState_Loading:
                if (machine.barrageResponse != null) {
                    updateView_WaitView(machine.barrageResponse.getWatchCount(), machine.barrageResponse.getQueueCount());
                } else {
                    updateView_WaitView(0, 0);
                }
                tv_machine_name.setText(String.format(ResourceUtil.getString(R.string.machine_name), machine.mid));
                setPoint(tv_cp_machine, machine.machineInfo.getPlayCost());
                playBackMusic(this);
                operateView.setCanTouch(false);
                bt_grab.setEnabled(false);
                break;
            case UserState_GamePrepare:
                setMarqueeView2(ResourceUtil.getString(R.string.tip_machine_user_prepare));
                operateView.setCanTouch(false);
                bt_grab.setEnabled(false);
                break;
            case UserState_BeingGame:
                operateView.setCanTouch(true);
                bt_grab.setEnabled(true);
                setMarqueeView2(ResourceUtil.getString(R.string.tip_machine_user_grab));
                countDown(Msg_Countdown_Operation, machine.wsInfo.getOperateTime());
                sendTimeOutMsg(Msg_Timeout_Operation, (machine.wsInfo.getOperateTime() + 25) * 1000);
                break;
            case UserState_GameDone:
                operateView.setCanTouch(false);
                bt_grab.setEnabled(false);
                setMarqueeView2(ResourceUtil.getString(R.string.tip_machine_grab_result));
                break;
            case TimeOut:
                operateView.setCanTouch(false);
                bt_grab.setEnabled(false);
                break;
        }
    }

    /**
     * A negative count leaves that label as it was.
     */
    private void updateView_WaitView(int watchCount, int queueCount) {
        if (watchCount > -1) {
            tv_view.setText(String.format(ResourceUtil.getString(R.string.machine_view_num), watchCount));
        }
        if (queueCount > -1) {
            tv_wait.setText(String.format(ResourceUtil.getString(R.string.machine_wait_num), queueCount));
        }
    }

    /**
     * Builds each player once, and only for a stream whose name is non-blank. video2 is parked
     * aside and video1's x becomes the visible position, which resets the front camera to A.
     */
    private void initPlayer() {
        video2.setX(mVideo2XNum);
        int height = UserManager.getVideoHeight(ScreenUtil.getScreenWidth());
        if (player == null && !StringUtil.isBlank(machine.machineInfo.getAtAlive())) {
            player = new VideoPlayer(this, video1, fl_video, height);
            player.setLive(true);
            player.setScaleMode("fillParent");
            player.setShowControls(false);
            player.setAutoStart(true);
            player.setRetryEnabled(true);
            player.setCallback(this);
        }
        if (player2 == null && !StringUtil.isBlank(machine.machineInfo.getAtBlive())) {
            player2 = new VideoPlayer(this, video2, fl_video, height);
            player2.setLive(true);
            player2.setScaleMode("fillParent");
            player2.setShowControls(false);
            player2.setAutoStart(true);
            player2.setRetryEnabled(true);
            player2.setCallback(this);
        }
        mVideoXNum = video1.getX();
        mChangeView = true;
    }

    /**
     * Retries player creation if either player is missing and shows the loading overlay. It then
     * plays each non-blank URL and resets the front camera to A.
     */
    private void playVideo() {
        if (player == null || player2 == null) {
            initPlayer();
        }
        showViewVideoLoading();
        video2.setX(mVideo2XNum);
        String videoUrlA = machine.machineInfo.getWs().getPlayAtAlive();
        String videoUrlB = machine.machineInfo.getWs().getPlayAtBlive();
        if (!StringUtil.isBlank(videoUrlA) && player != null) {
            log("videoUrlA：" + videoUrlA);
            player.play(videoUrlA);
        }
        if (!StringUtil.isBlank(videoUrlB) && player2 != null) {
            player2.play(videoUrlB);
            log("videoUrlB：" + videoUrlB);
        }
        mVideoXNum = video1.getX();
        mChangeView = true;
    }

    /**
     * Resets both start flags and fills the ring over 1000 ms. Msg_ReadyGo_Done is due after the
     * same 1000 ms, alongside the ready-go animation.
     */
    private void startGame_Prepare() {
        blReadyGoDone = false;
        blMachineOperate = false;
        updateView(UserState.UserState_GamePrepare);
        operateView.setCurProcess(0);
        isCountDown_Start = true;
        progressBarTo100(1000);
        sendMessageDelayed(Msg_ReadyGo_Done, 1000);
        startReadyGoAnimation();
        iErrorSocketOperation = 0;
    }

    /**
     * Called by both start messages, and only the second call finds both flags true. It rebuilds
     * the command strings because a regained session brings a new token.
     */
    private void startGame() {
        if (blReadyGoDone && blMachineOperate) {
            isCountDown_Start = false;
            isReceiveGrab = false;
            initOperationCmd();
            updateView(UserState.UserState_BeingGame);
        }
    }

    /**
     * Replaces any previous client, rebuilds the command strings and opens a new connection. The
     * URI carries the machine id, token and user id as query parameters, and 6000 is the connect
     * timeout in milliseconds passed to the Java-WebSocket client. Its callbacks run on the
     * client's thread and only set flags or post messages.
     */
    private void connectToServer() {
        closeSocketOperation();
        initOperationCmd();
        isMachineBeginRetry = false;
        String uriStr = machine.wsInfo.getCmdWs() + "?clientType=APP&clientId=1024&mid=" + machine.mid + "&token=" + machine.wsInfo.getToken() + "&uid=" + getApp().getUid();
        try {
            mWebSocketClient = new WebSocketClient(new URI(uriStr), new Draft_6455(), null, 6000) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    if (mMachineState == MachineState.Idle) {
                        mMachineState = MachineState.Lock;
                        sendMessage(Msg_Send_Cmd_Begin);
                    }
                }

                @Override
                public void onMessage(String message) {
                    log("WebSocketClient:Server messages:[" + message + "]");
                    // "X" is the server heartbeat
                    if (!message.equals("X")) {
                        mRcvFlag = true;
                        sendMessage(Msg_Socket_Operation, message);
                    }
                }

                // When remote is set, a reconnect attempt is scheduled for 3 s later. Otherwise
                // the session ends with a finish dialog if the round is in Play, and nothing
                // happens in other states.
                @Override
                public void onClose(int code, String reason, boolean remote) {
                    LogUtil.d(TAG, "WebSocketClient onClosecode:" + code + " reason:" + reason + " remote:" + remote);
                    if (!isFinishing()) {
                        if (remote) {
                            sendMessageDelayed(Msg_Socket_Operation_Connect, 3000);
                        } else {
                            log("onClose By server");
                            if (mMachineState == MachineState.Play) {
                                showFinishDialog(ErrorMessages.getMessage(10014));
                            }
                        }
                    }
                }

                @Override
                public void onError(Exception ex) {
                    LogUtil.d(TAG, "WebSocketClient onError:" + ex.getMessage());
                }
            };
            mWebSocketClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
            showFinishDialog(ErrorMessages.getMessage(10016));
        } catch (AssertionError e) {
            e.printStackTrace();
            showFinishDialog(ErrorMessages.getMessage(10015));
        }

    }

    /**
     * Sends only on an open connection. When it is not open the text is dropped and a new
     * connection is started in its place. With no client it does nothing.
     */
    private void sendSocketMsg_Operation(String text) {
        if (mWebSocketClient != null) {
            if (mWebSocketClient.getConnection().isOpen()) {
                try {
                    mWebSocketClient.send(text);
                    LogUtil.d(TAG, "mWebSocketClient send:" + text);
                } catch (NotYetConnectedException e) {
                    e.printStackTrace();
                    LogUtil.d(TAG, "mWebSocketClient send error");
                }
            } else {
                LogUtil.d(TAG, "mWebSocketClient is not open");
                connectToServer();
            }
        }

    }

    /**
     * Nulls the field after closing, so sendSocketMsg_Operation ignores sends until
     * connectToServer creates a new client.
     */
    private void closeSocketOperation() {
        if (mWebSocketClient != null) {
            try {
                mWebSocketClient.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mWebSocketClient = null;
        }
    }

    /**
     * Picks one of three outcomes from clientGrabResult. A success plays its sound, sends
     * ContinueControlReady with false and opens the success dialog. A lucky-bag hit or a plain
     * failure replaces any open dialog of that kind with a new one driven by listenerAppeal.
     */
    private void showDialog_Grab() {
        if (!isFinishing()) {
            if (clientGrabResult.isSuccess()) {//抓取成功
                playSound(3);
                ContinueControlReady cmd = new ContinueControlReady(false, getApp().getUid(), machine.mid, machine.wsInfo.getToken());
                sendSocketMsg_Operation(cmd.toJson());
                if (mDiaDialogGrabSuccess == null) {
                    mDiaDialogGrabSuccess = new GrabSuccessDialog(this);
                }
                mDiaDialogGrabSuccess.show(getImageLoader(), new listenerGrabSuccess());
            } else {
                if (clientGrabResult.getLuckyBag() != null && clientGrabResult.getLuckyBag().isLuckyGuy()) {//抓取福袋命中
                    playSound(5);
                    if (mDialogLuckyBag != null && mDialogLuckyBag.isShowing()) {
                        mDialogLuckyBag.close();
                    }
                    mDialogLuckyBag = new LuckyBagDialog(this, getImageLoader());
                    mDialogLuckyBag.show(10, listenerAppeal, clientGrabResult.getLuckyBag().getLuckyCp());
                } else {//抓取失败
                    playSound(4);
                    if (mDialogGrabFail != null && mDialogGrabFail.isShowing()) {
                        mDialogGrabFail.close();
                    }
                    mDialogGrabFail = new GrabFailDialog(this, getImageLoader());
                    mDialogGrabFail.show(10, listenerAppeal);
                }
            }
        }
    }

    /**
     * isVideoPlayIng mirrors the overlay: false while the spinner shows, true once it is hidden.
     */
    private void showViewVideoLoading() {
        isVideoPlayIng = false;
        view_loading.setBackgroundColor(ResourceUtil.getColor(R.color.bk_video_loading));
        view_progress.setVisibility(View.VISIBLE);
        iv_video_loading.startAnimation(AnimUtil.getRotateAnimation());
    }

    private void hideViewVideoLoading() {
        isVideoPlayIng = true;
        view_loading.setBackgroundColor(ResourceUtil.getColor(R.color.Transparent));
        iv_video_loading.clearAnimation();
        view_progress.setVisibility(View.GONE);
    }

    /**
     * Parses each non-heartbeat server message and switches on its event type. A message that
     * parses but has no event type is reported and otherwise ignored.
     */
    private void handleSocketOperationMsg(String message) {
        SocketInfo socketInfo = parseJsonObject(message, SocketInfo.class);
        if (socketInfo != null) {
            if (socketInfo.getEventType() == null) {
                StatisticsUtil.reportError(this, TAG, JSON.toJSONString(socketInfo));
            } else {
                switch (socketInfo.getEventType()) {
                    case "CMD_RESPONSE"://云端响应客户端指令
                        if (socketInfo.getData() == null) {
                            StatisticsUtil.reportError(this, TAG, JSON.toJSONString(socketInfo));
                            return;
                        }
                        // Statuses above 400 are only logged here; the per-command branches below
                        // also take no action on 400 and up while playing.
                        if (socketInfo.getStatus() > 400) {
                            LogUtil.d("可忽略错:" + socketInfo.toError());
                        }
                        // Maps data "1" to "8" onto 0 to 7. Any other value stays -1 and matches
                        // no branch below.
                        int cmdType = -1;
                        switch (socketInfo.getData()) {
                            case "1":
                                cmdType = 0;
                                break;
                            case "2":
                                cmdType = 1;
                                break;
                            case "3":
                                cmdType = 2;
                                break;
                            case "4":
                                cmdType = 3;
                                break;
                            case "5":
                                cmdType = 4;
                                break;
                            case "6":
                                cmdType = 5;
                                break;
                            case "7":
                                cmdType = 6;
                                break;
                            case "8":
                                cmdType = 7;
                                break;
                        }
                        switch (cmdType) {
                            // Lock response: success moves to Lock and sends Begin; failure ends
                            // the session.
                            case 0:
                                if (socketInfo.getStatus() == 200) {
                                    mMachineState = MachineState.Lock;
                                    sendMessage(Msg_Send_Cmd_Begin);
                                } else {
                                    updateView(UserState.TimeOut);
                                    showFinishDialog(ErrorMessages.getMessage(10010));
                                }
                                break;
                            // Begin response: success marks Play, satisfies the second start
                            // condition and starts a new report with the ping host. A failure
                            // resends Begin once before ending the session.
                            case 1:
                                if (socketInfo.getStatus() == 200) {// 成功将机台标为开始中
                                    mMachineState = MachineState.Play;
                                    sendMessage(Msg_Get_Machine_Operate_Down);
                                    report.init(pingIp);
                                } else {// 标记起始点失败
                                    if (!isMachineBeginRetry) {
                                        sendMessage(Msg_Send_Cmd_Begin);
                                        isMachineBeginRetry = true;
                                    } else {
                                        updateView(UserState.TimeOut);
                                        StatisticsUtil.reportError(this, TAG, JSON.toJSONString(socketInfo));
                                        showFinishDialog(ErrorMessages.getMessage(10010));
                                    }
                                }
                                break;
                            // Movement and stop responses: 200 is only logged. Any other status
                            // below 400 during play ends the session.
                            case 2://前进
                            case 3://后退
                            case 4://左移
                            case 5://右移
                            case 6://停止
                                if (socketInfo.getStatus() == 200) {// 已处理指令移动请求
                                    LogUtil.d(TAG, "cmd done:" + socketInfo.getData());
                                } else {
                                    if (socketInfo.getStatus() < 400 && mUserState == UserState.UserState_BeingGame) {
                                        updateView(UserState.TimeOut);
                                        StatisticsUtil.reportError(this, TAG, socketInfo.toError());
                                        LogUtil.d(TAG, socketInfo.toError());
                                        showFinishDialog(ResourceUtil.getString(R.string.error_machine_response) + "  code:" + socketInfo.getCode() + "   message:" + socketInfo.getMessage());
                                    }
                                }
                                break;
                            // Grab accepted: the screen moves to its result phase and the state to
                            // WaitResult. The resend loop stops, a 25 s result timeout is armed
                            // and the latency report is uploaded.
                            case 7://抓取
                                if (socketInfo.getStatus() == 200) {
                                    updateView(UserState.UserState_GameDone);
                                    isReceiveGrab = true;
                                    mMachineState = MachineState.WaitResult;
                                    sendMessage(MSG_INIT_UI);
                                    sendTimeOutMsg(Msg_TimeOut_GrabResult, 25 * 1000);
                                    report.report();
                                } else {
                                    if (socketInfo.getStatus() < 400 && mUserState == UserState.UserState_BeingGame) {
                                        updateView(UserState.TimeOut);
                                        StatisticsUtil.reportError(this, TAG, socketInfo.toError());
                                        showFinishDialog(ResourceUtil.getString(R.string.error_machine_response) + "  code:" + socketInfo.getCode() + "   message:" + socketInfo.getMessage());
                                    }
                                }
                                break;
                        }
                        break;
                    // The result returns the machine to Idle whatever its status, so pending grab
                    // and result timeouts find neither Grab nor WaitResult while it stays Idle.
                    // Only a 200 result is parsed and shown.
                    case "GRAB_RESULT"://抓取结果
                        mMachineState = MachineState.Idle;
                        if (socketInfo.getStatus() == 200) {
                            closeAllDialog();
                            clientGrabResult = parseJsonObject(StringUtil.toStr(socketInfo.getData()), ClientGrabResult.class);
                            if (clientGrabResult == null) {
                                showFinishDialog(ResourceUtil.getString(R.string.error_grab_result));
                                updateView(UserState.TimeOut);
                            } else {
                                showDialog_Grab();
                            }
                        }
                        break;
                    // The server reports a connection problem here, and the session ends with a
                    // finish dialog.
                    case "WS_CONNECT":
                        LogUtil.d(TAG, "" + socketInfo.getMessage());
                        showFinishDialog(ErrorMessages.getMessage(10002));
                        updateView(UserState.TimeOut);
                        break;
                    // A granted regain builds a new WsInfo with the response's new token and
                    // restarts the round: Idle, then ready-go, then a new connection whose onOpen
                    // sends Begin. A refusal either offers the recharge screen for the
                    // not-enough-points code or shows the server's message.
                    case "REGAIN_CONTROL"://重新获得控制权响应
                        if (socketInfo.getStatus() == 200) {
                            mMachineState = MachineState.Idle;
                            RegainControlResponse response = parseJsonObject(socketInfo.getData(), RegainControlResponse.class);
                            if (response != null) {
                                setPoint(tv_cp_total, JsonUtil2.toInt(response.getPaidPoint()));
                                machine.wsInfo = new WsInfo();
                                machine.wsInfo.setCmdWs(response.getCmdWs());
                                machine.wsInfo.setCanContinue(response.getCanContinue());
                                machine.wsInfo.setOperateTime(response.getOperateTime());
                                machine.wsInfo.setToken(response.getToken());
                                startGame_Prepare();
                                connectToServer();
                            } else {
                                showFinishDialog(ErrorMessages.getMessage(10100));
                            }
                        } else {
                            if (socketInfo.getCode() == 190606) {
                                showDialog(null, ResourceUtil.getString(R.string.error_cp_not_enough), "充值", null, new ConfirmDialog.ButtonListener() {
                                    @Override
                                    public void onClickLeftButton() {
                                        closeAllDialog();
                                        mIntent = new Intent(mContext, ProductListActivity.class);
                                        startActivity(mIntent);
                                        finish();
                                    }

                                    @Override
                                    public void onClickRightButton() {
                                    }

                                    @Override
                                    public void onClose() {
                                        closeAllDialog();
                                        finish();
                                    }
                                });
                            } else {
                                showFinishDialog(socketInfo.getMessage());
                                updateView(UserState.TimeOut);
                            }
                        }
                        break;
                }

            }
        }
    }

    /**
     * Adds danmaku only while the screen is showing and danmaku is on. Comments on this machine's
     * topic skip the current user's own uid, and the two system topics are shown with uid set to
     * 1.
     */
    private void handleMqttMessage(Object obj) {
        if (isShowIng && obj instanceof MqttInfo) {
            MqttInfo mqttInfo = (MqttInfo) obj;
            if (MqttHelper.topicOf("" + (machine == null ? 0 : machine.mid)).equals(mqttInfo.getTopic())) {
                if (isDanMuOpen) {
                    DanmuInfo danmuInfo = parseJsonObject(mqttInfo.getMessage(), DanmuInfo.class);
                    if (danmuInfo == null) {
                        log("接受到的弹幕格式错误：" + mqttInfo.getMessage());
                    } else {
                        UserInfo info = UserManager.getUserInfo();
                        if (info == null || danmuInfo.getUid() != info.getUid()) {
                            mDanmuControl.addDanmu(danmuInfo);
                        }
                    }
                }

            } else if ("$machine/system/barrage".equals(mqttInfo.getTopic())) {
                if (isDanMuOpen) {
                    DanmuInfo danmuInfo = parseJsonObject(mqttInfo.getMessage(), DanmuInfo.class);
                    if (danmuInfo == null) {
                        log("接受到的弹幕格式错误：" + mqttInfo.getMessage());
                    } else {
                        danmuInfo.setUid(1);
                        mDanmuControl.addDanmu(danmuInfo);
                    }
                }
            } else if ("$machine/grab/success/barrage".equals(mqttInfo.getTopic())) {
                if (isDanMuOpen) {
                    DanmuInfo danmuInfo = parseJsonObject(mqttInfo.getMessage(), DanmuInfo.class);
                    if (danmuInfo == null) {
                        log("接受到的弹幕格式错误：" + mqttInfo.getMessage());
                    } else {
                        danmuInfo.setUid(1);
                        mDanmuControl.addDanmu(danmuInfo);
                    }
                }
            }
        }
    }

    /**
     * Starts the play phase: fills the ring, sets the per-step delay and starts both countdown
     * paths. Example: an operate time of 30 s with a ring maximum of 100 gives 30000 / 100 = 300
     * ms per step, so the ring empties after about 30 s; 7 s would give 70 ms.
     */
    private void countDown(int msgType, int time) {
        iCountDown = time;
        switch (msgType) {
            case Msg_Countdown_Operation:
                isCountDown_Operation = true;
                operateView.setCurProcess(operateView.getMaxProcess());
                iTimeDelayedOperate = (iCountDown * 1000) / operateView.getMaxProcess();
                sendMessage(Msg_Operate_View_To_0, iTimeDelayedOperate);
                operateView.setTime(iCountDown);
                sendMessageDelayed(msgType, 1000);
                break;
        }

    }

    /**
     * Tags the delayed message with the current token. Its handler compares it with the token at
     * fire time, so a timeout from an earlier round does nothing after a regain.
     */
    private void sendTimeOutMsg(int type, int timeMS) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = machine.wsInfo == null ? "" : machine.wsInfo.getToken();
        sendMessageDelayed(msg, timeMS);
    }

    /**
     * Allows up to 10 reconnects, each followed by a toast. A call while already connecting or
     * open returns without counting. The call after the tenth attempt shows the give-up dialog;
     * the counter resets in onPlay, in startGame_Prepare and when the player chooses to continue.
     */
    private void reConnectSocket_Operation() {
        if (iErrorSocketOperation < 10) {
            if (isFinishing() || (mWebSocketClient != null && (mWebSocketClient.isConnecting() || mWebSocketClient.isOpen()))) {
                return;
            }
            iErrorSocketOperation++;
            connectToServer();
            showToast(R.string.tip_machine_operate_socket_connect_fail);
        } else {
            showFinishDialog(ResourceUtil.getString(R.string.tip_machine_operate_socket_connect_error), ResourceUtil.getString(R.string.sure));
        }
        log("重连Socket_Operation:---" + iErrorSocketOperation);
    }

    /**
     * Stopping before starting makes the marquee scroll the new text from its beginning.
     */
    private void setMarqueeView2(String text) {
        tv_marqueeView.setText(text);
        marqueeView.stopScroll();
        marqueeView.startScroll();
    }

    private void setPoint(TextView tv, int num) {
        if (tv != null) {
            tv.setText(num + "");
        }

    }

    /**
     * Created on first use and reused for every later round.
     */
    ReadyGoAnimation animationReadGo = null;

    /**
     * Sound 1 plays alongside the animation.
     */
    private void startReadyGoAnimation() {
        if (animationReadGo == null) {
            animationReadGo = new ReadyGoAnimation(getImageLoader(), iv_ready_go);
        }
        playSound(1);
        animationReadGo.start();
    }

    /**
     * Picks the Wi-Fi or mobile icon by delay band: up to 99 ms is level 1, 100 to 299 ms level 2,
     * and 300 ms and up level 3. Zero or negative also shows level 1, but the text reads --ms and
     * the report is not updated. Example: 150 ms on mobile shows the second mobile icon and
     * "150ms".
     */
    private void setDelay(int delay) {
        if (NetworkUtil.isWifi()) {
            if (delay > 0 && delay < 100) {
                getImageLoader().loadResource(R.drawable.img_delay_wifi_1, iv_delay);
            } else if (delay >= 100 && delay < 300) {
                getImageLoader().loadResource(R.drawable.img_delay_wifi_2, iv_delay);
            } else if (delay >= 300) {
                getImageLoader().loadResource(R.drawable.img_delay_wifi_3, iv_delay);
            } else {
                getImageLoader().loadResource(R.drawable.img_delay_wifi_1, iv_delay);
            }
        } else {
            if (delay > 0 && delay < 100) {
                getImageLoader().loadResource(R.drawable.img_delay_flow_1, iv_delay);
            } else if (delay >= 100 && delay < 300) {
                getImageLoader().loadResource(R.drawable.img_delay_flow_2, iv_delay);
            } else if (delay >= 300) {
                getImageLoader().loadResource(R.drawable.img_delay_flow_3, iv_delay);
            } else {
                getImageLoader().loadResource(R.drawable.img_delay_flow_1, iv_delay);
            }
        }


        if (delay > 0) {
            report.updatePing(delay);
            tv_delay.setText(delay + "ms");

        } else {
            tv_delay.setText("--ms");
        }

    }

    /**
     * Host derived from the camera A stream, used by the ping thread and passed to the report when
     * Begin succeeds.
     */
    String pingIp;
    PingRunnable pingClient;
    Thread thread;

    /**
     * Starts a ping thread only when the camera A URL yields a ping host and no thread is running,
     * and logs whether the session is on Wi-Fi.
     */
    private void startPing() {
        if (machine.machineInfo != null && !StringUtil.isEmpty(machine.machineInfo.getWs().getPlayAtAlive())) {
            pingIp = UserManager.getPingIp(machine.machineInfo.getWs().getPlayAtAlive());
            if (!StringUtil.isEmpty(pingIp) && thread == null) {
                pingClient = new PingRunnable(this, Msg_Delay, pingIp);
                thread = new Thread(pingClient);
                thread.start();
                if (NetworkUtil.isWifi()) {
                    StatisticsUtil.logEvent("user_operate_with_wifi");
                } else {
                    StatisticsUtil.logEvent("user_operate_with_flow");
                }
            }

        }
    }

    /**
     * Stops the runnable and drops the thread reference, which lets startPing create a new thread
     * later.
     */
    private void stopPing() {
        if (pingClient != null) {
            pingClient.stop();
        }
        thread = null;
    }

    /**
     * Notification callback that updates the watch and queue counts from the JSON; a parse error
     * is printed and ignored.
     */
    public void onWatchQueueDataBack(Object obj) {
        String response = JsonUtil2.toStr(obj);
        try {
            BarrageResponse barrageResponse = com.alibaba.fastjson.JSON.parseObject(response, BarrageResponse.class);
            updateView_WaitView(barrageResponse.getWatchCount(), barrageResponse.getQueueCount());
        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the server the player will not continue, disables the controls, closes dialogs and
     * leaves.
     */
    private void sendCloseAndFinish() {
        ContinueControlReady cmd = new ContinueControlReady(false, getApp().getUid(), machine.mid, machine.wsInfo.getToken());
        sendSocketMsg_Operation(cmd.toJson());
        updateView(UserState.TimeOut);
        closeAllDialog();
        finish();
    }

    /**
     * Builds the share payload from the user and prize for share types 1 and 2. Without a
     * logged-in user it shows a finish dialog instead.
     */
    private void shareGrabByWx(int type) {
        UserInfo userInfo = UserManager.getUserInfo();
        if (userInfo == null) {
            showFinishDialog(ErrorMessages.getMessage(10020), ResourceUtil.getString(R.string.ok));
        } else {
            ShareInfo info = new ShareInfo();
            info.setShareType(type);
            info.setNick(userInfo.getNick());
            info.setChannel(UserManager.getChannel());
            info.setImgUrl(userInfo.getImgUrl());
            info.setPrize(machine.machineInfo.getPrize().getName());
            info.setPrizeId(machine.machineInfo.getPrize().getPrizeId());
            info.setMid(machine.machineInfo.getMid());
            info.setRecmdCode(userInfo.getRecmdCode());
            info.setType("shareGrab");
            ShareUtil.share(info);
        }

    }

    /**
     * Loads the prize cover at full size for the image share, and on failure shares without an
     * image. The progress dialog opened here is closed in shareWeibo.
     */
    private void shareGrabByWeibo() {
        showProgressDialog();
        Glide.with(this)
                .load(machine.machineInfo.getPrize().getCover())
                .into(new SimpleTarget<Drawable>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        shareWeibo(DrawableUtil.toBitmap(resource));
                    }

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
                        shareWeibo(null);
                        super.onLoadFailed(errorDrawable);
                    }
                });
    }

    /**
     * Uses share type 3 with the loaded bitmap, which may be null, and finishes the activity
     * afterwards.
     */
    private void shareWeibo(Bitmap bitmap) {
        closeProgressDialog();
        UserInfo userInfo = UserManager.getUserInfo();
        if (userInfo == null) {
            showFinishDialog(ErrorMessages.getMessage(10020), ResourceUtil.getString(R.string.ok));
        } else {
            ShareInfo info = new ShareInfo();
            info.setShareType(3);
            info.setNick(userInfo.getNick());
            info.setChannel(UserManager.getChannel());
            info.setImgUrl(userInfo.getImgUrl());
            info.setPrize(machine.machineInfo.getPrize().getName());
            info.setPrizeId(machine.machineInfo.getPrize().getPrizeId());
            info.setMid(machine.machineInfo.getMid());
            info.setRecmdCode(userInfo.getRecmdCode());
            info.setType("shareGrab");
            sinaUitl.share(info, bitmap);
            finish();

        }
    }

    /**
     * Share result callback. Code 0 shows a success toast and code 2 a failure tip, each 1 s later
     * and only if the screen is still showing. Other codes do nothing, and a non-ShareCallBack
     * object shows the failure tip at once.
     */
    public void onBackShare(Object object) {
        if (!isFinishing()) {
            closeProgressDialog();
            if (object != null && object instanceof ShareCallBack) {
                switch (((ShareCallBack) object).code) {
                    case 0:
                        _handler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing() && isShowIng) {
                                            showToast(R.string.share_success);
                                        }
                                    }
                                }, 1000);
                        break;
                    case 2:
                        _handler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing() && isShowIng) {
                                            showDialogTips(R.string.error_share_fail);
                                        }
                                    }
                                }, 1000);
                        break;
                }
            } else {
                showDialogTips(R.string.error_share_fail);
            }
        }
    }

    /**
     * Created in init and also used by onNewIntent and shareWeibo.
     */
    ShareHelper sinaUitl;

    /**
     * Choice 3 goes to the image share. Other choices must pass ShareUtil.checkShare, which
     * returns "ok" or a message to show. After a share of type 1 or 2 the activity finishes.
     */
    private class listenerShare implements ShareDialog.ShareActionListener {
        @Override
        public void check(int which) {
            if (3 == which) {
                shareGrabByWeibo();
            } else {
                String checkResult = ShareUtil.checkShare();
                if ("ok".equals(checkResult)) {
                    StatisticsUtil.logEvent("share_from_grab");
                    switch (which) {
                        case 1:
                            shareGrabByWx(1);
                            break;
                        case 2:
                            shareGrabByWx(2);
                            break;
                    }
                    finish();
                } else {
                    showFinishDialog(checkResult);
                }
            }
        }

        @Override
        public void onClose() {
            finish();
        }
    }

    /**
     * Success dialog actions: the left button ends the session, the right opens the share dialog,
     * and timing out or closing finishes the activity.
     */
    private class listenerGrabSuccess implements DownloadDialogListener {

        @Override
        public void onClickLeftButton() {
            updateView(UserState.TimeOut);
            closeDialog(mDiaDialogGrabSuccess);
            closeAllDialog();
            finish();
        }

        @Override
        public void onClickRightButton() {
            closeDialog(mDiaDialogGrabSuccess);
            if (mDialogShare == null) {
                mDialogShare = new ShareDialog(mContext);
            }
            mDialogShare.show(new listenerShare());
        }

        @Override
        public void onTimeOver() {
            closeDialog(mDiaDialogGrabSuccess);
            finish();
        }

        @Override
        public void onClose() {
            closeDialog(mDiaDialogGrabSuccess);
            finish();
        }
    }

    /**
     * Handlers for the fail and lucky-bag dialogs; each first closes whichever one is showing. The
     * right button sends ContinueControlReady with true and resets the reconnect counter, and the
     * next round starts from the server's REGAIN_CONTROL reply. Left, close and appeal end the
     * session; appeal first opens GrabAppealActivity with the round's machine, prize and token as
     * JSON.
     */
    final AppealListener listenerAppeal = new AppealListener() {
        @Override
        public void onClickLeftButton() {
            if (mDialogGrabFail != null && mDialogGrabFail.isShowing()) {
                mDialogGrabFail.close();
            }
            if (mDialogLuckyBag != null && mDialogLuckyBag.isShowing()) {
                mDialogLuckyBag.close();
            }
            sendCloseAndFinish();
        }

        @Override
        public void onClickRightButton() {
            if (mDialogGrabFail != null && mDialogGrabFail.isShowing()) {
                mDialogGrabFail.close();
            }
            if (mDialogLuckyBag != null && mDialogLuckyBag.isShowing()) {
                mDialogLuckyBag.close();
            }
            ContinueControlReady cmd = new ContinueControlReady(true, getApp().getUid(), machine.mid, machine.wsInfo.getToken());
            sendSocketMsg_Operation(cmd.toJson());
            iErrorSocketOperation = 0;
        }

        @Override
        public void onClose() {
            if (mDialogGrabFail != null && mDialogGrabFail.isShowing()) {
                mDialogGrabFail.close();
            }
            if (mDialogLuckyBag != null && mDialogLuckyBag.isShowing()) {
                mDialogLuckyBag.close();
            }
            sendCloseAndFinish();
        }

        @Override
        public void onClickAppeal() {
            if (mDialogGrabFail != null && mDialogGrabFail.isShowing()) {
                mDialogGrabFail.close();
            }
            if (mDialogLuckyBag != null && mDialogLuckyBag.isShowing()) {
                mDialogLuckyBag.close();
            }
            GrabAppeal grabAppeal = new GrabAppeal();
            grabAppeal.setMid(machine.mid);
            grabAppeal.setPrizeId(machine.machineInfo.getPrize().getPrizeId());
            grabAppeal.setToken(machine.wsInfo.getToken());
            mIntent = new Intent();
            mIntent.setClass(mContext, GrabAppealActivity.class);
            mIntent.putExtra("ExtraName", JSON.toJSONString(grabAppeal));
            startActivity(mIntent);
            sendCloseAndFinish();
        }
    };

    /**
     * One report object is reused across rounds; init replaces its ReportInfo each time Begin
     * succeeds.
     */
    Report report = new Report();

    /**
     * Collects per-round network data. init runs on a successful Begin, updatePing on each ping
     * result once reportInfo exists, and report uploads it when the grab is accepted.
     */
    private class Report {
        ReportInfo reportInfo;

        public void init(String pingServer) {
            String did = new DeviceInfo().getDeviceId();
            String uid = getApp().getUid() + "";
            // The carrier name is read only with the phone-state permission. Without it, or when
            // the name is empty, it falls back to the unknown string.
            String provaiders = null;
            PermissionChecker mPermissionChecker = new PermissionChecker(MachineOperateActivity.this);
            if (mPermissionChecker.check(Manifest.permission.READ_PHONE_STATE)) {
                provaiders = NetworkUtil.getProviders();
            }
            if (StringUtil.isEmpty(provaiders)) {
                provaiders = ResourceUtil.getString(R.string.unknown);
            }
            String type = NetworkUtil.getNetworkType().name();
            // An empty ping host reuses the previous report's value when there is one.
            String ping = StringUtil.isEmpty(pingServer) && reportInfo != null ? reportInfo.getPingServer() : pingServer;
            reportInfo = new ReportInfo(did, uid, ping, type);
            reportInfo.setToken(machine.wsInfo == null ? "" : machine.wsInfo.getToken());
            reportInfo.setProviders(provaiders);
            reportInfo.setPingMean(0);
            reportInfo.setPingMin(0);
            reportInfo.setPingMax(0);
        }

        /**
         * Min and mean treat 0 as unset, and the mean moves halfway toward each new sample in
         * integer math. Example: samples 80, 120 and 40 give a mean of 80, then (80 + 120) / 2 =
         * 100, then (100 + 40) / 2 = 70, with min 40 and max 120.
         */
        public void updatePing(int ping) {
            if (reportInfo != null) {
                if (reportInfo.getPingMax() < ping) {
                    reportInfo.setPingMax(ping);
                }
                if (reportInfo.getPingMin() == 0) {
                    reportInfo.setPingMin(ping);
                } else if (reportInfo.getPingMin() > ping) {
                    reportInfo.setPingMin(ping);
                }
                if (reportInfo.getPingMean() == 0) {
                    reportInfo.setPingMean(ping);
                } else {
                    reportInfo.setPingMean((reportInfo.getPingMean() + ping) / 2);
                }
            }
        }

        /**
         * Does nothing until init has run for this session.
         */
        public void report() {
            if (reportInfo != null) {
                log("report:" + JSON.toJSONString(reportInfo));
                getRequest().uploadReport(JSON.toJSONString(reportInfo));
            }
        }
    }

}
