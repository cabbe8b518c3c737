/*
 * Slides through a list of pictures, with the previous and next pictures drawn in slots on either
 * side of the current one. A slide moves the three rects until one full width is passed; it then
 * moves tag and calls createBanner to load the new current, previous and next drawables.
 * onTouchEvent stops the thread on a press and drags the rects with the finger. On release it
 * either reports a tap or restarts the thread to finish the swipe. onDraw paints the three slots
 * and one dot for each picture.
 */
package com.pelrimex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.pelrimex.base.BaseView;
import com.pelrimex.common.AsyncImageLoader;
import com.pelrimex.common.ImageUtils;
import com.pelrimex.common.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner that slides through pictures given as URLs or as resource ids. The thread started by
 * start() drives both auto-play and the slide after a swipe, and redraws through postInvalidate.
 * The methods that change or draw the index, the lists and the rects hold the view's lock, as the
 * thread and the UI thread share them.
 */
public class BannerViewBF extends BaseView implements Runnable, AsyncImageLoader.ImageCallback {
    private final String TAG = "BannerView";
    Context mContext = null;
    private Paint paint = null;
    /**
     * isRun keeps the slide thread looping, isTouch marks a press in progress, and isTouchUp marks
     * a released swipe that the thread should finish.
     */
    private volatile boolean isRun = false, isTouch = false, isTouchUp = false;
    /**
     * TouchUpX minus TouchDownX is the horizontal offset of the pictures during a slide. After
     * each completed slide the pair is set to 0/1 or 1/0, so its sign records the last direction
     * and auto-play keeps going that way. Before any slide both are 0, so auto-play starts
     * leftwards.
     */
    private float TouchDownX, TouchUpX, TouchDownY, TouchUpY;
    /**
     * tag is the index of the middle picture, and count counts idle 2 ms passes before an auto
     * slide. mHeight 300 is the height used until onMeasure gets an exact height or setHeight
     * changes it.
     */
    private int tag = 0, mWidth, mHeight = 300, count = 0;
    /**
     * Pixels moved per pass when finishing a swipe; auto-play moves a fixed 4.
     */
    private float step = 5;
    private boolean isUrl;
    /**
     * Left, middle and right slots, each one view width wide, placed by setRectValue.
     */
    private Rect rectl, rect, rectr;
    /**
     * Image is the current picture, rImage the next and lImage the previous; defaultImage is drawn
     * in place of any of them that is null.
     */
    private Drawable Image, defaultImage, rImage, lImage;
    private List<String> picUrls = new ArrayList<String>();
    private List<Integer> picIds = new ArrayList<Integer>();
    private AsyncImageLoader imageLoader = null;
    private onBannerClickListener listener;
    private String prompt = "";

    public BannerViewBF(Context context, AttributeSet attrs) {
        super(context, attrs);
        rectl = new Rect();
        rect = new Rect();
        rectr = new Rect();
        this.mContext = context;
        init();
    }

    public BannerViewBF(Context context) {
        super(context);
        rectl = new Rect();
        rect = new Rect();
        rectr = new Rect();
        this.mContext = context;
        init();
    }

