// Stand-in for DanmakuFlameMaster (master.flame.danmaku), not the real library: written from the app's calls.
package master.flame.danmaku.danmaku.model;

import java.util.List;

/**
 * A set of danmaku items.
 */
public interface IDanmakus {

    boolean addItem(BaseDanmaku item);

    int size();

    List<BaseDanmaku> getItems();
}
