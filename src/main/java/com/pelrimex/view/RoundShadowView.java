/*
 * Paints a white rounded rectangle with a grey shadow layer, inset from every edge by the shadow
 * radius so that the shadow fits inside the view. The paint is made the first time onDraw runs if
 * the constructor that was used did not make it.
 */
package com.pelrimex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.xy.Base.BaseView;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.pelrimex.hizhua.R;

/**
 * 带阴影的圆角背景
 */

public class RoundShadowView extends BaseView {

    /**
     * 10 dp, used both as the inset and as the shadow's blur radius.
     */
    private int radius = DisplayUtil.dp2px(10);
    private Paint shadowPaint;

    public RoundShadowView(Context context) {
        super(context, null);
    }

    public RoundShadowView(Context context, AttributeSet attrs){
        super(context,attrs,0);

    }
    public RoundShadowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Example: a 300x200 canvas with radius 30 gives the rectangle (30,30,270,170).
        RectF r = new RectF(radius,radius,width-radius,height-radius);
        int x = (width-radius)/2;
        int offsetX = DisplayUtil.dp2px(5);
        int y = (height-radius)/2;
        int offsetY = DisplayUtil.dp2px(5);

        // Only the three-argument constructor builds the paint; views made through the other
        // constructors get it here.
        if (shadowPaint == null) {
            initPaints();
        }

        // The corner radii are 10 raw pixels, not dp.
        canvas.drawRoundRect(r,10,10,shadowPaint);
    }

    /**
     * Also calls initViews from BaseView before building the paint.
     */
    private void initPaints() {
        initViews();
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setStyle(Paint.Style.FILL);
        // The shadow has no offset and is blurred by the same amount as the inset.
        shadowPaint.setShadowLayer(radius, 0,0, ResourceUtil.getColor2(R.color.font_grey_3));
    }
}
