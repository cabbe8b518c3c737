/*
 * Draws a round control made of an outer ring, a gradient progress arc running clockwise from 12
 * o'clock in proportion to curProcess over maxProcess, a dot at the arc's end, four quarter
 * buttons split by diagonal spokes with arrows, and a two-digit number in a center disc. onMeasure
 * derives all geometry (center, ring and inner radii, the four quarter Regions) and then calls
 * initDrawables to place the arrows and spoke points, so onDraw depends on a measure pass having
 * run. onTouchEvent hit-tests the quarter Regions, reports presses to OnTouchButtonListener and
 * stores the pressed quarter in touchState, which onDraw reads to fill that quarter. Progress
 * setters recompute sweepAngle and the dot position through updateSweep before invalidating, and
 * settings are saved and restored through a Bundle.
 */
package com.pelrimex.view.circleseekbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.xy.Base.BaseView;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.BitmapUtils;
import com.pelrimex.hizhua.R;

/**
 * Wheel circular progress bar
 */
public class MachineOperateView extends BaseView {

    /**
     * The smaller of the measured width and height, set in onMeasure; ring width and the pointer
     * math scale from it.
     */
    int viewSize;

    /**
     * Center of the whole measured area, set in onMeasure; every circle, arc and Region is built
     * around it.
     */
    float centerX;
    float centerY;

    /**
     * Degrees of progress arc measured clockwise from 12 o'clock, curProcess / maxProcess * 360,
     * so 0 to 360 while curProcess stays within 0..maxProcess.
     */
    private double sweepAngle;
    /**
     * Position of the dot at the end of the progress arc, derived from sweepAngle in
     * updatePointer.
     */
    private float pointerX;
    private float pointerY;

    float diameter;//扫过的圆弧直径
    /**
     * Inner radius: wheelRadius minus half the ring stroke, i.e. the inner edge of the ring.
     * wheelRect bounds this circle, and the white disc, quarter Regions and highlight arcs all use
     * it.
     */
    float radius;
    /**
     * Radius of the ring stroke's center line; the outer ring, progress arc and dot all sit on
     * this circle.
     */
    float wheelRadius;
    RectF wheelRect;

    /**
     * Points on the inner circle at 45, 135, 225 and 315 degrees in canvas angles, where 0 is to
     * the right and angles grow clockwise because y points down; they stay null until
     * initDrawables runs.
     */
    float[] point225;
    float[] point45;
    float[] point135;
    float[] point315;

    // Four interception regions of operation
    Region topRegion = new Region();
    /**
     * Like topRegion, these stay empty until onMeasure sets their paths, so a touch before the
     * first measure matches no quarter.
     */
    Region bottomRegion = new Region();
    Region leftRegion = new Region();
    Region rightRegion = new Region();
    /**
     * Set to radius / 3 in initDrawables; it sizes the center ring and disc and, through onDraw,
     * the text size.
     */
    float centerRingRadius;//内部圆环

    private Paint unreachedPaint;
    private Paint reachedPaint;
    private Paint reachedFillPaint;
    private Paint pointerPaint;
    private Paint wheelBackgroundPaint;
    private Paint touchPaint;
    private Paint textPaint;
    private Paint spokePaint;
    private Paint centerRingPaint;
    private Paint centerPaint;

    // Current process  max process
    private int maxProcess;
    private int curProcess;
    /**
     * Number drawn in the center; negative values show as "00" and values below 10 get a leading
     * zero.
     */
    private int time =0;
    // Color of filling part
    private int reachedColor;
    // Unfilled portion
    private int unreachedColor;
    // Width of filling part
    private float reachedWidth;
    // The width of unfilled part
    private float unreachedWidth;
    // Whether the end of reached portion is round
    private boolean reachedCornerRound;
    // The color of pointer
    private int pointerColor;
    // Pointer radius
    private float pointerRadius;
    /**
     * X and y offset of the shadows set by setWheelShadow and setPointerShadowRadius, read from a
     * dimension in initPaints.
     */
    private float shadowOffset;

    private Drawable centerDrawable;
    /**
     * Arrows of the direction buttons
     */
    private Drawable arrowTopDrawable, arrowBottomDrawable, arrowLeftDrawable, arrowRightDrawable;

    /**
     * 划过的区域 渐变效果shader
     */
    Shader touchGradient = null;
    /**
     * 已转过的进度区域颜色渐变效果shader
     */
    Shader sweepGradient = null;
    /**
     * Told the progress value after setCurProcess and after a state restore.
     */
    private OnProgressChangeListener progressListener;
    /**
     * Told of quarter presses and releases; while it is null, presses change no touchState and
     * draw no highlight.
     */
    private OnTouchButtonListener touchButtonListener;

