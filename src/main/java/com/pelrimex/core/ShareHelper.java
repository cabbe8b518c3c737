/*
 * Builds share content from the logged-in user's session data and sends it to Weibo or WeChat. The
 * build*ShareInfo methods produce a ShareInfo, and the share methods turn it into SDK messages:
 * Weibo gets text plus an optional downloaded image, WeChat gets a webpage card whose link carries
 * the whole ShareInfo. The SDK handles are created lazily and then reused for the life of the
 * helper. Weibo results come back only when the caller passes the returning intent to
 * handleActivityResult, and they are rebroadcast through the application's cache manager. The
 * paused flag set by pause/resume stops a Weibo share from starting if the image finishes loading
 * while the screen is paused.
 */
package com.pelrimex.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.util.BitmapUtil;
import com.xy.lib.util.BitmapUtils;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.StringUtils;
import com.pelrimex.app.HzApplication;
import com.pelrimex.app.SessionManager;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.MachineInfo;
import com.pelrimex.info.ShareCallBack;
import com.pelrimex.info.ShareInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.info.VideoInfo;

public class ShareHelper {

    private final String tag = getClass().getSimpleName();

    /**
     * Smallest getWXAppSupportAPI() value that checkWxState accepts for type 1; being static, it
     * is shared by every instance.
     */
    private static int minWxShareApi = 553779201;
    /**
     * Null until getWeiboHandler first runs; handleActivityResult relies on that null to ignore
     * intents when no Weibo share was started by this instance.
     */
    private WbShareHandler weiboShareHandler;
    private IWXAPI wxApi;
    /**
     * Replaced on every handleActivityResult call, but an existing Weibo handler keeps the
     * activity it was built with, because it is created only once.
     */
    private Activity activity;
    /**
     * Read only by the Glide callbacks in shareWeiboWithImage, which skip sharing while it is
     * true.
     */
    private boolean paused = false;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }



    /**
     * Routes a returning Weibo intent to the SDK, which answers through weiboCallback; if no Weibo
     * share has been started here, the handler is null and the intent is dropped without any
     * result being posted.
     */
    public void handleActivityResult(Intent intent,Activity activity){
        this.activity = activity;
        if (weiboShareHandler != null) {
            weiboShareHandler.doResultIntent(intent, weiboCallback);
        }
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    /**
     * The handler is built with whatever activity is current on first use and is registered
     * exactly once; later calls return the same object.
     */
    private WbShareHandler getWeiboHandler(){
        if (weiboShareHandler == null) {
            weiboShareHandler = new WbShareHandler(activity);
            weiboShareHandler.registerApp();
        }
        return weiboShareHandler;
    }

    /**
     * Maps the three SDK outcomes to result codes 0 for success, 1 for cancel and 2 for failure,
     * which notifyShareResult broadcasts.
     */
    private final WbShareCallback weiboCallback = new WbShareCallback(){
        @Override
        public void onWbShareSuccess() {
            notifyShareResult(0);
        }

        @Override
        public void onWbShareCancel() {
            notifyShareResult(1);
        }

        @Override
        public void onWbShareFail() {
            notifyShareResult(2);
        }
    };


    /**
     * Returns silently when there is no activity or it is finishing, so no share and no result
     * notification happen in that case. Otherwise the image loads asynchronously and the share
     * starts from a Glide callback, not from this call.
     */
    public void shareWeiboWithImage(final ShareInfo info, String imageUrl) {
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        // Integer.MIN_VALUE for both dimensions is the value Glide uses to request the image at
        // its original size instead of resizing it to a view.
        Glide.with(activity).load(imageUrl).into(new SimpleTarget<Drawable>(Integer.MIN_VALUE, Integer.MIN_VALUE) {

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // A share whose image arrives while paused is dropped, not deferred; resume() does
                // not replay it.
                if (!paused) {
                    shareWeibo(info, BitmapUtils.drawableToBitmap(resource));
                }
            }

            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                super.onLoadCleared(placeholder);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // share the text alone when the image could not be loaded
                if (!paused) {
                    shareWeibo(info, null);
                }
                super.onLoadFailed(errorDrawable);
            }
        });
    }

    /**
     * Text always comes from buildShareText, so for share types other than 3 the Weibo post gets
     * the short description, or an empty string if the type name is not recognized. A null image
     * means a text-only post.
     */
    private void shareWeibo(ShareInfo shareInfo, Bitmap image) {
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        TextObject sinaBlogObj = new TextObject();
        sinaBlogObj.text = buildShareText(shareInfo);
        weiboMultiMessage.textObject = sinaBlogObj;
        if (image != null) {
            weiboMultiMessage.imageObject = buildWeiboImage(image);
        }
        getWeiboHandler().shareMessage(weiboMultiMessage,false);
    }

    /**
     * The posted ShareCallBack always has type 3, matching the share type buildShareText treats as
     * Weibo. Listeners registered under the n_share_back string receive it.
     */
    private void notifyShareResult(int code) {
        ShareCallBack info = new ShareCallBack();
        info.code = code;
        info.type = 3;
        HzApplication.getInstance().getCacheManager().post(ResourceUtil.getString(R.string.n_share_back), info);
    }

    // Hands the video to whoever listens for the given notification name.
    public void shareVideoLink(String name, VideoInfo video) {
        HzApplication.getInstance().getCacheManager().post(name, video);
    }

    private ImageObject buildWeiboImage(Bitmap image) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(image);
        return imageObject;
    }


    /**
     * Created from the application context, not the activity, so the handle outlives any one
     * screen. The app id is read from resources and registered only on first creation.
     */
    public IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(HzApplication.context, ResourceUtil.getString(R.string.s_wx_app_id), true);
            wxApi.registerApp(ResourceUtil.getString(R.string.s_wx_app_id));
        }
        return wxApi;
    }

    /**
     * Returns the literal "ok" when WeChat is installed and new enough, otherwise a localized
     * error message; callers must compare against "ok".
     */
    public String getWxShareStatus() {
        return checkWxState(1);
    }

    private String checkWxState(int type) {
        if (!getWxApi().isWXAppInstalled()) {
            return ResourceUtil.getString(R.string.error_no_weixin);
        }
        // Equivalent to type == 1 and a supported API below minWxShareApi; any other type skips
        // the version check and only needs the app to be installed.
        if (!(type != 1 || getWxApi().getWXAppSupportAPI() >= minWxShareApi)) {
            return ResourceUtil.getString(R.string.error_wx_not_support_share);
        }
        return "ok";
    }

    /**
     * Thumbnail for the WeChat card, always taken from the logo_share drawable instead of the
     * shared content.
     */
    private byte[] buildThumbData() {
        Bitmap bmp = BitmapUtil.decodeResource(HzApplication.context.getResources(), R.drawable.logo_share);
        int size = BitmapUtils.getBitmapSize((bmp));
        byte[] thumbData = BitmapUtils.bitmapToBytes(bmp, false);
        // scale the thumbnail down when it exceeds 32 KB
        if (thumbData.length > 32 * 1024) {
            LogUtils.error(tag, "原图大小：" + size + " xxx:" + thumbData.length);
            // Scales width and height by the square root of 32768/size, so the area shrinks by
            // that ratio. For example, a size of 131072 gives a rate of 0.5, and a 200×200 bitmap
            // becomes 100×100.
            double rate = Math.sqrt((32 * 1024.0) / size);
            bmp = BitmapUtils.scaleBitmap(bmp, (int) (bmp.getWidth() * rate), (int) (bmp.getHeight() * rate));
        }
        // Converts the bitmap again and returns those bytes, whether or not it was scaled.
        return BitmapUtils.bitmapToBytes(bmp, true);
    }

    /**
     * Builds a transaction id from the prefix and the current milliseconds, for example "webpage"
     * followed by the time. Two calls in the same millisecond produce the same id.
     */
    private String buildTransaction(@Nullable final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * shareInfo must be non-null; the build*ShareInfo methods return null when nobody is logged
     * in, so their result must be checked before calling here. The URL is built twice, once for
     * the log and once for the message.
     */
    public void shareWebpage(ShareInfo shareInfo) {
        WXWebpageObject object = new WXWebpageObject();
        LogUtils.error(tag, buildShareUrl(shareInfo));
        object.webpageUrl = buildShareUrl(shareInfo);
        WXMediaMessage mediaMessage = new WXMediaMessage(object);
        mediaMessage.title = buildWxTitle(shareInfo);
        mediaMessage.description = buildShareText(shareInfo);
        mediaMessage.thumbData = buildThumbData();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = mediaMessage;
        // Only share type 1 goes to a chat session; every other value, including 2 and 3, is
        // posted to the timeline.
        if (shareInfo.getShareType() == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        getWxApi().sendReq(req);
    }

    /**
     * Appends the URL-encoded JSON form of the entire ShareInfo to the url_share base, so every
     * field set by the builders becomes part of the link.
     */
    private String buildShareUrl(ShareInfo shareInfo) {
        return ResourceUtil.getString(R.string.url_share) + StringUtils.urlEncode(JSON.toJSONString(
            shareInfo));
    }

    /**
     * For share types 1 and 2, shareCommon gets a fixed title, while shareGrab and shareVideo both
     * fill the share_grab_title format with the prize name. Anything else falls through.
     */
    private String buildWxTitle(ShareInfo shareInfo) {
        StringBuilder sb = new StringBuilder();
        if (shareInfo.getShareType() == 1 || shareInfo.getShareType() == 2) {
            if ("shareCommon".equals(shareInfo.getType())) {
                return ResourceUtil.getString(R.string.share_common_title);
            } else if ("shareGrab".equals(shareInfo.getType())) {
                return String.format(ResourceUtil.getString(R.string.share_grab_title), shareInfo.getPrize());
            } else if ("shareVideo".equals(shareInfo.getType())) {
                return String.format(ResourceUtil.getString(R.string.share_grab_title), shareInfo.getPrize());
            }
        }
        // The builder is never appended to, so an unmatched type or share type gives an empty
        // title, not null.
        return (sb == null) ? null : sb.toString();
    }

    /**
     * Share type 3 gives a long Weibo post that embeds the share link. Share types 1 and 2 give
     * only the common description. The three type names produce identical text in both cases.
     */
    private String buildShareText(ShareInfo shareInfo) {
        StringBuilder sb = new StringBuilder();
        // The result has the form topic, weibo tag, space, description, space, click-me text,
        // space, share URL, then a trailing space.
        if (shareInfo.getShareType() == 3) {
            if ("shareCommon".equals(shareInfo.getType())) {
                sb.append(ResourceUtil.getString(R.string.hizhua_sina_weibo_topic));
                sb.append(ResourceUtil.getString(R.string.hizhua_sina_weibo));
                sb.append(" ");
                sb.append(ResourceUtil.getString(R.string.share_common_description));
                sb.append(" ");
                sb.append(ResourceUtil.getString(R.string.share_text_click_me));
                sb.append(" ");
                sb.append(buildShareUrl(shareInfo));
                sb.append(" ");
            } else if ("shareGrab".equals(shareInfo.getType())) {
                sb.append(ResourceUtil.getString(R.string.hizhua_sina_weibo_topic));
                sb.append(ResourceUtil.getString(R.string.hizhua_sina_weibo));
                sb.append(" ");
                sb.append(ResourceUtil.getString(R.string.share_common_description));
                sb.append(" ");
                sb.append(ResourceUtil.getString(R.string.share_text_click_me));
                sb.append(" ");
                sb.append(buildShareUrl(shareInfo));
                sb.append(" ");
            } else if ("shareVideo".equals(shareInfo.getType())) {
                sb.append(ResourceUtil.getString(R.string.hizhua_sina_weibo_topic));
                sb.append(ResourceUtil.getString(R.string.hizhua_sina_weibo));
                sb.append(" ");
                sb.append(ResourceUtil.getString(R.string.share_common_description));
                sb.append(" ");
                sb.append(ResourceUtil.getString(R.string.share_text_click_me));
                sb.append(" ");
                sb.append(buildShareUrl(shareInfo));
                sb.append(" ");
            }
        } else if (shareInfo.getShareType() == 1 || shareInfo.getShareType() == 2) {
            if ("shareCommon".equals(shareInfo.getType())) {
                return ResourceUtil.getString(R.string.share_common_description);
            } else if ("shareGrab".equals(shareInfo.getType())) {
                return ResourceUtil.getString(R.string.share_common_description);
            } else if ("shareVideo".equals(shareInfo.getType())) {
                return ResourceUtil.getString(R.string.share_common_description);
            }
        }
        // Empty string when the share type is not 1, 2 or 3, or the type name is unrecognized.
        return (sb == null) ? null : sb.toString();
    }


    /**
     * Returns null when no user is in the session. The channel comes from MachineUtils and the
     * recommendation code from the user, so both end up in the share URL.
     */
    public ShareInfo buildCommonShareInfo(int shareType) {
        UserInfo user = SessionManager.getInstance().getUserInfo();
        if (user == null) {
            return null;
        }
        ShareInfo info = new ShareInfo();
        info.setShareType(shareType);
        info.setNick(user.getNick());
        info.setChannel(MachineUtils.getUmengChannel());
        info.setImgUrl(user.getImgUrl());
        info.setRecmdCode(user.getRecmdCode());
        info.setType("shareCommon");
        return info;
    }


    /**
     * Returns null when no user is logged in; video must be non-null because its prize, machine id
     * and grab video are read without a check.
     */
    public ShareInfo buildVideoShareInfo(VideoInfo video, int shareType) {
        UserInfo user = SessionManager.getInstance().getUserInfo();
        if (user == null) {
            return null;
        }
        ShareInfo info = new ShareInfo();
        info.setShareType(shareType);
        info.setNick(user.getNick());
        info.setChannel(MachineUtils.getUmengChannel());
        info.setImgUrl(user.getImgUrl());
        info.setPrize(video.getPrizeName());
        info.setPrizeId(video.getPrizeId());
        info.setMid(video.getMid());
        info.setVideo(video.getGrabVideo());
        info.setRecmdCode(user.getRecmdCode());
        info.setType("shareVideo");
        return info;
    }


    /**
     * Returns null if either the user or the machine is missing; the machine's prize is
     * dereferenced directly, so it must be non-null too.
     */
    public ShareInfo buildGrabShareInfo(MachineInfo machine, int shareType) {
        UserInfo user = SessionManager.getInstance().getUserInfo();
        if (user == null || machine == null) {
            return null;
        }
        ShareInfo info = new ShareInfo();
        info.setShareType(shareType);
        info.setNick(user.getNick());
        info.setChannel(MachineUtils.getUmengChannel());
        info.setImgUrl(user.getImgUrl());
        info.setPrize(machine.getPrize().getName());
        info.setPrizeId(machine.getPrize().getPrizeId());
        info.setMid(machine.getMid());
        info.setRecmdCode(user.getRecmdCode());
        info.setType("shareGrab");
        return info;
    }

}
