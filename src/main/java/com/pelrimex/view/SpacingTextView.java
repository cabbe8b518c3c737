package com.pelrimex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose letter spacing is given in dp between letters, not in ems as TextView takes it.
 * For example 10 at 16px text size and density 2 gives 20px, i.e. 1.25em.
 */
public class SpacingTextView extends TextView {

    private float mSpacingDp;

    public SpacingTextView(Context context) {
        super(context);
    }

    public SpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpacingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setLetterSpacing(float spacingDp) {
        mSpacingDp = spacingDp;
        float px = spacingDp * getResources().getDisplayMetrics().density;
        float textSize = getTextSize();
        super.setLetterSpacing(textSize > 0 ? px / textSize : 0);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        setLetterSpacing(mSpacingDp);
    }
}
