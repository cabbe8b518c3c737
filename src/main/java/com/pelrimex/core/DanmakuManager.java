/*
 * Drives a scrolling bullet-comment overlay. The constructor converts sizes from dp to pixels and
 * builds the DanmakuContext, and setDanmakuView then attaches a view, which starts itself once it
 * is prepared with an empty parser. sendDanmaku creates right-to-left scrolling items stamped with
 * the view's current time. An inner stuffer draws a rounded background coloured by whether the
 * item's userId is 1. The pause, resume, clear and release methods check for a null view first.
 */
package com.pelrimex.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Spanned;
import android.text.TextPaint;

import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.ObjectConverter;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.DanmuInfo;

import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * 弹幕管理
 */

public class DanmakuManager {

    private Context context;
    private IDanmakuView danmakuView;
    private DanmakuContext danmakuContext;

    private final String tag = getClass().getSimpleName();

    /**
     * The size fields hold dp values until scaleDimensions overwrites them with pixels, so every
     * later use sees pixel values.
     */
    private float textSize = 12f;
    private int padding = 7;
    private int margin = 2;
    private int cornerRadius = 15;

    /**
     * Both colours are static, so they are resolved once when the class loads and shared by all
     * instances.
     */
    private static final int systemColor = ResourceUtil.getColor2(R.color.bk_danmu_sys);
    private static final int normalColor = ResourceUtil.getColor2(R.color.bk_danmu_normal);

    // 滚动方式
    private final int scrollMode = BaseDanmaku.TYPE_SCROLL_RL;
    private final int drawMode = 1;

    public DanmakuManager(Context context) {
        this.context = context;
        // Scaling must come before configureContext, because the margin handed to setDanmakuMargin
        // has to be the pixel value.
        scaleDimensions(context);
        // mCacheStufferAdapter is a field initializer, so it is already set when configureContext
        // passes it to setCacheStuffer.
        configureContext();
    }

    private void scaleDimensions(Context context) {
        padding = DisplayUtil.dpToPx(padding);
        margin = DisplayUtil.dpToPx(margin);
        cornerRadius = DisplayUtil.dpToPx(cornerRadius);
        textSize = DisplayUtil.dpToPx(textSize);
    }

    private void configureContext() {
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(scrollMode, 3); // 滚动弹幕最大显示3行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingPair = new HashMap<Integer, Boolean>();
        // Overlap prevention is turned on for both scrolling and fixed-top items.
        overlappingPair.put(scrollMode, true);
        overlappingPair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        danmakuContext = DanmakuContext.create();
        danmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_NONE)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.8f)
                .setScaleTextSize(1f)
                .setCacheStuffer(new DanmakuCacheStuffer(), mCacheStufferAdapter)  // 绘制背景使用DanmakuCacheStuffer
                .setMaximumLines(maxLinesPair)
                .setDanmakuMargin(margin)
                .preventOverlapping(overlappingPair);
    }


    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {

        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // 重要:清理含有ImageSpan的text中的一些占用内存的资源 例如drawable
            if (danmaku.text instanceof Spanned) {
                // Replacing spanned text with a plain string drops the spans and the drawables
                // they reference.
                danmaku.text = "";
            }
        }
    };


    /**
     * Until this is called, sendDanmaku returns without adding anything, because danmakuView is
     * still null.
     */
    public void setDanmakuView(IDanmakuView dkView) {
        this.danmakuView = dkView;
        bindView();
    }


    private void bindView() {
        if (danmakuView != null) {
            danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void prepared() {
                    // Playback starts only when the view reports that preparation has finished.
                    danmakuView.start();
                }

                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {

                }

                @Override
                public void drawingFinished() {

                }
            });
        }
        danmakuView.prepare(new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                // The parser supplies no items, so everything shown on screen arrives through
                // addDanmaku.
                return new Danmakus();
            }

        }, danmakuContext);
        danmakuView.enableDanmakuDrawingCache(true);

    }

    public void pauseDanmaku() {
        // Pausing is done only when the view is prepared; before that the call does nothing.
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    public void clearDanmakus() {
        if (danmakuView != null) {
            danmakuView.clearDanmakusOnScreen();
        }
    }

    public void resumeDanmaku() {
        // Resume runs only when the view is prepared and currently paused.
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
            danmakuView.resume();
        }
    }

    public void release() {
        if (danmakuView != null) {
            danmakuView.release();
            // Nulling the field makes later calls no-ops until setDanmakuView attaches a new view.
            danmakuView = null;
        }
    }

    public void sendDanmaku(DanmuInfo danmuInfo) {
        LogUtils.error(tag, "发送弹幕");
        if (danmuInfo == null) {
            return;
        }
        if (danmakuContext == null) {
            return;
        }
        // A null result from the factory ends the call without showing anything.
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(scrollMode);
        if (danmaku == null) {
            return;
        }
        // The uid is stored as userId, and drawBackground uses it to choose between the system and
        // normal colours.
        danmaku.userId = ObjectConverter.toInt(danmuInfo.getUid());
        danmaku.isGuest = false;
        danmaku.padding = padding;
        danmaku.priority = 0;
        if (danmakuView == null) {
            return;
        }
        // Stamping the item with the view's current time makes it show at once.
        danmaku.setTime(danmakuView.getCurrentTime());
        danmaku.textSize = textSize;
        // uid 1 shows only the message. Any other uid shows "nick：say" with null parts as empty
        // strings, so nick "A" with a null say gives "A：".
        if (danmuInfo.getUid() == 1) {
            danmaku.textColor = Color.WHITE;
            danmaku.text = danmuInfo.getSay();
        } else {
            danmaku.text = (danmuInfo.getNick() == null ? "" : danmuInfo.getNick())
                    + "：" + (danmuInfo.getSay() == null ? "" : danmuInfo.getSay());
            danmaku.textColor = Color.WHITE;
        }
        // A shadow colour of 0 is fully transparent, so no text shadow is visible.
        danmaku.textShadowColor = 0;
        if (danmakuView != null) {
            danmakuView.addDanmaku(danmaku);
        }
    }


    /**
     * 绘制背景(自定义弹幕样式)
     */
    private class DanmakuCacheStuffer extends SpannedCacheStuffer {
        /**
         * A single Paint is reused for every background; its colour is set again on each draw.
         */
        final Paint paint = new Paint();


        @Override
        public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
            super.measure(danmaku, paint, fromWorkerThread);
        }

        @Override
        public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        }


        @Override
        public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
            paint.setAntiAlias(true);
            if (danmaku.userId == 1) { // 系统弹幕
                paint.setColor(systemColor);
            } else {
                paint.setColor(normalColor);
            }
            // The rectangle covers the item's measured paint size from left/top, and its corners
            // are rounded by cornerRadius pixels.
            float right = left + danmaku.paintWidth;
            float bottom = top + danmaku.paintHeight;

            RectF rectF = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        }


    }


}
