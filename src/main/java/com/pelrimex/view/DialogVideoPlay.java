/*
 * Plays one recorded video in a full-screen dialog, with loading, retry, replay and share states.
 * show(videoInfo, listener) stores both, shows the window, whose first showing runs onCreate to
 * bind views and build the single PlayerManager, and starts playback. The player reports back
 * through the PlayerStateListener methods: onLoading and onPlay switch the loading overlay on and
 * off, onError schedules a retry on mHandler, and onComplete shows the replay view and, when a
 * listener exists, the share button. close() cancels pending retries and stops the player before
 * dismissing.
 */
package com.pelrimex.view;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.pelrimex.common.AnimationCustomUtils;
import com.pelrimex.common.ComUtils;
import com.pelrimex.common.LogUtils;
import com.pelrimex.common.ScreenUtils;
import com.pelrimex.common.StringUtils;
import com.pelrimex.common.ViewUtils;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.VideoInfo;
import com.pelrimex.listener.PlayerStateListener;
import com.pelrimex.media.IjkVideoView;
import com.pelrimex.media.PlayerManager;

public class DialogVideoPlay extends AlertDialog implements PlayerStateListener {
    private final String TAG = "DialogFileDown";
    private Context mContext;
    private RelativeLayout rl_play;
    private IjkVideoView video1;
    private FrameLayout videoSize;
    View view_progress, view_repaly;
    ImageView iv_video, iv_video_loading;
    private TextView tv_message;
    private PlayerManager player;
    /**
     * Consecutive errors since the last successful start; reset by show() and onPlay().
     */
    private int iErrorVideoPlay = 0;
    /**
     * The only message code mHandler acts on; it triggers a new playVideo().
     */
    private final int Msg_Video_Play = 1;
    VideoInfo mVideoInfo;
    private onShareClick listener;
    private Button bt_share;

    public DialogVideoPlay(Context context) {
        super(context, R.style.dialog_no_border);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        getWindow().setContentView(R.layout.dialog_video_play);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //设置宽度
        int width = ScreenUtils.getScreenWidth();
        lp.width=width;
        lp.height=(width*480)/640;
        // The window takes the full screen height; the video area itself is sized in init().
        lp.height=ScreenUtils.getScreenHeight();
        getWindow().setAttributes(lp);
        init();
    }

    private void init() {
        findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        rl_play = (RelativeLayout) findViewById(R.id.rl_play);
        // Keeps the video area at 480/640 of the screen width; width 1080 gives 810 px.
        ViewUtils.setViewHeight(rl_play, (ScreenUtils.getScreenWidth() * 480) / 640);
        tv_message = (TextView) findViewById(R.id.tv_message);

        video1 = new IjkVideoView(mContext);
        video1 = (IjkVideoView) findViewById(R.id.SurfaceView1);
        videoSize = (FrameLayout) findViewById(R.id.videoSize);
        view_progress = findViewById(R.id.view_progress);
        view_repaly = findViewById(R.id.view_repaly);
        iv_video = (ImageView) findViewById(R.id.iv_video);
        iv_video_loading = (ImageView) findViewById(R.id.iv_video_loading);
        bt_share= (Button) findViewById(R.id.bt_share);

        // Built once per dialog, since init runs only from the first onCreate; later shows reuse
        // it.
        if (player == null) {
            player = new PlayerManager((Activity) mContext, (IjkVideoView) findViewById(R.id.SurfaceView1), videoSize);
            player.setFullScreenOnly(true);
            player.setScaleType("fillParent");
            player.playInFullScreen(false);
            player.live(false);
            player.setPortraitOnly(true);
            player.setPlayerStateListener(this);
        }

        view_repaly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVideo();
            }
        });
        bt_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null)
                    listener.onShareClick(mVideoInfo);
            }
        });

    }

    /**
     * Requires an Activity context; does nothing while it is finishing.
     */
    public void show(VideoInfo videoInfo, onShareClick listener) {
        if (!((Activity)mContext).isFinishing()) {
            if (isShowing())
                dismiss();
            // Each new show starts with a fresh error budget.
            iErrorVideoPlay = 0;
            mVideoInfo = videoInfo;
            this.listener=listener;
            // With null info the dialog is not shown, although the stored info and listener are
            // still replaced.
            if (mVideoInfo != null) {
                show();
                playVideo();
            }
        }
    }

    public void close() {
        if (isShowing()) {
            // Removes a pending retry so it cannot restart playback after closing.
            mHandler.removeMessages(Msg_Video_Play);
            player.stop();
            dismiss();
        }
    }

    @Override
    public void onComplete() {
        LogUtils.e(TAG, "video is Complete");

        showRePlay();
    }

    @Override
    public void onError() {
        LogUtils.e(TAG, "video is Error:" + iErrorVideoPlay);
        // Errors while the counter is 0 through 4 each schedule a retry three seconds later, so
        // five retries run before the sixth consecutive error shows the final message and stops.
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
        LogUtils.e(TAG, "video is Play");
        // A successful start resets the budget, so later errors get five more retries.
        iErrorVideoPlay = 0;
        showMessage("");
        hideViewVideoLoading();
    }

    private void showMessage(String message) {
        if (tv_message != null) {
            // An empty message hides the view instead of showing a blank line.
            if (!StringUtils.isEmpty(message)) {
                tv_message.setVisibility(View.VISIBLE);
                tv_message.setText(message);
            } else
                tv_message.setVisibility(View.GONE);
        }
    }

    private void sendMessageDelayed(int msg_what, long time) {
        Message msg = new Message();
        msg.what = msg_what;
        mHandler.sendMessageDelayed(msg, time);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Msg_Video_Play:
                    playVideo();
                    break;
                default:
                    break;
            }
        }
    };

    private void playVideo() {
        // Skips playback when the dialog is closed or the Activity is finishing, which covers a
        // retry that fires late.
        if (blShow()) {
            showViewVideoLoading();
            // Stops any current stream before starting, so a retry or replay restarts the player;
            // a blank URL leaves only the loading overlay showing.
            if (player != null && mVideoInfo != null && !StringUtils.isBlank(mVideoInfo.getGrabVideo())) {
                player.stop();
                player.play(mVideoInfo.getGrabVideo());
            }
        }
    }

    private boolean blShow() {
        if (((Activity) mContext).isFinishing())
            return false;
        else
            return isShowing();
    }

    private void hideViewVideoLoading() {
        showMessage("");
        videoSize.setBackgroundColor(ComUtils.getColor(R.color.Transparent));
        view_repaly.setVisibility(View.GONE);
        bt_share.setVisibility(View.GONE);
        iv_video_loading.clearAnimation();
        iv_video_loading.setVisibility(View.GONE);
        view_progress.setVisibility(View.GONE);
    }

    private void showViewVideoLoading() {
        view_repaly.setVisibility(View.GONE);
        bt_share.setVisibility(View.GONE);
        videoSize.setBackgroundColor(ComUtils.getColor(R.color.bk_video_loading));
        iv_video_loading.setVisibility(View.VISIBLE);
        view_progress.setVisibility(View.VISIBLE);
        iv_video_loading.startAnimation(AnimationCustomUtils.getProgressAnimation());
    }

    private void showRePlay() {
        view_repaly.setVisibility(View.VISIBLE);
        // Sharing is offered only when show() received a listener.
        if(listener==null)
            bt_share.setVisibility(View.GONE);
        else
            bt_share.setVisibility(View.VISIBLE);
    }

    public interface onShareClick  {
        void onShareClick(VideoInfo videoInfo);
    }
}