    private boolean pointerShadow;
    private boolean wheelShadow;
    private float wheelShadowRadius;
    private float pointerShadowRadius;
    /**
     * When true, onDraw renders the outer ring once into wheelBitmap and then copies that bitmap
     * each frame; it defaults to the wheelShadow setting.
     */
    private boolean wheelHasCache;
    /**
     * A null wheelCanvas tells onDraw the ring cache must be rebuilt; setWheelShadow nulls it to
     * force that.
     */
    private Canvas wheelCanvas;
    private Bitmap wheelBitmap;
    /**
     * When false, onTouchEvent consumes every event without hit-testing or calling the listener.
     */
    private boolean wheelCanTouch;
    private boolean scrollOnlyOneCircle;
    /**
     * Quarter currently pressed; onDraw fills that quarter, and UnTouch draws no highlight.
     */
    private TouchState touchState = TouchState.UnTouch;
    private enum TouchState {
        UnTouch, onTop, onBottom, onLeft, onRight
    }

    /**
     * Receives the view and its curProcess value.
     */
    public interface OnProgressChangeListener {
        void onProgressChanged(MachineOperateView seekbar, int progress);
    }
    /**
     * Direction callbacks fire when a press lands in or slides into a quarter; onTouchRelease
     * fires on up or cancel, or when touch is turned off mid-press.
     */
    public interface OnTouchButtonListener {
        void onTopTouch();
        void onLeftTouch();
        void onBottomTouch();
        void onRightTouch();
        void onTouchRelease();
    }

    /**
     * Chains to the three-argument constructor with no attributes.
     */
    public MachineOperateView(Context context) {
        this(context, null);
    }

