/*
 * Drives a semicircular control menu made of an item layout, a hint icon and a background panel
 * inflated from ray_menu. init binds the views, starts everything pushed down by hide(), and
 * listens for the item layout to finish its animations; when the items end up collapsed it posts
 * show(). show() slides the hint and background back. When the background animation ends, it
 * re-enables the items, clears busy and posts bounceHint(), which expands the items again if they
 * are collapsed. busy guards that cycle, so bounceHint does nothing while a show or hide is in
 * progress.
 */
package com.pelrimex.view.arcmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.LogUtils;
import com.pelrimex.core.AnimationHelper;
import com.pelrimex.hizhua.R;

/**
 * 半圆形主功能操作菜单
 */
public class RayMenu extends RelativeLayout {
    private RayLayout itemLayout;
    private ImageView hintView;
    private RelativeLayout backView;

    private Animation hintShowAnimation;
    private Animation hintHideAnimation;
    private Animation backRevealAnimation;
    private Animation backHideAnimation;
    private Animation hintDropAnimation;
    private Animation backReturnAnimation;

    private boolean interactive = true;

    /**
     * Set true by show() and hide() and cleared only when backReturnAnimation ends. Because init
     * ends with hide(), it stays true until the first show() completes.
     */
    public boolean busy = false;

    private float baseOffset = 0f;

    /**
     * 提示图标收起时向下的偏移量
     */
    private float hintOffset = DisplayUtil.dp2px(80) * 45 / 100;

    private float margin = DisplayUtil.dp2px(5);

    /**
     * 背景布局收起时的偏移量
     */
    private float backOffset = DisplayUtil.dp2px(75);

    /**
     * An 80dp height in pixels, the same base that hintOffset takes 45 percent of.
     */
    private float menuHeight = DisplayUtil.dp2px(80);

    public RayMenu(Context context) {
        super(context);
        init(context);
    }

    public RayMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 设置容器布局
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Children are not clipped, so the hint and background can draw outside this layout while
        // they are translated or animated.
        setClipChildren(false);

        // 绑定布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates ray_menu directly into this layout, so the ids looked up below are its
        // descendants.
        inflater.inflate(R.layout.ray_menu, this);

        itemLayout = (RayLayout) findViewById(R.id.item_layout);

        ViewGroup controlLayout = (ViewGroup) findViewById(R.id.control_layout);
        hintView = (ImageView) findViewById(R.id.control_hint);
        backView = (RelativeLayout) findViewById(R.id.view_back);

        // Items stay disabled until backReturnAnimation finishes a show.
        itemLayout.setMenuEnabled(false);
        // 菜单项动画全部结束后,若已收起则重新显示
        itemLayout.setonMenuRayLayoutListener(new RayLayout.OnMenuRayLayoutListener() {
            public void onAllAnimationsEnd() {
                // Only a collapsed item layout triggers show(); an expanded one leaves the menu as
                // it is. The zero-delay post runs show() on a later turn of the message queue,
                // after the item layout's callback has returned.
                if (!itemLayout.isExpanded()) {
                    postDelayed(new Runnable() {
                        public void run() {
                            show();
                        }
                    }, 0);
                }
            }
        });

        // The animations must exist before any show() can run, because show() starts them.
        createAnimations();

