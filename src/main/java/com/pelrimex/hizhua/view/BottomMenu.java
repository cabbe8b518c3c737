/*
 * A bottom bar whose hint icon and back strip slide in and out with view animations, wrapping a
 * RayLayout inflated from ray_menu that holds the items added through addItem. It starts hidden
 * via hideNow. show slides both views up, and the end of the hint's show animation makes the
 * RayLayout interactive and then expands it while rotating the hint to 20 degrees. Tapping an item
 * grows it while the others shrink, and once the tapped item's animation ends, all item animations
 * are cleared and the layout is collapsed. A RayLayout listener calls hide whenever its animations
 * end while it is not expanded.
 */
package com.pelrimex.hizhua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.LogUtils;
import com.pelrimex.core.AnimationHelper;
import com.pelrimex.hizhua.R;
import com.pelrimex.view.arcmenu.RayLayout;

/**
 * 底部转动菜单栏
 */
public class BottomMenu extends RelativeLayout {


	/**
	 * Holds the menu items. It is made non-interactive whenever the bar hides, and interactive at
	 * the end of either hint show animation.
	 */
	private RayLayout mRayLayout;
	private ImageView mHintView;
	private RelativeLayout view_back;

	/**
	 * Set by hide, hideNow and show; expandMenu does nothing while it is true.
	 */
	public boolean isHide = false;

	// 动画
	private boolean isCanTouch = true; // 菜单是否可以接受点击
	private float menuY_Show = 0;
	/**
	 * Hint offset when hidden: 45% of the 80dp height, so where dp2px(80) is 240 the hint sits
	 * 108px down.
	 */
	private float menuY_Hide = DisplayUtil.dp2px(80) * 45 / 100;
	private float backY_Show = DisplayUtil.dp2px(5);
	/**
	 * The back strip keeps this as its translationY, and the back animations are drawn relative to
	 * it.
	 */
	private float backY_Hide = DisplayUtil.dp2px(75);

	private float total = DisplayUtil.dp2px(80);

	private Animation animationMenuHide;
	private Animation animationMenuShow;

	private Animation animationBackHide;
	private Animation animationBackShow;


	/**
	 * Variants picked by hide and show when mHintView.getY() is 0. They animate between 0 and
	 * menuY_Hide instead of between -menuY_Hide and 0.
	 */
	private Animation animationMenuHide_2;
	private Animation animationMenuShow_2;

	public BottomMenu(Context context) {
		super(context);
		init(context);
	}