    public MachineOperateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes must be read before initPaints, which copies the colors and flags they set;
     * stroke widths are still zero here and get their real values once onMeasure runs.
     */
    public MachineOperateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        prepare();
        readAttributes(attrs, defStyleAttr);
        // Make the padding consistent
        equalizePadding();
        initPaints();
    }

    private void prepare() {
    }

    /**
     * Builds every Paint from the current fields; onRestoreInstanceState calls it again so
     * restored colors and widths take effect. The ring color comes from a resource rather than
     * unreachedColor.
     */
    private void initPaints() {
        enableSoftwareLayer();

        shadowOffset = resolveDimension(R.dimen.def_shadow_offset);

        // outside circle(unreached)
        unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unreachedPaint.setColor(resolveColor(R.color.operate_unreached));
        unreachedPaint.setStyle(Paint.Style.STROKE);
        // On the constructor call unreachedWidth is still zero; initDrawables sets the real width
        // after measuring.
        unreachedPaint.setStrokeWidth(unreachedWidth);
        unreachedPaint.setShadowLayer(DisplayUtil.dpToPx(20), 0,0, resolveColor(R.color.shadow));

        // time arc (reached 时间弧颜色)
        reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        reachedPaint.setColor(reachedColor);
        reachedPaint.setStyle(Paint.Style.STROKE);
        reachedPaint.setStrokeWidth(reachedWidth);
        // begin with round cap
        if (reachedCornerRound) {
            reachedPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        // pointer
        pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerPaint.setColor(pointerColor);
        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setShadowLayer(1, 0, 0, Color.GRAY);

        // reached fill
        reachedFillPaint = new Paint(reachedPaint);
        reachedFillPaint.setStyle(Paint.Style.FILL);

        // wheel background
        wheelBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wheelBackgroundPaint.setStyle(Paint.Style.FILL);
        wheelBackgroundPaint.setColor(Color.WHITE);

        // touch background
        touchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        touchPaint.setStyle(Paint.Style.FILL);
        touchPaint.setColor(Color.RED);

        // 内部文字
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Placeholder size; onDraw resets it to four fifths of centerRingRadius before each text
        // draw.
        textPaint.setTextSize(40);
        textPaint.setStrokeWidth(3);
        textPaint.setColor(Color.RED);

        // spoke
        spokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        spokePaint.setColor(ResourceUtil.getColor2(R.color.bk_machine_line));
        spokePaint.setStrokeWidth(DisplayUtil.dpToPx(1));

        // center ring
        centerRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerRingPaint.setColor(resolveColor(R.color.bk_machine_line));
        centerRingPaint.setStyle(Paint.Style.STROKE);
        centerRingPaint.setStrokeWidth(DisplayUtil.dpToPx(1));

        // center
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(Color.WHITE);
        centerPaint.setStyle(Paint.Style.FILL);

    }

    /**
     * Reads the styleable attributes with defaults: max 100, cur 0, round cap on, shadows off,
     * touch on.
     */
    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.MachineOperateView, defStyleAttr, 0);

        // max process
        maxProcess = typedArray.getInt(R.styleable.MachineOperateView_max,
                100);

        // 已转过的时间
        curProcess = typedArray.getInt(R.styleable.MachineOperateView_cur,
                0);
        // Only the upper bound is clamped; a negative value passes through unchanged.
        if (curProcess > maxProcess) {
            curProcess=maxProcess;
        }
        reachedColor = typedArray.getColor(
                R.styleable.MachineOperateView_reached_color,
                resolveColor(R.color.def_reached_color));
        unreachedColor = typedArray.getColor(
                R.styleable.MachineOperateView_unreached_color,
                resolveColor(R.color.def_wheel_color));
        // round reached
        reachedCornerRound = typedArray.getBoolean(
                R.styleable.MachineOperateView_reached_corner_round, true);

        // pointer
        pointerColor = typedArray.getColor(
                R.styleable.MachineOperateView_pointer_color,
                resolveColor(R.color.def_pointer_color));

        // wheel
        wheelShadow = typedArray.getBoolean(
                R.styleable.MachineOperateView_wheel_shadow, false);
        if (wheelShadow) {
            // The shadow radius is read only when the shadow flag is set, otherwise it stays 0.
            wheelShadowRadius = typedArray.getDimension(R.styleable.MachineOperateView_wheel_shadow_radius,
                    resolveDimension(R.dimen.def_shadow_radius));
        }

        // pointer
        pointerShadow = typedArray.getBoolean(R.styleable.MachineOperateView_pointer_shadow, false);
        if (pointerShadow) {
            pointerShadowRadius = typedArray.getDimension(R.styleable.MachineOperateView_pointer_shadow_radius,
                    resolveDimension(R.dimen.def_shadow_radius));
        }

        // cache wheel
        wheelHasCache = typedArray.getBoolean(
                R.styleable.MachineOperateView_wheel_has_cache, wheelShadow);

        // touchable
        wheelCanTouch = typedArray.getBoolean(
                R.styleable.MachineOperateView_wheel_can_touch, true);

        scrollOnlyOneCircle = typedArray.getBoolean(
                R.styleable.MachineOperateView_wheel_only_one_circle,
                false);
        // shadow
        if (pointerShadow | wheelShadow) {
            enableSoftwareLayer();
        }

        typedArray.recycle();
    }

    /**
     * In order to consistency, unify all the padding values using the max value
     */
    private void equalizePadding() {
        // Takes the largest padding of all sides; e.g. left 8, top 16, others 0 gives 16 on every
        // side.
        int max = Math.max(getPaddingLeft(), getPaddingTop());
        max = Math.max(max, getPaddingRight());
        max = Math.max(max, getPaddingBottom());
        // getPaddingStart and getPaddingEnd exist only from API 17, so they join the maximum only
        // there.
        if (Build.VERSION.SDK_INT >= 17) {
            int start = getPaddingStart();
            int end = getPaddingEnd();

            max = Math.max(max, start);
            max = Math.max(max, end);
        }
        setPadding(max, max, max, max);
    }

    /**
     * Runs at the end of onMeasure because every position here depends on centerX, centerY and
     * radius.
     */
    private void initDrawables() {
        centerDrawable = BitmapUtils.getDrawable3(getContext(), R.drawable.img_operate_circle_center);
        // The center image gets two thirds of the inner radius, e.g. 173 for radius 260.
        layoutDrawable(centerDrawable,centerX,centerY,radius*2/3,radius*2/3);

        // With radius 240, each arrow sits 160 from the center (240 - 80) along its axis and is
        // given size 60.
        float d = radius - radius / 3;// arrow to center
        float d2 = radius / 4;// arrow size

        arrowTopDrawable = BitmapUtils.getDrawable3(getContext(), R.drawable.img_operate_arrow_top);
        layoutDrawable(arrowTopDrawable,centerX, centerY - d, d2,d2 );

        arrowBottomDrawable = BitmapUtils.getDrawable3(getContext(), R.drawable.img_operate_arrow_bottom);
        layoutDrawable(arrowBottomDrawable,centerX, centerY + d,d2,d2);

        arrowLeftDrawable = BitmapUtils.getDrawable3(getContext(), R.drawable.img_operate_arrow_left);
        layoutDrawable(arrowLeftDrawable,centerX - d, centerY,d2,d2);

        arrowRightDrawable = BitmapUtils.getDrawable3(getContext(), R.drawable.img_operate_arrow_right);
        layoutDrawable(arrowRightDrawable,centerX + d, centerY,d2,d2);

        //点
        point45 = polarPoint(centerX, centerY, radius, 45);
        // 45 and 225 degrees are opposite each other, as are 135 and 315, so each spoke drawn
        // between them passes through the center and splits the quarters.
        point135 = polarPoint(centerX, centerY, radius, 135);
        point225 = polarPoint(centerX, centerY, radius, 225);
        point315 = polarPoint(centerX, centerY, radius, 315);

        // The paints were built before measuring with zero widths; this applies the widths
        // onMeasure just computed.
        reachedPaint.setStrokeWidth(reachedWidth);
        unreachedPaint.setStrokeWidth(unreachedWidth);

        centerRingRadius = radius / 3;//内部圆环

    }

    @TargetApi(Build.VERSION_CODES.M)
    private int resolveColor(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getContext().getColor(id);
        } else {
            return ContextCompat.getColor(getContext(), id);
        }
    }

    private float resolveDimension(int id) {
        return getResources().getDimension(id);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Use the smaller side as the view size
        int measuredHeightSize = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int measuredWidthSize = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Layout may give a rectangle; all circle geometry fits the smaller side.
        viewSize = Math.min(measuredWidthSize, measuredHeightSize);

        setMeasuredDimension(measuredWidthSize, measuredHeightSize);
        // Ring width scales with size: a 570 px view gets a 20 px ring.
        unreachedWidth = viewSize * 20.0F / 570;
        reachedWidth = unreachedWidth;
        // For a 570 px view, (20 + 10) / 2 gives a dot radius of 15.
        pointerRadius = (unreachedWidth + 10) / 2;

        float d;
        // d is the diameter of the ring's center line: smaller side minus padding on both sides
        // minus half the stroke. E.g. 600 x 570 with padding 10: viewSize 570, width 20, d = 570 -
        // 20 - 10 = 540, so wheelRadius 270 and radius 260.
        if (measuredWidthSize > measuredHeightSize){
            d = viewSize - getPaddingTop() * 2 - unreachedWidth/2;
        }else {
            d = viewSize - getPaddingLeft() * 2 - unreachedWidth/2;
        }
        // Integer division before widening to float, so an odd size such as 601 gives 300.
        centerX = measuredWidthSize / 2;
        centerY = measuredHeightSize / 2;

        wheelRadius = d / 2;
        // updateSweep needs viewSize, center and wheelRadius, so it must come after they are set
        // here.
        updateSweep();
        diameter = viewSize - getPaddingBottom() *2 - unreachedWidth * 2;
        radius = wheelRadius - unreachedWidth / 2;
        wheelRect = new RectF(centerX - radius,
                centerY - radius,
                centerX + radius,
                centerY + radius);
        // Offset of a 45-degree point on the inner circle along both axes, radius / sqrt(2); about
        // 183.8 for radius 260.
        float z = (float) Math.sqrt(radius * radius / 2);

        Region region = new Region((int)wheelRect.left,(int)wheelRect.top,(int)wheelRect.right,(int)wheelRect.bottom);

        // define interception region，right
        Path rightPath = new Path();
        // Builds a pie slice from the center covering the right quarter, the arc running clockwise
        // from -45 to 45 degrees.
        rightPath.moveTo(centerX,centerY);
        rightPath.lineTo(centerX+z,centerY-z);
        rightPath.addArc(wheelRect, -45, 90);
        rightPath.lineTo(centerX,centerY);
        RectF rf_right = new RectF();
        rightPath.computeBounds(rf_right, true);
        // Region.setPath needs a clip; using the path's own bounds keeps all of the slice,
        // converted to pixels for contains().
        rightRegion.setPath(rightPath, new Region((int)rf_right.left,(int)rf_right.top,(int)rf_right.right,(int)rf_right.bottom));


        // bottom
        Path bottomPath = new Path();
        // Bottom quarter slice, arc from 45 to 135 degrees.
        bottomPath.moveTo(centerX,centerY);
        bottomPath.lineTo(centerX+z,centerY+z);
        bottomPath.addArc(wheelRect, 45, 90);
        bottomPath.lineTo(centerX,centerY);
        RectF rf_bottom = new RectF();
        bottomPath.computeBounds(rf_bottom, true);
        bottomRegion.setPath(bottomPath, new Region((int)rf_bottom.left,(int)rf_bottom.top,(int)rf_bottom.right,(int)rf_bottom.bottom));

        // left
        Path leftPath = new Path();
        // Left quarter slice, arc from 135 to 225 degrees.
        leftPath.moveTo(centerX,centerY);
        leftPath.lineTo(centerX-z,centerY+z);
        leftPath.addArc(wheelRect, 135, 90);
        leftPath.lineTo(centerX,centerY);
        RectF rf_left = new RectF();
        leftPath.computeBounds(rf_left, true);
        leftRegion.setPath(leftPath, new Region((int)rf_left.left,(int)rf_left.top,(int)rf_left.right,(int)rf_left.bottom));

        // top
        Path topPath = new Path();
        // Top quarter slice, arc from 225 to 315 degrees.
        topPath.moveTo(centerX,centerY);
        topPath.lineTo(centerX-z,centerY+z);
        topPath.addArc(wheelRect, 225, 90);
        topPath.lineTo(centerX,centerY);
        RectF rf_top = new RectF();
        topPath.computeBounds(rf_top, true);
        topRegion.setPath(topPath, new Region((int)rf_top.left,(int)rf_top.top,(int)rf_top.right,(int)rf_top.bottom));

        // Places arrows, spoke points and stroke widths from the geometry just computed.
        initDrawables();
    }

    /**
     * Draw order sets layering: ring, white inner disc, spokes, progress arc, highlighted quarter,
     * arrows, dot, center ring, center disc, text. The highlight covers the spokes, but the arrows
     * stay visible above it.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (wheelHasCache) {
            if (wheelCanvas == null) {
                // The cache is built lazily on the first draw at the view's current size and
                // rebuilt only after wheelCanvas is nulled.
                cacheWheel(centerX, centerY, wheelRadius);
            }
            canvas.drawBitmap(wheelBitmap, 0, 0, null);
        } else {
            // outside circle
            canvas.drawCircle(
                    centerX, centerY,
                    wheelRadius,
                    unreachedPaint);
        }

        //绘制中心白色圆
        canvas.drawCircle(
                centerX, centerY,
                radius,
                wheelBackgroundPaint);

        /**
         * Draw spoke lines
         */
        if(point225 !=null && point45 !=null && point135!= null && point315 != null){
            // Spokes are skipped until initDrawables has computed the four points.
            canvas.drawLine(point225[0],point225[1],point45[0],point45[1],spokePaint);
            canvas.drawLine(point135[0],point135[1],point315[0],point315[1],spokePaint);

        }

        /* 绘制运行弧
         * reached arc 时间圆弧
         */
        if (sweepGradient == null) {
            // Made once on the first draw. A SweepGradient begins at 3 o'clock; rotating it -90
            // degrees about the center puts the start color at 12 o'clock, where the arc begins.
            int[] colors = new int[]{resolveColor(R.color.operate_reached_start), resolveColor(R.color.operate_reached_end)};
            sweepGradient = new SweepGradient(centerX, centerY, colors, null);
            Matrix matrix = new Matrix();
            matrix.setRotate(-90,centerX, centerY);
            sweepGradient.setLocalMatrix(matrix);
            reachedPaint.setShader(sweepGradient);
        }
        // Starts at -90 degrees (12 o'clock) and sweeps clockwise; e.g. cur 25 of max 100 gives 90
        // degrees, ending at 3 o'clock. useCenter is false, so only the stroke is drawn.
        canvas.drawArc(new RectF(centerX - wheelRadius, centerY - wheelRadius, centerX + wheelRadius, centerY + wheelRadius), -90,
                (float) sweepAngle, false,
                reachedPaint);

        /**
         * 绘制划过的区域状态
         */
        //创建一个RadialGradient对象
        if (touchGradient == null) {
            // Made once on the first draw; the first color sits at the center and the second at
            // the inner circle's edge.
            touchGradient = new RadialGradient(centerX, centerY, radius + 1,
                    new int[] {resolveColor(R.color.operate_touch_end),  resolveColor(R.color.operate_touch_start)},
                    null, Shader.TileMode.REPEAT);

            touchPaint.setShader(touchGradient);
        }
        // Angles match the Region slices built in onMeasure; UnTouch matches no case, so nothing
        // is filled.
        switch (touchState) {
            case onTop:
                canvas.drawArc(wheelRect, 225, 90, true, touchPaint);
                break;
            case onRight:
                canvas.drawArc(wheelRect, -45, 90, true, touchPaint);
                break;
            case onBottom:
                canvas.drawArc(wheelRect, 45, 90, true, touchPaint);
                break;
            case onLeft:
                canvas.drawArc(wheelRect, 135, 90, true, touchPaint);
                break;

        }
