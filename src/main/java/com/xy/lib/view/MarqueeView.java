package com.xy.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

/**
 * Scrolls its single child (the notice TextView) from the right edge to the left, over and over,
 * while started. Three generations of callers name the same calls: startMarquee/start/startScroll,
 * stopMarquee/stop/stopScroll; restartScroll starts again from the right edge.
 */
public class MarqueeView extends HorizontalScrollView {

    private static final long FRAME_MS = 16;

    /** Distance moved per frame, in dp. */
    private static final float SPEED_DP = 1.5f;

    private boolean running = false;
    private float offset = 0;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            step();
            postDelayed(this, FRAME_MS);
        }
    };

    public MarqueeView(Context context) {
        super(context);
        init();
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View child = getContent();
        if (child instanceof TextView) {
            ((TextView) child).setSingleLine(true);
        }
        place();
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** Moves the text one frame to the left; once it has left the view it comes in again on the right. */
    private void step() {
        View child = getContent();
        if (child == null) {
            return;
        }
        offset += SPEED_DP * getResources().getDisplayMetrics().density;
        if (offset > getWidth() + child.getWidth()) {
            offset = 0;
        }
        place();
    }

    private void place() {
        View child = getContent();
        if (child != null) {
            child.setTranslationX(getWidth() - offset);
        }
    }

    public void startMarquee() {
        if (running) {
            return;
        }
        running = true;
        removeCallbacks(scrollTask);
        post(scrollTask);
    }

    public void stopMarquee() {
        running = false;
        removeCallbacks(scrollTask);
    }

    public void start() {
        startMarquee();
    }

    public void stop() {
        stopMarquee();
    }

    public void startScroll() {
        startMarquee();
    }

    public void stopScroll() {
        stopMarquee();
    }

    /** Back to the right edge, then scrolling. */
    public void restartScroll() {
        stopMarquee();
        offset = 0;
        place();
        startMarquee();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        place();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            removeCallbacks(scrollTask);
            post(scrollTask);
        }
    }
}