	public BottomMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}


	/**
	 * Inflates ray_menu into this view and wires the RayLayout listener. It builds the animations
	 * once, then puts the bar in its hidden position without animating.
	 */
	private void init(Context context) {
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);

		// 设置子view可以画出bound
		setClipChildren(false);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ray_menu, this);

		mRayLayout = (RayLayout) findViewById(R.id.item_layout);
		ViewGroup mControlLayout = (ViewGroup) findViewById(R.id.control_layout);
		mHintView = (ImageView) findViewById(R.id.control_hint);

		view_back = (RelativeLayout) findViewById(R.id.view_back);

		mRayLayout.setInteractive(false);
		mRayLayout.setonMenuRayLayoutListener(new RayLayout.OnAllAnimationsEndListener() {

			@Override
			public void onAllAnimationsEnd() {
				if (!mRayLayout.isExpanded()) {
					// Posting with no delay runs hide on a later turn of the message queue instead
					// of inside the RayLayout callback.
					postDelayed(new Runnable() {

						@Override
						public void run() {
							hide();
						}
					}, 0);
				}
			}
		});

		initAnimation();
		hideNow();

	}

	/**
	 * 添加按扭Item
	 */
	public void addItem(View item, final OnClickListener listener) {

		item.setVisibility(View.GONE);

		mRayLayout.addView(item);// 这里就是把item加到ray_menu.xml文件中的item_layout中
		item.setOnClickListener(getItemClickListener(listener));
	}

	/**
	 * Wraps the caller's listener so every tap first starts the item exit animations. The caller's
	 * listener runs right away, not after the animations end.
	 */
	private OnClickListener getItemClickListener(final OnClickListener listener) {
		return new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The tapped item scales to 2x and fades over 400ms. Only this animation has a
				// listener, so its end decides when the items are reset.
				bindItemAnimation(view, true, 400L).setAnimationListener(
						new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								postDelayed(new Runnable() {
									@Override
									public void run() {
										itemDidDisappear();
									}
								}, 0);
							}
						});

				// Every other child scales to 0 and fades over the shorter 300ms, so they finish
				// before the tapped one.
				int count = mRayLayout.getChildCount();
				for (int i = 0; i < count; i++) {
					View item = mRayLayout.getChildAt(i);
					if (view != item) {
						bindItemAnimation(item, false, 300L);
					}

				}
				// bindItemAnimation only attaches animations with setAnimation, so the layout is
				// invalidated to draw them and let them start.
				mRayLayout.invalidate();

				// Rotates the hint from 20 back to 0 degrees.
				AnimationHelper.rotateView(mHintView, 100, 20f, 0f);

				if (listener != null)
					listener.onClick(view);
			}
		};
	}

	private Animation bindItemAnimation(final View item, final boolean isOut,
                                        final long duration) {
		Animation animation = createItemDisapperAnimation(duration, isOut);
		item.setAnimation(animation);

		return animation;

	}

	/**
	 * Removes the fill-after end state from every child so the items draw normally again, then
	 * collapses the RayLayout.
	 */
	private void itemDidDisappear() {
		final int count = mRayLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			final View item = mRayLayout.getChildAt(i);
			item.clearAnimation();
		}

		mRayLayout.setExpanded(false);
	}

	/**
	 * Scales about the view's centre and fades from 1 to 0; isOut picks growth to 2x, otherwise
	 * shrinking to 0. Fill-after holds the faded end state until itemDidDisappear clears it.
	 */
	private static Animation createItemDisapperAnimation(final long duration,
                                                         final boolean isOut) {
		AnimationSet animationSet = new AnimationSet(true);

		ScaleAnimation scale = new ScaleAnimation(1.0f, isOut ? 2.0f : 0.0f,
				1.0f, isOut ? 2.0f : 0.0f, ScaleAnimation.RELATIVE_TO_SELF,
				0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animationSet.addAnimation(scale);

		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		animationSet.addAnimation(alpha);

		animationSet.setDuration(duration);
		animationSet.setInterpolator(new DecelerateInterpolator());
		animationSet.setFillAfter(true);

		return animationSet;
	}

	/**
	 * 隐藏
	 */
	public void hide() {

		isHide = true;
		mRayLayout.setInteractive(false);
		// Animation offsets are added to the hint's current translationY: the getY-is-0 case runs
		// 0 to menuY_Hide, the other runs -menuY_Hide to 0.
		if (mHintView.getY() == 0) {// 未点击时隐藏
			mHintView.startAnimation(animationMenuHide_2);
		} else {// 点击时隐藏
			mHintView.startAnimation(animationMenuHide);
		}
		// With translationY backY_Hide, this goes from offset -backY_Hide (drawn at its layout
		// position) to 0 (drawn backY_Hide lower, e.g. 75dp).
		view_back.startAnimation(animationBackHide);
	}

	/**
	 * 立即隐藏
	 */
	public void hideNow() {

		isHide = true;
		mRayLayout.setInteractive(false);

		// Sets the translations directly instead of animating; init uses this so the bar first
		// appears hidden.
		mHintView.setTranslationY(menuY_Hide);
		view_back.setTranslationY(backY_Hide);
	}

	/**
	 * 显示
	 */
	public void show() {
		isHide = false;
		if (mHintView.getY() == 0) {// 未点击时显示
			mHintView.startAnimation(animationMenuShow_2);
		} else {// 点击时显示
			mHintView.startAnimation(animationMenuShow);
		}
		// Mirror of animationBackHide: the strip, held at 75dp down, is drawn back up to its
		// layout position and kept there by fill-after.
		view_back.startAnimation(animationBackShow);
	}

	/**
	 * 展开菜单
	 */
	public void expandMenu() {
		// Does nothing while hidden or already expanded, so a repeated call does not rotate the
		// hint twice.
		if (isHide)
			return;
		if (!mRayLayout.isExpanded()) {
			int duration = 300;
			// Turns the hint from 0 to 20 degrees over 300ms; the item tap listener turns it back.
			AnimationHelper.rotateView(mHintView, duration, 0f, 20f);

			mRayLayout.setExpanded(true);
		}
	}

	/**
	 * All offsets are pixels added to each view's current translationY. Each animation runs 300ms
	 * and keeps its end offset through fill-after until cleared.
	 */
	private void initAnimation() {
		// ---------------------------菜单隐藏动画-------------------------------------
		animationMenuHide = new TranslateAnimation(0f, 0f, -menuY_Hide, 0f);
		animationMenuHide.setDuration(300L);
		animationMenuHide.setFillAfter(true);
		animationMenuHide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				isCanTouch = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isCanTouch = true;
			}
		});

		// ---------------------------菜单显出动画-------------------------------------
		animationMenuShow = new TranslateAnimation(0f, 0f, menuY_Show, -menuY_Hide);
		// Starting from translationY menuY_Hide, this ends at offset -menuY_Hide, which is drawn
		// at the layout position.
		animationMenuShow.setDuration(300L);
		animationMenuShow.setFillAfter(true);
		animationMenuShow.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				isCanTouch = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				LogUtils.error("mHintView：" + mHintView.getY() + "    " + mHintView.getX());
				// Clears the animation and sets translationY to menuY_Show (0). The hint stays
				// where it was drawn, and getY now reflects the shown position.
				mHintView.clearAnimation();
				mHintView.setTranslationY(menuY_Show);
				mRayLayout.setInteractive(true);

				isCanTouch = true;

				// Expansion is posted so it runs after this callback returns.
				postDelayed(new Runnable() {

					@Override
					public void run() {
						expandMenu();

					}
				}, 0);
			}
		});


		// ---------------------------菜单隐藏动画(菜单未点击时)-------------------------------------
		animationMenuHide_2 = new TranslateAnimation(0f, 0f, menuY_Show, menuY_Hide);
		animationMenuHide_2.setDuration(300L);
		animationMenuHide_2.setFillAfter(true);
		animationMenuHide_2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				isCanTouch = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isCanTouch = true;

			}
		});

		// ---------------------------菜单显出动画(菜单未点击时)-------------------------------------
		animationMenuShow_2 = new TranslateAnimation(0f, 0f, menuY_Hide, menuY_Show);
		// Unlike animationMenuShow, its end leaves the hint's translationY unchanged.
		animationMenuShow_2.setDuration(300L);
		animationMenuShow_2.setFillAfter(true);
		animationMenuShow_2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				isCanTouch = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mRayLayout.setInteractive(true);
				isCanTouch = true;

				postDelayed(new Runnable() {

					@Override
					public void run() {
						expandMenu();

					}
				}, 0);
			}
		});

		// ---------------------------返回显出动画-------------------------------------
		animationBackShow = new TranslateAnimation(0f, 0f, 0f, -backY_Hide);
		animationBackShow.setDuration(300L);
		animationBackShow.setFillAfter(true);

		// ---------------------------返回隐藏动画-------------------------------------
		animationBackHide = new TranslateAnimation(0f, 0f, -backY_Hide, 0f);
		animationBackHide.setDuration(300L);
		animationBackHide.setFillAfter(true);
	}

	@Override
	public void clearAnimation() {
		// Clears only the hint and back strip animations, dropping their fill-after offsets; super
		// is not called.
		mHintView.clearAnimation();
		view_back.clearAnimation();
	}
}
