/*
 * Runs one paid play session on a remote machine. It takes the MachineInfo that ActMachineWatch
 * stored in DataHolder, plays the machine's two video streams and opens a WebSocket command
 * channel keyed by the play token. Socket callbacks, timers and touch handlers post message codes
 * that receiveMessage dispatches, so most state changes pass through that switch. Two state fields
 * drive everything: mUserState is the screen phase and mMachineState is the protocol phase (Idle,
 * Lock, Play, Grab, WaitResult). A round needs both the server's "2" begin response and the
 * one-second ready-go delay before it enters BeingGame. A continue choice after a result, followed
 * by a REGAIN_CONTROL event, brings a new token and restarts that sequence.
 */
package com.pelrimex.hizhua.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.timer.BaseCountDownTimer;
import com.xy.lib.info.RequestResult;
import com.xy.lib.util.DataHolder;
import com.xy.lib.util.HtmlUtils;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.ObjectConverter;
import com.xy.lib.util.StringUtils;
import com.xy.lib.util.TickTimer;
import com.xy.lib.view.MarqueeView;
import com.xy.lib.view.ViewUtil;
import com.xy.lib.display.DisplayUtil;
import com.pelrimex.core.DanmakuManager;
import com.pelrimex.core.ImageSwitchAnimator;
import com.pelrimex.core.MqttUtils;
import com.pelrimex.core.ShareHelper;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.app.SessionManager;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.listener.AppealDialogListener;
import com.pelrimex.listener.DialogListener;
import com.pelrimex.listener.MediaListener;
import com.pelrimex.listener.TimeOverDialogListener;
import com.pelrimex.core.StatsHelper;
import com.pelrimex.hizhua.ActGrabAppeal;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.user.ActProductList;
import com.pelrimex.hizhua.view.DialogGrabFail;
import com.pelrimex.hizhua.view.DialogGrabSuccess;
import com.pelrimex.info.BarrageResponse;
import com.pelrimex.info.ClientCmdRequest;
import com.pelrimex.info.ContinueControlReady;
import com.pelrimex.info.DanmuInfo;
import com.pelrimex.info.GrabAppeal;
import com.pelrimex.info.GrabResult;
import com.pelrimex.info.MachineInfo;
import com.pelrimex.info.MachineUserInfo;
import com.pelrimex.info.MqttInfo;
import com.pelrimex.info.PlayerPoint;
import com.pelrimex.info.RegainControlResponse;
import com.pelrimex.info.ReportInfo;
import com.pelrimex.info.ShareCallBack;
import com.pelrimex.info.ShareInfo;
import com.pelrimex.info.SocketInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.view.FadeAnimator;
import com.pelrimex.view.dialog.LuckyBagDialog;
import com.pelrimex.view.dialog.ShareDialog;

import java.net.URI;
import java.nio.channels.NotYetConnectedException;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Serves as its own checkbox listener for the sound and barrage toggles, and as the media listener
 * that restarts background music. onClick only shows a placeholder toast.
 */
public class ActMachineOperate extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MediaListener {
	@BindView(R.id.tv_cp_machine) TextView tv_cp_machine ;
	@BindView(R.id.tv_time) TextView tv_time ;
	@BindView(R.id.tv_cp_total) TextView tv_cp_total ;
	@BindView(R.id.view_operate) LinearLayout view_operate ;
	@BindView(R.id.tv_view_wait) TextView tv_view_wait ;
	@BindView(R.id.iv_delay) ImageView iv_delay ;
	@BindView(R.id.tv_delay) TextView tv_delay ;

	@BindView(R.id.tv_machine_name) TextView tv_machine_name ;
	@BindView(R.id.marqueeView) MarqueeView marqueeView ;
	@BindView(R.id.tv_marqueeView) TextView tv_marqueeView ;

	@BindView(R.id.iv_operate_up) ImageView iv_operate_up ;
	@BindView(R.id.iv_operate_down) ImageView iv_operate_down ;
	@BindView(R.id.iv_operate_left) ImageView iv_operate_left ;
	@BindView(R.id.iv_operate_right) ImageView iv_operate_right ;
	@BindView(R.id.cb_danmu) CheckBox cb_danmu ;
	@BindView(R.id.cb_music) CheckBox cb_music ;
	@BindView(R.id.danmuView) DanmakuView danmuView ;

	@BindView(R.id.view_play) View view_play;




	@BindView(R.id.iv_ready_go) ImageView iv_ready_go;
	@BindView(R.id.iv_operation_tip_left) ImageView iv_operation_tip_left ;
	@BindView(R.id.iv_operation_tip_right) ImageView iv_operation_tip_right ;
	@BindView(R.id.iv_operation_tip_top) ImageView iv_operation_tip_top ;
	@BindView(R.id.iv_operation_tip_bottom) ImageView iv_operation_tip_bottom ;


	/**
	 * These three helpers are built in init with this activity. The lifecycle callbacks forward
	 * onPause and onResume to them.
	 */
	PlayerModule mPlayerModule ;
	UserWatchModule mUserWatchModule ;
	PingModule mPingModule;


	private DanmakuManager mDanmuControl;
	BaseCountDownTimer countDownTimer;
	Animation animationBtClick;
	FadeAnimator animationFront;
	FadeAnimator animationBack;
	FadeAnimator animationLeft;
	FadeAnimator animationRight;

	private DialogGrabSuccess mDiaDialogGrabSuccess ;
	private DialogGrabFail mDialogGrabFail;
	private ShareDialog mDialogShare;
	private LuckyBagDialog mDialogLuckyBag ;

	private MachineInfo machineInfo;

	private ShareHelper mShareHelper;

	/**
	 * Codes read by receiveMessage. Any code above 10000, such as Msg_PlayerPoint at 10002, is
	 * treated as an HTTP reply whose obj is a RequestResult.
	 */
	private static final int MSG_INIT_UI = 14;
	private static final int Msg_Init_Operate_Ui = 15;
	private static final int Msg_Socket_Operation = 17;
	private static final int Msg_Socket_Operation_Connect = 28;
	/**
	 * These are message codes, not protocol command numbers: Msg_Send_Cmd_Front is 1 here, but the
	 * front command built by initOperationCmd carries cmd 3.
	 */
	private static final int Msg_Send_Cmd_Front = 1;
	private static final int Msg_Send_Cmd_Back = 2;
	private static final int Msg_Send_Cmd_Left = 3;
	private static final int Msg_Send_Cmd_Right = 4;
	private static final int Msg_Send_Cmd_Stop = 5;
	private static final int Msg_Send_Cmd_Grab = 6;
	private static final int Msg_Send_Cmd_Begin = 7;
	private static final int Msg_Get_Machine_Operate_Down = 8;
	private static final int Msg_TimeOut_Grab = 24;
	private static final int Msg_TimeOut_GrabResult = 25;
	private static final int Msg_ReadyGo_Done = 30;
	private static final int Msg_Timeout_Operation = 29;
	private final int Msg_PlayerPoint = 10002;

	private static final int Msg_Send_Cmd_Grab_Again = 34;
	private static final int MSG_SEND_LOCK_CMD = 38;


	private long mExitTime;

	private WebSocketClient mWebSocketClient;
	/**
	 * Each command stays an empty string until initOperationCmd fills it from the machine id, the
	 * current play token and the user id.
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
	 * Counts reconnect attempts for reConnectSocket_Operation, which gives up after 10. It resets
	 * at each round start, on each video start and when the user continues.
	 */
	private int iErrorSocketOperation=0;
	/**
	 * Gates repeated move commands. A touch-down or any socket message other than "X" sets it, and
	 * each 200 ms tick of cmdTimer consumes it, so a held button re-sends only after the server
	 * has answered.
	 */
	private volatile boolean mRcvFlag = false;
	private final Object mRcvLock = new Object();
	private int iCountDown = 0;

