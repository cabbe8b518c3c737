/*
 * Shows a two-tab dialog fragment anchored at the bottom of the screen. Its pager holds a winnings
 * page built from mid and a web page built from url. show stores both values before showing,
 * because init, run from onCreateView, passes them to the page factories. Tapping a tab header
 * moves the pager, and the pager's page-change callback restyles both headers, so the header
 * colors follow swipes as well as taps.
 */
package com.pelrimex.hizhua.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.xy.lib.app.ResourceUtil;
import com.xy.lib.util.ListUtil;
import com.xy.lib.display.DisplayUtil;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.game.fmWebView;
import com.pelrimex.hizhua.game.fmWinning;

import java.util.ArrayList;
import java.util.List;

public class DialogRoomDetail extends DialogFragment {
    public static final String TAG = "DialogRoomDetail";
    private ViewPager viewPager;
    private TextView tv_tab_1;
    private TextView tv_tab_2;
    private View view_tab_1;
    private View view_tab_2;

    MyPagerAdapter mAdapter;
    private List<Fragment> mListFragment;

    private String mid;
    private String url;

    public DialogRoomDetail() {
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog_my);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_room, container);
        init(v);
        return v;
    }

    @Override
    public void onStart() {
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // The window is the screen width minus 40 pixels wide and three quarters of the screen
        // height tall, so a 1080x1920 screen gives 1040x1440, placed at the bottom.
        lp.width = DisplayUtil.getScreenWidth() - 40;
        lp.height = DisplayUtil.getScreenHeight() * 3 / 4;
        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        super.onStart();
    }

    private void init(View view) {
        // requestFeature has to come before the window's content is set, which is why it runs
        // during onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tv_tab_1 = (TextView) view.findViewById(R.id.tv_tab_1);
        tv_tab_2 = (TextView) view.findViewById(R.id.tv_tab_2);
        view_tab_1 = view.findViewById(R.id.view_tab_1);
        view_tab_2 = view.findViewById(R.id.view_tab_2);

        view_tab_1.setOnClickListener(listenerTab);
        view_tab_2.setOnClickListener(listenerTab);

        // Adding order fixes the page indices: 0 is the winnings page and 1 is the web page, which
        // matches the tab ids in listenerTab and onPageSelected.
        mListFragment = new ArrayList<>();
        mListFragment.add(fmWinning.newInstance(mid));
        mListFragment.add(fmWebView.newInstance(url));

        mAdapter = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 styles tab 2 as selected; with two pages, that means
                // page 1.
                if (position == 0) {
                    view_tab_1.setBackgroundResource(R.drawable.bg_tab_blue);
                    view_tab_2.setBackgroundResource(R.drawable.bg_tab_white);
                    tv_tab_1.setTextColor(ResourceUtil.getColor2(R.color.White));
                    tv_tab_2.setTextColor(ResourceUtil.getColor2(R.color.font_black));
                } else {
                    view_tab_1.setBackgroundResource(R.drawable.bg_tab_white);
                    view_tab_2.setBackgroundResource(R.drawable.bg_tab_blue);
                    tv_tab_1.setTextColor(ResourceUtil.getColor2(R.color.font_black));
                    tv_tab_2.setTextColor(ResourceUtil.getColor2(R.color.White));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * mid and url are stored before the base show, so they are in place when the fragment's view
     * is created later and init reads them.
     */
    public DialogRoomDetail show(FragmentManager fragmentManager, String mid, String url) {
        this.mid = mid;
        this.url = url;

        show(fragmentManager, "");
        return this;
    }

    private final View.OnClickListener listenerTab = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_tab_1:
                    // The list holds two pages once init has run, so this check only matters if a
                    // tab is clicked before init.
                    if (mAdapter.getCount() != 0) {
                        viewPager.setCurrentItem(0);
                    }
                    break;
                case R.id.view_tab_2:
                    if (mAdapter.getCount() != 0) {
                        viewPager.setCurrentItem(1);
                    }
                    break;
            }
        }
    };

    /**
     * Serves pages from the list built in init instead of creating them on demand, so the count
     * and order always match mListFragment.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // An empty list yields null here instead of an index error from get.
            if (getCount() == 0) {
                return null;
            }

            return mListFragment.get(position);
        }

        @Override
        public int getCount() {
            return ListUtil.getSize(mListFragment);
        }
    }
}
