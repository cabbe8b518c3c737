// Stand-in for the pull-to-refresh library (com.pulltorefresh), not the real library: written from the app's calls.
package com.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header or footer row shown while pulling and refreshing: an icon and a label.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

    static final String LABEL_PULL = "下拉刷新";
    static final String LABEL_PULL_UP = "上拉加载";
    static final String LABEL_RELEASE = "松开刷新";
    static final String LABEL_REFRESHING = "正在加载...";

    private final ImageView icon;
    private final TextView label;
    private final boolean start;

    public LoadingLayout(Context context, boolean start) {
        super(context);
        this.start = start;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        label = new TextView(context);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        reset();
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    void pulling(boolean beyondThreshold) {
        label.setText(beyondThreshold ? LABEL_RELEASE : (start ? LABEL_PULL : LABEL_PULL_UP));
    }

    /**
     * Only the label text changes here. The library's loading layout also starts animating its
     * icon when it begins refreshing.
     */
    void refreshing() {
        label.setText(LABEL_REFRESHING);
    }

    void reset() {
        label.setText(start ? LABEL_PULL : LABEL_PULL_UP);
    }

    public CharSequence getLabel() {
        return label.getText();
    }
}