	/**
	 * Allows one resend of the begin command after a non-200 response to command "2". A second
	 * failure ends the session.
	 */
	private boolean isMachineBeginRetry = false;

	/**
	 * Parsed from the GRAB_RESULT payload and read by showDialog_Grab.
	 */
	GrabResult clientGrabResult = null;
	/**
	 * Stops the grab-again loop. Set when command "8" is confirmed or the grab timeout fires;
	 * cleared by startGame.
	 */
	private boolean isReceiveGrab = false;
	private boolean isDanMuOpen = false;
	/**
	 * Mirrors the grab button colour set in setCanOperate. When false, touches only stop a running
	 * repeat.
	 */
	private boolean isCanOperate = true;

	TickTimer cmdTimer;
	/**
	 * Read by the cmdTimer tick, so runPlayTimer can switch direction without rebuilding the
	 * listener.
	 */
	private int mMsgFreshCMDType;
	/**
	 * Chooses the camera stream. When false the four direction buttons are remapped, as in
	 * listenerOperateTouch.
	 */
	boolean mChangeView = true;

	private long timeTotal ;

	private UserState mUserState = UserState.UserState_Loading;

	private int mMachineState = MachineState.Idle;

	/**
	 * Both flags must be true before startGame proceeds. Whichever of the begin response or the
	 * ready-go delay arrives second starts the round.
	 */
	private boolean blMachineOperate = false ;
	private boolean blReadyGoDone = false ;

	/**
	 * Central dispatcher for every posted code. Socket, timer and HTTP callbacks change session
	 * state only through these cases.
	 */
	@Override
	protected void receiveMessage(Message msg) {
		RequestResult result = null;
		// An HTTP reply with a status other than 200 shows a toast and returns before the switch,
		// so Msg_PlayerPoint is only reached with a status-200 result.
		if (msg.what > 10000) {
			result = (RequestResult) msg.obj;
			closeProgressDialog();
			if (result.httpStatus != 200) {
				showToast(R.string.bad_request);
				return;
			}
		}
		switch (msg.what) {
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
			case Msg_Send_Cmd_Grab: {
				// A grab counts only from Play or an earlier Grab. A late timer grab after the
				// result is already awaited (WaitResult) is dropped here.
				if (mMachineState != MachineState.Grab && mMachineState != MachineState.Play) {
					break;
				}
				// Cancelling the countdown keeps its onFinish from posting a second grab after a
				// manual one.
				if (countDownTimer != null) {
					countDownTimer.cancel();
					countDownTimer = null;
				}
				mMachineState = MachineState.Grab;
				setCanOperate(false);
				sendSocketMsg_Operation(wsClickCmd);
				// Gives the machine 15 s to confirm command "8". The timeout carries the current
				// token, so a later round ignores it.
				sendTimeOutMsg(Msg_TimeOut_Grab, 15 * 1000);
				if (isPlayMusic) {
					getApp().getSoundPlayer().playGrab();
				}
				// repeat the grab command until the machine confirms it
				Message grabAgain = Message.obtain();
				grabAgain.what = Msg_Send_Cmd_Grab_Again;
				// The retry carries the token so that the Msg_Send_Cmd_Grab_Again case can drop
				// retries from a finished round.
				grabAgain.obj = machineInfo.getWs().getTokenPlay() == null ? "" : machineInfo.getWs().getTokenPlay();
				sendMessageDelayed(grabAgain, 2000);
				break;
			}
			case Msg_Send_Cmd_Begin:
				// Shows the full operate time before the countdown starts in BeingGame.
				setTime(machineInfo.getWs().getOperateTime());
				sendSocketMsg_Operation(wsBeginCmd);
				break;
			case Msg_Get_Machine_Operate_Down:
				// Marks the machine side ready. startGame still waits for blReadyGoDone.
				blMachineOperate = true;
				startGame();
				break;
			// Sent after command "8" is confirmed, so the controls stay disabled while the result
			// is awaited.
			case MSG_INIT_UI:
				if (mUserWatchModule != null) {
					mUserWatchModule.updateView_Watch();
				}
				setCanOperate(false);
				break;
			case Msg_Init_Operate_Ui:
				if (mUserWatchModule != null) {
					mUserWatchModule.updateView_Watch();
				}
				setMarqueeView2(ResourceUtil.getString4(R.string.tip_machine_operate_loading));
				break;
			case Msg_Socket_Operation:
				handleSocketOperationMsg(StringUtils.toString(msg.obj));
				break;
			case Msg_TimeOut_Grab:
				// Timeouts carry the play token from when they were scheduled. After
				// REGAIN_CONTROL replaces the token, timeouts from the earlier round no longer
				// match and are ignored. This one acts only while the grab is still unconfirmed.
				if (mMachineState == MachineState.Grab && machineInfo.getWs().getTokenPlay().equals("" + msg.obj)) {
					isReceiveGrab = true;
					showFinishDialog(ResourceUtil.getString4(R.string.tip_time_out_grab));
					updateView(UserState.TimeOut);
				}
				break;
			// Fires 25 s after the grab is confirmed, and only if no GRAB_RESULT has moved the
			// state out of WaitResult.
			case Msg_TimeOut_GrabResult:
				if (mMachineState == MachineState.WaitResult && machineInfo.getWs().getTokenPlay().equals("" + msg.obj)) {
					closeAllDialog();
					showFinishDialog(ResourceUtil.getString4(R.string.tip_time_out_grabresult));
					updateView(UserState.TimeOut);
				}
				break;
			case Msg_Socket_Operation_Connect:
				reConnectSocket_Operation();
				break;
			case Msg_Timeout_Operation:
				// Scheduled by updateView at operateTime + 25 s. For a 30 s round it fires at 55 s
				// if the round is still in BeingGame with the same token.
				if (mUserState == UserState.UserState_BeingGame && machineInfo.getWs().getTokenPlay().equals("" + msg.obj)) {
					closeAllDialog();
					showFinishDialog(ResourceUtil.getString4(R.string.tip_time_out_operation));
					updateView(UserState.TimeOut);
				}
				break;
			case Msg_ReadyGo_Done:
				// Set one second after startGame_Prepare. startGame also needs the begin response.
				blReadyGoDone = true;
				startGame();
				break;
			// Re-sends the click command every 1.5 s, after the first retry at 2 s, until
			// isReceiveGrab is set, the state leaves Grab or Play, or the token no longer matches.
			// For a click at 0 s, sends go out at 2 s, 3.5 s, 5 s and so on.
			case Msg_Send_Cmd_Grab_Again: {
				String token = machineInfo.getWs().getTokenPlay() == null ? "" : machineInfo.getWs().getTokenPlay();
				if ((mMachineState == MachineState.Grab || mMachineState == MachineState.Play)
						&& ObjectConverter.toStringOr(msg.obj, "").equals(token)) {
					if (isReceiveGrab) {
						return;
					}
					// Ends any held-direction repeat so no move command is interleaved with the
					// grab retries.
					stopPlayTimer();
					mMachineState = MachineState.Grab;
					setCanOperate(false);
					sendSocketMsg_Operation(wsClickCmd);
					Message grabAgain = Message.obtain();
					grabAgain.what = Msg_Send_Cmd_Grab_Again;
					grabAgain.obj = machineInfo.getWs().getTokenPlay() == null ? "" : machineInfo.getWs().getTokenPlay();
					sendMessageDelayed(grabAgain, 1500);
				}
				break;
			}
			case MSG_SEND_LOCK_CMD:
				// Same as the begin case, except it sends the cmd 1 command.
				setTime(machineInfo.getWs().getOperateTime());
				sendSocketMsg_Operation(wsLockCmd);
				break;
			// MQTT payloads arrive under this code; handleMqttMessage checks the type and topic.
			case 1111:
				handleMqttMessage(msg.obj);
				break;
			case Msg_PlayerPoint:
				// Refreshes the user's total points shown in the top bar.
				if (result.isOk()) {
					PlayerPoint playerPoint = JsonUtils.parseObject(result.data, PlayerPoint.class);
					if (playerPoint != null) {
						setUserCp(playerPoint.getTotalPoint());
					}
				}
				break;
		}
	}

