// Stand-in for DanmakuFlameMaster (master.flame.danmaku), not the real library: written from the app's calls.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

    void setCallback(DrawHandler.Callback callback);

    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    void enableDanmakuDrawingCache(boolean enable);

    void start();

    boolean isPrepared();

    boolean isPaused();

    void pause();

    void resume();

    void clearDanmakusOnScreen();

    void release();

    long getCurrentTime();

    void addDanmaku(BaseDanmaku item);
}
