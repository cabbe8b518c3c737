/*
 * Shows a user's avatar with a VIP-level badge on top of it, as two full-size ImageView children
 * created on first use. initViews adds the children only when the frame has none. It also
 * registers a layout listener that, once the frame has a non-zero height, insets the avatar by
 * margins in proportion to the frame's size. setUserInfo loads the avatar from a URL and the badge
 * from the level's drawable, and clears either one when there is nothing to show.
 */
package com.pelrimex.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.StringUtils;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.core.MachineUtils;
import com.pelrimex.app.GlideHelper;
import com.pelrimex.hizhua.R;

/**
 * 用户头像
 */

public class HeaderImageView extends FrameLayout {

    private final String  tag = "HeaderImageView";

    private ImageView userImageView;
    private ImageView vipLevelImageView;
    public HeaderImageView(@NonNull Context context) {
        super(context);
    }

    public HeaderImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call registers a new layout listener, even when the children already exist; each
     * listener removes itself after a pass with a non-zero height.
     */
    private void initViews(){
        //初始化布局比例
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Retries creating the children if the fields are still null; initViews creates
                // them only in an empty frame.
                if (userImageView == null || vipLevelImageView == null) {
                    initViews();
                }
                int height = getMeasuredHeight();
                int width = getMeasuredWidth();
                LogUtils.error(tag,"width:"+width+"  height:"+height);
                // A zero height means layout has not happened yet; the listener stays registered
                // and runs again on the next pass.
                if (height == 0)
                    return;

                // The margins are fixed fractions of the frame: a 219x239 frame gives left 11, top
                // 9, right 9 and bottom 23 px; a 438x478 frame gives 22, 18, 18 and 46.
                int top = (height * 9) / 239;
                int left = (width * 11) / 219;
                int bottom = (height * 23) / 239;
                int right = (width * 9) / 219;
                ViewUtil.setMargins(userImageView, left,top, right, bottom);

                // The removeOnGlobalLayoutListener method exists from API 16; older releases only
                // have the earlier name.
                if (Build.VERSION.SDK_INT > 15) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

            }
        });

        // The avatar is added before the badge, so the FrameLayout draws the badge on top of it.
        if (this.getChildCount() == 0) {
            userImageView = new ImageView(getContext());
            ViewUtil.setSize(userImageView,-1,-1);
            addView(userImageView);

            vipLevelImageView = new ImageView(getContext());
            ViewUtil.setSize(vipLevelImageView,-1,-1);
            addView(vipLevelImageView);

        }
    }

    /**
     * On first call this creates both children.
     */
    public ImageView getIv_user() {
        if (userImageView == null) {
            initViews();
        }
        return userImageView;
    }

    public ImageView getIv_vip_level() {
        if (vipLevelImageView == null) {
            initViews();
        }
        return vipLevelImageView;
    }

    /**
     * 设置用户头像
     * @param activity 使用头像页面的宿主
     * @param url 存放用户头像的url
     * @param vipLevl vip等级
     */
    public void setUserInfo(Activity activity, String url, int vipLevl){
        // An empty URL clears the avatar, so a previous user's image does not stay.
        if (StringUtils.isEmpty(url)) {
            getIv_user().setImageDrawable(null);
        } else {
            // Loads a circle-cropped image, with the launcher icon shown while it loads.
            GlideHelper.with(activity).load(url).apply(new RequestOptions().circleCrop()).placeholder(R.mipmap.ic_launcher_r).into(getIv_user());
        }

        // A level of zero or less clears the badge; a positive level is mapped to a drawable by
        // MachineUtils.getVipLevelDrawable.
        if (vipLevl <= 0) {
            getIv_vip_level().setImageDrawable(null);
        } else {
            ImageLoader.loadResImage(activity, MachineUtils.getVipLevelDrawable(vipLevl),getIv_vip_level());
        }
    }

    /**
     * Same rules as the Activity version, but the avatar is loaded through ImageLoader.loadImage
     * with the fragment, and no circle crop is set here.
     */
    public void setUserInfo(Fragment activity, String url, int vipLevl){
        if (StringUtils.isEmpty(url)) {
            getIv_user().setImageDrawable(null);
        } else {
            ImageLoader.loadImage(activity,url,getIv_user());
        }

        if (vipLevl <= 0) {
            getIv_vip_level().setImageDrawable(null);
        } else {
            ImageLoader.loadResImage(activity, MachineUtils.getVipLevelDrawable(vipLevl),getIv_vip_level());
        }
    }

}
