/*
 * Shows a list of banners as image pages in a ViewPager that wraps around, with an optional row of
 * points and timed paging. setInfoList copies the list. setUp rebuilds the adapter, jumps to the
 * middle of a long virtual range of pages, builds the points and starts playTask, which moves one
 * page on and posts itself again. Touch, attach and detach stop or restart the timer, and the
 * playing flag keeps startPlay from posting a second task.
 */
package com.pelrimex.view.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.xy.lib.display.DisplayUtil;
import com.pelrimex.info.BannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Image banner on a ViewPager: pages loop, play on by themselves every interval while auto play
 * is on (paused while touched), and show a row of points for the current page. The setters
 * chain; setUp() (or start()) shows the list given last.
 */
public class AdPlayBanner extends RelativeLayout {

    public enum ImageLoaderType {
        GLIDE
    }

    /** Older name of ImageLoaderType. */
    public enum LoaderType {
        GLIDE
    }

    public enum IndicatorType {
        NONE_INDICATOR, POINT_INDICATOR
    }

    public interface OnPageClickListener {
        void onPageClick(BannerInfo info, int position);
    }

    /** Older name of OnPageClickListener. */
    public interface PageClickListener {
        void onPageClick(BannerInfo info, int position);
    }

    /** Pages on each side of the start, so the loop can be swiped either way. */
    private static final int LOOP_ROUNDS = 1000;

