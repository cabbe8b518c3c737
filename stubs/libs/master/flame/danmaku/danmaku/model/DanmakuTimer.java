// Stand-in for DanmakuFlameMaster (master.flame.danmaku), not the real library: written from the app's calls.
package master.flame.danmaku.danmaku.model;

/**
 * The play clock of a danmaku view, in ms.
 */
public class DanmakuTimer {

    public long currMillisecond;

    public long update(long curr) {
        long d = curr - currMillisecond;
        currMillisecond = curr;
        return d;
    }
}
