/*
 * Draws a red corner ribbon: the triangle above the view's top-left to bottom-right diagonal,
 * rounded at the top-right, with the state text turned 45 degrees inside it. onMeasure rebuilds
 * the shape from the measured size, setState stores the text and redraws, and onDraw paints only
 * while the text is non-empty.
 */
package com.pelrimex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import com.pelrimex.base.BaseView;
import com.pelrimex.common.ComUtils;
import com.pelrimex.common.LogUtils;
import com.pelrimex.common.ScreenUtils;
import com.pelrimex.common.StringUtils;
import com.pelrimex.hizhua.R;

/**
 * 机器状态View
 */
public class MachineStateViewBF extends BaseView {
    private final String TAG = "MachineStateView";
    private String stateStr;
    Path pathBk;
    Paint paintBk;
    Paint mTextPaint;
    int width, height;
    int CenterX, CenterY;
    /**
     * Side in pixels of the square holding the rounded top-right corner; the corner's radius is
     * half of it.
     */
    int angle = ScreenUtils.dip2px(10);
    Region re = new Region();

    public MachineStateViewBF(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public MachineStateViewBF(Context context) {
        this(context, null);
        initPaint();
    }

    public MachineStateViewBF(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        width = getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);

        LogUtils.e(TAG, "widthMeasureSpec:" + widthMeasureSpec + "  heightMeasureSpec:" + heightMeasureSpec);

        LogUtils.e(TAG, "width:" + width + "height:" + height);

        CenterX = width / 2;
        CenterY = height / 2;

        pathBk = new Path();

        // The path goes centre, top-left, top-right, bottom-right and back. The centre lies on the
        // diagonal, so this outlines the triangle above it.
        pathBk.moveTo(CenterX, CenterY);
        pathBk.lineTo(0, 0);
        pathBk.lineTo(width - angle, 0);

        RectF rectF = new RectF(width - angle, 0, width, angle);
        // Quarter arc from the corner square's top middle to its right middle; arcTo first adds a
        // line to the arc's start.
        pathBk.arcTo(rectF, -90, 90);

        pathBk.lineTo(width, angle);
        pathBk.lineTo(width, height);
        pathBk.lineTo(CenterX, CenterY);

        pathBk.close();
        RectF r = new RectF();
        pathBk.computeBounds(r, true);
        re.setPath(pathBk, new Region((int) r.left, (int) r.top, (int) r.right,
                (int) r.bottom));

        LogUtils.e(TAG, "CenterX" + CenterX + "   CenterY:" + CenterY);
    }

    // 初始化画笔
    private void initPaint() {
        paintBk = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBk.setColor(ComUtils.getColor(R.color.Red));
        paintBk.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(ScreenUtils.sp2px(14)); // 字体大小
        mTextPaint.setStrokeWidth(3); // 字体宽度
        mTextPaint.setColor(ComUtils.getColor(R.color.White));
    }

    private void initSize() {


    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (!StringUtils.isEmpty(stateStr)) {

            canvas.drawPath(pathBk, paintBk);

            // The anchor sits a third of the way from the centre toward the top-right corner; for
            // a 120x120 view the centre is (60,60) and the anchor (80,40).
            int FontX = CenterX + CenterX / 3;
            int FontY = CenterY - CenterY / 3;
            // Turned 45 degrees clockwise about the anchor so the text runs along the ribbon.
            canvas.rotate(45, FontX, FontY);
            this.drawText(stateStr, canvas, mTextPaint, FontX, FontY);
        }
    }

    /**
     * A null or empty string makes the next onDraw paint nothing.
     */
    public void setState(String stateStr) {
        this.stateStr = stateStr;
        invalidate();
    }

}
