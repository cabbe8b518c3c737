package com.pelrimex.hizhua.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xy.lib.util.LogUtils;
import com.xy.lib.util.StringUtils;
import com.pelrimex.hizhua.R;
import com.pelrimex.listener.PlayerListener;
import com.pelrimex.media.IjkVideoViewLive;
import com.pelrimex.media.PlayerManager;

/**
 * Plays the machine's camera streams in the screen's video area: one stream when watching, the
 * front and side streams in a round, switched by changeVideo. The shown stream's state goes back
 * to the screen's videoStateChanged(boolean).
 */
public class PlayerModule {
    public static final String TAG = PlayerModule.class.getSimpleName();
    @BindView(R.id.view_play)
    FrameLayout view_play;
    @BindView(R.id.SurfaceView1)
    IjkVideoViewLive video1;
    @Nullable
    @BindView(R.id.SurfaceView2)
    IjkVideoViewLive video2;

    private Activity act;
    private Stream streamA;
    private Stream streamB;
    /**
     * True shows stream A (front camera), false stream B.
     */
    private boolean front = true;
    private boolean isPause = false;
    /**
     * Last state reported to the screen, so each change is reported once.
     */
    private boolean videoPlay = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public PlayerModule(Activity act) {
        // The activity's layout must contain view_play and SurfaceView1, or binding throws here.
        ButterKnife.bind(this, act.getWindow().getDecorView());
        this.act = act;
        streamA = new Stream(video1);
        if (video2 != null) {
            streamB = new Stream(video2);
        }
    }

    public void play(String url) {
        play(url, null, true);
    }

    public void play(String urlA, String urlB, boolean front) {
        this.front = front;
        streamA.url = urlA;
        if (streamB != null) {
            streamB.url = urlB;
        }
        if (!isPause) {
            startAll();
        }
        showVideo();
    }

    public void changeVideo(boolean front) {
        this.front = front;
        showVideo();
        // The newly shown stream may not be playing yet.
        notifyState(shown().isPlaying);
    }

    public void onPause() {
        isPause = true;
        mHandler.removeCallbacksAndMessages(null);
        streamA.stop();
        if (streamB != null) {
            streamB.stop();
        }
        // Playback starts again on resume and is reported again then.
        videoPlay = false;
    }

    public void onResume() {
        // Only a paused player starts again; the first resume follows play().
        if (isPause) {
            isPause = false;
            startAll();
        }
    }

    private void startAll() {
        streamA.start();
        if (streamB != null) {
            streamB.start();
        }
    }

    private Stream shown() {
        return (front || streamB == null) ? streamA : streamB;
    }

    private void showVideo() {
        if (streamB == null) {
            video1.setVisibility(View.VISIBLE);
            return;
        }
        video1.setVisibility(front ? View.VISIBLE : View.INVISIBLE);
        video2.setVisibility(front ? View.INVISIBLE : View.VISIBLE);
    }

    private void notifyState(boolean play) {
        if (isPause || act.isFinishing() || play == videoPlay) {
            return;
        }
        videoPlay = play;
        LogUtils.error(TAG, "video state:" + play);
        if (act instanceof ActMachineWatch) {
            ((ActMachineWatch) act).videoStateChanged(play);
        } else if (act instanceof ActMachineOperate) {
            ((ActMachineOperate) act).videoStateChanged(play);
        }
    }

    /**
     * One camera stream on its own player. A failed or ended stream is retried every 3 s, at most
     * five times in a row; a stream that plays resets the count.
     */
    private class Stream implements PlayerListener {
        private final PlayerManager player;
        String url;
        boolean isPlaying = false;
        private int iErrorVideoPlay = 0;

        private final Runnable retry = new Runnable() {
            @Override
            public void run() {
                start();
            }
        };

        Stream(IjkVideoViewLive video) {
            player = new PlayerManager(act, video, view_play);
            player.setScaleType("fillParent");
            player.live(true);
            player.setPlayerStateListener(this);
        }

        void start() {
            if (StringUtils.isEmpty(url) || isPause) {
                return;
            }
            player.stop();
            player.play(url);
        }

        void stop() {
            isPlaying = false;
            player.stop();
        }

        private void lost() {
            isPlaying = false;
            if (this == shown()) {
                notifyState(false);
            }
            if (iErrorVideoPlay < 5 && !isPause) {
                iErrorVideoPlay++;
                mHandler.removeCallbacks(retry);
                mHandler.postDelayed(retry, 3000);
            }
        }

        @Override
        public void onPlay() {
            if (isPause) {
                return;
            }
            iErrorVideoPlay = 0;
            isPlaying = true;
            if (this == shown()) {
                notifyState(true);
            }
        }

        @Override
        public void onComplete() {
            // A live stream that ends is treated like a lost one.
            lost();
        }

        @Override
        public void onError() {
            LogUtils.error(TAG, "video error:" + url);
            lost();
        }

        @Override
        public void onLoading() {
        }
    }
}
