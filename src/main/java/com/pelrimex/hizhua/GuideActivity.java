/*
 * Shows a three-page swipe guide of full-screen images, then leaves it when the user taps the skip
 * button or drags past the last page. init reads the first-install preference and then clears it.
 * That flag decides whether leaving opens IndexActivity or only finishes. The pager listener shows
 * the skip button on the last page and tracks scroll states in misScrolled to spot a drag past the
 * end. The adapter loads each drawable from ids into a reused ImageView when its page is created,
 * and a background routine turns an indented address text file into a province, city and area tree
 * saved as JSON.
 */
package com.pelrimex.hizhua;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.pelrimex.util.FileUtil;
import com.pelrimex.util.LogUtil;
import com.pelrimex.util.PreferenceUtil;
import com.pelrimex.app.AppConfig;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.info.AddressDtailsEntity;
import com.pelrimex.info.AreaEntity;
import com.pelrimex.info.CityEntity;
import com.pelrimex.info.ProvinceEntity;
import com.pelrimex.info.RequestResult;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.viewpager) ViewPager viewPager;
    @BindView(R.id.bt_skip)   Button    bt_skip;
    /**
     * Page images in order; instantiateItem indexes this array by page position, so it needs at
     * least as many entries as the adapter's views list, which has three.
     */
    private int[] ids = {
            R.drawable.img_guide_1, R.drawable.img_guide_2, R.drawable.img_guide_3
    };
    MyPagerAdapter myPagerAdapter;
    private ImageView[] dots;
    private int         currentIndex;
    /**
     * True when leaving should open IndexActivity; it comes from the stored first-install flag and
     * is kept across recreation through the saved state bundle.
     */
    private boolean isFirstIn    = true;
    /**
     * Set to false by a drag start (state 1) and to true by settling or idle; an idle on the last
     * page while still false means a drag ended without the pager settling.
     */
    private boolean misScrolled  = true;

    @Override protected void receiveMessage(Message msg) {
        // Message codes above 10000 carry a network RequestResult; dialogs are closed first, and a
        // non-200 HTTP status ends handling with a toast.
        if (msg.what > 10000) {
            RequestResult result = (RequestResult) msg.obj;
            closeAllDialog();
            if (result.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }
        }
        switch (msg.what) {}
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        init();
        // By now init has stored false for the first-install preference, so a recreated activity
        // would read false; the saved value brings back the flag from the first run.
        if (savedInstanceState != null) {
            isFirstIn = savedInstanceState.getBoolean("isFirstIn", isFirstIn);
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFirstIn", isFirstIn);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    private void init() {
        ButterKnife.bind(this);
        // The preference is read and then set to false at once, so only the first launch after
        // install sees true.
        isFirstIn = PreferenceUtil.get("isFirstInstall", true);
        PreferenceUtil.put("isFirstInstall", false);
        bt_skip.setOnClickListener(this);
        List<View> views = new ArrayList<>();
        views.add(new ImageView(this));
        views.add(new ImageView(this));
        views.add(new ImageView(this));
        // Three empty ImageViews back the three pages; the adapter fills them from ids as pages
        // are created.
        myPagerAdapter = new MyPagerAdapter(views, null);
        viewPager.setAdapter(myPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                // With three images, position 2 is the last page and the only one that shows the
                // skip button.
                if (position == ids.length - 1) {
                    bt_skip.setVisibility(View.VISIBLE);
                } else {
                    bt_skip.setVisibility(View.GONE);
                }
            }

            @Override public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {}

            @Override public void onPageScrollStateChanged(int state) {
                switch (state) {
                // The states 0, 1 and 2 are ViewPager's idle, dragging and settling values.
                case 0:// 滑动停止
                    //跳转到主页
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1
                            && !misScrolled) {
                        if(isFirstIn){
                            mIntent=new Intent(mContext, IndexActivity.class);
                            startActivity(mIntent);
                            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_in_left);
                        }
                        // Finish runs in both cases; when isFirstIn is false no new screen is
                        // started.
                        finish();
                    }
                    // Reset after every idle so a later idle without a new drag cannot trigger the
                    // exit.
                    misScrolled = true;
                    break;

                case 1:// 手势滑动
                    misScrolled = false;
                    break;

                case 2:// 界面切换
                    misScrolled = true;
                    break;
                }
            }
        });
        requestErrorCode();
    }

    /**
     * Pages are the same View objects held in the list, and each view is its own key, which is why
     * isViewFromObject compares identity.
     */
    public class MyPagerAdapter extends PagerAdapter {
        private List<View>   views;
        private List<String> titiles;

        public MyPagerAdapter(List<View> views, List<String> titile) {
            this.views = views;
            titiles = titile;
        }

        @Override public int getCount() {
            return views.size();
        }

        @Override public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = (ImageView) views.get(position);
            // The image is loaded again each time a page is created, since destroyItem only
            // detaches the view.
            getImageLoader().load(ids[position], view);
            container.addView(views.get(position));
            return view;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override public CharSequence getPageTitle(int position) {
            return titiles.get(position);
        }
    }

    /**
     * Treats the first ids.length children of the ll layout as page dots, with a disabled dot
     * marking the current page; it must run before setCurrentDot, which reads dots.
     */
    private void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        dots = new ImageView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
        }
        currentIndex = 0;
        dots[currentIndex].setEnabled(false);//选中状态
    }

    private void setCurrentDot(int position) {
        // Out-of-range positions and the current dot are ignored. Example: from currentIndex 0,
        // position 2 disables dots[2], enables dots[0] and sets currentIndex to 2.
        if (position < 0 || position > ids.length - 1 || currentIndex == position) {
            return;
        }
        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = position;
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_skip://跳转到主页
            // Same exit as dragging past the last page, but without the slide transition.
            if(isFirstIn){
                mIntent = new Intent(this, IndexActivity.class);
                startActivity(mIntent);
            }
            finish();
            break;

        default:
            showToast("该功能暂未开放！敬请期待！");
            break;
        }
    }

    /**
     * Builds the address tree on a new thread from lines read through FileUtil, then writes it as
     * JSON under AppConfig.getDir() using the same file name.
     */
    private void test(){
        new Thread(new Runnable() {
            @Override public void run() {
                String path="addressarr.txt";
                List<String> list=FileUtil.readLines(mContext,path);
                if(list == null || list.size()==0){
                    LogUtil.print(TAG,"list is null");
                    return;
                }
                AddressDtailsEntity ads=new AddressDtailsEntity();
                ProvinceEntity pe=new ProvinceEntity();
                pe.City=new ArrayList<>();
                CityEntity ce=new CityEntity();
                ce.Area=new ArrayList<>();
                AreaEntity ae=new AreaEntity();
                List<ProvinceEntity> pes=new ArrayList<>();

                for(String s:list){
                    // Depth comes from leading full-width spaces: none marks a province, two an
                    // area, one a city. The two-space test must run before the one-space test,
                    // because a two-space line also starts with one.
                    if(!s.startsWith("　")){
                        s=s.replaceAll("　","").replaceAll(" ", "");
                        // All full-width and ASCII spaces are removed, then the first six
                        // characters are dropped and the rest becomes the name.
                        s=s.substring(6, s.length());
                        pe=new ProvinceEntity();
                        pe.Name=s;
                        pe.City=new ArrayList<>();
                        pes.add(pe);
                        Log.e(TAG,"省："+s);
                    }else if(s.startsWith("　　"))
                    {
                        s=s.replaceAll("　","").replaceAll(" ", "");
                        s=s.substring(6, s.length());
                        ae=new AreaEntity();
                        ae.Name=s;
                        // An area goes under the last city of the current province, so a city line
                        // must come before its areas; with no city yet the index is -1 and get
                        // throws.
                        pe.City.get(pe.City.size()-1).Area.add(ae);
                        Log.e(TAG,"县："+s);
                    }else if(s.startsWith("　"))
                    {
                        s=s.replaceAll("　","").replaceAll(" ", "");
                        s=s.substring(6, s.length());
                        ce=new CityEntity();
                        ce.Name=s;
                        ce.Area=new ArrayList<>();
                        // Cities read before any province line go into the initial ProvinceEntity,
                        // which is never added to pes.
                        pe.City.add(ce);
                        Log.e(TAG,"市："+s);
                    }else{
                        Log.e(TAG,"error:"+s);
                    }
                }

                ads.Province=pes;
                FileUtil.writeString(AppConfig.getDir()+path,JSON.toJSONString(ads));
            }
        }).start();
    }

}
