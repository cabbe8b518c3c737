package com.pelrimex.hizhua.game;

import android.view.View;
import android.widget.FrameLayout;
import com.pelrimex.view.FadeAnimator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FadeProbeTest {
    @Test
    public void probe() {
        android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FrameLayout root = new FrameLayout(a);
        a.setContentView(root);
        View v = new View(a);
        root.addView(v);
        final int[] ends = new int[1];
        FadeAnimator f = new FadeAnimator(v);
        f.show();
        long t = System.currentTimeMillis();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            System.out.println("PROBE step " + i + " real " + (System.currentTimeMillis() - t) + " anim " + v.getAnimation() + " start " + (v.getAnimation() == null ? 0 : v.getAnimation().getStartTime()) + " up " + android.os.SystemClock.uptimeMillis());
        }
        f.reset();
    }
}
