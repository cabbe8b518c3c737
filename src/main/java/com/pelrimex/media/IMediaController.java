package com.pelrimex.media;

import android.view.View;
import android.widget.MediaController;

/**
 * 播放控制器接口
 */
public interface IMediaController {
    /**
     * 设置锚点视图(宿主)
     *
     * @param view
     */
    void setAnchorView(View view);

    /**
     * @param enabled 使能启用
     */
    void setEnabled(boolean enabled);

    /**
     * 设置媒体播放器控制
     *
     * @param player
     */
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * 展示控制器
     */
    void show();

    /**
     * 展示控制器一段时间
     *
     * @param timeout 超时
     */
    void show(int timeout);

    /**
     * 隐藏控制器
     */
    void hide();

    /**
     * 是否显示或可以显示
     */
    boolean isShowing();

    /**
     * 显示一次, 后面自动隐藏
     *
     * @param v 播放视图
     */
    void showOnce(View v);

}
