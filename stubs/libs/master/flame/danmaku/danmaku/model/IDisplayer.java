// Stand-in for DanmakuFlameMaster (master.flame.danmaku), not the real library: written from the app's calls.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {

    int DANMAKU_STYLE_DEFAULT = -1;
    int DANMAKU_STYLE_NONE = 0;
}
