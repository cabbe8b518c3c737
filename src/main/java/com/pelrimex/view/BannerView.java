/*
 * Draws a horizontally sliding banner from one of three sources, chosen by dataType: resource ids,
 * URL strings or BannerInfo records. It keeps drawables for the current, next and previous item in
 * three side-by-side rects. A background thread ticks about every 2 ms. After 2000 idle ticks it
 * shifts offsetX each tick through slideToNext or slideToPrevious until a full view width is
 * crossed, then moves the index and reloads the three drawables. A touch stops that thread and
 * drags the rects with the finger. On release the view either snaps back and reports a click, or
 * sets pendingSlide so the restarted thread finishes the slide. onDraw paints the three drawables
 * with indicator dots, or a prompt and the default image when the active list is empty.
 */
package com.pelrimex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.pelrimex.util.BitmapUtil;
import com.pelrimex.util.DrawableUtil;
import com.pelrimex.util.ImageLoader;
import com.pelrimex.util.ListUtil;
import com.pelrimex.util.LogUtil;
import com.pelrimex.app.AppConfig;
import com.pelrimex.base.BaseView;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.BannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner轮播广告. The methods that change or draw the index, the lists and the rects hold the
 * view's lock, as the auto-play thread and the UI thread share them.
 */
public class BannerView extends BaseView implements ImageLoader.ImageLoadCallback,
		Runnable {

	private final String tag = getClass().getSimpleName();
	Context context = null; // 上下文

	private Drawable defaultDrawable, prevDrawable, currentDrawable,
			nextDrawable;

	/**
	 * Lets only one thread run at a time: startAutoPlay starts a thread only while this is false,
	 * and the loop ends once it is cleared.
	 */
	private volatile boolean running = false; // 是否播放
	/**
	 * Set on ACTION_DOWN. Cleared by a release that snaps back or by a finished slide. While it is
	 * set, the thread does not wait for idle ticks.
	 */
	private volatile boolean touching = false; // 是否触动
	/**
	 * Set on a release with enough horizontal travel, so the thread finishes that drag as a slide
	 * at moveStep per tick.
	 */
	private volatile boolean pendingSlide = false; // 等待滑动
	/**
	 * Position in the active list. The slide methods wrap it, so it stays in 0..size-1 for that
	 * list.
	 */
	private int index = 0; // 当前张数
	/**
	 * Starts as the display width and is replaced by the measured width in onMeasure.
	 */
	private int viewWidth;// 长
	private int viewHeight = 300;// 高
	/**
	 * Counts 2 ms ticks without touch. At 2000, roughly four seconds or more, an automatic slide
	 * begins.
	 */
	private int idleTicks = 0; // 空闲tick
	/**
	 * startX and offsetX hold touch positions and also carry slide state: comparing them picks the
	 * slide direction.
	 */
	private float startX, startY, endY, offsetX, moveStep = 5.0f;

	private Paint paint = null;

	private List<String> urlList = new ArrayList<String>(); // 图片路径列表
	private List<Integer> picIdList = new ArrayList<Integer>(); // 图片Id列表
	private List<BannerInfo> bannerList = new ArrayList<BannerInfo>(); // 图片信息列表
	/**
	 * Every list-reading branch in the view switches on this value, so only the list of the
	 * current type is used.
	 */
	private int dataType = 1;// 数据类型 1为图片入参 2为路径入参 ,3为广告页面入参
	private ImageLoader imageLoader = null; // 图片加载
	private String prompt = "";// 宣传语 (当listSize为0时使用)

	// 左、中、右三个区域
	private Rect leftRect = new Rect();
	/**
	 * All three rects are rebuilt only by setRectValue, one view width apart, with the center rect
	 * at the given offset.
	 */
	private Rect centerRect = new Rect();
	private Rect rightRect = new Rect();


	/**
	 * Banner构造函数
	 * 
	 * @param context
	 */
	public BannerView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Banner构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// Sets a width before the first measure so the rects have a size; onMeasure overwrites it.
		viewWidth = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();

		defaultDrawable = DrawableUtil.fromBitmap((BitmapUtil.decodeResource(AppConfig.instance.getResources(),
				R.drawable.img_banner_default)));

		imageLoader = new ImageLoader();

		// The lists are empty here, so nothing loads, and the thread started next ends at once and
		// clears running.
		updateImages();
		startAutoPlay();
	}

	public interface BannerClickListener {
		public void click(int index);
	}

	private BannerClickListener clickListener;

	public void setOnBannerClickListener(BannerClickListener clickListener_) {
		clickListener = clickListener_;
	}

	/**
	 * The index resets because the old index may be past the end of the new list. With an empty
	 * list nothing is reloaded and onDraw shows the prompt.
	 */
	public synchronized void setData(List<String> urlList_) {
		dataType = 2;
		urlList = urlList_;
		index = 0;
		if (urlList.size() > 0) {
			updateImages();
			invalidate();
			startAutoPlay();
		}
	}

	public synchronized void setBanner(List<BannerInfo> bannerList_) {
		dataType = 3;
		bannerList = bannerList_;
		index = 0;
		if (ListUtil.size(bannerList) > 0) {
			updateImages();
			invalidate();
			startAutoPlay();
		}
	}

	public synchronized void setPicIds(List<Integer> picId_) {
		dataType = 1;
		picIdList = picId_;
		index = 0;
		if (picIdList.size() > 0) {
			updateImages();
			invalidate();
			startAutoPlay();
		}
	}

	public void setPrompt(String prompt_) {
		prompt = prompt_;
	}

	/**
	 * Loads the current item plus its wrapped neighbours. For a size of 3, index 0 gives next 1
	 * and previous 2, and index 2 gives next 0 and previous 1. Rects reset to offset 0 first.
	 * onImageLoaded does nothing, so URL drawables are only replaced when this runs again.
	 */
	private void updateImages() {
		switch (dataType) {
		case 1:
			if (picIdList.size() > 0) {
				setRectValue(0);
				currentDrawable = DrawableUtil.fromResource(context,
						picIdList.get(index));
				int nextIndex = (index + 1) % picIdList.size();
				nextDrawable = DrawableUtil.fromResource(context,
						picIdList.get(nextIndex));
				int prevIndex = index - 1 < 0 ? picIdList.size() - 1 : index - 1;
				prevDrawable = DrawableUtil.fromResource(context,
						picIdList.get(prevIndex));
			}
			break;
		case 2:
			if (urlList.size() > 0) {
				setRectValue(0);
				currentDrawable = imageLoader.load(urlList.get(index), this);
				int nextIndex = (index + 1) % urlList.size();
				nextDrawable = imageLoader.load(urlList.get(nextIndex), this);
				int prevIndex = index - 1 < 0 ? urlList.size() - 1 : index - 1;
				prevDrawable = imageLoader.load(urlList.get(prevIndex), this);

			}
			break;
		case 3:
			if (ListUtil.size(bannerList)!= 0) {
				setRectValue(0);
				currentDrawable = imageLoader.load(bannerList.get(index)
						.getImgUrl(), this);
				int nextIndex = (index + 1) % bannerList.size();
				nextDrawable = imageLoader.load(bannerList.get(nextIndex)
						.getImgUrl(), this);
				int prevIndex = index - 1 < 0 ? bannerList.size() - 1
						: index - 1;
				prevDrawable = imageLoader.load(bannerList.get(prevIndex)
						.getImgUrl(), this);

			}
			break;
		default:
			break;
		}
	}

	/**
	 * 3个Rect
	 * 
	 * @param offset
	 *            滑动位移
	 */
	private void setRectValue(int offset) {
		// For viewWidth 1080 and offset -200: left is -1280..-200, center is -200..880 and right
		// is 880..1960.
		leftRect.set(offset - viewWidth, 0, offset, viewHeight);
		centerRect.set(offset, 0, offset + viewWidth, viewHeight);
		rightRect.set(offset + viewWidth, 0, offset + viewWidth + viewWidth,
				viewHeight);
	}

	/**
	 * 开始播放
	 */
	public void startAutoPlay() {
		// Checks running first so repeated calls from the setters, onAttachedToWindow and touch
		// release do not start extra threads.
		if (!running) {
			running = true;
			new Thread(this).start();
		}
	}

	/**
	 * 停止播放
	 */
	public void stopAutoPlay() {
		// The thread sees running false at its next loop check and ends. postInvalidate can be
		// called from any thread.
		running = false;
		setRectValue(0);
		postInvalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAutoPlay();
	}

	/**
	 * The auto-play thread holds the view and its context, so it ends when the view leaves the
	 * window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		stopAutoPlay();
		super.onDetachedFromWindow();
	}

	/**
	 * 设置滑动速度
	 * 
	 * @param step
	 *            滑动步长
	 */
	public void setMoveStep(float step) {
		if (step > 0f)
			moveStep = step;
	}

	/**
	 * 设置高度
	 * 
	 * @param height
	 *            高度
	 */
	public void setHeight(int height) {
		// Non-positive heights are ignored, but layout is still requested. onMeasure replaces this
		// value when the height spec is EXACTLY.
		if (height > 0)
			viewHeight = height;
		requestLayout();
	}

	/**
	 * 自定义默认图片
	 * 
	 * @param drawable
	 *            图片
	 */
	public void setDefaulImage(Drawable drawable) {
		defaultDrawable = drawable;
	}

	/**
	 * 向右滑动，展示下一个图片
	 * 
	 * @param fastMode
	 *            滑动模式,true为快速自动滑动模式，false为拖动模式
	 */
	private synchronized void slideToNext(boolean fastMode) {

		// Fast (auto) mode moves 4 px per tick; drag mode moves moveStep, 5 px by default.
		if (fastMode)
			offsetX -= 4;
		else
			offsetX -= moveStep;

		// The slide ends once offsetX is a full width left of startX. With startX 1, offsetX 0 and
		// width 1080, that takes 270 fast ticks, reaching -1080, so at least about 0.54 s.
		if (offsetX < startX - viewWidth) {
			setRectValue(-viewWidth);
			postInvalidate();
			// Wraps with modulo: for a size of 3, index 2 becomes 3, which wraps to 0.
			index++;
			switch (dataType) {
			case 1:
				index = index % picIdList.size();
				break;
			case 2:
				index = index % urlList.size();
				break;
			case 3:
				index = index % bannerList.size();
				break;
			default:
				break;
			}
			updateImages();
			pendingSlide = false;
			touching = false;
			// offsetX 0 with startX 1 keeps offsetX below startX, so the next automatic slide
			// again moves forward.
			offsetX = 0;
			startX = 1;
			idleTicks = 0;
		} else {
			// Shifts the rects by offsetX - startX; a negative value moves the content left.
			setRectValue((int) (offsetX - startX));
			postInvalidate();
		}

	}

	/**
	 * 向左滑动，展示上一个图片
	 * 
	 * @param fastMode
	 *            滑动模式,true为快速自动滑动模式，false为拖动模式
	 */
	private synchronized void slideToPrevious(boolean fastMode) {

		if (fastMode)
			offsetX += 4;
		else
			offsetX += moveStep;

		// Mirror of slideToNext: it ends once offsetX is a full width right of startX.
		if (offsetX > startX + viewWidth) {
			setRectValue(viewWidth);
			postInvalidate();
			// Index 0 becomes -1, which wraps to the last item of the active list.
			index--;
			switch (dataType) {
			case 1:
				index = index < 0 ? picIdList.size() - 1 : index;
				break;
			case 2:
				index = index < 0 ? urlList.size() - 1 : index;
				break;
			case 3:
				index = index < 0 ? bannerList.size() - 1 : index;
				break;
			default:
				break;
			}
			updateImages();
			pendingSlide = false;
			touching = false;
			// offsetX 1 with startX 0 leaves offsetX above startX, so later automatic slides keep
			// moving backward.
			offsetX = 1;
			startX = 0;
			idleTicks = 0;
		} else {
			setRectValue((int) (offsetX - startX));
			postInvalidate();
		}
	}

	/**
	 * 绘制Banner
	 * 
	 * @param drawable
	 * @param canvas
	 * @param rect
	 */
	private void drawBanner(Drawable drawable, Canvas canvas, Rect rect) {
		// A null item drawable falls back to defaultDrawable; if both are null, that rect stays as
		// the background colour.
		if (drawable != null) {
			drawable.setBounds(rect);
			drawable.draw(canvas);
		} else {
			if (defaultDrawable != null) {
				defaultDrawable.setBounds(rect);
				defaultDrawable.draw(canvas);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Width is taken from the spec size in any mode. Height is taken only for EXACTLY,
		// otherwise the stored height is kept, with 200 dp when it is not positive.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		}

		if (viewHeight <= 0) {
			viewHeight = dpToPx(200);
		}
		setMeasuredDimension(viewWidth, viewHeight);

		LogUtil.debug(tag, "mWidth:" + viewWidth + "  mHeight" + viewHeight);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Clears to a fixed background on every frame before anything else is drawn.
		canvas.drawColor(Color.parseColor("#dde6e3"));

		// 无数据时显示默认图片
		switch (dataType) {
		case 1:
			if (picIdList.size() <= 0 && defaultDrawable != null) {
				paint.setColor(Color.parseColor("#666666"));
				paint.setTextSize(20);

				// Centers the prompt horizontally with its baseline 10 px below the middle. The
				// default image is then drawn over the whole view.
				canvas.drawText(prompt, viewWidth / 2 - paint.measureText(prompt) / 2,
						viewHeight / 2 + 10, paint);
				defaultDrawable.setBounds(0, 0, viewWidth, viewHeight);
				LogUtil.debug(tag, "mWidth:" + viewWidth + "  mHeight" + viewHeight);
				defaultDrawable.draw(canvas);
				return;
			}
			break;
		case 2:
			if (urlList.size() <= 0 && defaultDrawable != null) {
				paint.setColor(Color.parseColor("#666666"));
				paint.setTextSize(20);

				canvas.drawText(prompt, viewWidth / 2 - paint.measureText(prompt) / 2,
						viewHeight / 2 + 10, paint);
				defaultDrawable.setBounds(0, 0, viewWidth, viewHeight);
				LogUtil.debug(tag, "mWidth:" + viewWidth + "  mHeight" + viewHeight);
				defaultDrawable.draw(canvas);
				return;
			}
			break;
		case 3:
			if (ListUtil.size(bannerList) <= 0 && defaultDrawable != null) {
				paint.setColor(Color.parseColor("#666666"));
				paint.setTextSize(20);

				canvas.drawText(prompt, viewWidth / 2 - paint.measureText(prompt) / 2,
						viewHeight / 2 + 10, paint);
				defaultDrawable.setBounds(0, 0, viewWidth, viewHeight);
				LogUtil.debug(tag, "mWidth:" + viewWidth + "  mHeight" + viewHeight);
				defaultDrawable.draw(canvas);
				return;
			}
			break;
		default:
			break;
		}

		// Drawn in the order center, right, left, each in the rect last set by setRectValue.
		drawBanner(currentDrawable, canvas, centerRect);
		drawBanner(nextDrawable, canvas, rightRect);
		drawBanner(prevDrawable, canvas, leftRect);

		// 画指示园
		int count = 0;
		switch (dataType) {
		case 1:
			count = picIdList.size();
			break;
		case 2:
			count = urlList.size();
			break;
		case 3:
			count = ListUtil.size(bannerList);
			break;
		default:
			break;
		}
		// Indicator dots are 30 px apart center to center. In this method the local startX and
		// startY shadow the touch fields.
		int space = 30; // 两圆中心距离
		float totalWidth = count * space - 8; // 指示园总长度
		// For 3 dots and width 1080: totalWidth is 82 and startX is 499, so the centers fall at
		// 510, 540 and 570, around 540.
		float startX = viewWidth / 2 - totalWidth / 2; // 起点坐标
		int startY = viewHeight - 15; // 起点坐标

		for (int i = 0; i < count; i++) {

			// The dot at the current index is white and the rest are grey.
			if (i == index) {
				paint.setColor(Color.rgb(255, 255, 255));
			} else {
				paint.setColor(Color.parseColor("#b1b1b1"));
			}

			canvas.drawCircle(space * i + startX + 11, startY, dpToPx(3), paint);
		}
	}

	@Override
	public void run() {
		try {
			// Each pass first checks the active list; an empty list clears running and ends the
			// thread.
			while (running) {
				switch (dataType) {
				case 2:
					if (urlList.size() <= 0) {
						running = false;
						return;
					}
					break;
				case 3:
					if (ListUtil.size(bannerList) == 0) {
						running = false;
						return;
					}
					break;
				case 1:
				default:
					if (picIdList.size() <= 0) {
						running = false;
						return;
					}
					break;
				}

				// One tick is this sleep plus the loop work, so the timings above are minimums.
				Thread.sleep(2); // tick间隔

				// While touching, the idle count stays at zero and the rects move only after
				// release has set pendingSlide.
				if (touching) { // 触摸状态
					idleTicks = 0;
					// The direction comes from where the finger was released relative to where it
					// went down. For example, down at 600 and up at 300 slides to the next item
					// until offsetX drops below 600 - viewWidth.
					if (pendingSlide) {
						if (offsetX > startX) {
							slideToPrevious(false);
						} else {
							slideToNext(false);
						}
					}
				} else {
					if (idleTicks < 2000) { // 空闲一段时间后自动滑动

						idleTicks++;
						continue;

					}

					// Once idle long enough, the auto slide direction follows the offsetX and
					// startX values left by the last finished slide.
					if (offsetX > startX) {
						slideToPrevious(true);
					} else {
						slideToNext(true);
					}

				}
			}
		} catch (Exception e) {
			// Any exception, including an interrupted sleep, ends the loop and clears running so
			// startAutoPlay can start a new thread.
			running = false;
		}
	}

	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touching = true;
			// The down position becomes the reference for dragging and for the release test.
			startX = event.getX();
			startY = event.getY();
			// Ends the auto thread so it cannot move the rects during the drag. Release starts it
			// again.
			stopAutoPlay();
			setRectValue(0);
			postInvalidate();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Keeps the center rect under the finger by offsetting it by the distance moved since
			// the down event.
			setRectValue((int) (event.getX() - startX));
			postInvalidate();
		} else if (event.getAction() == 1 || event.getAction() == 3) {
			// With an empty active list, a release reports click(-1) and returns false instead of
			// sliding.
			switch (dataType) {
			case 1:
				if (picIdList.size() <= 0) {
					touching = false;
					if (clickListener != null) {
						clickListener.click(-1);
					}
					return false;

				}
				break;
			case 2:
				if (urlList.size() <= 0) {
					touching = false;
					if (clickListener != null) {
						clickListener.click(-1);
					}
					return false;
				}
				break;
			case 3:
				if (ListUtil.size(bannerList) == 0) {
					touching = false;
					if (clickListener != null) {
						clickListener.click(-1);
					}
					return false;
				}
				break;
			default:
				break;
			}

			// The release x becomes offsetX, so a pending slide continues from where the finger
			// left the rects.
			offsetX = event.getX();
			endY = event.getY();

			// Horizontal travel under 10 px, or below the vertical travel, snaps back instead of paging.
			// A click fires with the current index only if the vertical travel is under 10.
			if (Math.abs(offsetX - startX) < 10
					|| Math.abs(offsetX - startX) < Math.abs(endY - startY)) {
				setRectValue(0);
				postInvalidate();
				touching = false;
				if (Math.abs(endY - startY) < 10 && clickListener != null)
					clickListener.click(index);
			} else {
				// touching stays true, so the restarted thread skips the idle wait and finishes
				// the slide at once.
				pendingSlide = true;
			}
			// Runs after both branches so auto-play resumes after every release on a non-empty
			// list.
			startAutoPlay();
		}
		return true;
	}

	/**
	 * Passed as the callback to every ImageLoader.load call; its empty body means a finished load
	 * does not redraw the view.
	 */
	@Override
	public void onImageLoaded(Drawable imageDrawable, String imageUrl) {
	}

}
