/*
 * Runs the share screen. It shows the signed-in user's recommendation code under a header image
 * sized to the screen width. It shares a prepared page through the wx buttons (types 1 and 2) or
 * the view_share_weibo button (type 3). A single ShareHelper is created on the first share and
 * then receives the activity's resume, pause and new-intent events. Share outcomes come back to
 * onBackShare, registered in init, which closes the progress dialog and reports success or
 * failure.
 */
package com.pelrimex.hizhua.set;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.xy.lib.app.ResourceUtil;
import com.xy.lib.info.RequestResult;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.ObjectConverter;
import com.xy.lib.util.StringUtils;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.app.SessionManager;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.core.ShareHelper;
import com.pelrimex.core.StatsHelper;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.ShareCallBack;
import com.pelrimex.info.ShareInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.view.SpacingTextView;

public class ActShare extends BaseActivity implements View.OnClickListener {
    private ShareHelper mShareHelper;
    @BindView(R.id.iv_top)
    ImageView iv_top;
    @BindView(R.id.tv_my_code)
    SpacingTextView tv_my_code;
    @BindView(R.id.tv_share_tip)
    TextView tv_share_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_share);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        // The helper exists only after a first share, so lifecycle forwarding is skipped until
        // then.
        if (mShareHelper != null) {
            mShareHelper.resume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mShareHelper != null) {
            mShareHelper.pause();
        }
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A result delivered as a new intent is handed to the helper together with this activity.
        if (mShareHelper != null) {
            mShareHelper.handleActivityResult(intent, this);
        }
    }

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult result = null;
        // Only results above 10000 are checked, and only for HTTP status; no message code is
        // handled further on this screen.
        if (msg.what > 10000) {
            result = (RequestResult) msg.obj;
            closeProgressDialog();
            if (result.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_share_wx:
                StatsHelper.trackEvent("share_to_wx_friend");
                // Types 1 and 2 are passed to buildCommonShareInfo; the logged events name them as
                // the friend and time-line targets.
                shareByWx(1);
                break;
            case R.id.view_share_wx_pyq:
                StatsHelper.trackEvent("share_to_wx_time_line");
                shareByWx(2);
                break;
            default:
                showToast(R.string.please_expect);
                break;
        }
    }

    @OnClick(R.id.view_share_weibo)
    public void onClickShare(View view) {
        switch (view.getId()) {
            case R.id.view_share_weibo:
                // Type 3 builds the info for this button; the progress dialog opens only when that
                // info exists, and it closes in onBackShare.
                ShareInfo shareInfo = getShareHelper().buildCommonShareInfo(3);
                if (shareInfo != null) {
                    showProgressDialog();
                    getShareHelper().shareWeiboWithImage(shareInfo, ResourceUtil.getString4(R.string.url_weibo_share_img));
                }
                break;
        }
    }

    private void init() {
        ButterKnife.bind(this);
        initTopBar(R.string.t_share, true);
        findViewById(R.id.view_share_wx).setOnClickListener(this);
        findViewById(R.id.view_share_wx_pyq).setOnClickListener(this);
        // Header image keeps a 984x480 aspect ratio
        int height = (DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(20)) * 480 / 984;
        ViewUtil.setViewHeight(iv_top, height);
        ImageLoader.loadResImageWithOption(this, R.drawable.img_bk_coupon_code, iv_top);
        UserInfo userInfo = SessionManager.getInstance().getUserInfo();
        String code = userInfo == null ? null : userInfo.getRecmdCode();
        // The string names the public onBackShare method below, which receives share outcomes.
        addNotification(ResourceUtil.getString4(R.string.n_share_back), "onBackShare");
        // A missing user or empty code leaves the code view blank; otherwise the code is shown
        // upper-cased with wide letter spacing.
        if (!StringUtils.isEmpty(code)) {
            code = code.toUpperCase();
            tv_my_code.setText(code);
            tv_my_code.setLetterSpacing(10);
        } else {
            tv_my_code.setText("");
        }
        tv_share_tip.setText(ResourceUtil.getString4(R.string.share_reward_tip));
    }

    private static Spanned getImageSpannedFormHtml(String htmlStr) {
        Spanned spanned = null;
        // API 24 and later take the flags overload; older releases use the two-argument form with
        // the same image getter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(htmlStr, Html.FROM_HTML_MODE_LEGACY, new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    return getDrawableBySource(source);
                }
            }, null);
        } else {
            spanned = Html.fromHtml(htmlStr, new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    return getDrawableBySource(source);
                }
            }, null);
        }
        return spanned;
    }

    private static Drawable getDrawableBySource(String source) {
        // An img source is read as a drawable resource id. A value that converts to 0 gives no
        // drawable, and any other value is drawn at a fixed 23 by 18 dp.
        int resId = ObjectConverter.toInt(source, 0);
        if (resId == 0) {
            return null;
        }
        Drawable drawable = ResourceUtil.getDrawable2(resId);
        drawable.setBounds(0, 0, DisplayUtil.dp2px(23), DisplayUtil.dp2px(18));
        return drawable;
    }

    public void onBackShare(Object obj) {
        // Checked first because the outcome can arrive after the screen has begun closing.
        if (isFinishing()) {
            return;
        }
        closeProgressDialog();
        if (obj != null && obj instanceof ShareCallBack) {
            // Code 0 shows the success toast and code 2 the failure tip, each after one second.
            // Other codes show nothing, and a null or non-ShareCallBack value shows the failure
            // tip at once.
            switch (((ShareCallBack) obj).code) {
                case 0:
                    _handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Rechecked after the delay, since the screen's state may have changed
                            // during that second.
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

    private ShareHelper getShareHelper() {
        // Created lazily and reused, so all shares and lifecycle events go to one helper.
        if (mShareHelper == null) {
            mShareHelper = new ShareHelper(this);
        }
        return mShareHelper;
    }

    private void shareByWx(int type) {
        ShareInfo info = getShareHelper().buildCommonShareInfo(type);
        if (info != null) {
            showProgressDialog();
            getShareHelper().shareWebpage(info);
        } else {
            // A null share info shows the message for error code 10020 instead of starting a
            // share.
            showDialogTips(ErrorMessages.getErrorMessage(10020));
        }
    }

}