//The operating instruction is drawn here
        arrowTopDrawable.draw(canvas);
        arrowBottomDrawable.draw(canvas);
        arrowLeftDrawable.draw(canvas);
        arrowRightDrawable.draw(canvas);

        /**
         * 画运行的圆点
         */
        canvas.drawCircle(pointerX, pointerY, pointerRadius, pointerPaint);

        /**
         * 绘制内部圆环
         */
        // draw center ring
        canvas.drawCircle(centerX, centerY, centerRingRadius, centerRingPaint);
        // draw center circle
        canvas.drawCircle(centerX, centerY, centerRingRadius-DisplayUtil.dpToPx(1), centerPaint);

        /**
         * 绘制圆中文字 钟数值
         */
        String drawContent = time < 0 ? "00" : time < 10 ? "0"+time : time+"";
        // The text scales with the center ring; e.g. ring radius 86.7 gives size about 69. The
        // string reads "07" for 7, "12" for 12 and "00" for -3.
        textPaint.setTextSize(centerRingRadius * 4 / 5);

        drawCenterText(drawContent,canvas,textPaint,centerX,centerY);

    }

    /**
     * Cache the outside circle in a bitmap
     */
    private void cacheWheel(float cenX, float cenY, float wheelRadius) {
        // The bitmap covers the full view so the ring can be drawn at the same coordinates as on
        // the view canvas.
        wheelBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        wheelCanvas = new Canvas(wheelBitmap);
        wheelCanvas.drawCircle(cenX, cenY, wheelRadius, unreachedPaint);
    }

    /**
     * Maps touches to quarters; every handled action returns true so the view keeps receiving the
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes the event even when disabled, so it does not pass to views behind.
        if (!wheelCanTouch) {
            return true;
        }

        // Regions are tested top, bottom, left, right, and only the first hit counts. A press
        // outside all four still consumes the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            if (topRegion.contains((int)x,(int)y)) {
                if (touchButtonListener != null) {
                    touchButtonListener.onTopTouch();
                    touchState = TouchState.onTop;
                    invalidate();
                }
            } else if (bottomRegion.contains((int)x,(int)y)){
                if (touchButtonListener != null) {
                    touchButtonListener.onBottomTouch();
                    touchState = TouchState.onBottom;
                    invalidate();
                }
            }  else if (leftRegion.contains((int)x,(int)y)){
                if (touchButtonListener != null) {
                    touchButtonListener.onLeftTouch();
                    touchState = TouchState.onLeft;
                    invalidate();
                }
            } else if (rightRegion.contains((int)x,(int)y)){
                if (touchButtonListener != null) {
                    touchButtonListener.onRightTouch();
                    touchState = TouchState.onRight;
                    invalidate();
                }
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Release, or a cancelled gesture, always clears the highlight and notifies the
            // listener, wherever the finger is lifted.
            touchState = TouchState.UnTouch;
            if (touchButtonListener != null) {
                touchButtonListener.onTouchRelease();
            }
            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Fires a callback only when the finger enters a different quarter than touchState;
            // moving outside every Region keeps the previous quarter pressed.
            float x = event.getX();
            float y = event.getY();
            if (topRegion.contains((int)x,(int)y)){
                if (touchButtonListener != null && (touchState!=TouchState.onTop)) {
                    touchState = TouchState.onTop;
                    touchButtonListener.onTopTouch();
                    invalidate();
                }
            } else if (bottomRegion.contains((int)x,(int)y)){
                if (touchButtonListener != null && (touchState!=TouchState.onBottom)) {
                    touchState = TouchState.onBottom;
                    touchButtonListener.onBottomTouch();
                    invalidate();
                }
            } else if (leftRegion.contains((int)x,(int)y)){
                if (touchButtonListener != null && (touchState!=TouchState.onLeft)) {
                    touchButtonListener.onLeftTouch();
                    touchState = TouchState.onLeft;
                    invalidate();
                }
            } else if (rightRegion.contains((int)x,(int)y)){
                if (touchButtonListener != null) {
                    if (touchState != TouchState.onRight){
                        touchButtonListener.onRightTouch();
                        touchState = TouchState.onRight;
                        invalidate();
                    }
                }
            }
            return true;
        } else {
            // Other actions, such as extra pointers, fall through to the base handling.
            return super.onTouchEvent(event);
        }
    }

    private float getCircleWidth() {
        return Math.max(unreachedWidth,
                Math.max(reachedWidth,
                        pointerRadius));
    }

    /**
     * Both coordinates come from the same cosine, so they must be updated together.
     */
    private void updatePointer(double cosValue) {
        pointerX = computePointerX(sweepAngle, cosValue);
        pointerY = computePointerY(cosValue);
    }

    private void updateSweep() {
        // E.g. cur 25, max 100 gives 90 degrees. With maxProcess 0 the double division yields NaN
        // or infinity instead of throwing.
        sweepAngle = ((double) curProcess) / maxProcess * 360;
        // The negated cosine measures from 12 o'clock downward: 0 degrees gives -1 (top), 90 gives
        // 0, 180 gives 1 (bottom).
        updatePointer(-Math.cos(Math.toRadians(sweepAngle)));
    }

    /**
     * Compute the x value of cursor's position
     */
    private float computePointerX(double sweepAngle, double cosValue) {
        // sqrt(1 - cos²) is |sin|, so the sign is chosen by half: under 180 degrees the dot is
        // right of center, otherwise left. The viewSize / 2 terms cancel, leaving centerX ± |sin|
        // * wheelRadius; at 90 degrees that is centerX + wheelRadius.
        double x = cosValue;
        if (sweepAngle < 180) {
            return (float) (viewSize / 2 + Math.sqrt(1 - x * x) * wheelRadius) + (centerX - viewSize / 2);
        } else {
            return (float) (viewSize / 2 - Math.sqrt(1 - x * x) * wheelRadius) + (centerX - viewSize / 2);
        }
    }

    /**
     * Compute the y value of cursor's position
     */
    private float computePointerY(double cosValue) {
        // As in x, the viewSize / 2 terms cancel, leaving centerY + wheelRadius * cosValue; at 180
        // degrees that is centerY + wheelRadius, the bottom.
        return viewSize / 2 + wheelRadius * (float) cosValue + (centerY - viewSize / 2);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Saves settings only; geometry is recomputed on the next measure, and time is not stored.
        Bundle bundle = new Bundle();
        bundle.putParcelable("state", super.onSaveInstanceState());
        bundle.putInt("max_process", maxProcess);
        bundle.putInt("cur_process", curProcess);
        bundle.putInt("reached_color", reachedColor);
        bundle.putFloat("reached_width", reachedWidth);
        bundle.putBoolean("reached_corner_round", reachedCornerRound);
        bundle.putInt("unreached_color", unreachedColor);
        bundle.putFloat("unreached_width", unreachedWidth);
        bundle.putInt("pointer_color", pointerColor);
        bundle.putFloat("pointer_radius", pointerRadius);
        bundle.putBoolean("pointer_shadow", pointerShadow);
        bundle.putFloat("pointer_shadow_radius", pointerShadowRadius);
        bundle.putBoolean("wheel_shadow", wheelShadow);
        bundle.putFloat("wheel_shadow_radius", wheelShadowRadius);
        bundle.putBoolean("wheel_has_cache", wheelHasCache);
        bundle.putBoolean("wheel_can_touch", wheelCanTouch);
        bundle.putBoolean("wheel_scroll_only_one_circle", scrollOnlyOneCircle);

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Keys must match those written in onSaveInstanceState.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("state"));
            maxProcess = bundle.getInt("max_process");
            curProcess = bundle.getInt("cur_process");
            reachedColor = bundle.getInt("reached_color");
            reachedWidth = bundle.getFloat("reached_width");
            reachedCornerRound = bundle.getBoolean("reached_corner_round");
            unreachedColor = bundle.getInt("unreached_color");
            unreachedWidth = bundle.getFloat("unreached_width");
            pointerColor = bundle.getInt("pointer_color");
            pointerRadius = bundle.getFloat("pointer_radius");
            pointerShadow = bundle.getBoolean("pointer_shadow");
            pointerShadowRadius = bundle.getFloat("pointer_shadow_radius");
            wheelShadow = bundle.getBoolean("wheel_shadow");
            wheelShadowRadius = bundle.getFloat("wheel_shadow_radius");
            wheelHasCache = bundle.getBoolean("wheel_has_cache");
            wheelCanTouch = bundle.getBoolean("wheel_can_touch");
            scrollOnlyOneCircle = bundle.getBoolean("wheel_scroll_only_one_circle");
            // Rebuilds the paints so the restored colors, widths and cap are applied.
            initPaints();
        } else {
            super.onRestoreInstanceState(state);
        }
        // Runs in both branches, so the listener hears curProcess even when the state was not a
        // Bundle.
        if (progressListener != null) {
            progressListener.onProgressChanged(this, curProcess);
        }
    }

    /**
     * The progress currently selected
     */
    private int getSelectedValue() {
        // Inverse of updateSweep with rounding: 90 degrees of max 100 gives 25.
        return Math.round(maxProcess * ((float) sweepAngle / 360));
    }

    public int getCurProcess() {
        return curProcess;
    }

    public void setCurProcess(int progress) {
        // Clamped only from above; the listener is told before the sweep and dot are updated.
        this.curProcess = (progress > maxProcess) ? maxProcess : progress;

        if (progressListener != null) {
            progressListener.onProgressChanged(this, curProcess);
        }
        updateSweep();
        invalidate();
    }

    //设置时间
    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        // Redraws only when the shown number changes.
        if(this.time!=time) {
            this.time = time;
            invalidate();
        }
    }

    public int getMaxProcess() {
        return maxProcess;
    }

    public void setMaxProcess(int maxProcess) {
        // curProcess is kept as is; the sweep is recomputed from the new ratio.
        this.maxProcess = maxProcess;
        updateSweep();
        invalidate();
    }

    public int getReachedColor() {
        return reachedColor;
    }

    /**
     * Both reached paints change together so they stay in step.
     */
    public void setReachedColor(int color) {
        this.reachedColor = color;
        reachedPaint.setColor(color);
        reachedFillPaint.setColor(color);
        invalidate();
    }

    public int getUnreachedColor() {
        return unreachedColor;
    }

    public void setUnreachedColor(int color) {
        this.unreachedColor = color;
        unreachedPaint.setColor(color);
        invalidate();
    }

    public float getReachedWidth() {
        return reachedWidth;
    }

    public void setReachedWidth(float width) {
        this.reachedWidth = width;
        reachedPaint.setStrokeWidth(width);
        reachedFillPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setHasReachedCornerRound(boolean roundCorner) {
        this.reachedCornerRound = roundCorner;
        // BUTT ends the arc flat at the exact angle; ROUND extends it by a half-circle cap at each
        // end.
        reachedPaint.setStrokeCap(roundCorner ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        invalidate();
    }

    public float getUnreachedWidth() {
        return unreachedWidth;
    }

    public void setUnreachedWidth(float width) {
        this.unreachedWidth = width;
        unreachedPaint.setStrokeWidth(width);
        invalidate();
    }

    public int getPointerColor() {
        return pointerColor;
    }

    public void setPointerColor(int color) {
        this.pointerColor = color;
        pointerPaint.setColor(color);
    }

    public float getPointerRadius() {
        return pointerRadius;
    }

    public void setPointerRadius(float radius) {
        // onDraw sizes the dot from the pointerRadius field.
        this.pointerRadius = radius;
        pointerPaint.setStrokeWidth(radius);
        invalidate();
    }

    /**
     * Zero turns the shadow off and frees the cached ring bitmap; any other value sets a dark gray
     * shadow at shadowOffset. Either way wheelCanvas is nulled so a cached ring is redrawn on the
     * next frame.
     */
    public void setWheelShadow(float radius) {
        this.wheelShadowRadius = radius;
        if (radius == 0) {
            this.wheelShadow = false;
            unreachedPaint.clearShadowLayer();
            wheelCanvas = null;
            if (wheelBitmap != null) {
                wheelBitmap.recycle();
            }
            wheelBitmap = null;
        } else {
            unreachedPaint.setShadowLayer(wheelShadowRadius, shadowOffset, shadowOffset, Color.DKGRAY);
            enableSoftwareLayer();
            wheelCanvas = null;
        }
        invalidate();
    }

    public float getWheelShadowRadius() {
        return wheelShadowRadius;
    }

    public float getPointerShadowRadius() {
        return pointerShadowRadius;
    }

    /**
     * Disabling touch during a press clears the highlight and sends onTouchRelease, so the
     * listener is not left in a pressed state.
     */
    public void setCanTouch(boolean wheelCanTouch) {
        this.wheelCanTouch = wheelCanTouch;
        if (!wheelCanTouch) {
            if (touchState != TouchState.UnTouch) {
                touchState = TouchState.UnTouch;
                if (touchButtonListener!=null) {
                    touchButtonListener.onTouchRelease();
                }
                invalidate();
            }
        }
    }

    public void setPointerShadowRadius(float radius) {
        this.pointerShadowRadius = radius;
        // Zero turns the pointer shadow off; any other value sets a dark gray shadow at
        // shadowOffset.
        if (pointerShadowRadius == 0) {
            this.pointerShadow = false;
            pointerPaint.clearShadowLayer();
        } else {
            pointerPaint.setShadowLayer(radius, shadowOffset, shadowOffset, Color.DKGRAY);
            enableSoftwareLayer();
        }
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnProgressChangeListener onSeekBarChangeListener) {
        this.progressListener = onSeekBarChangeListener;
    }
    public void setOnTouchButtonListener(OnTouchButtonListener onTouchButtonListener) {
        this.touchButtonListener = onTouchButtonListener;
    }

    /**
     * Point on the circle of the given radius at the given angle in degrees
     */
    private float[] polarPoint(float centerX,float centerY ,float radius,int degree) {
        float[] p = new float[2];
        p[0] = (float) (centerX + radius * Math.cos(degree * 3.14 / 180));
        p[1] = (float) (centerY + radius * Math.sin(degree * 3.14 / 180));
        return p;
    }

}
