// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), not the real library: written from the app's calls.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