        // 隐藏
        hide();
    }

    public void show() {
        busy = true;
        // Disabling the items first keeps them from reacting while the hint and background move.
        itemLayout.setMenuEnabled(false);
        // getY() is the view's top plus its translationY. After hide() the hint carries a
        // translation of hintOffset, so unless its top is exactly minus hintOffset the value is
        // non-zero and hintShowAnimation runs. Only a hint resting at y 0 takes hintDropAnimation,
        // which moves it down by hintOffset.
        if (hintView.getY() == 0)
            hintView.startAnimation(hintDropAnimation);
        else
            hintView.startAnimation(hintShowAnimation);
        // The background's animation is the one whose end completes the show: its listener clears
        // busy and starts the automatic hint.
        backView.startAnimation(backReturnAnimation);
    }

    public void hide() {
        busy = true;
        itemLayout.setMenuEnabled(false);
        // The offsets are set directly, without animation, so hide() takes effect at once.
        hintView.setTranslationY(hintOffset);
        backView.setTranslationY(backOffset);
    }

    // 自动提示:菜单项未展开时展开
    public void bounceHint() {
        // Ignored while a show or hide is in progress.
        if (busy)
            return;
        if (!itemLayout.isExpanded()) {
            // Rotates the hint from 0 to 20 degrees over 300 ms, then asks the item layout to
            // expand.
            AnimationHelper.rotateView(hintView, 300, 0, 20);
            itemLayout.switchState(true);
        }
    }

    private void createAnimations() {
        // hintOffset is 45 percent of 80dp in pixels, computed with integer arithmetic. If
        // dp2px(80) returned 240, then 240 * 45 = 10800 and 10800 / 100 = 108 pixels. This
        // animation moves the hint from 108 pixels above its place to zero offset over 300 ms.
        hintShowAnimation = new TranslateAnimation(0f, 0f, -hintOffset, 0f);
        hintShowAnimation.setDuration(300);
        // fillAfter keeps the last frame drawn after the animation ends, which is why
        // clearAnimation() below clears both children.
        hintShowAnimation.setFillAfter(true);
        hintShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                interactive = false;
            }

            public void onAnimationEnd(Animation animation) {
                interactive = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });

        hintHideAnimation = new TranslateAnimation(0f, 0f, 0f, -hintOffset);
        hintHideAnimation.setDuration(300);
        hintHideAnimation.setFillAfter(true);
        hintHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                interactive = false;
            }

            public void onAnimationEnd(Animation animation) {
                LogUtils.error("mHintView：" + hintView.getY() + "    " + hintView.getX());
                // The animation is cleared and translationY reset to zero, so the hint's drawn
                // position and real position agree once the held frame is gone.
                hintView.clearAnimation();
                hintView.setTranslationY(0f);
                itemLayout.setMenuEnabled(true);
                interactive = true;

                // 开始自动提示
                postDelayed(new Runnable() {
                    public void run() {
                        bounceHint();
                    }
                }, 0);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });

        hintDropAnimation = new TranslateAnimation(0f, 0f, 0f, hintOffset);
        hintDropAnimation.setDuration(300);
        hintDropAnimation.setFillAfter(true);
        hintDropAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                interactive = false;
            }

            public void onAnimationEnd(Animation animation) {
                interactive = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The start delta is hintOffset, the same distance the hint moves.
        backReturnAnimation = new TranslateAnimation(0f, 0f, hintOffset, 0f);
        backReturnAnimation.setDuration(300);
        backReturnAnimation.setFillAfter(true);
        backReturnAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                interactive = false;
            }

            public void onAnimationEnd(Animation animation) {
                itemLayout.setMenuEnabled(true);
                interactive = true;
                // busy is cleared only here, so bounceHint can act only after a show has finished.
                busy = false;

                // 开始自动提示
                postDelayed(new Runnable() {
                    public void run() {
                        bounceHint();
                    }
                }, 0);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });

        backHideAnimation = new TranslateAnimation(0f, 0f, 0f, -backOffset);
        backHideAnimation.setDuration(300);
        backHideAnimation.setFillAfter(true);

        backRevealAnimation = new TranslateAnimation(0f, 0f, -backOffset, 0f);
        backRevealAnimation.setDuration(300);
        backRevealAnimation.setFillAfter(true);
    }

    /**
     * Overrides View.clearAnimation to stop the hint and background animations, which drops the
     * frames they hold because of fillAfter.
     */
    public void clearAnimation() {
        hintView.clearAnimation();
        backView.clearAnimation();
    }
}
