package com.xy.lib.view;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Layout-size, margin and TextView style helpers. Several names do the same thing.
 */
public class ViewUtil {
    /**
     * A value of 0 leaves that side unchanged, so setSize(v, 0, h) sets only the height.
     * -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
     */
    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (width != 0) {
            lp.width = width;
        }
        if (height != 0) {
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    // Square: width and height both set to side.
    public static void setSize(View view, int side) {
        setSize(view, side, side);
    }

    public static void setViewSize(View view, int width, int height) {
        setSize(view, width, height);
    }

    public static void setHeight(View view, int height) {
        setSize(view, 0, height);
    }

    public static void setViewHeight(View view, int height) {
        setSize(view, 0, height);
    }

    public static void setWidth(View view, int width) {
        setSize(view, width, 0);
    }

    public static void setViewWidth(View view, int width) {
        setSize(view, width, 0);
    }

    /**
     * Does nothing when the view's layout params carry no margins.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, right, bottom);
            view.setLayoutParams(lp);
        }
    }

    public static void setMargin(View view, int left, int top, int right, int bottom) {
        setMargins(view, left, top, right, bottom);
    }

    public static String getText(TextView textView) {
        return textView.getText().toString();
    }

    // Fake bold through the paint, which also works for fonts without a bold face.
    public static void bold(TextView textView) {
        textView.getPaint().setFakeBoldText(true);
        textView.invalidate();
    }

    public static void setBold(TextView textView) {
        bold(textView);
    }

    public static void setBoldText(TextView textView) {
        bold(textView);
    }

    public static void applyTextStyle(TextView textView) {
        bold(textView);
    }

    public static void applyTitleStyle(TextView textView) {
        bold(textView);
    }

    public static void adjustText(TextView textView) {
        bold(textView);
    }

    public static void setUnderline(TextView textView) {
        textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textView.invalidate();
    }

    public static void styleAsLink(TextView textView) {
        setUnderline(textView);
    }

    // Marks the appeal text as a link, as LuckyBagDialog does for its tv_appeal.
    public static void blink(TextView textView) {
        setUnderline(textView);
    }
}
