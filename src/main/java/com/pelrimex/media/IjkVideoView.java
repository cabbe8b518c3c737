// Stand-in player: no video engine is served, so this view only records the URL and reports player states.
package com.pelrimex.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.xy.lib.util.LogUtils;
import com.pelrimex.listener.PlayerListener;

/**
 * Stand-in player view: no video engine is available, so nothing is decoded or drawn. It records
 * the URL and reports the states a player goes through: loading on setVideoPath, playing once
 * started (an http/https/rtmp/rtsp/file URL is accepted, anything else is an error), and, unless
 * live, completed after PLAY_LENGTH_MS. All reports arrive on the main looper.
 */
public class IjkVideoView extends FrameLayout {

    private static final String TAG = "IjkVideoView";

    /** How long a recorded (not live) video "plays" before it completes. */
    public static final long PLAY_LENGTH_MS = 10000;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_COMPLETED = 4;
    private static final int STATE_ERROR = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SurfaceView surfaceView;
    private PlayerListener listener;
    private String videoPath;
    private boolean live;
    private String scaleType;
    private int state = STATE_IDLE;
    private boolean startWhenPrepared;

    private final Runnable prepareTask = new Runnable() {
        @Override
        public void run() {
            if (isPlayable(videoPath)) {
                state = STATE_PREPARED;
                if (startWhenPrepared) {
                    startPlaying();
                }
            } else {
                LogUtils.error(TAG, "cannot play " + videoPath);
                state = STATE_ERROR;
                if (listener != null) listener.onError();
            }
        }
    };

    private final Runnable completeTask = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_PLAYING) {
                state = STATE_COMPLETED;
                if (listener != null) listener.onComplete();
            }
        }
    };

    public IjkVideoView(Context context) {
        super(context);
        init(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    public String getScaleType() {
        return scaleType;
    }

    /** Drops what was playing and starts preparing the new URL. */
    public void setVideoPath(String path) {
        handler.removeCallbacks(prepareTask);
        handler.removeCallbacks(completeTask);
        videoPath = path;
        startWhenPrepared = false;
        state = STATE_PREPARING;
        if (listener != null) listener.onLoading();
        handler.post(prepareTask);
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void start() {
        if (state == STATE_PREPARED || state == STATE_COMPLETED) {
            startPlaying();
        } else if (state == STATE_PREPARING) {
            startWhenPrepared = true;
        }
    }

    public void stopPlayback() {
        handler.removeCallbacks(prepareTask);
        handler.removeCallbacks(completeTask);
        startWhenPrepared = false;
        state = STATE_IDLE;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    private void startPlaying() {
        state = STATE_PLAYING;
        if (listener != null) listener.onPlay();
        if (!live) {
            handler.postDelayed(completeTask, PLAY_LENGTH_MS);
        }
    }

    private static boolean isPlayable(String path) {
        if (path == null || path.trim().length() == 0) {
            return false;
        }
        String scheme = Uri.parse(path.trim()).getScheme();
        if (scheme == null) {
            return path.startsWith("/");
        }
        scheme = scheme.toLowerCase();
        return scheme.equals("http") || scheme.equals("https") || scheme.equals("rtmp")
                || scheme.equals("rtsp") || scheme.equals("file");
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPlayback();
        super.onDetachedFromWindow();
    }
}
