/*
 * Shows a swipeable guide of five full-screen images and leaves it when the user taps skip, taps
 * the last image, or drags past the last page. init wires the pager, its adapter and a scroll
 * listener. The listener and both click handlers share isFirstIn and misScrolled to decide whether
 * to open ActIndex before finishing. isFirstIn is read once from preferences, which are then
 * cleared, and is kept across recreation through the saved instance state. A separate background
 * routine turns an indented asset text file into a province, city and county tree and writes it
 * out as JSON.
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
import com.xy.lib.app.Prefs;
import com.xy.lib.info.RequestResult;
import com.xy.lib.util.FileUtils;
import com.xy.lib.util.LogUtils;
import com.pelrimex.app.SessionManager;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.hizhua.index.ActIndex;
import com.pelrimex.info.AddressDtailsEntity;
import com.pelrimex.info.AreaEntity;
import com.pelrimex.info.CityEntity;
import com.pelrimex.info.ProvinceEntity;

import java.util.ArrayList;
import java.util.List;

public class ActGuide extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.bt_skip)
    Button bt_skip;
    @BindView(R.id.viewpager)
    ViewPager viewPager;

    /**
     * Index of the selected page, updated by onPageSelected; the dot helpers also use it as the
     * index of the disabled dot.
     */
    private int currentIndex;
    private ImageView[] dots;
    MyPagerAdapter myPagerAdapter;
    /**
     * One drawable per guide page; the array length fixes the page count, the last-page index used
     * for the exit tap, and the number of dots.
     */
    private int[] ids = new int[]{
            R.drawable.img_guide_1,
            R.drawable.img_guide_2,
            R.drawable.img_guide_3,
            R.drawable.img_guide_4,
            R.drawable.img_guide_5
    };
    /**
     * True when the guide was opened on the first run, so leaving it must start ActIndex first;
     * otherwise leaving only finishes this activity.
     */
    private boolean isFirstIn = true;


    @Override
    protected void receiveMessage(Message msg) {
        // Codes above 10000 carry a RequestResult from a network request; a non-200 status shows a
        // toast and stops further handling.
        if (msg.what > 10000) {
            RequestResult result = (RequestResult) msg.obj;
            closeAllDialog();
            if (result.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }
        }
        switch (msg.what) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // init runs before the saved value is restored because init has already overwritten the
        // preference with false; on recreation it would read false, so the bundle value from
        // onSaveInstanceState puts the original flag back.
        init();
        if (savedInstanceState != null) {
            isFirstIn = savedInstanceState.getBoolean("isFirstIn", isFirstIn);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFirstIn", isFirstIn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Shows the guide hint each time the screen resumes, not only on first creation.
        showToast(R.string.guide_tip);
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void init() {
        ButterKnife.bind(this);

        // Reads the first-install flag, defaulting to true, and clears it at once, so the guide
        // counts as shown as soon as it opens; ActLoading checks the same key to decide whether to
        // open this screen.
        isFirstIn = Prefs.getBoolean2("isFirstInstall", true);
        Prefs.putBoolean2("isFirstInstall", false);

        bt_skip.setOnClickListener(this);

        // One empty ImageView per drawable is built up front; the adapter loads each image when
        // its page is instantiated and reuses the same view instances when pages are recreated.
        List<View> viewList = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            ImageView imageView = new ImageView(this);
            viewList.add(imageView);
        }

        myPagerAdapter = new MyPagerAdapter(viewList, null);
        viewPager.setAdapter(myPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // misScrolled records whether the last gesture moved the pager: a drag clears it
                // and settling toward a page sets it. Reaching IDLE on the last page with it still
                // false means a drag ended without any settling, that is, a push past the end, so
                // the guide exits. Example: swiping from page 4 to page 5 passes through SETTLING
                // and only lands there; a further left drag on page 5 gives DRAGGING then IDLE, so
                // the check passes.
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        misScrolled = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        misScrolled = true;
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        // swiping past the last page leaves the guide
                        if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !misScrolled) {
                            if(isFirstIn) {
                                mIntent = new Intent(mContext, ActIndex.class);
                                startActivity(mIntent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
                            }
                            finish();
                        }
                        // Reset after every idle so that a false left over from one gesture cannot
                        // trigger the exit on a later idle event.
                        misScrolled = true;
                        break;
                    default:
                        break;
                }
            }
        });

        requestErrorCode();
    }

    /**
     * Takes the first ids.length children of the layout with id ll as dots, enables them all, then
     * disables the one for page 0 to mark it current.
     */
    private void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        dots = new ImageView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
        }

        currentIndex = 0;
        dots[currentIndex].setEnabled(false);
    }

    private void setCurrentDot(int position) {
        // Ignores positions outside 0..ids.length-1 and the already-current one; otherwise it
        // moves the disabled state from the old dot to the new one, so the disabled dot always
        // marks the current page.
        if (position < 0 || position > ids.length - 1 || currentIndex == position) {
            return;
        }
        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);

        currentIndex = position;
    }


    /**
     * Starts true so that an IDLE event before any drag cannot leave the guide.
     */
    private boolean misScrolled = true;

    /**
     * Pager adapter over pre-built views; each page object is the view itself, which is why
     * isViewFromObject compares by identity.
     */
    public class MyPagerAdapter extends PagerAdapter {

        private List<View> views;
        private List<String> titiles;

        public MyPagerAdapter(List<View> views, List<String> titiles) {
            this.views = views;
            this.titiles = titiles;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the view from the container; the instance stays in the list and is
            // added again when the page is recreated.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = (ImageView) views.get(position);
            // Views are reused, so the listener is set on the last page and explicitly cleared on
            // the others; only a tap on the final image leaves the guide.
            if (position == ids.length - 1) {
                iv.setOnClickListener(listenerIv);
            } else {
                iv.setOnClickListener(null);
            }
            ImageLoader.loadResImageWithOption(ActGuide.this, ids[position], iv);
            container.addView(views.get(position));
            return iv;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titiles.get(position);
        }
    }


    /**
     * Leaves the guide when the last image is tapped, opening ActIndex first only on the first
     * run.
     */
    private final View.OnClickListener listenerIv = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isFirstIn) {
                startActivity(ActIndex.class);
            }
            finish();
        }
    };

    @Override
    public void onClick(View v) {
        // The skip button leaves the same way as the last-page tap; any other view routed here
        // gets a toast instead.
        switch (v.getId()) {
            case R.id.bt_skip:
                if(isFirstIn) {
                    mIntent = new Intent(ActGuide.this, ActIndex.class);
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
     * Reads addressarr.txt from assets on a new thread and builds a province tree from
     * indentation: a line with no leading full-width space is a province, two spaces a county
     * under the newest city, one space a city under the current province.
     */
    private void test(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> list = FileUtils.readAssetLines(mContext,"addressarr.txt");
                if(list==null || list.size()==0){
                    LogUtils.error(TAG,"list is null");
                    return;
                }
                AddressDtailsEntity entity = new AddressDtailsEntity();

                ProvinceEntity pEntity = new ProvinceEntity();
                pEntity.City = new ArrayList<>();
                CityEntity cEntity = new CityEntity();
                cEntity.Area = new ArrayList<>();
                AreaEntity aEntity = new AreaEntity();
                List<ProvinceEntity> provinceList = new ArrayList<>();

                String name ="";
                for(String line : list){

                    if (!line.startsWith("　")) { //省
                        // Each name has all full-width and ASCII spaces removed, then its first
                        // six characters dropped.
                        name = line.replaceAll("　","").replaceAll(" ","");
                        name = name.substring(6,name.length());
                        pEntity = new ProvinceEntity();
                        pEntity.Name = name;
                        pEntity.City = new ArrayList<>();
                        provinceList.add(pEntity);
                        Log.e(TAG,"省："+name);
                    }else if(line.startsWith("　　")){ //县
                        name = line.replaceAll("　","").replaceAll(" ","");
                        name = name.substring(6,name.length());
                        aEntity = new AreaEntity();
                        aEntity.Name = name;
                        pEntity.City.get(pEntity.City.size()-1).Area.add(aEntity);
                        Log.e(TAG,"县："+name);
                    }else if(line.startsWith("　")){ //市
                        name = line.replaceAll("　","").replaceAll(" ","");
                        name = name.substring(6,name.length());
                        cEntity = new  CityEntity();
                        cEntity.Name = name;
                        cEntity.Area = new ArrayList<>();
                        pEntity.City.add(cEntity);
                        Log.e(TAG,"市："+name);
                    }else{
                        Log.e(TAG,"error:"+line);
                    }
                }
                entity.Province = provinceList;

                // The output file name is prefixed with the device id from SessionManager.
                FileUtils.writeFile(SessionManager.getInstance().getDeviceId()+"addressarr.txt",JSON.toJSONString(entity));
            }
        }).start();

    }
}