	/**
	 * All setup is in init, which closes the screen if the machine info or its socket fields are
	 * missing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);

		setContentView(R.layout.act_machine_operate);
		init();
	}


	/**
	 * Stops all sound and pauses the ping, barrage and video helpers while the screen is hidden.
	 */
	@Override
	protected void onPause() {
		getApp().getSoundPlayer().stop();
		mPingModule.onPause();
		mDanmuControl.pauseDanmaku();
		mPlayerModule.onPause();
		super.onPause();
	}
	/**
	 * Cancels the countdown and the move repeat and closes the socket before teardown, so none can
	 * post a grab or move afterwards.
	 */
	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		stopPlayTimer();
		closeSocketOperation();
		closeDialog();
		mDanmuControl.release();
		super.onDestroy();
	}
	/**
	 * Restarts background music and the paused helpers. It also redraws the watcher list, since
	 * MQTT updates are ignored while hidden.
	 */
	@Override
	protected void onResume() {
		playBackMusic(this,machineInfo.getMid());
		mPingModule.onResume();
		mDanmuControl.resumeDanmaku();
		mPlayerModule.onResume();
		if (mUserWatchModule != null) {
			mUserWatchModule.updateView_Watch();
		}
		super.onResume();
	}


	/**
	 * Closes only the share and success dialogs. The fail and lucky-bag dialogs are handled by
	 * listenerAppeal.
	 */
	private void closeDialog() {
		closeDialog(mDialogShare);
		closeDialog(mDiaDialogGrabSuccess);
	}
	/**
	 * A first back press shows a toast. A second within 2000 ms opens the leave warning. Back is
	 * always consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK ){
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				showToast(R.string.tip_exit);
				mExitTime = System.currentTimeMillis();
			} else {

				showDialog(ResourceUtil.getString4(R.string.tip_return_machine_warning),ResourceUtil.getString4(R.string.sure), new DialogListener() {
					@Override
					public void onClickLeftButton() {
						// Sends the click command before leaving, the same as ocClickClose.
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
			return true;
		}
		return super.onKeyDown( keyCode, event);
	}

	/**
	 * Share results come back as a new intent and are passed to the share helper once it exists.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mShareHelper != null){
			mShareHelper.handleActivityResult(intent, this);
		}
	}



	/**
	 * Both media callbacks restart the machine's background track, so it loops and recovers after
	 * an error.
	 */
	@Override
	public void onMediaError() {
		playBackMusic(this,machineInfo.getMid());
	}

	@Override
	public void onMediaCompletion() {
		playBackMusic(this,machineInfo.getMid());
	}




	/**
	 * Order matters: views are bound first, then the machine info is checked. The early return
	 * skips everything below, including module creation.
	 */
	private void init(){
		ButterKnife.bind(this);

		mDanmuControl = new DanmakuManager(this);
		ViewUtil.setMargins(danmuView, 0, DisplayUtil.getScreenWidth() / 4, 0, 0);
		mDanmuControl.setDanmakuView(danmuView);
		machineInfo = (MachineInfo) DataHolder.getInstance().get(ActMachineWatch._Key);
		// The command URL and the play token are both required, since connectToServer and every
		// command are built from them.
		if (machineInfo == null || machineInfo.getWs() == null ||	StringUtils.isEmpty(machineInfo.getWs().getCmdClientWs()) || StringUtils.isEmpty(machineInfo.getWs().getTokenPlay())) {
			showToast(R.string.error_app);
			finish();
			return;
		}

		isPlayMusic  = SessionManager.getInstance().isPlayMusic();
		isDanMuOpen = SessionManager.getInstance().isDanmuOperate();

		if (isPlayMusic){
			getApp().getSoundPlayer().initMusic();
		}

		cb_danmu.setChecked(isDanMuOpen);
		cb_music.setChecked(isPlayMusic);
		cb_music.setOnCheckedChangeListener(this);
		cb_danmu.setOnCheckedChangeListener(this);
		animationBtClick = AnimationUtils.loadAnimation(this, R.anim.button_scale);

		iv_operate_up.setOnTouchListener(listenerOperateTouch);
		iv_operate_down.setOnTouchListener(listenerOperateTouch);
		iv_operate_left.setOnTouchListener(listenerOperateTouch);
		iv_operate_right.setOnTouchListener(listenerOperateTouch);


		int screenHeight = DisplayUtil.getScreenHeight();
		int screenWidth = DisplayUtil.getScreenWidth();
		int videoHeight = 0;

		// Sizes the video area. In landscape on a 1080 px wide screen the height is 1080*3/4 =
		// 810, and the top margin is half of what remains after 810 px and a 130 dp grab area. In
		// portrait it is 1080*4/3 = 1440 with no margin.
		if (machineInfo.isHorizontal()){
			videoHeight = screenWidth *(3)/4;
			int ivGrabHeight = DisplayUtil.dp2px(130);

			int outHeight = screenHeight - videoHeight - ivGrabHeight;

			ViewUtil.setMargins(view_play, 0, (int) (outHeight /2), 0, 0);
		}else{
			videoHeight = screenWidth *(4)/3;
			ViewUtil.setMargins(view_play, 0, 0, 0, 0);
		}

		ViewUtil.applyTextStyle(tv_cp_machine);
		ViewUtil.applyTextStyle(tv_cp_total);
		ViewUtil.applyTextStyle(tv_view_wait);
		ViewUtil.applyTextStyle(tv_machine_name);

		ViewUtil.setHeight(view_play, videoHeight);

		animationFront = new FadeAnimator(iv_operation_tip_top);
		animationBack = new FadeAnimator(iv_operation_tip_bottom);
		animationLeft = new FadeAnimator(iv_operation_tip_left);
		animationRight = new FadeAnimator(iv_operation_tip_right);
		// Loading draws the queue count, machine name and play cost, and keeps the controls
		// disabled.
		updateView(UserState.UserState_Loading);

		// The reply arrives as Msg_PlayerPoint and fills the total-points label.
		getRequest().getPlayerPoint(Msg_PlayerPoint);

		mUserWatchModule = new UserWatchModule(this);
		mPingModule = new PingModule(this);
		mPlayerModule = new PlayerModule(this);
		// Posted to the view so the operate text is set after the first layout pass.
		view_operate.post(new Runnable() {
			@Override
			public void run() {
				sendMessage(Msg_Init_Operate_Ui);
			}
		});



		// Nothing connects yet. The round starts only when videoStateChanged reports playback
		// while still in Loading.
		playVideo();
		startPing();
		// These notifications are registered by method name; the public onBackShare and
		// onWatchQueueDataBack methods below receive their data.
		addNotification(ResourceUtil.getString4(R.string.n_share_back), "onBackShare");
		addNotification(ResourceUtil.getString4(R.string.n_watch_queue_data), "onWatchQueueDataBack");
	}

	/**
	 * Builds all eight commands from one request object by changing only cmd: 1 lock, 2 begin, 3
	 * front, 4 back, 5 left, 6 right, 7 stop, 8 click. The server echoes these numbers as
	 * CMD_RESPONSE data. It runs again whenever the token may have changed.
	 */
	private void initOperationCmd(){
		int iCmd = 0;
		ClientCmdRequest mClientCmdRequest = new ClientCmdRequest();
		mClientCmdRequest.setCmId(machineInfo.getMid());
		mClientCmdRequest.setCtId(machineInfo.getWs().getTokenPlay());
		mClientCmdRequest.setCuId("" + SessionManager.getInstance().getUid());

		for (iCmd = 1; iCmd < 9; iCmd++) {
			mClientCmdRequest.setCmd(iCmd);

			switch (iCmd) {
				case 1:
					wsLockCmd = mClientCmdRequest.toJson();
					break;
				case 2:
					wsBeginCmd = mClientCmdRequest.toJson();
					break;
				case 3:
					wsFrontCmd = mClientCmdRequest.toJson();
					break;
				case 4:
					wsBackCmd = mClientCmdRequest.toJson();
					break;
				case 5:
					wsLeftCmd = mClientCmdRequest.toJson();
					break;
				case 6:
					wsRightCmd = mClientCmdRequest.toJson();
					break;
				case 7:
					wsStopCmd = mClientCmdRequest.toJson();
					break;
				case 8:
					wsClickCmd = mClientCmdRequest.toJson();
					break;
			}
		}
	}

	/**
	 * Hides all four direction hints. Called on stop and on grab.
	 */
	private void clearAnimation(){
		animationFront.reset();
		animationBack.reset();
		animationLeft.reset();
		animationRight.reset();
	}


	/**
	 * The switch has no cases, so every click reaching this listener shows the please-expect
	 * toast.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()){

		}
		showToast(R.string.please_expect);
	}

	/**
	 * The leave confirmation matches the double-back path. Confirming sends the click command,
	 * then finishes.
	 */
	@OnClick({R.id.iv_close, R.id.iv_back})
	public void ocClickClose(View view){
		showDialog(ResourceUtil.getString4(R.string.tip_return_machine_warning),ResourceUtil.getString4(R.string.sure), new DialogListener() {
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
	/**
	 * Disabling at once means a second tap cannot queue another grab before the message is
	 * handled.
	 */
	@OnClick({R.id.iv_grab_click})
	public void onClickGrab(){
		clearAnimation();
		if (isCanOperate){
			log("send grab by click");
			sendMessage(Msg_Send_Cmd_Grab);
			setCanOperate(false);
		}
	}

	/**
	 * Switching cameras is allowed only while video plays. Flipping mChangeView also changes the
	 * direction mapping for the next touch.
	 */
	@OnClick({R.id.iv_video_camera})
	public void onClickCamera(){
		if (!isVideoPlayIng){
			return;
		}
		StatsHelper.trackEvent("on_click_camera");
		mChangeView = !mChangeView;
		mPlayerModule.changeVideo( mChangeView);
	}

	@OnClick(R.id.iv_help)
	public void onClickHelp(){
		showDialogTips( R.string.tip_machine_help);
	}

	/**
	 * Both toggles persist to SessionManager. Turning barrage off also clears the ones already on
	 * screen.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()){
			case R.id.cb_danmu:
				SessionManager.getInstance().setDanmuOperate(isChecked);
				isDanMuOpen = isChecked;
				if (isDanMuOpen){
					showToast(R.string.danmu_on);
					StatsHelper.trackEvent("danmu_on");
				}else{
					mDanmuControl.clearDanmakus();
					StatsHelper.trackEvent("danmu_off");
					showToast(R.string.danmu_off);
				}

				break;
			case R.id.cb_music:
				SessionManager.getInstance().setPlayMusic(isChecked);
				isPlayMusic = isChecked;
				if (isPlayMusic){
					showToast(R.string.music_on);
					getApp().getSoundPlayer().initMusic();
					playBackMusic(this,machineInfo.getMid());
					StatsHelper.trackEvent("on_music_on");
				}else{
					getApp().getSoundPlayer().stop();
					StatsHelper.trackEvent("on_music_off");
					showToast(R.string.music_off);
				}
				break;
		}
	}

	/**
	 * Safe to call when no timer is running. Nulling the field also tells the touch listener that
	 * no repeat is active.
	 */
	void stopPlayTimer(){
		if (cmdTimer != null){
			cmdTimer.stop();
			cmdTimer = null;
		}
	}

	/**
	 * Every event is consumed. When operating is disabled mid-hold, such as after a grab, lifting
	 * the finger still stops the timer and sends the stop command.
	 */
	private final View.OnTouchListener listenerOperateTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (!isCanOperate){
				if (cmdTimer != null && (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)) {
					stopPlayTimer();
					sendMessage(Msg_Send_Cmd_Stop);
				}
				return true;
			}
			// Touch-down sets mRcvFlag so the timer's first tick sends at once. In the second
			// camera view the mapping is up→left, down→right, left→back and right→front.
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				switch (view.getId()) {
					case R.id.iv_operate_up:
						iv_operate_up.startAnimation(animationBtClick);
						mRcvFlag = true;
						animationFront.show();
						if (mChangeView) {
							runPlayTimer(Msg_Send_Cmd_Front);
						} else {
							runPlayTimer(Msg_Send_Cmd_Left);
						}

						break;
					case R.id.iv_operate_down:
						iv_operate_down.startAnimation(animationBtClick);
						mRcvFlag = true;
						animationBack.show();
						if (mChangeView) {
							runPlayTimer(Msg_Send_Cmd_Back);
						} else {
							runPlayTimer(Msg_Send_Cmd_Right);
						}

						break;
					case R.id.iv_operate_left:
						iv_operate_left.startAnimation(animationBtClick);
						mRcvFlag = true;
						animationLeft.show();
						if (mChangeView) {
							runPlayTimer(Msg_Send_Cmd_Left);
						} else {
							runPlayTimer(Msg_Send_Cmd_Back);
						}


						break;
					case R.id.iv_operate_right:
						iv_operate_right.startAnimation(animationBtClick);
						mRcvFlag = true;
						animationRight.show();
						if (mChangeView) {
							runPlayTimer(Msg_Send_Cmd_Right);
						} else {
							runPlayTimer(Msg_Send_Cmd_Front);
						}


						break;
				}
			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
				// The stop message also clears the direction hint animations.
				stopPlayTimer();
				sendMessage(Msg_Send_Cmd_Stop);
			}
			return true;
		}
	};

	/**
	 * Replaces any running repeat. Ticks start at 0 and repeat every 200 ms, and each tick takes
	 * and clears mRcvFlag under mRcvLock. For a press at 0 ms, the first tick sends. A server
	 * reply at 150 ms lets the 200 ms tick send again; with no reply, later ticks send nothing.
	 */
	void runPlayTimer(int mMsgType) {
		mMsgFreshCMDType = mMsgType;
		if (cmdTimer != null){
			stopPlayTimer();
		}
		cmdTimer = new TickTimer();
		cmdTimer.schedule(new TickTimer.TickListener() {
			@Override
			public void onTimerRun(TickTimer t) {
				boolean send;
				synchronized (mRcvLock) {
					send = mRcvFlag;
					mRcvFlag = false;
				}
				if (send) {
					Message message = Message.obtain();
					message.what = mMsgFreshCMDType;
					sendMessage(message);
				}
			}
		}, 0, 200);
	}

	/**
	 * The grab-area background shows the state: green when operable, gray otherwise.
	 */
	private void setCanOperate(boolean canOperate){
		isCanOperate = canOperate;
		if (isCanOperate){
			view_operate.setBackgroundResource(R.drawable.bt_grab_green);
		}else{
			view_operate.setBackgroundResource(R.drawable.bt_grab_gray);
		}
	}

	/**
	 * Two digits plus "s": -3 gives "00s", 7 gives "07s", 25 gives "25s".
	 */
	private void setTime(int secondsLeft) {
		String strTime = "";
		if (secondsLeft < 0) {
			strTime = "00";
		} else {
			strTime = secondsLeft < 10 ? ("0" + secondsLeft) : ("" + secondsLeft);
		}
		strTime += "s";
		tv_time.setText( strTime);
	}

	/**
	 * Runs operateTime*1000 + 360 ms, so 30 s gives 30360 ms with a tick every 500 ms. Each tick
	 * shows the remaining seconds. onFinish posts a grab, so the claw drops on its own when time
	 * runs out.
	 */
	private void startCountDown(int operateTime) {


		timeTotal = operateTime * 1000 + 360;
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}

		countDownTimer = new BaseCountDownTimer(timeTotal, 500) {
			@Override
			public void onTick(long l) {
				iCountDown = ObjectConverter.toInt(l / 1000.0);
				setTime(iCountDown);
			}

			@Override
			public void onFinish() {
				log("send grab by timer");
				iCountDown = 0;
				sendMessage(Msg_Send_Cmd_Grab);

			}
		};
		countDownTimer.start();

	}

	private void updateView(UserState userstate){
		// The state is stored before the switch, so timeout checks in receiveMessage see the new
		// state even for TimeOut.
		mUserState = userstate;

		switch (userstate ){
			case UserState_Loading:
				if (machineInfo.barrageResponse != null) {
					updateView_WaitView(machineInfo.barrageResponse.getQueueCount());
				}else{
					updateView_WaitView(0);
				}
				tv_machine_name.setText(String.format(ResourceUtil.getString4(R.string.machine_name),machineInfo.getMid()));
				setMachineCp(machineInfo.getPlayCost());

				playBackMusic(this,machineInfo.getMid());
				setCanOperate(false);
				break;
			case UserState_GamePrepare:
				setMarqueeView2(ResourceUtil.getString4(R.string.tip_machine_user_prepare));
				setCanOperate(false);

				break;
			// Entering BeingGame starts the countdown and also schedules the operation timeout.
			// Calling it twice would schedule two timeouts with the same token.
			case UserState_BeingGame:
				setCanOperate(true);
				setMarqueeView2(ResourceUtil.getString4(R.string.tip_machine_user_grab));
				startCountDown(machineInfo.getWs().getOperateTime());

				sendTimeOutMsg(Msg_Timeout_Operation, (machineInfo.getWs().getOperateTime() + 25) *1000);
				break;
			case UserState_GameDone:

				setCanOperate(false);
				setMarqueeView2(ResourceUtil.getString4(R.string.tip_machine_grab_result));
				break;
			case TimeOut:
				setCanOperate(false);
				break;
		}
	}

	private void updateView_WaitView(int waitCount){

		tv_view_wait.setText(ResourceUtil.getString5(R.string.machine_queue, waitCount));
	}

	/**
	 * Both stream URLs are required; the first is checked with isBlank and the second with
	 * isEmpty. mChangeView picks which stream shows first.
	 */
	private void playVideo(){
		String videoUrl = machineInfo.getWs().getPlayAtAlive();
		String videoUrl2 = machineInfo.getWs().getPlayAtBlive();

		log("videoUrlA：" + videoUrl + "\r\n"+
				"videoUrlB："+videoUrl2);
		if ( StringUtils.isBlank(videoUrl) || StringUtils.isEmpty(videoUrl2)){
			showFinishDialog(ResourceUtil.getString5(R.string.error_contact_tip, ResourceUtil.getString4(R.string.error_video_url_not_found)));
			return;
		}
		mPlayerModule.play(videoUrl, videoUrl2, mChangeView);
	}


	/**
	 * Resets both start flags so startGame waits for a fresh begin response and a fresh ready-go,
	 * then clears the reconnect count.
	 */
	private void startGame_Prepare() {
		blReadyGoDone = false;
		blMachineOperate = false;
		updateView(UserState.UserState_GamePrepare);
		sendMessageDelayed(Msg_ReadyGo_Done, 1000);
		startReadyGoAnimation();
		iErrorSocketOperation = 0;
	}

	/**
	 * Called from both the ready-go and begin paths and proceeds only on the second call. Commands
	 * are rebuilt so they carry the current token.
	 */
	private void startGame() {

		if (!blReadyGoDone){
			return;
		}
		if (!blMachineOperate){
			return;
		}
		isReceiveGrab = false;
		initOperationCmd();
		updateView(UserState.UserState_BeingGame);
	}

	/**
	 * Always closes the previous socket first. The query string carries machine id, token and uid,
	 * and 6000 is the connect timeout in milliseconds passed to the client.
	 */
	private void connectToServer(){
		closeSocketOperation();
		initOperationCmd();

		isMachineBeginRetry = false;
		String cmdClientWs = machineInfo.getWs().getCmdClientWs();
		String tokenPlay = machineInfo.getWs().getTokenPlay();
		String mid = machineInfo.getMid();
		cmdClientWs += "?clientType=APP&clientId=1024&mid=" + mid + "&token=" + tokenPlay+ "&uid=" + SessionManager.getInstance().getUid();
		try {

			mWebSocketClient = new WebSocketClient(new URI(cmdClientWs), new Draft_6455(), null,6000) {
				@Override
				public void onOpen(ServerHandshake serverHandshake) {

					// Begin is sent only on a fresh open from Idle. A reconnect during Play or
					// Grab does not restart the round.
					if (mMachineState == MachineState.Idle) {
						mMachineState = MachineState.Lock;
						sendMessage(Msg_Send_Cmd_Begin);
					}

				}

				@Override
				public void onMessage(String s) {
					log("WebSocketClient:" + "Server messages:" + "[" + s + "]");
					// "X" messages are dropped before the lock, so they do not unlock another move
					// repeat.
					if (s.equals("X")) {
						return;
					}

					// Any other message lets the next cmdTimer tick re-send the held move.
					synchronized (mRcvLock) {
						mRcvFlag = true;
					}
					sendMessage(Msg_Socket_Operation, s);

				}

				@Override
				public void onClose(int i, String s, boolean b) {
					LogUtils.error(TAG, "WebSocketClient onClose" + "code:" + i + " reason:" + s + " remote:" + b);
					if (isFinishing()){
						return;
					}
					// A true third argument schedules a reconnect after 3 s. Otherwise a round in
					// Play shows the error dialog, and a close before Play also schedules a
					// reconnect. The isFinishing check above stops both once the screen is closing.
					if (b == true) {
						sendMessageDelayed(Msg_Socket_Operation_Connect, 3000);
					} else {
						log("onClose By server");
						if (mMachineState == MachineState.Play) {
							showFinishDialog(ErrorMessages.getErrorMessage(10014));
						} else if (mMachineState == MachineState.Idle || mMachineState == MachineState.Lock) {
							sendMessageDelayed(Msg_Socket_Operation_Connect, 3000);
						}
					}
				}

				@Override
				public void onError(Exception e) {
					LogUtils.error(TAG, "WebSocketClient onError" + ":" + e.getMessage());
				}
			};

			// The connection opens asynchronously; onOpen sends the begin command.
			mWebSocketClient.connect();
		} catch (Exception e) {
			e.printStackTrace();
			showFinishDialog(ErrorMessages.getErrorMessage(10016));
		}catch (AssertionError err){
			err.printStackTrace();
			showFinishDialog(ErrorMessages.getErrorMessage(10015));
		}

	}

	/**
	 * With no client the command is dropped silently. With a closed client it is dropped and a new
	 * connection is made, which sends begin only if the state is Idle.
	 */
	private void sendSocketMsg_Operation(String sCmd){
		if (mWebSocketClient != null) {
			if (mWebSocketClient.getConnection().isOpen()){
				try {
					mWebSocketClient.send(sCmd);
				} catch (NotYetConnectedException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (WebsocketNotConnectedException e){
					e.printStackTrace();
				}
			}else{
				LogUtils.error(TAG,"mWebSocketClient is not open");
				connectToServer();
			}
		}
	}

	/**
	 * Nulling the field makes sendSocketMsg_Operation drop commands until connectToServer runs
	 * again.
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
	 * 抓取最终结果
	 */

	private void showDialog_Grab() {
		// Reads clientGrabResult set by GRAB_RESULT and shows one of three outcomes: win, lucky
		// bag or fail. It does nothing once the screen is finishing.
		if (isFinishing()){
			return;
		}
		if (clientGrabResult.isSuccess()) {
			//播放音乐
			if (isPlayMusic) {
				getApp().getSoundPlayer().playGrabSuccess();
			}
			// A win sends continue=false at once, so the success dialog never offers another
			// round.
			ContinueControlReady ccr = new ContinueControlReady(false,
					SessionManager.getInstance().getUid(),
					machineInfo.getMid(),
					machineInfo.getWs().getTokenPlay()
			);
			sendSocketMsg_Operation(ccr.toJson());
			if (mDiaDialogGrabSuccess == null) {
				mDiaDialogGrabSuccess = new DialogGrabSuccess(this);
			}
			mDiaDialogGrabSuccess.show(machineInfo != null && machineInfo.getPrize() != null ? machineInfo.getPrize().getName(): "", new listenerGrabSuccess());
		} else {
			// A lucky-bag result takes the non-win path. It shows its own dialog but shares
			// listenerAppeal with the plain fail dialog.
			if (clientGrabResult.getLuckyBag() != null && clientGrabResult.getLuckyBag().isLuckyGuy()) {
				//幸运奖
				if (isPlayMusic) {
					getApp().getSoundPlayer().playLuckyBag();
				}
				if (mDialogLuckyBag != null && mDialogLuckyBag.isShowing()) {
					mDialogLuckyBag.close();
				}
				mDialogLuckyBag = new LuckyBagDialog(this);
				mDialogLuckyBag.show(10, listenerAppeal, clientGrabResult.getLuckyBag().getLuckyCp());
			} else {
				//未中独
				if (isPlayMusic) {
					getApp().getSoundPlayer().playGrabFail();
				}
				if (mDialogGrabFail != null && mDialogGrabFail.isShowing()) {
					mDialogGrabFail.close();
				}
				mDialogGrabFail = new DialogGrabFail(this);
				mDialogGrabFail.show(10, listenerAppeal);
			}
		}
	}

	/**
	 * Shared by the fail and lucky-bag dialogs, so each button closes whichever is open. Left and
	 * close leave with continue=false. Right asks to continue, and the next round starts when
	 * REGAIN_CONTROL with status 200 arrives.
	 */
	final AppealDialogListener listenerAppeal = new AppealDialogListener() {
		@Override
		public void onClickLeftButton() {
			if (mDialogGrabFail != null && mDialogGrabFail.isShowing()) {
				mDialogGrabFail.close();
			}
			if (mDialogLuckyBag != null && mDialogLuckyBag.isShowing()){
				mDialogLuckyBag.close();
			}
			sendCloseAndFinish();
		}

		@Override
		public void onClickRightButton() {
			if (mDialogGrabFail != null && mDialogGrabFail.isShowing()) {
				mDialogGrabFail.close();
			}
			if (mDialogLuckyBag != null && mDialogLuckyBag.isShowing()){
				mDialogLuckyBag.close();
			}
			ContinueControlReady ccr = new ContinueControlReady(true,
					SessionManager.getInstance().getUid(),
					machineInfo.getMid(),
					machineInfo.getWs().getTokenPlay()
			);
			sendSocketMsg_Operation(ccr.toJson());
			// A continued round starts with a fresh reconnect budget.
			iErrorSocketOperation = 0;
		}

		@Override
		public void onClose() {

			if (mDialogGrabFail != null && mDialogGrabFail.isShowing()) {
				mDialogGrabFail.close();
			}
			if (mDialogLuckyBag != null && mDialogLuckyBag.isShowing()){
				mDialogLuckyBag.close();
			}
			sendCloseAndFinish();
		}

		@Override
		public void onClickAppeal() {
			if (mDialogGrabFail != null && mDialogGrabFail.isShowing()) {
				mDialogGrabFail.close();
			}
			if (mDialogLuckyBag != null && mDialogLuckyBag.isShowing()){
				mDialogLuckyBag.close();
			}
			// The appeal holds machine id, prize id and current token, passed as JSON under
			// "ExtraName". The session is then released with continue=false.
			GrabAppeal appeal = new GrabAppeal();
			appeal.setMid(machineInfo.getMid());
			appeal.setPrizeId(machineInfo.getPrize().getPrizeId());
			appeal.setToken(machineInfo.getWs().getTokenPlay());
			mIntent = new Intent();
			mIntent.setClass(mContext, ActGrabAppeal.class);
			mIntent.putExtra("ExtraName", JSON.toJSONString(appeal));
			startActivity(mIntent);
			sendCloseAndFinish();
		}
	};

	/**
	 * Playback starts also clear the reconnect count. Stops only clear isVideoPlayIng, which
	 * blocks the camera switch.
	 */
	public void videoStateChanged(boolean videoPlay) {
		if (videoPlay) {
			isVideoPlayIng = true;
			iErrorSocketOperation = 0;
			// Only the first video start from Loading begins the round and opens the command
			// socket. Later video starts re-enable operating only while a round is in play.
			if (mUserState == UserState.UserState_Loading) {
				playBackMusic(this, machineInfo.getMid());
				startGame_Prepare();
				connectToServer();
				playBackMusic(this, machineInfo.getMid());
			}
			if (mUserState == UserState.UserState_BeingGame && mMachineState == MachineState.Play) {
				setCanOperate(true);
			}
		} else {
			isVideoPlayIng = false;
		}
	}

	/**
	 * Payloads that fail to parse are ignored; ones without an event type are logged and reported.
	 * CMD_RESPONSE data echoes the command number from initOperationCmd.
	 */
	private void handleSocketOperationMsg(String sMsg) {

		SocketInfo mSocketInfo = JsonUtils.parseObject( sMsg, SocketInfo.class);
		if (mSocketInfo == null) {
			return;
		}
		if (mSocketInfo.getEventType() == null){
			StatsHelper.logAndReport(this, TAG, JSON.toJSONString( mSocketInfo));
			return;
		}
		switch (mSocketInfo.getEventType()) {
			// A WS_CONNECT event always ends the session with an error dialog.
			case "WS_CONNECT":
				showFinishDialog(ErrorMessages.getErrorMessage(10002));
				updateView( UserState.TimeOut);
				break;
			case "CMD_RESPONSE":

				if (mSocketInfo.getData() == null) {
					//数据 空
					StatsHelper.logAndReport(this, TAG, JSON.toJSONString(mSocketInfo));
					return;
				}
				// Statuses above 400 are only logged. In cases "3" to "8", only a non-200 status
				// below 400 ends the round, so 300 ends it while 500 does not.
				if (mSocketInfo.getStatus() > 400) {
					LogUtils.error("可忽略错:" + mSocketInfo.toError());
				}
				switch (mSocketInfo.getData()) {
					case "1":{
						if (mSocketInfo.getStatus() == 200){
							// A lock success moves to Lock and sends begin. Any other status ends
							// the session.
							mMachineState = MachineState.Lock;
							sendMessage( Msg_Send_Cmd_Begin);
						}else{
							updateView(UserState.TimeOut);
							showFinishDialog(ErrorMessages.getErrorMessage(10010));
						}
						break;
					}

					case "2": {
						if (mSocketInfo.getStatus() == 200){
							// Begin success puts the machine in Play and lets startGame proceed.
							// The ping report is started for this token.
							mMachineState = MachineState.Play;
							sendMessage( Msg_Get_Machine_Operate_Down);
							mPingModule.report.init(machineInfo.getWs().getTokenPlay());
						}else{
							if (!isMachineBeginRetry) {
								sendMessage( Msg_Send_Cmd_Begin);
								isMachineBeginRetry = true;
							}else {
								updateView(UserState.TimeOut);
								reportError("锁定机台失败：mid:"+machineInfo.getMid()+"  "+ JSON.toJSONString(mSocketInfo));
								showFinishDialog(ErrorMessages.getErrorMessage(10010));
							}
						}
						break;
					}
					// Move and stop replies only log on success. An error reply ends the round,
					// but only while the round is in BeingGame.
					case "3":
					case "4":
					case "5":
					case "6":
					case "7": {
						if (mSocketInfo.getStatus() == 200) {
							LogUtils.error(TAG,"cmd done:"+mSocketInfo.getData());
						} else if (mSocketInfo.getStatus() < 400){
							if (mUserState == UserState.UserState_BeingGame) {
								updateView(UserState.TimeOut);
								StatsHelper.logAndReport(this, TAG, mSocketInfo.toError());
								LogUtils.error(TAG, mSocketInfo.toError());
								showFinishDialog(ResourceUtil.getString4(R.string.error_machine_response) + "  code:" + mSocketInfo.getCode() + "   message:" + mSocketInfo.getMessage());
							}
						}
						break;
					}
					case "8": {
						// A confirmed grab stops the grab-again loop, waits up to 25 s for
						// GRAB_RESULT and sends the ping report.
						if (mSocketInfo.getStatus() == 200) {
							updateView( UserState.UserState_GameDone);
							isReceiveGrab = true;
							mMachineState = MachineState.WaitResult;
							sendMessage( MSG_INIT_UI);
							sendTimeOutMsg( Msg_TimeOut_GrabResult, 25 * 1000);
							mPingModule.report();
						} else if (mSocketInfo.getStatus() < 400){
							if (mUserState == UserState.UserState_BeingGame) {
								updateView(UserState.TimeOut);
								StatsHelper.logAndReport(this, TAG, mSocketInfo.toError());
								showFinishDialog(ResourceUtil.getString4(R.string.error_machine_response) + "  code:" + mSocketInfo.getCode() + "   message:" + mSocketInfo.getMessage());
							}
						}
						break;
					}

				}
				break;
			case "GRAB_RESULT":

				// Any GRAB_RESULT returns the protocol to Idle, but only status 200 shows a result
				// dialog.
				mMachineState = MachineState.Idle;
				if (mSocketInfo.getStatus() == 200) {
					closeAllDialog();
					clientGrabResult = JsonUtils.parseObject(StringUtils.toString(mSocketInfo.getData()), GrabResult.class);
					if (clientGrabResult == null) {
						showFinishDialog(ResourceUtil.getString4(R.string.error_grab_result));
						updateView(UserState.TimeOut);
						return;
					}
					showDialog_Grab();
				}
				break;
			case "REGAIN_CONTROL":
				// Success brings a new token, continue flag and operate time. Prepare restarts the
				// ready-go, and reconnecting from Idle sends begin for the new round.
				if (mSocketInfo.getStatus() == 200) {
					mMachineState = MachineState.Idle;
					/**
					 * 重新锁定成功
					 */
					RegainControlResponse mRegainControlResponse = JsonUtils.parseObject( mSocketInfo.getData(), RegainControlResponse.class);
					if (mRegainControlResponse == null) {
						showFinishDialog(ErrorMessages.getErrorMessage(10100));
						return;
					}
					// Shows the point balance from the response.
					setUserCp( ObjectConverter.toInt( mRegainControlResponse.getPaidPoint()));

					machineInfo.getWs().setTokenPlay(mRegainControlResponse.getToken());
					machineInfo.getWs().setCanContinue(mRegainControlResponse.getCanContinue());
					machineInfo.getWs().setOperateTime(mRegainControlResponse.getOperateTime());

					startGame_Prepare();
					connectToServer();
				} else {
					// Code 190601 offers a recharge screen. Any other failure shows the server
					// message and ends the round.
					if (mSocketInfo.getCode() == 190601) {
						showDialog(ResourceUtil.getString4(R.string.error_cp_not_enough), "充值" , new DialogListener() {
							@Override
							public void onClickLeftButton() {
								closeAllDialog();
								mIntent = new Intent(mContext, ActProductList.class);
								startActivity(mIntent);
								finish();
							}

							@Override
							public void onClickRightButton() {

							}

							@Override
							public void onClose() {
								finish();
							}
						});
						return;
					}
					showFinishDialog(mSocketInfo.getMessage());
					updateView(UserState.TimeOut);
				}
				break;

		}
	}

	/**
	 * Ignored while the screen is hidden. Barrage topics need barrage enabled. The user's own
	 * machine barrage is skipped, and the two shared topics get uid 1 before display.
	 */
	private void handleMqttMessage(Object mData) {
		if (!isShowIng){
			return;
		}
		if (mData instanceof MqttInfo == false) {
			return;
		}
		MqttInfo mMqttInfo = (MqttInfo) mData;
		String mid = machineInfo.getMid();
		if (MqttUtils.barrageTopic(mid).equals(mMqttInfo.getTopic())) {
			if (!isDanMuOpen) {
				return;
			}
			DanmuInfo mDanmuInfo = JsonUtils.parseObject(mMqttInfo.getMessage(), DanmuInfo.class);
			if (mDanmuInfo == null) {
				return;
			}
			UserInfo userInfo = SessionManager.getInstance().getUserInfo();
			if (userInfo != null && mDanmuInfo.getUid() == userInfo.getUid()) {
				return;
			}
			mDanmuControl.sendDanmaku(mDanmuInfo);
		} else if ("$machine/system/barrage".equals(mMqttInfo.getTopic())) {
			if (!isDanMuOpen) {
				return;
			}
			DanmuInfo mDanmuInfo = JsonUtils.parseObject(mMqttInfo.getMessage(), DanmuInfo.class);
			if (mDanmuInfo == null) {
				return;
			}
			mDanmuInfo.setUid(1L);
			mDanmuControl.sendDanmaku(mDanmuInfo);
		} else if ("$machine/grab/success/barrage".equals(mMqttInfo.getTopic())) {
			if (!isDanMuOpen) {
				return;
			}
			DanmuInfo mDanmuInfo = JsonUtils.parseObject(mMqttInfo.getMessage(), DanmuInfo.class);
			if (mDanmuInfo == null) {
				return;
			}
			mDanmuInfo.setUid(1L);
			mDanmuControl.sendDanmaku(mDanmuInfo);
		} else if (MqttUtils.usersTopic(mid).equals(mMqttInfo.getTopic())) {
			log("UserWatchModule:" + mMqttInfo.getMessage());
			MachineUserInfo mUserInfo = JsonUtils.parseObject(mMqttInfo.getMessage(), MachineUserInfo.class);
			if (mUserInfo != null) {
				// Stores the watcher list where UserWatchModule reads it, then redraws.
				DataHolder.getInstance().put(UserWatchModule.TAG,mUserInfo);
				mUserWatchModule.updateView_Watch();
			}
		}
	}

	/**
	 * The token is captured at scheduling time; the receiving case compares it with the token
	 * current when it fires.
	 */
	private void sendTimeOutMsg(int _timeoutCmd, int _timeoutTime) {

		Message msg = Message.obtain();
		msg.what = _timeoutCmd;
		msg.obj = machineInfo.getWs().getTokenPlay();
		sendMessageDelayed(msg, _timeoutTime);
	}

	/**
	 * Skips if a connection is already opening or open. Each attempt adds one, so after the tenth
	 * attempt the next call shows the error dialog instead. For example, a count of 9 makes
	 * attempt 10; the next call shows the dialog.
	 */
	private void reConnectSocket_Operation() {
		if (iErrorSocketOperation < 10) {
			if (isFinishing()){
				return;
			}
			if (mWebSocketClient != null) {
				if (mWebSocketClient.isConnecting() || mWebSocketClient.isOpen()) return;
			}
			iErrorSocketOperation++;
			connectToServer();
			showToast(R.string.tip_machine_operate_socket_connect_fail);
		} else {

			showFinishDialog( ResourceUtil.getString4(R.string.tip_machine_operate_socket_connect_error), ResourceUtil.getString4(R.string.sure));

		}
		log("重连Socket_Operation:---" + iErrorSocketOperation);
	}

	/**
	 * Stopping before starting restarts the scroll from the beginning with the new text.
	 */
	private void setMarqueeView2(String context){

		tv_marqueeView.setText(context);
		marqueeView.stopScroll();
		marqueeView.startScroll();

	}
	/**
	 * The number is wrapped in yellow HTML inside the label string, then rendered as HTML.
	 */
	private void setUserCp(int userCp){
		String cp =  ResourceUtil.getString5(R.string.top_cp, HtmlUtils.colorText(ResourceUtil.getHexColor(R.color.font_yellow),""+ userCp));
		tv_cp_total.setText(HtmlUtils.fromHtml(cp));
	}

	private void setMachineCp(int machineCp){
		String cp =  ResourceUtil.getString5(R.string.machine_cp, HtmlUtils.colorText(ResourceUtil.getHexColor(R.color.font_yellow),""+ machineCp));
		tv_cp_machine.setText(HtmlUtils.fromHtml(cp));
	}

	/**
	 * Created on first use and reused for every later round.
	 */
	ImageSwitchAnimator animationReadGo = null;
	private void startReadyGoAnimation(){

		if (animationReadGo == null){
			animationReadGo= new ImageSwitchAnimator(this, iv_ready_go);
		}
		if (isPlayMusic){
			getApp().getSoundPlayer().playReadyGo();
		}
		animationReadGo.showReady();
	}

	/**
	 * Uses the first stream URL as the ping target. Without one, no ping is set.
	 */
	private void startPing(){
		if (StringUtils.isEmpty(machineInfo.getWs().getPlayAtAlive())){
			return;
		}
		mPingModule.setPingIp(machineInfo.getWs().getPlayAtAlive());
	}


	/**
	 * Null reports are skipped; others are sent as JSON.
	 */
	protected void report(ReportInfo mReportInfo) {
		if (mReportInfo != null) {
			log("report:" + JSON.toJSONString(mReportInfo));
			getRequest().report(JSON.toJSONString(mReportInfo));
		}
	}


	/**
	 * Queue count updates from the watch screen's notification refresh the waiting label.
	 */
	public void onWatchQueueDataBack(Object data) {
		String json = ObjectConverter.toString(data);
		try {
			BarrageResponse barrageResponse = JsonUtils.parseObject(json, BarrageResponse.class);
			updateView_WaitView(barrageResponse.getQueueCount());
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Releases the machine with continue=false before closing, so the server does not wait for a
	 * continue choice.
	 */
	private void sendCloseAndFinish(){
		ContinueControlReady ccr = new ContinueControlReady(false,
				SessionManager.getInstance().getUid(),
				machineInfo.getMid(),
				machineInfo.getWs().getTokenPlay()
		);
		sendSocketMsg_Operation(ccr.toJson());
		updateView(UserState.TimeOut);
		closeAllDialog();
		finish();
	}

	/**
	 * Win dialog actions. Left, timeout and close finish the screen. Right closes the dialog and
	 * attaches the share listener to the share dialog.
	 */
	private class listenerGrabSuccess implements TimeOverDialogListener {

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
			// 分享微信、微博
			if (mDialogShare == null) {
				mDialogShare = new ShareDialog(mContext);
			}
			mDialogShare.setListener(new listenerShare());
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
	 * Target 3 uses the image share. Targets 1 and 2 use the webpage share only if the helper
	 * reports "ok"; otherwise its message is shown in a finishing dialog.
	 */
	private class listenerShare implements ShareDialog.ShareListener {

		@Override
		public void onClose() {
			finish();
		}

		@Override
		public void check(int shareTo) {

			if (3 == shareTo) {
				shareGrabByWeibo();
			} else {
				//微信、朋友圈
				String retMsg = getShareHelper().getWxShareStatus();
				if ("ok".equals(retMsg)) {
					StatsHelper.trackEvent("share_from_grab");
					switch (shareTo) {
						case 1:
							shareGrabByWx(1);
							break;
						case 2:
							shareGrabByWx(2);
							break;
					}
					finish();
				} else {

					showFinishDialog(retMsg);
				}
			}
		}
	}

	/**
	 * A null share info shows an error dialog instead of sharing.
	 */
	private void shareGrabByWx(int scence) {
		ShareInfo shareInfo = getShareHelper().buildGrabShareInfo(machineInfo,scence);
		if (shareInfo == null) {
			showFinishDialog(ErrorMessages.getErrorMessage(10020), ResourceUtil.getString4(R.string.ok));
			return;
		}

		getShareHelper().shareWebpage(shareInfo);
	}

	/**
	 * The progress dialog opened here is closed in onBackShare when the share result arrives.
	 */
	private void shareGrabByWeibo() {
		showProgressDialog();
		ShareInfo shareInfo = getShareHelper().buildGrabShareInfo(machineInfo,3);

		if (shareInfo != null) {
			getShareHelper().shareWeiboWithImage(shareInfo, machineInfo.getPrize().getCover());
		}
	}

	private ShareHelper getShareHelper() {
		if (mShareHelper == null) {
			mShareHelper = new ShareHelper(this);
		}
		return mShareHelper;
	}
	/**
	 * Code 0 shows success and code 2 shows failure. Each waits 1 s and checks that the screen is
	 * still showing. Other codes are ignored.
	 */
	public void onBackShare(Object data) {
		if (isFinishing()) {
			return;
		}
		closeProgressDialog();
		if (data == null || !(data instanceof ShareCallBack)) {
			showDialogTips(R.string.error_share_fail);
			return;
		}
		ShareCallBack shareCallBack = (ShareCallBack) data;
		switch (shareCallBack.code) {
			case 0:
				_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing() && isShowIng) {
							showToast(R.string.share_success);
						}
					}
				}, 1000);
				break;
			case 2:
				_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing() && isShowIng) {
							showDialogTips(R.string.error_share_fail);
						}
					}
				}, 1000);
				break;
			default:
		}
	}
	/**
	 * Screen phase, set only by updateView. TimeOut is the terminal phase with controls disabled.
	 */
	private enum UserState{
		UserState_Loading,
		UserState_GamePrepare,
		UserState_BeingGame,
		UserState_GameDone,
		TimeOut
	}

	/**
	 * Protocol phase: Idle, then Lock on open, Play on begin success, Grab on click, WaitResult on
	 * click confirmation, and Idle again on GRAB_RESULT or REGAIN_CONTROL.
	 */
	private class MachineState{
		static final int Idle = 0;
		static final int Lock = 1;
		static final int Play = 2;
		static final int Grab = 3;
		static final int WaitResult = 4;
	}

}
