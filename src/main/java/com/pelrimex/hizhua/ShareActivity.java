/*
 * Share screen that shows the user's referral code and offers sharing to WeChat friends, WeChat
 * moments or Weibo. WeChat shares are built directly from the stored user and passed to ShareUtil.
 * Weibo first loads a share image with Glide, then passes a ShareInfo plus the bitmap (null if
 * loading failed) to the ShareHelper created in init, which also receives new intents. Share
 * results come back through the application's notification center, which calls onBackShare by the
 * name registered in init, and a delayed toast or tip reports the outcome.
 */
package com.pelrimex.hizhua;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelrimex.util.DrawableUtil;
import com.pelrimex.util.JsonUtil;
import com.pelrimex.util.JsonUtil2;
import com.pelrimex.util.ResourceUtil;
import com.pelrimex.util.ScreenUtil;
import com.pelrimex.util.ShareHelper;
import com.pelrimex.util.ShareUtil;
import com.pelrimex.util.StatisticsUtil;
import com.pelrimex.util.StringUtil;
import com.pelrimex.util.UserManager;
import com.pelrimex.util.ViewUtil;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.info.RequestResult;
import com.pelrimex.info.ShareCallBack;
import com.pelrimex.info.ShareInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.view.SpacingTextView;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.iv_top)
    ImageView iv_top;
    /**
     * Above 10000, so its replies pass the HTTP status gate in receiveMessage first.
     */
    private final int Msg_RecmdCode = 10001;
    /**
     * Created at the end of init; onNewIntent and shareWeibo both use it, so both depend on init
     * having run.
     */
    ShareHelper sinaUitl;
    @BindView(R.id.tv_share_tip)
    TextView tv_share_tip;
    @BindView(R.id.tv_my_code)
    SpacingTextView tv_my_code;

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult result = null;
        if (msg.what > 10000) {
            //http请求相关
            result = (RequestResult) msg.obj;
            closeProgressDialog();
            // A non-200 transport status stops here; handleRecmdCode then only has to check the
            // application code.
            if (result.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }
        }
        switch (msg.what) {
            case Msg_RecmdCode:
                handleRecmdCode(result);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        init();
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards every new intent, together with this activity, to the Weibo share helper.
        sinaUitl.handleIntent(intent, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_share_wx:
                StatisticsUtil.onEvent("share_to_wx_friend");
                // WeChat shares use type 1 for friends and 2 for moments, matching the event
                // logged with each; Weibo uses type 3 in shareWeibo.
                shareByWx(1);
                break;
            case R.id.view_share_wx_pyq:
                StatisticsUtil.onEvent("share_to_wx_time_line");
                shareByWx(2);
                break;
            default:
                showToast(R.string.please_expect);
                break;
        }
    }

    @OnClick(R.id.view_share_weibo)
    public void onClickShare(View v) {
        // The switch has one case, the only id this method is bound to.
        switch (v.getId()) {
            case R.id.view_share_weibo:
                shareByWeibo(ResourceUtil.getString(R.string.hizhua_weibo_share_img));
                break;
        }
    }


    private void init() {
        ButterKnife.bind(this);
        initTopBarBack("分享有礼");
        findViewById(R.id.view_share_wx).setOnClickListener(this);
        findViewById(R.id.view_share_wx_pyq).setOnClickListener(this);
        // Sets the banner height to 480/1080 of the screen width; for example, width 720 gives
        // 720*480/1080 = 320. Multiplying first matters, because 480/1080 alone is 0 in integer
        // math.
        ViewUtil.setHeight(iv_top, ScreenUtil.getScreenWidth() * 480 / 1080);
        getImageLoader().load(R.drawable.img_bk_share, iv_top);
        UserInfo userInfo = UserManager.getUserInfo();
        String recomandCode = userInfo == null ? null : userInfo.getRecmdCode();
        // Removing before adding keeps a single registration if init runs again on this instance.
        getApp().getNotificationCenter().removeObserver(this, "Notification_Share_Back");
        getApp().getNotificationCenter().addObserver(this, "Notification_Share_Back", "onBackShare");
        // A null or empty code, including when no user is stored, leaves the label blank;
        // otherwise the code is shown upper-case with letter spacing 10.
        if (!StringUtil.isEmpty(recomandCode)) {
            recomandCode = recomandCode.toUpperCase();
            tv_my_code.setText(recomandCode);
            tv_my_code.setLetterSpacing(10);
        } else {
            tv_my_code.setText("");
        }
        tv_share_tip.setText(ResourceUtil.getString(R.string.share_reward_tip));
        sinaUitl = new ShareHelper(this);
    }

    /**
     * Parses HTML with an image getter that resolves each img source as a resource id; API 24 and
     * later take a mode argument, older versions use the overload without it.
     */
    private static @SuppressLint("NewApi")
    Spanned getImageSpannedFormHtml(String html) {
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, new Html.ImageGetter() {

                @Override
                public Drawable getDrawable(String source) {
                    return getDrawableBySource(source);
                }
            }, null);
        } else {
            return Html.fromHtml(html, new Html.ImageGetter() {

                @Override
                public Drawable getDrawable(String source) {
                    return getDrawableBySource(source);
                }
            }, null);
        }
    }

    private static Drawable getDrawableBySource(String source) {
        // The source is parsed as an integer resource id with 0 as the fallback, so a source such
        // as "0" or "abc" yields a null drawable.
        int res = JsonUtil2.parseInt(source, 0);
        Drawable drawable = null;
        if (res == 0) {
            drawable = null;
        } else {
            drawable = ResourceUtil.getDrawable(res);
            // Found drawables are sized to 23 by 18 dp, converted to pixels.
            drawable.setBounds(0, 0, ScreenUtil.dp2px(23), ScreenUtil.dp2px(18));
        }
        return drawable;
    }

    public void onBackShare(Object object) {
        // The callback can arrive after the screen has started closing; in that case it does
        // nothing.
        if (isFinishing()) {
            return;
        }
        closeProgressDialog();
        if (null != object && object instanceof ShareCallBack) {
            ShareCallBack shareCallBack = (ShareCallBack) object;
            // Code 0 reports success and code 2 failure, each after 1000 ms and only if the screen
            // is still showing; other codes are ignored. A missing or wrongly typed object is
            // reported as a failure at once.
            switch (shareCallBack.code) {
                case 0:
                    _handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (!isFinishing() && isShowIng) {
                                showToast(R.string.share_success);
                            }
                        }
                    }, 1000);
                    break;
                case 2:
                    _handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (!isFinishing() && isShowIng) {
                                showDialogTips(R.string.error_share_fail);
                            }
                        }
                    }, 1000);
                    break;
                default:
                    break;
            }
        } else {
            showDialogTips(R.string.error_share_fail);
        }
    }

    private void shareByWx(int shareType) {
        UserInfo userInfo = UserManager.getUserInfo();
        // Without a stored user an app-error tip is shown and nothing is shared.
        if (userInfo == null) {
            showDialogTips(R.string.error_app);
        } else {
            ShareInfo shareInfo = new ShareInfo();
            shareInfo.setShareType(shareType);
            shareInfo.setNick(userInfo.getNick());
            shareInfo.setChannel(UserManager.getChannel());
            shareInfo.setImgUrl(userInfo.getImgUrl());
            shareInfo.setRecmdCode(userInfo.getRecmdCode());
            shareInfo.setType("shareCommon");
            ShareUtil.share(shareInfo);
        }
    }

    private void handleRecmdCode(RequestResult result) {
        // Code 0 means success; any other code is turned into text by ErrorMessages.
        if (result.code == 0) {
            showDialogTips("领取成功！");
        } else {
            showDialogTips(ErrorMessages.getCodeMessage(result.code));
        }
    }

    private void shareByWeibo(String imagUrl) {
        // The progress dialog opened here is closed in shareWeibo, which both load outcomes call.
        showProgressDialog();
        Glide.with(this)
                .load(imagUrl)
                .into(new SimpleTarget<Drawable>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        shareWeibo(DrawableUtil.toBitmap(resource));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed image load still shares, passing a null bitmap.
                        shareWeibo(null);
                        super.onLoadFailed(errorDrawable);
                    }
                });
    }

    private void shareWeibo(Bitmap bitmap) {
        // Closes the dialog from shareByWeibo before checking the user, so it is dismissed on both
        // branches.
        closeProgressDialog();
        UserInfo userInfo = UserManager.getUserInfo();
        if (userInfo == null) {
            showDialogTips(ErrorMessages.getMessage(10020));
        } else {
            ShareInfo shareInfo = new ShareInfo();
            shareInfo.setShareType(3);
            shareInfo.setNick(userInfo.getNick());
            shareInfo.setChannel(UserManager.getChannel());
            shareInfo.setImgUrl(userInfo.getImgUrl());
            shareInfo.setRecmdCode(userInfo.getRecmdCode());
            shareInfo.setType("shareCommon");
            // Builds the same fields as the WeChat share but with type 3, and logs the share info
            // as JSON before handing it and the bitmap to the helper.
            log(JsonUtil.toJson(shareInfo));
            sinaUitl.share(shareInfo, bitmap);
        }
    }
}
