// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), not the real library: written from the app's calls.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    public Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        this.image = bitmap;
    }
}
