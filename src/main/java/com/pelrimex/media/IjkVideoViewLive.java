// Stand-in player: no video engine is served, so this view only records the URL and reports player states.
package com.pelrimex.media;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Live-stream variant of the stand-in IjkVideoView: a stream that plays never completes.
 */
public class IjkVideoViewLive extends IjkVideoView {

    public IjkVideoViewLive(Context context) {
        super(context);
        setLive(true);
    }

    public IjkVideoViewLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLive(true);
    }

    public IjkVideoViewLive(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLive(true);
    }
}
