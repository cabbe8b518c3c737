// Stand-in for DanmakuFlameMaster (master.flame.danmaku), not the real library: written from the app's calls.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {

    /**
     * Items stay in the order added, and duplicates are allowed; the library's default Danmakus
     * keeps them in a set sorted by time.
     */
    private final List<BaseDanmaku> items = new ArrayList<>();

    public Danmakus() {
    }

    @Override
    public boolean addItem(BaseDanmaku item) {
        return item != null && items.add(item);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public List<BaseDanmaku> getItems() {
        return items;
    }
}
