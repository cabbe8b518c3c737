/*
 * Drives a semicircular menu from touches on its control area. A press either collapses the menu,
 * sliding the hint and background with animations sized relative to each view, or rotates the hint
 * and toggles the item layout. The expanded flag chooses between those two paths and also blocks
 * bounceHint. interactive is cleared during the hint animations, so presses made mid-animation are
 * swallowed. When the hint hide animation ends, the items are enabled and bounceHint is posted.
 */
package com.pelrimex.view.arcmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrimex.core.AnimationHelper;
import com.pelrimex.hizhua.R;

/**
 * 半圆形主功能操作菜单
 */
public class RayMenu_v1 extends RelativeLayout {
	private RayLayout itemLayout;
	private ImageView hintView;
	private RelativeLayout backView;

	private Animation hintShowAnimation;
	private Animation hintHideAnimation;
	private Animation backRevealAnimation;
	private Animation backHideAnimation;

	private boolean expanded = false;
	private boolean interactive = true;

	public RayMenu_v1(Context context) {
		super(context);
		init(context);
	}

	public RayMenu_v1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 设置容器布局
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setClipChildren(false);

		// 绑定布局
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.ray_menu, this);

		itemLayout = (RayLayout) findViewById(R.id.item_layout);

		ViewGroup controlLayout = (ViewGroup) findViewById(R.id.control_layout);
		// Made clickable so the layout keeps receiving the gesture after ACTION_DOWN, because the
		// listener returns false.
		controlLayout.setClickable(true);
		controlLayout.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A press during a hint animation is consumed and ignored.
					if (!interactive)
						return true;

					// 如果显示了，就隐藏  如果隐藏了，就显示
					if (expanded) {
						// 如果展开了
						collapse();
					} else {
						// 如果没展开
						// 折叠提示位置圆圈
						if (itemLayout.isExpanded())
							AnimationHelper.rotateView(hintView, 300, 20, 0);
						else
							AnimationHelper.rotateView(hintView, 300, 0, 20);
						// The hint rotates from 20 to 0 degrees when the items are already
						// expanded and from 0 to 20 otherwise; switchState(true) is called in
						// either case.
						itemLayout.switchState(true);
						// 不要返回true不拦截OnTouch事件
					}
				}
				// Returning false lets the touch continue to the layout's own click handling.
				return false;
			}
		});

		hintView = (ImageView) findViewById(R.id.control_hint);
		backView = (RelativeLayout) findViewById(R.id.view_back);

		// Items stay disabled until hintHideAnimation ends.
		itemLayout.setMenuEnabled(false);
		createAnimations();
	}

	// collapse back to the original state 折叠回原来的状态
	public void collapse() {
		expanded = false;
		// Both animations start together; only the hint's listener does the follow-up work.
		hintView.startAnimation(hintHideAnimation);
		backView.startAnimation(backHideAnimation);
	}

	// 自动提示:菜单项未展开时展开
	public void bounceHint() {
		// Skipped while the menu is marked expanded.
		if (expanded)
			return;

		if (!itemLayout.isExpanded()) {
			AnimationHelper.rotateView(hintView, 300, 0, 20);
			itemLayout.switchState(true);
		}
	}

	private void createAnimations() {
		// RELATIVE_TO_SELF values are fractions of the view's own size. For a hint 100 px tall,
		// this slides it from 0 to 45 px down over 300 ms.
		hintShowAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f, Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0.45f);
		hintShowAnimation.setDuration(300);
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

		// A fraction of 1 moves the background down by its full height.
		backRevealAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f, Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,1f);
		backRevealAnimation.setDuration(300);
		backRevealAnimation.setFillAfter(true);

		// The reverse of hintShowAnimation: the hint moves from 45 percent of its height below
		// back to its place.
		hintHideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f, Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0.45f,Animation.RELATIVE_TO_SELF,0f);
		hintHideAnimation.setDuration(300);
		hintHideAnimation.setFillAfter(true);
		hintHideAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				interactive = false;
			}

			public void onAnimationEnd(Animation animation) {
				// Enabling the items only after the slide ends keeps them inert while the hint
				// moves.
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

		// Brings the background up from one full height below to its place.
		backHideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f, Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,0f);
		backHideAnimation.setDuration(300);
		backHideAnimation.setFillAfter(true);
	}

	public void clearAnimation() {
		hintView.clearAnimation();
		backView.clearAnimation();
	}
}