    /**
     * Main-looper handler, so playTask runs on the UI thread that owns the pager.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewPager viewPager;
    private LinearLayout pointLayout;

    /**
     * The banner's own copy of the list; setInfoList clears and refills it, and pages read it by
     * real index.
     */
    private final List<BannerInfo> infoList = new ArrayList<>();
    private ImageLoaderType imageLoaderType = ImageLoaderType.GLIDE;
    private IndicatorType indicatorType = IndicatorType.POINT_INDICATOR;
    private OnPageClickListener onPageClickListener;
    private PageClickListener pageClickListener;
    private boolean autoPlay = true;
    /**
     * Auto play delay in ms, read each time playTask is posted, so a new value applies from the
     * next post.
     */
    private int interval = 5000;
    private int normalColor = 0x88ffffff;
    private int selectedColor = 0xffffffff;
    private int strokeColor = 0x00000000;
    /**
     * True while a playTask is scheduled or running; startPlay checks it so touches and attach
     * events do not post a second one.
     */
    private boolean playing;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            // Ends the chain by not reposting when play was stopped or there is at most one page.
            if (playing && viewPager != null && infoList.size() > 1) {
                // Starting from the middle of size * LOOP_ROUNDS pages, about size * LOOP_ROUNDS /
                // 2 steps remain before the last page.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                handler.postDelayed(this, interval);
            }
        }
    };

    public AdPlayBanner(Context context) {
        super(context);
        init(context);
    }

    public AdPlayBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdPlayBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        pointLayout = new LinearLayout(context);
        pointLayout.setOrientation(LinearLayout.HORIZONTAL);
        pointLayout.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = DisplayUtil.dp2px(8);
        addView(pointLayout, lp);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePoints();
            }
        });
    }

    public AdPlayBanner setImageLoadType(ImageLoaderType type) {
        imageLoaderType = type;
        return this;
    }

    public AdPlayBanner setImageLoader(LoaderType type) {
        // Maps by constant name, so LoaderType.GLIDE becomes ImageLoaderType.GLIDE.
        imageLoaderType = ImageLoaderType.valueOf(type.name());
        return this;
    }

    public AdPlayBanner setOnPageClickListener(OnPageClickListener listener) {
        onPageClickListener = listener;
        // Only one kind of click listener is kept; setting either one clears the other.
        pageClickListener = null;
        return this;
    }

    public AdPlayBanner setOnPageClickListener(PageClickListener listener) {
        pageClickListener = listener;
        onPageClickListener = null;
        return this;
    }

    public AdPlayBanner setAutoPlay(boolean autoPlay) {
        // Read only by startPlay, so a change takes effect at the next setUp, touch release or
        // attach.
        this.autoPlay = autoPlay;
        return this;
    }

    public AdPlayBanner setIndicatorType(IndicatorType type) {
        indicatorType = type;
        // This view's own field is what buildPoints reads at the next setUp.
        IndicatorManager.getInstance().setIndicatorType(type);
        return this;
    }

    /** Point colours: normal, current, and the ring round each point. */
    public AdPlayBanner setNumberViewColor(int normal, int selected, int stroke) {
        normalColor = normal;
        selectedColor = selected;
        strokeColor = stroke;
        // Read by updatePoints, so new colours show at the next page change or setUp.
        return this;
    }

    /** Older name of setNumberViewColor. */
    public AdPlayBanner setIndicatorColors(int normal, int selected, int stroke) {
        return setNumberViewColor(normal, selected, stroke);
    }

    /** Time between pages in ms. */
    public AdPlayBanner setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public AdPlayBanner setInfoList(List<BannerInfo> list) {
        // A null list just empties the banner; the given list is copied, so later changes to it
        // show nowhere until it is set again.
        infoList.clear();
        if (list != null) {
            infoList.addAll(list);
        }
        return this;
    }

    /** Older name of setInfoList. */
    public AdPlayBanner setData(List<BannerInfo> list) {
        return setInfoList(list);
    }

    /** Shows the pages and points, and starts auto play when it is on. */
    public void setUp() {
        // Stopping first clears playing, so startPlay below can post a fresh task for the new
        // list.
        stopPlay();
        viewPager.setAdapter(new BannerAdapter());
        int size = infoList.size();
        if (size > 1) {
            // Example: 4 banners give 4000 virtual pages, and starting at 2000, where 2000 % 4 =
            // 0, shows banner 0 with room to swipe either way.
            viewPager.setCurrentItem(size * LOOP_ROUNDS / 2, false);
        }
        // Built after the jump so the highlighted point matches the current page.
        buildPoints();
        startPlay();
    }

    /** Older name of setUp. */
    public void start() {
        setUp();
    }

    private void startPlay() {
        if (autoPlay && infoList.size() > 1 && !playing) {
            playing = true;
            handler.postDelayed(playTask, interval);
        }
    }

    private void stopPlay() {
        playing = false;
        handler.removeCallbacks(playTask);
    }

    private void buildPoints() {
        pointLayout.removeAllViews();
        // No points are shown for one page or none, or when the point style is off.
        if (indicatorType != IndicatorType.POINT_INDICATOR || infoList.size() <= 1) {
            pointLayout.setVisibility(GONE);
            return;
        }
        pointLayout.setVisibility(VISIBLE);
        int size = DisplayUtil.dp2px(6);
        int margin = DisplayUtil.dp2px(3);
        for (int i = 0; i < infoList.size(); i++) {
            View point = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            pointLayout.addView(point, lp);
        }
        // The colours come from updatePoints, so the current page is marked right away.
        updatePoints();
    }

    private void updatePoints() {
        int count = pointLayout.getChildCount();
        if (count == 0) {
            return;
        }
        // The number of points equals the list size, so the modulo gives the real page: virtual
        // page 2001 with 4 points marks point 1.
        int current = viewPager.getCurrentItem() % count;
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? selectedColor : normalColor);
            dot.setStroke(1, strokeColor);
            pointLayout.getChildAt(i).setBackground(dot);
        }
    }

    private void loadImage(ImageView imageView, BannerInfo info) {
        switch (imageLoaderType) {
            case GLIDE:
            default:
                Glide.with(getContext()).load(info.getImgUrl()).into(imageView);
                break;
        }
    }

    private void onClickPage(int position) {
        // position is the real banner index from instantiateItem, not the virtual page.
        BannerInfo info = infoList.get(position);
        if (onPageClickListener != null) {
            onPageClickListener.onPageClick(info, position);
        } else if (pageClickListener != null) {
            pageClickListener.onPageClick(info, position);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A finger on the banner pauses paging; lifting or cancelling restarts it after a
                // full interval.
                stopPlay();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startPlay();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes paging when the view returns to a window, if auto play is on and there is more
        // than one page.
        startPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending task so the handler no longer posts it once the view is detached.
        stopPlay();
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int size = infoList.size();
            // With one page or none the pager does not loop.
            return size > 1 ? size * LOOP_ROUNDS : size;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getCount is 0 for an empty list, so this runs only when there is at least one banner
            // to divide by.
            final int index = position % infoList.size();
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The real index is captured per page, so every virtual copy of a banner
                    // reports the same position.
                    onClickPage(index);
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            loadImage(imageView, infoList.get(index));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are not reused: each one that leaves the pager is removed, and a new ImageView
            // is made when it comes back.
            container.removeView((View) object);
        }
    }
}
