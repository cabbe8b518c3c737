// Stand-in player control: drives the stand-in IjkVideoView, which plays nothing itself.
package com.pelrimex.media;

import android.app.Activity;
import android.widget.FrameLayout;

import com.pelrimex.listener.PlayerListener;

/**
 * Drives an IjkVideoView (a stand-in player: see that class) and passes its states to the
 * PlayerListener. The screen flags are kept for the view's owner; they do not turn the screen.
 */
public class PlayerManager {

    private final Activity activity;
    private final IjkVideoView videoView;
    private final FrameLayout container;

    private boolean fullScreenOnly;
    private boolean portraitOnly;
    private boolean fullScreen;
    private boolean live;
    private String url;

    public PlayerManager(Activity activity, IjkVideoView videoView, FrameLayout container) {
        this.activity = activity;
        this.videoView = videoView;
        this.container = container;
    }

    public void setFullScreenOnly(boolean fullScreenOnly) {
        this.fullScreenOnly = fullScreenOnly;
    }

    public void setPortraitOnly(boolean portraitOnly) {
        this.portraitOnly = portraitOnly;
    }

    public void playInFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /** "fitParent", "fillParent", "wrapContent", ... */
    public void setScaleType(String scaleType) {
        videoView.setScaleType(scaleType);
    }

    /** A live stream never completes. */
    public void live(boolean live) {
        this.live = live;
        videoView.setLive(live);
    }

    public void setPlayerStateListener(PlayerListener listener) {
        videoView.setPlayerListener(listener);
    }

    public void play(String url) {
        this.url = url;
        videoView.setVideoPath(url);
        videoView.start();
    }

    public void stop() {
        videoView.stopPlayback();
    }

    public String getUrl() {
        return url;
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }
}
