// Stand-in for the pull-to-refresh library (com.pulltorefresh), not the real library: written from the app's calls.
package com.pulltorefresh;

import android.graphics.drawable.Drawable;

/**
 * What callers may change on the loading header or footer.
 */
public interface ILoadingLayout {

    void setLoadingDrawable(Drawable drawable);
}
