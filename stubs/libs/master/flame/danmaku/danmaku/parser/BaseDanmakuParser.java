// Stand-in for DanmakuFlameMaster (master.flame.danmaku), not the real library: written from the app's calls.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

/**
 * Supplies the danmaku a view starts with.
 */
public abstract class BaseDanmakuParser {

    private IDanmakus danmakus;

    protected abstract IDanmakus parse();

    /** Parses once and keeps the result. */
    public IDanmakus getDanmakus() {
        if (danmakus == null) {
            danmakus = parse();
        }
        return danmakus;
    }
}
