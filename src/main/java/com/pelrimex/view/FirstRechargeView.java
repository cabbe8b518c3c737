/*
 * Draws a corner-ribbon label: a shape with a gradient fill, running from the centre to the
 * top-left corner, along the top edge and around the top-right arc back to the centre, with the
 * state text rotated 45 degrees over it. onMeasure rebuilds the gradient, path and region from the
 * measured size. onDraw paints only after setState has given non-empty text, and it uses the path
 * that onMeasure creates.
 */
package com.pelrimex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.xy.Base.BaseView;
import com.xy.lib.R;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.StringUtils;

/**
 * 首次充值标签
 */
public class FirstRechargeView extends BaseView {

    int width,height;
    int centerX,centerY;
    /**
     * 25 dp; the arc's bounding box is twice this wide.
     */
    int radius = DisplayUtil.dp2px(25);
    Paint fillPaint,textPaint;

    Path path;
    /**
     * Holds the area of the path, rebuilt on each measure.
     */
    Region region = new Region();
    private String state;


    public FirstRechargeView(Context context,AttributeSet attrs,int style) {
        super(context, attrs, style);
        initPaints();
    }

    public FirstRechargeView(Context context) {
        this(context,null);
        initPaints();
    }

    public FirstRechargeView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        LogUtils.error(tag,"widthMeasureSpec:"+widthMeasureSpec+"  heightMeasureSpec:"+heightMeasureSpec);
        LogUtils.error(tag,"width:"+width+"height:"+height);
        centerX = width/2;
        centerY = height/2;
        // The size is still 0 when initPaints runs, so its gradient covers no distance; this one
        // runs corner to corner at the measured size.
        fillPaint.setShader(fillGradient());

        path = new Path();
        // Example for a 200x200 view with radius 50: start at the centre (100,100), go to (0,0)
        // and then to (150,0). The arc in the box (100,0,200,200) starts at the top (150,0) and
        // sweeps 135 degrees clockwise to about (185,171). The path then closes back to (100,100).
        path.moveTo(centerX,centerY);
        path.lineTo(0,0);
        path.lineTo(width-radius,0);
        RectF rf = new RectF(width-radius*2,0,width,height);
        path.arcTo(rf,-90,135);
        path.lineTo(centerX, centerY);
        path.close();

        RectF bounds=new RectF(); // The computed bounds of the path.
        path.computeBounds(bounds, true);

        // The clip is the path's bounds rounded to whole pixels; setPath keeps only the part of
        // the path inside that clip.
        region.setPath(path,new Region((int)bounds.left,(int)bounds.top,(int)bounds.right,(int)bounds.bottom));

        LogUtils.error(tag,"CenterX" +centerX+"   CenterY:"+centerY);
    }
    /** The fill's gradient, corner to corner over the current size. */
    private LinearGradient fillGradient() {
        // The gradient runs from the top-left colour to the bottom-right colour between opposite
        // corners.
        return new LinearGradient(0,0,width,height, ResourceUtil.parseColor("#ed384b"), ResourceUtil.parseColor("#ff8d68"), Shader.TileMode.REPEAT);// 渲染器
    }

    private void initPaints() {
        LinearGradient lg = fillGradient();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setShader(lg);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DisplayUtil.sp2px(12));
        textPaint.setStrokeWidth(3);
        textPaint.setColor(ResourceUtil.getColor2(R.color.White));
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // With null or empty text, neither the shape nor the text is drawn.
        if (StringUtils.isEmpty(state))return;

        canvas.drawPath(path, fillPaint);

        // Example: a centre of (100,100) puts the text anchor at (133,67), above and to the right
        // of the centre, on the ribbon.
        int x = centerX + centerX/3;
        int y = centerY - centerY/3;

        canvas.rotate(45,x,y);
        drawText(state,canvas, textPaint,x,y);
    }

    /**
     * Only a redraw is scheduled; the size and the path stay as they were.
     */
    public void setState(String state){
        this.state = state;
        this.invalidate();
    }
}
