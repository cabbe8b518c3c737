/*
 * Plays a recorded video in a non-cancelable dialog through a PlayerManager and reacts to its
 * state callbacks. show(videoInfo, listener) resets the retry count, shows the dialog and starts
 * playback. onLoading and onPlay switch a loading overlay on and off, and onComplete reveals the
 * replay control plus the share button when a listener exists. onError schedules a delayed retry
 * through mHandler up to five times. close removes any pending retry, stops the player and
 * dismisses the dialog. playVideo acts only while the activity is alive and the dialog is showing.
 */
package com.pelrimex.hizhua.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.Base.BaseDialog;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.StringUtils;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.core.AnimationHelper;
import com.pelrimex.listener.PlayerListener;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.VideoInfo;
import com.pelrimex.media.IjkVideoView;
import com.pelrimex.media.PlayerManager;

public class DialogVideoPlay extends BaseDialog implements PlayerListener {
	private Context mContext;
	private IjkVideoView video1;
	private FrameLayout videoSize;
	private RelativeLayout rl_play;
	private Button bt_share;
	ImageView iv_video;
	View view_repaly;

	ImageView iv_video_loading;
	View view_progress;
	private TextView tv_message;

	private PlayerManager player;

	VideoInfo mVideoInfo;
	private DialogVideoPlay.onShareClick listener;
	/**
	 * Counts the retries since the last successful start; show and onPlay set it back to 0.
	 */
	private int iErrorVideoPlay = 0;
	private final int Msg_Video_Play = 0x001;
	/**
	 * Retries go through this handler so they can be delayed and then cancelled by close.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case Msg_Video_Play:
					playVideo();
					break;
				default:
					break;
			}
		}
	};

	public DialogVideoPlay(Context context) {
		super(context, R.style.dialog_no_border);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		getWindow().setContentView(R.layout.dialog_video_play);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = DisplayUtil.getScreenWidth();
		lp.height = lp.width * 480 / 640;
		lp.height = DisplayUtil.getScreenHeight();
		getWindow().setAttributes(lp);
		init();
	}

	private void init() {
		findViewById(R.id.view_close).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		rl_play = (RelativeLayout) findViewById(R.id.rl_play);
		// The play area keeps a 640:480 shape, so a 1080-pixel-wide screen gives an 810-pixel-tall
		// area.
		ViewUtil.setHeight(rl_play, DisplayUtil.getScreenWidth() * 480 / 640);
		tv_message = (TextView) findViewById(R.id.tv_message);

		video1 = (IjkVideoView) findViewById(R.id.SurfaceView1);
		videoSize = (FrameLayout) findViewById(R.id.videoSize);
		view_progress = findViewById(R.id.view_progress);
		view_repaly = findViewById(R.id.view_repaly);
		iv_video = (ImageView) findViewById(R.id.iv_video);
		iv_video_loading = (ImageView) findViewById(R.id.iv_video_loading);
		bt_share = (Button) findViewById(R.id.bt_share);

		// 初始化播放器
		if (player == null) {
			player = new PlayerManager((Activity) mContext, video1, videoSize);
			player.setFullScreenOnly(true);
			player.setScaleType("fillParent");
			player.playInFullScreen(false);
			player.live(false);
			player.setPortraitOnly(true);
			player.setPlayerStateListener(this);
		}

		view_repaly.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVideo();
			}
		});

		bt_share.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onShareClick(mVideoInfo);
				}
			}
		});
	}

	public void show(VideoInfo videoInfo, DialogVideoPlay.onShareClick listener) {
		// Nothing happens while the activity is finishing, because a dialog cannot be shown on a
		// closing activity.
		if (((Activity) mContext).isFinishing()) {
			return;
		}

		// A dialog already on screen is dismissed first so that it shows again with the new video.
		if (this.isShowing()) {
			this.dismiss();
		}

		iErrorVideoPlay = 0;

		mVideoInfo = videoInfo;
		this.listener = listener;
		// With a null video, the new listener is still stored but nothing is shown or played.
		if (mVideoInfo == null) return;
		this.show();
		playVideo();
	}

	@Override
	public void close() {
		if (this.isShowing()) {
			// Removing the queued retry keeps a pending onError retry from reaching the player
			// after stop.
			mHandler.removeMessages(Msg_Video_Play);
			player.stop();
			this.dismiss();
		}
	}

	@Override
	public void onComplete() {
		showRePlay();
	}

	@Override
	public void onError() {
		LogUtils.error(TAG, "video is Error:" + iErrorVideoPlay);
		// Counts 0 through 4 each schedule a retry after 3000 ms, so five failures in a row are
		// retried; the sixth only shows the final message.
		if (iErrorVideoPlay < 5) {
			showMessage("视频错误！尝试重连！");
			sendMessageDelayed(Msg_Video_Play, 3000);
			iErrorVideoPlay++;
		} else {
			showMessage("视频服务器出现错误！请稍后重试！");
		}
	}

	@Override
	public void onLoading() {
		showViewVideoLoading();
	}

	@Override
	public void onPlay() {
		LogUtils.error(TAG, "video is Play");
		// A successful start resets the retry budget, so a later run of failures gets five retries
		// again.
		iErrorVideoPlay = 0;
		showMessage("");
		hideViewVideoLoading();
	}

	private void showMessage(String sErrorMessage) {
		if (tv_message != null) {
			if (!StringUtils.isEmpty(sErrorMessage)) {
				tv_message.setVisibility(android.view.View.VISIBLE);
				tv_message.setText(sErrorMessage);
			} else {
				tv_message.setVisibility(android.view.View.GONE);
			}
		}
	}

	private void sendMessageDelayed(int iWhat, long lDelayMillis) {
		Message msg = new Message();
		msg.what = iWhat;
		mHandler.sendMessageDelayed(msg, lDelayMillis);
	}

	private void playVideo() {
		if (blShow()) {
			showViewVideoLoading();

			// If the video address is blank or missing, the loading overlay stays up and no
			// playback starts.
			if (player != null && mVideoInfo != null && !StringUtils.isBlank(mVideoInfo.getGrabVideo())) {
				player.stop();
				player.play(mVideoInfo.getGrabVideo());
			}
		}
	}

	private boolean blShow() {
		if (((Activity) mContext).isFinishing()) {
			return false;
		}

		if (!this.isShowing()) {
			return false;
		}
		return true;
	}

	private void hideViewVideoLoading() {
		showMessage("");
		videoSize.setBackgroundColor(ResourceUtil.getColor2(R.color.Transparent));
		view_repaly.setVisibility(android.view.View.GONE);
		bt_share.setVisibility(android.view.View.GONE);
		iv_video_loading.clearAnimation();
		iv_video_loading.setVisibility(android.view.View.GONE);
		view_progress.setVisibility(android.view.View.GONE);
	}

	private void showViewVideoLoading() {
		view_repaly.setVisibility(android.view.View.GONE);
		bt_share.setVisibility(android.view.View.GONE);
		videoSize.setBackgroundColor(ResourceUtil.getColor2(R.color.bk_video_loading));
		iv_video_loading.setVisibility(android.view.View.VISIBLE);
		view_progress.setVisibility(android.view.View.VISIBLE);
		iv_video_loading.startAnimation(AnimationHelper.getLoadAnimation());
	}

	private void showRePlay() {
		view_repaly.setVisibility(android.view.View.VISIBLE);
		// The share button appears only when the caller passed a listener, because its click does
		// nothing without one.
		if (listener == null) bt_share.setVisibility(android.view.View.GONE);
		else bt_share.setVisibility(android.view.View.VISIBLE);
	}

	public interface onShareClick {
		public void onShareClick(VideoInfo videoInfo);
	}
}