    /**
     * mWidth starts at the display width and is replaced by the measured width in onMeasure. Both
     * lists are still empty, so the thread started here finds no pictures and ends; setData or
     * setPicIds starts it again.
     */
    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWidth = wm.getDefaultDisplay().getWidth();
        imageLoader = new AsyncImageLoader();
        createBanner();
        start();
    }

    public void setOnBannerClickListener(onBannerClickListener l) {
        this.listener = l;
    }

    /**
     * 设置显示图片地址
     *
     * @param urls
     */
    public synchronized void setData(List<String> urls) {
        isUrl = true;
        this.picUrls = urls;
        // Every new list starts over at the first picture; an empty list only resets the index and
        // neither loads nor starts the thread.
        tag = 0;
        if (picUrls.size() > 0) {
            createBanner();
            invalidate();
            start();
        }
    }

    /**
     * 设置显示图片id
     *
     * @param ids
     */
    public synchronized void setPicIds(List<Integer> ids) {
        isUrl = false;
        this.picIds = ids;
        // Same as setData, but for resource ids.
        tag = 0;
        if (picIds.size() > 0) {
            createBanner();
            invalidate();
            start();
        }
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    /**
     * Recentres the rects and loads the picture at tag and its neighbours, wrapping at both ends:
     * with 3 pictures and tag 0, the right slot gets index 1 and the left slot gets index 2. Does
     * nothing while the active list is empty.
     */
    private void createBanner() {
        if (isUrl) {
            if (picUrls.size() > 0) {
                setRectValue(0);
                Image = imageLoader.loadDrawable(picUrls.get(tag), this);
                int index = (tag + 1) % picUrls.size();
                rImage = imageLoader.loadDrawable(picUrls.get(index), this);

                index = tag - 1 < 0 ? picUrls.size() - 1 : tag - 1;
                lImage = imageLoader.loadDrawable(picUrls.get(index), this);
            }
        } else {
            if (picIds.size() > 0) {
                setRectValue(0);
                Image = ImageUtils.getDrawable(mContext, picIds.get(tag));
                int index = (tag + 1) % picIds.size();
                rImage = ImageUtils.getDrawable(mContext, picIds.get(index));

                index = tag - 1 < 0 ? picIds.size() - 1 : tag - 1;
                lImage = ImageUtils.getDrawable(mContext, picIds.get(index));
            }
        }
    }

    /**
     * Puts the middle slot at x offset t and the other slots one width to each side: t = 0 centres
     * the current picture, and t = -mWidth shows the next one fully.
     */
    private void setRectValue(int t) {
        rectl.set(t - mWidth, 0, t, mHeight);
        rect.set(t, 0, mWidth + t, mHeight);
        rectr.set(mWidth + t, 0, mWidth + t + mWidth, mHeight);
    }

    /**
     * 开始播放
     */
    public void start() {
        // A new thread starts only while isRun is clear; stop() clears it, and the loop in run()
        // ends on its next pass.
        if (!isRun) {
            isRun = true;
            new Thread(this).start();
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        // Besides ending the thread, snaps the rects back so that a half-done slide is not left on
        // screen.
        isRun = false;
        setRectValue(0);
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    /**
     * The slide thread holds the view and its context, so it ends when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    /**
     * 设置播放步长
     *
     * @param step
     */
    public void setMoveStep(float step) {
        // Non-positive values are ignored. This speed only applies to the slide that finishes a
        // swipe.
        if (step > 0) {
            this.step = step;
        }
    }

    /**
     * @param mHeight the mHeight to set
     */
    public void setHeight(int mHeight) {
        // Non-positive heights keep the old value, and an EXACTLY height spec in onMeasure
        // overrides this one.
        if (mHeight > 0) {
            this.mHeight = mHeight;
        }
        requestLayout();
    }

    /**
     * 设置默认图片
     *
     * @param defaultImage
     */
    public void setDefaulImage(Drawable defaultImage) {
        this.defaultImage = defaultImage;
    }

    /**
     * Called once per pass of run(). Moves the pictures left by 4 or by step pixels. Once they
     * have travelled more than one width, the next picture becomes current (tag wraps to 0 after
     * the last) and createBanner recentres. The flags and idle count are reset so auto-play waits
     * again. Example: with mWidth 1080, an auto slide starts from TouchDownX 1 and TouchUpX 0 and
     * ends when TouchUpX drops below -1079, after 270 moves of 4.
     */
    private synchronized void SlideToLeft(boolean Auto) {
        if (Auto) {
            TouchUpX -= 4;
        } else {
            TouchUpX -= step;
        }
        if (TouchUpX < TouchDownX - mWidth) {
            setRectValue(-mWidth);
            postInvalidate();
            tag++;
            if (isUrl) {
                tag %= picUrls.size();
            } else {
                tag %= picIds.size();
            }
            createBanner();
            isTouchUp = false;
            isTouch = false;
            TouchUpX = 0;
            TouchDownX = 1;
            count = 0;
        } else {
            int t = (int) (TouchUpX - TouchDownX);
            setRectValue(t);
            postInvalidate();
        }
    }

    /**
     * Mirror of SlideToLeft: moves right and, past one width, makes the previous picture current,
     * wrapping from 0 to the last index. TouchUpX is then left above TouchDownX, so auto-play
     * keeps going right.
     */
    private synchronized void SlideToRight(boolean Auto) {
        if (Auto) {
            TouchUpX += 4;
        } else {
            TouchUpX += step;
        }
        if (TouchUpX > TouchDownX + mWidth) {
            setRectValue(mWidth);
            postInvalidate();
            tag--;
            if (isUrl) {
                if (tag < 0) {
                    tag = picUrls.size() - 1;
                }
            } else {
                if (tag < 0) {
                    tag = picIds.size() - 1;
                }
            }
            createBanner();
            isTouchUp = false;
            isTouch = false;
            TouchUpX = 1;
            TouchDownX = 0;
            count = 0;
        } else {
            int t = (int) (TouchUpX - TouchDownX);
            setRectValue(t);
            postInvalidate();
        }
    }

    /**
     * A null drawable is replaced by defaultImage; with neither, the slot keeps the background
     * colour.
     */
    private void drawBanner(Drawable image, Canvas canvas, Rect rect) {
        if (image != null) {
            image.setBounds(rect);
            image.draw(canvas);
        } else {
            if (defaultImage != null) {
                defaultImage.setBounds(rect);
                defaultImage.draw(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width always follows the spec size. Height takes the spec only when it is EXACTLY,
        // otherwise it keeps mHeight, falling back to 200 dp when that is not positive.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            mHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        if (mHeight <= 0) {
            mHeight = dip2px(200);
        }
        setMeasuredDimension(mWidth, mHeight);
        LogUtils.e(TAG, "mWidth:" + mWidth + "  mHeight" + mHeight);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.parseColor("#dde6e3"));
        // With no pictures and a default image, draws the prompt, then the default image over the
        // whole view, and skips the dots. Without a default image it falls through and draws the
        // three slots.
        if (isUrl) {
            if (picUrls.size() <= 0 && defaultImage != null) {
                paint.setColor(Color.parseColor("#666666"));
                paint.setTextSize(20);
                canvas.drawText(prompt, mWidth / 2 - paint.measureText(prompt) / 2, mHeight / 2 + 10, paint);
                defaultImage.setBounds(0, 0, mWidth, mHeight);
                LogUtils.e(TAG, "mWidth:" + mWidth + "  mHeight" + mHeight);
                defaultImage.draw(canvas);
                return;
            }
        } else {
            if (picIds.size() <= 0 && defaultImage != null) {
                paint.setColor(Color.parseColor("#666666"));
                paint.setTextSize(20);
                canvas.drawText(prompt, mWidth / 2 - paint.measureText(prompt) / 2, mHeight / 2 + 10, paint);
                defaultImage.setBounds(0, 0, mWidth, mHeight);
                LogUtils.e(TAG, "mWidth:" + mWidth + "  mHeight" + mHeight);
                defaultImage.draw(canvas);
                return;
            }
        }
        drawBanner(Image, canvas, rect);
        drawBanner(rImage, canvas, rectr);
        drawBanner(lImage, canvas, rectl);

        // Dots are 30 px apart and the row is centred. With 3 pictures and mWidth 1080, mstartX is
        // 540 - 82/2 = 499, so the dots fall at 510, 540 and 570; the dot at tag is white.
        int count = 0;
        if (isUrl) {
            count = picUrls.size();
        } else {
            count = picIds.size();
        }
        float mstartX = count * 30 - 8;
        mstartX = mWidth / 2 - mstartX / 2;
        for (int i = 0; i < count; i++) {
            if (i == tag) {
                paint.setColor(Color.rgb(255, 255, 255));
            } else {
                paint.setColor(Color.parseColor("#b1b1b1"));
            }
            canvas.drawCircle(mstartX + (i * 30) + +11, mHeight - 15, dip2px(3), paint);
        }

    }

    @Override
    public void run() {
        try {

            // Each pass sleeps 2 ms, and an empty active list ends the thread. While a finger is
            // down nothing moves until a swipe is released, which is then finished at step pixels
            // per pass. With no touch, 2000 idle passes (at least about 4 s) go by before an auto
            // slide. The slide then moves on each pass until it completes and resets count.
            while (isRun) {
                if (isUrl) {
                    if (picUrls.size() <= 0) {
                        isRun = false;
                        break;
                    }
                } else {
                    if (picIds.size() <= 0) {
                        isRun = false;
                        break;
                    }
                }
                Thread.sleep(2);
                if (isTouch) {
                    count = 0;
                    if (isTouchUp) {
                        if (TouchUpX > TouchDownX) {
                            SlideToRight(false);
                        } else {
                            SlideToLeft(false);
                        }
                    }
                } else {
                    if (count < 2000) {
                        count++;
                        continue;
                    }
                    if (TouchUpX > TouchDownX) {
                        SlideToRight(true);
                    } else {
                        SlideToLeft(true);
                    }
                }

            }
        } catch (Exception e) {
            // Any exception, such as an interrupt during sleep, ends the thread with isRun
            // cleared, so start() can launch a new one.
            isRun = false;
        }
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        // A press stops the thread so that auto-play does not move the pictures during the drag,
        // and recentres them.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouch = true;
            TouchDownX = event.getX();
            TouchDownY = event.getY();
            stop();
            setRectValue(0);
            postInvalidate();
        } else {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The pictures follow the finger, offset by its distance from the press point.
                int n = (int) (event.getX() - TouchDownX);
                setRectValue(n);
                postInvalidate();
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // With no pictures, a release reports click(-1) and returns false.
                if (isUrl) {
                    if (picUrls.size() <= 0) {
                        isTouch = false;
                        if (listener != null) {
                            listener.click(-1);
                        }
                        return false;
                    }
                } else {
                    if (picIds.size() <= 0) {
                        isTouch = false;
                        if (listener != null) {
                            listener.click(-1);
                        }
                        return false;
                    }
                }
                TouchUpX = event.getX();
                TouchUpY = event.getY();
                // Under 10 px horizontally, or more vertical than horizontal movement, counts as a
                // tap. The picture snaps back, and the click is sent only if the finger did not
                // move 10 px or more vertically.
                if (Math.abs(TouchUpX - TouchDownX) < 10 || Math.abs(TouchUpX - TouchDownX) < Math.abs(TouchUpY - TouchDownY)) {
                    setRectValue(0);
                    postInvalidate();
                    isTouch = false;
                    if (Math.abs(TouchUpY - TouchDownY) < 10) {
                        if (listener != null) {
                            listener.click(tag);
                        }
                    }
                } else {
                    // A swipe is left to the thread, which slides on from the release offset in
                    // the swipe direction.
                    isTouchUp = true;
                }
                // Restarts the thread after a tap as well, so auto-play resumes.
                start();
            }
        }
        return true;
    }

    /**
     * Receives the index of the tapped picture, or -1 when there are none.
     */
    public interface onBannerClickListener {
        void click(int pos);
    }

    /**
     * Left empty: createBanner uses only the drawables that loadDrawable returns.
     */
    @Override
    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
    }

}
