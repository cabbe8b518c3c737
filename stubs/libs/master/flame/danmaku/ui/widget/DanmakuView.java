// Stand-in for DanmakuFlameMaster (master.flame.danmaku), not the real library: written from the app's calls.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Draws the added danmaku on its canvas: scrolling ones move right to left across the view on
 * their own line, top-fixed ones stay centred at the top. The clock runs from start() and stops
 * while paused. Frames are driven from the main looper.
 */
public class DanmakuView extends View implements IDanmakuView {

    private static final long FRAME_MS = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();

    /** Added and waiting for their time or for a free line. */
    private final List<BaseDanmaku> pending = new ArrayList<>();
    /** On screen. */
    private final List<Shown> shown = new ArrayList<>();

    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private boolean drawingCache;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private long baseUptime;
    private long pausedTime;
    private float lineHeight;

    private static class Shown {
        final BaseDanmaku danmaku;
        final int line;
        final long shownAt;

        Shown(BaseDanmaku danmaku, int line, long shownAt) {
            this.danmaku = danmaku;
            this.line = line;
            this.shownAt = shownAt;
        }
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!started || paused) {
                return;
            }
            tick();
            handler.postDelayed(this, FRAME_MS);
        }
    };

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        if (parser != null) {
            IDanmakus items = parser.getDanmakus();
            if (items != null) {
                for (BaseDanmaku item : items.getItems()) {
                    addDanmaku(item);
                }
            }
        }
        prepared = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (prepared && callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
        // Only stored; drawing here never uses a bitmap cache, unlike the library, which renders
        // items into cached bitmaps when this is on.
        drawingCache = enable;
    }

    @Override
    public void start() {
        started = true;
        paused = false;
        baseUptime = SystemClock.uptimeMillis();
        handler.removeCallbacks(frame);
        handler.post(frame);
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void pause() {
        if (!started || paused) {
            return;
        }
        pausedTime = getCurrentTime();
        paused = true;
        handler.removeCallbacks(frame);
    }

    @Override
    public void resume() {
        if (!started || !paused) {
            return;
        }
        baseUptime = SystemClock.uptimeMillis() - pausedTime;
        paused = false;
        handler.post(frame);
    }

    @Override
    public void clearDanmakusOnScreen() {
        for (Shown s : shown) {
            releaseItem(s.danmaku);
        }
        shown.clear();
        // Unlike the library, where only the items now on screen are dropped and later ones still
        // appear at their time, this stub also discards every pending item.
        for (BaseDanmaku d : pending) {
            releaseItem(d);
        }
        pending.clear();
        invalidate();
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        clearDanmakusOnScreen();
        prepared = false;
        started = false;
        paused = false;
    }

    @Override
    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        if (paused) {
            return pausedTime;
        }
        return SystemClock.uptimeMillis() - baseUptime;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        if (item == null || config == null) {
            return;
        }
        if (config.scaleTextSize > 0 && item.textSize > 0) {
            item.textSize = item.textSize * config.scaleTextSize;
        }
        config.cacheStuffer.measure(item, textPaint, false);
        lineHeight = Math.max(lineHeight, item.paintHeight);
        pending.add(item);
    }

    private void releaseItem(BaseDanmaku item) {
        if (config != null) {
            config.cacheStuffer.releaseResource(item);
        }
    }

    private long durationOf(BaseDanmaku d) {
        return d.getType() == BaseDanmaku.TYPE_SCROLL_RL ? config.getScrollDuration() : DanmakuContext.BASE_DURATION;
    }

    /** Left edge of a shown item at time now. */
    private float leftOf(Shown s, long now) {
        BaseDanmaku d = s.danmaku;
        if (d.getType() != BaseDanmaku.TYPE_SCROLL_RL) {
            return (getWidth() - d.paintWidth) / 2;
        }
        float speed = (getWidth() + d.paintWidth) / durationOf(d);
        return getWidth() - (now - s.shownAt) * speed;
    }

    private void tick() {
        long now = getCurrentTime();
        timer.update(now);
        if (callback != null) {
            callback.updateTimer(timer);
        }
        boolean hadItems = !shown.isEmpty();
        Iterator<Shown> it = shown.iterator();
        while (it.hasNext()) {
            Shown s = it.next();
            if (now - s.shownAt >= durationOf(s.danmaku)) {
                it.remove();
                releaseItem(s.danmaku);
            }
        }
        Iterator<BaseDanmaku> p = pending.iterator();
        while (p.hasNext()) {
            BaseDanmaku d = p.next();
            if (d.getTime() > now) {
                continue;
            }
            int line = findLine(d, now);
            if (line < 0) {
                continue;
            }
            p.remove();
            shown.add(new Shown(d, line, now));
            if (callback != null) {
                callback.danmakuShown(d);
            }
        }
        if (hadItems && shown.isEmpty() && pending.isEmpty() && callback != null) {
            callback.drawingFinished();
        }
        invalidate();
    }

    /**
     * First line where the item fits without catching up with the one before it; -1 when none is
     * free and overlapping is prevented for its type.
     */
    private int findLine(BaseDanmaku d, long now) {
        int type = d.getType();
        float step = lineHeight + config.danmakuMargin;
        int lines = step > 0 && getHeight() > 0 ? Math.max(1, (int) (getHeight() / step)) : 1;
        Integer max = config.maximumLines.get(type);
        if (max != null && max > 0) {
            lines = Math.min(lines, max);
        }
        for (int line = 0; line < lines; line++) {
            if (lineFree(d, line, now)) {
                return line;
            }
        }
        Boolean prevent = config.overlappingPrevented.get(type);
        return prevent != null && prevent ? -1 : 0;
    }

    private boolean lineFree(BaseDanmaku d, int line, long now) {
        float width = getWidth();
        for (Shown s : shown) {
            if (s.line != line || s.danmaku.getType() != d.getType()) {
                continue;
            }
            if (d.getType() != BaseDanmaku.TYPE_SCROLL_RL) {
                return false;
            }
            float right = leftOf(s, now) + s.danmaku.paintWidth;
            if (right > width - config.danmakuMargin) {
                return false;
            }
            // a faster newcomer must not reach the older item before it has left
            float oldSpeed = (width + s.danmaku.paintWidth) / durationOf(s.danmaku);
            float newSpeed = (width + d.paintWidth) / durationOf(d);
            if (newSpeed > oldSpeed && oldSpeed > 0 && newSpeed * (right / oldSpeed) > width) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (config == null) {
            return;
        }
        long now = getCurrentTime();
        float step = lineHeight + config.danmakuMargin;
        for (Shown s : shown) {
            config.cacheStuffer.drawDanmaku(s.danmaku, canvas, leftOf(s, now), s.line * step, textPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started && !paused) {
            handler.removeCallbacks(frame);
            handler.post(frame);
        }
    }
}
