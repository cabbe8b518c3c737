/*
 * Draws a corner tag for a device state. The shape runs from the centre to the top-left corner,
 * along the top edge, around a small top-right curve, down the right edge and back to the centre,
 * with the state text rotated 45 degrees over it. onMeasure rebuilds the path from the measured
 * size, and setState stores the text and asks for a redraw. onDraw draws nothing while the text is
 * empty, and it picks the fill colour from the text each time it draws.
 */
package com.pelrimex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import com.xy.Base.BaseView;
import com.xy.lib.R;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.StringUtils;

/**
 * 设备状态标签
 */

public class MachineStateView extends BaseView {

    int width,height;
    int centerX,centerY;
    /**
     * 10 dp; the width and height of the box that holds the corner arc.
     */
    int radius = DisplayUtil.dp2px(10);
    Paint fillPaint,textPaint;
    Path path;
    Region region = new Region();
    private String state;
    public MachineStateView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initPaints();
    }

    public MachineStateView(Context context) {
        this(context,null);
        initPaints();
    }

    public MachineStateView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        centerX = width/2;
        centerY = height/2;

        // Example for a 200x200 view with radius 20: from (100,100) to (0,0) and on to (180,0). A
        // line then runs to (190,0), where the arc in the box (180,0,200,20) starts. The arc turns
        // 90 degrees to (200,10), then the path goes down to (200,20), then to (200,200), and back
        // to the centre. The result is the triangle above the main diagonal, with a rounded
        // top-right corner.
        path = new Path();
        path.moveTo(centerX,centerY);
        path.lineTo(0,0);
        path.lineTo(width-radius,0);
        RectF rf = new RectF(width-radius,0,width,radius);
        path.arcTo(rf,-90,90);
        path.lineTo(width, radius);
        path.lineTo(width, height);
        path.lineTo(centerX, centerY);
        path.close();

        RectF bounds=new RectF(); // The computed bounds of the path.
        path.computeBounds(bounds, true);

        // The clip is the path's bounds rounded to whole pixels, so the region is the area of the
        // path inside it.
        region.setPath(path,new Region((int)bounds.left,(int)bounds.top,(int)bounds.right,(int)bounds.bottom));

    }
    private void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(ResourceUtil.getColor2(R.color.Red));
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DisplayUtil.sp2px(12));
        textPaint.setStrokeWidth(3);
        textPaint.setColor(ResourceUtil.getColor2(R.color.White));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (StringUtils.isEmpty(state))return;
        // Only text that exactly equals 维护中 (under maintenance) is filled orange; every other
        // non-empty text is red. The colour is set again on every draw.
        if (state.equals("维护中")){
            fillPaint.setColor(ResourceUtil.getColor2(com.pelrimex.hizhua.R.color.bk_orange));
        }else {
            fillPaint.setColor(ResourceUtil.getColor2(R.color.Red));
        }
        canvas.drawPath(path, fillPaint);

        // Example: a centre of (100,100) puts the text anchor at (133,67), on the triangle.
        int x = centerX + centerX/3;
        int y = centerY - centerY/3;

        canvas.rotate(45,x,y);
        drawText(state,canvas, textPaint,x,y);

    }

    /**
     * Only a redraw is scheduled; the path stays the same until the next measure.
     */
    public void setState(String state){
        this.state = state;
        this.invalidate();
    }
}
