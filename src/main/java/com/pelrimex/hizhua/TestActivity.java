/*
 * Activity that hosts a radial menu, a gallery pager of drawables and a circular progress view,
 * and drives test animations from the menu. Views are bound with ButterKnife before init() reads
 * them, then the pager and its adapter are set up, and mProgress is found last. Each menu item
 * starts a worker thread that posts msg_pos values with sendMessage. receiveMessage turns each
 * msg_pos into a setCurProcess call on mProgress, so mProgress must exist before any menu item is
 * tapped.
 */
package com.pelrimex.hizhua;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrimex.util.ScreenUtil;
import com.pelrimex.util.JsonUtil2;
import com.pelrimex.adapter.MyPagerAdapter;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.view.arcmenu.RayMenu;
import com.pelrimex.view.arcmenu.ArcAnimation;
import com.pelrimex.view.circleseekbar.MachineOperateView;
import com.pelrimex.view.ngallerylibrary.GalleryViewPager;
import com.pelrimex.view.ngallerylibrary.ScalePageTransformer;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity  implements View.OnClickListener{

    private final int msg_init = 1;
    /**
     * Message code shared by the progress threads and receiveMessage; msg.obj carries the progress
     * value.
     */
    private final int msg_pos = 2;

    /**
     * One radial menu item per entry; the entry's index picks that item's action in the click
     * listener.
     */
    private static final int[] ITEM_DRAWABLES = {
            R.drawable.img_user_modify,
            R.drawable.img_user_mailing_list,
            R.drawable.img_user_prize_list,
            R.drawable.img_user_recharge_list};

    @BindView(R.id.iv_menu)
    ImageView iv_menu;
    @BindView(R.id.iv_1)
    ImageView iv_1;

    Animation animation1;
    Animation animation2;

    boolean isMenuShow = false;

    @Override
    protected void receiveMessage(Message msg) {
        switch (msg.what) {
            case msg_pos:
                // Converts the value posted by a worker thread back to an int, e.g. 40 sets the
                // progress to 40.
                mProgress.setCurProcess(JsonUtil2.toInt(msg.obj));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arcmenu);

        ButterKnife.bind(this);

        RayMenu rayMenu = (RayMenu) findViewById(R.id.ray_menu);
        final int itemCount = ITEM_DRAWABLES.length;
        for (int i = 0; i < itemCount; i++) {
            ImageView item = new ImageView(this);
            item.setImageResource(ITEM_DRAWABLES[i]);

            // A final copy of the loop index, so each anonymous listener keeps its own item index
            // rather than the loop's last value.
            final int position = i;
            rayMenu.addItem(item, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showToast("position:" + position);

                    // Index 0 counts to 100 at 16 ms steps, 1 fills to max over about 4 s, 2
                    // drains to 0 over about 4 s, 3 fills over about 20 s.
                    if (position == 0) {
                        start();
                    }else if (position == 1) {
                        progressBarTo100(4);
                    }else if (position == 2) {
                        progressBarTo0(4);
                    }else if (position == 3) {
                        progressBarTo100(20);
                    }

                    // Closes the radial menu after each choice, whichever action ran.
                    rayMenu.closeMenu();
                }
            });
        }

        iv_menu.setOnClickListener(this);
        iv_1.setOnClickListener(this);

        // init() uses iv_menu and iv_1, so it must run after ButterKnife.bind has filled them.
        init();

        mViewPager = (GalleryViewPager) findViewById(R.id.viewpager);
        mViewPager.setPageTransformer(true, new ScalePageTransformer());
        // Forwards every touch on the root layout to the pager, so swipes outside the pager's own
        // bounds still page it.
        findViewById(R.id.root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mViewPager.dispatchTouchEvent(event);
            }
        });
        // The adapter must exist and be attached before initData(), which calls addAll on it.
        mPagerAdapter = new SimpleAdapter(this);
        mViewPager.setAdapter(mPagerAdapter);
        initData();

        mProgress = (MachineOperateView) findViewById(R.id.seekbar);
        mProgress.setOnSeekBarChangeListener(new MachineOperateView.ProgressListener() {
            @Override
            public void onChanged(MachineOperateView seekbar, int curProcess) {

            }
        });
        mProgress.setOnTouchButtonListener(new MachineOperateView.OperateViewListener() {
            @Override
            public void onUnTouch() {

            }
            @Override
            public void onTop() {

            }
            @Override
            public void onBottom() {

            }
            @Override
            public void onLeft() {

            }
            @Override
            public void onRight() {

            }
        });
        // Starts the progress view empty until a menu action posts values.
        mProgress.setCurProcess(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu:
                clickMenu();
                break;
            case R.id.iv_1:
                showToast("11");
                break;
        }
    }

    private void clickMenu() {
        // Replays animation1 on iv_1 each time the menu icon is clicked.
        iv_1.startAnimation(animation1);

        if (isMenuShow) {
        } else {

        }
    }

    private void init(){
        // No layout pass has run yet in onCreate, so the measured width logged here is typically
        // 0.
        log("iv_menu 宽度："+iv_menu.getMeasuredWidth());
        int sw = ScreenUtil.getScreenWidth();
        // Expand animation centred at half the screen width and y of -50, lasting 1000 ms with no
        // start offset, overshooting by a tension of 1.5 at the end.
        animation1 = createExpandAnimation(sw / 2, -50, 0, 0, 0, 1000, new OvershootInterpolator(1.5F));
        iv_1.setAnimation(animation1);

        animation2 = createExpandAnimation(sw / 2, 50, 0, 0, 0, 1000, new AccelerateInterpolator());
    }

    private void initData(){

        final List<Integer> mList = new ArrayList<Integer>();
        mList.add(R.drawable.img_bk_machine_maintain);
        mList.add(R.drawable.img_bk_machine_maintain);
        mList.add(R.drawable.img_bk_machine_maintain);
        mList.add(R.drawable.img_bk_machine_maintain);

        // Keeps up to five pages alive off-screen; with the four entries below the limit is 4, so
        // no page is rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(Math.min(mList.size(), 5));
        mPagerAdapter.addAll(mList);
    }

    private MachineOperateView mProgress;

    private GalleryViewPager mViewPager;
    private SimpleAdapter mPagerAdapter;

    /**
     * Pager adapter over a list of drawable ids, building or reusing one ImageView per page.
     */
    public class SimpleAdapter extends MyPagerAdapter {

        private final List<Integer> mList = new ArrayList<Integer>();
        private final Context mContext;

        public SimpleAdapter(Context context) {
            mContext = context;
        }

        public void addAll(List<Integer> list) {
            mList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Reuses the recycled view when one is given, so only the image, tag and listener
            // change.
            if (convertView == null) {
                imageView = new ImageView(mContext);
            } else {
                imageView = (ImageView) convertView;
            }
            imageView.setTag(position);
            imageView.setImageResource(mList.get(position));
            // The listener is set on every bind so its captured position matches the page now
            // shown, even in a reused view.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a click on the centred page shows the toast; clicks on the side pages
                    // do nothing.
                    if (position == mViewPager.getCurrentItem()) {
                        showToast("点击的位置是:::" + position);
                    }
                }
            });
            return imageView;
        }

        @Override
        public int getCount() {
            return mList.size();
        }
    }

    /**
     * 生成一个展开的动画
     */
    private static Animation createExpandAnimation(float centerX, float centerY,
                                                   float startRadius, float endRadius, long startOffset, long duration,
                                                   Interpolator interpolator) {
        Animation a = new ArcAnimation(centerX, centerY, 0, endRadius, 0,
                360 * 2);
        a.setStartOffset(startOffset);
        a.setDuration(duration);
        a.setInterpolator(interpolator);
        // fillAfter keeps the view at the animation's final state instead of snapping back.
        a.setFillAfter(true);

        return a;
    }

    /**
     * 生成一个收缩的动画
     */
    private static Animation createShrinkAnimation(float centerX,
                                                   float centerY,
                                                   float startRadius,
                                                   float endRadius,
                                                   long startOffset,
                                                   long duration,
                                                   Interpolator interpolator) {
        // false makes each child keep its own interpolator: linear for the spin, the caller's for
        // the arc.
        AnimationSet am = new AnimationSet(false);
        am.setFillAfter(true);

        // Splits the time in two, e.g. duration 1000 gives a 500 ms spin, then a 500 ms arc that
        // starts at startOffset + 500.
        long mRotationDuration = duration / 2;
        // Full turn around the view's own centre, as both pivots are 0.5 of its size.
        Animation a = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        a.setStartOffset(startOffset);
        a.setDuration(mRotationDuration);
        a.setInterpolator(new LinearInterpolator());
        a.setFillAfter(true);
        am.addAnimation(a);

        a = new ArcAnimation(centerX, centerY, startRadius, endRadius,
                360, 720);
        a.setStartOffset(startOffset + mRotationDuration);
        a.setDuration(duration - mRotationDuration);
        a.setInterpolator(interpolator);
        a.setFillAfter(true);
        am.addAnimation(a);

        return am;
    }

    // 测试进度条
    /**
     * 开始测试动画
     */
    private void start(){
        new Thread(){
            @Override
            public void run() {
                // Posts 101 values from 0 to 100 about 16 ms apart, roughly 1.6 s in all,
                // regardless of the view's maximum.
                for(int i = 0; i<=100; i++){
                    sendMessage(msg_pos, i);
                    SystemClock.sleep(16);
                }
            }
        }.start();
    }

    /**
     * @param time       单位 秒
     */
    private void progressBarTo100(final int time) {
        final int total = mProgress.getMaxProcess();
        // Integer division: time 4 with a max of 100 gives 40 ms per step, so 101 steps take about
        // 4.04 s. A max larger than 1000 * time gives 0 ms steps, and a max of 0 throws
        // ArithmeticException.
        final int spaceTime = 1000 * time / total;
        // Resets to 0 right away so the bar does not show a stale value before the first message
        // arrives.
        mProgress.setCurProcess(0);
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i <= total; i++) {
                    sendMessage(msg_pos, i);
                    SystemClock.sleep(spaceTime);
                }
            }
        }.start();
    }
    /**
     * @param time       单位 秒
     */
    private void progressBarTo0(final int time) {
        final int total = mProgress.getMaxProcess();
        final int spaceTime = 1000 * time / total;
        // Fills the bar first so the countdown starts visibly from the maximum.
        mProgress.setCurProcess(total);
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i <= total; i++) {
                    // Counts down from the maximum to 0, e.g. with a max of 100 it posts 100, 99 …
                    // 0, at the same step spacing as progressBarTo100.
                    sendMessage(msg_pos, total - i);
                    SystemClock.sleep(spaceTime);
                }
            }
        }.start();
    }

}
