/*
 * Base custom View that gives subclasses drawing helpers: dp-to-pixel conversion, centring text on
 * a point, fitting a Drawable around a centre, and switching to a software layer. drawCenterText
 * combines the two text helpers, turning a centre point into the x start and baseline that
 * Canvas.drawText needs.
 */
package com.xy.Base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义View基类,提供一些绘制的辅助方法
 */
public class BaseView extends View {

	/**
	 * Holds the runtime class name, so each subclass gets its own name.
	 */
	public final String tag = getClass().getSimpleName();

	public BaseView(Context context) {
		super(context, null);
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public BaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
  	}
	/**
	 * 以dp为单位得到px
	 */
	protected int dpToPx(float pDp) {
		// Adding 0.5 before the cast rounds to the nearest pixel; for example, 3 dp at density 1.5
		// gives 4.5 + 0.5 = 5 px.
		return (int) (pDp * this.getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
	
	/** 给定Text中心点和paint对象，返回指定text的baseline所在的点 */
	protected int getTextBaselineOffset(float centerY, Paint paint) {
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Ascent is negative and descent positive, so the baseline lands below the centre. For
		// example, centre 100 with ascent -20 and descent 5 gives 107.
		return (int) (centerY - (fontMetrics.ascent + fontMetrics.descent) / 2);
	}
	
	/** 给定Text中心点和paint对象，返回指定text所在的点 */
	protected float getCenteredTextX(String text, Paint paint, float centerX) {
		float textOffsetX = centerX - paint.measureText(text) / 2;
		// Text wider than twice centerX would start left of 0, so the start is clamped at 0.
		return textOffsetX < 0 ? 0 : textOffsetX;
	}
	
	/**
	 * 根据给定的宽和高调整给定Drawable的边界
	 * <p>1、如果宽高都大于0，则框定Drawable的边界为指定的宽高，多种情况可能会拉伸一下原图片</p>
	 * <p>2、如果宽大于0，高等于0，则只根据宽调整Drawable边界，会保持原图比例</p>
	 * <p>3、如果宽高都小于0，则不调整</p>
	 */
	protected Drawable layoutDrawable(Drawable drawable, float cx, float cy, float width,
			float height) {
		if(width > 0 && height > 0) {
			drawable.setBounds((int)(cx - width / 2), (int)(cy - height / 2),
					(int)(width / 2 + cx), (int)(height / 2 + cy));
		} else {
			// Any non-positive height reaches this branch, and the intrinsic aspect ratio sets the
			// missing side. For example, a 200x100 drawable (ratio 2) with width 50 gets height
			// 25, with bounds cx±25 by cy±12.5. If neither size is positive, the bounds stay as
			// they were.
			float Ratio = drawable.getIntrinsicWidth() * 1.0f / drawable.getIntrinsicHeight();
			// 根据宽调整高
			if(width > 0) {
				drawable.setBounds((int)(cx - width / 2), (int)(cy - width / Ratio / 2),
						(int)(width / 2 + cx), (int)(width / Ratio / 2 + cy));
			} else if(height > 0) {
				// 根据高调整宽
				drawable.setBounds((int)(cx - height * Ratio / 2), (int)(cy - height / 2),
						(int)(height * Ratio / 2 + cx), (int)(height / 2 + cy));
			}
		}
		return drawable;
	}
	
	
	/**
	 * 在指定中心点，以指定画笔绘制指定的文本
	 * 
	 * @param text 指定文本
	 * @param canvas 指定画布
	 * @param paint 指定画笔
	 * @param cx 中心点X坐标
	 * @param cy 中心点Y坐标
	 */
	protected void drawCenterText(String text, Canvas canvas, Paint paint, float cx, float cy) {
		float x = getCenteredTextX(text, paint, cx);
		int y = getTextBaselineOffset(cy, paint);
		canvas.drawText(text, x, y, paint);
	}
	
	
	protected void drawText(String text, Canvas canvas, Paint paint, int cx, int cy) {
		// The int centre is widened to float, so this behaves exactly like drawCenterText.
		drawCenterText(text, canvas, paint, cx, cy);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * 禁用硬件加速
	 */
	protected void enableSoftwareLayer() {
		// setLayerType exists only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= (Build.VERSION_CODES.HONEYCOMB)) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	// Subclasses call this before painting with shadow layers, which need the software layer.
	protected void initViews() {
		enableSoftwareLayer();
	}

} // end class
