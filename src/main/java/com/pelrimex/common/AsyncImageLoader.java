/*
 * Loads images by URL through three tiers: a memory map of soft references, the ImageFileCache on
 * disk, and then the network on a new thread. A hit in memory or on disk returns the drawable at
 * once. On a miss, the method returns null and later passes the image to an ImageCallback through
 * a Handler, storing it in both caches. Map access is synchronized on imageCache because
 * background threads write to it.
 */
package com.pelrimex.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.pelrimex.app.AppDataUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class AsyncImageLoader {
    /**
     * Soft references let the GC free drawables under memory pressure; a cleared entry falls
     * through to the disk lookup.
     */
    private HashMap<String, SoftReference<Drawable>> imageCache;
    private ImageFileCache imageFileCache = null;

    public AsyncImageLoader() {
        imageFileCache = new ImageFileCache();
        imageCache = new HashMap<String, SoftReference<Drawable>>();
    }

    /**
     * The callback runs only after a network load, so on a cache hit the caller must apply the
     * returned drawable itself.
     */
    public Drawable loadDrawable(final String imageUrl, final ImageView imageView) {
        return loadDrawable(imageUrl, new ImageCallback() {
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                if (imageDrawable != null)
                    imageView.setBackgroundDrawable(imageDrawable);
            }
        });
    }

    public Drawable loadDrawable(final String imageUrl,
                                 final ImageCallback imageCallback) {
        // 如果缓存过就从缓存中取出数据
        Drawable drawable1;
        SoftReference<Drawable> softReference;
        synchronized (imageCache) {
            softReference = imageCache.get(imageUrl);
        }
        if (softReference != null) {
            drawable1 = softReference.get();
            if (drawable1 != null) {
                Log.d(AsyncImageLoader.class.getSimpleName(), "AsyncImageLoader from Mem!---------");
                return drawable1;
            }
        }

        // A disk hit is wrapped as a BitmapDrawable and promoted into the memory map, so the next
        // lookup is served from memory.
        Bitmap result = imageFileCache.getImage(imageUrl);
        if (result != null) {
            Log.d(AsyncImageLoader.class.getSimpleName(), "AsyncImageLoader from SDCard!---------");
            drawable1 = new BitmapDrawable(AppDataUtils.context.getResources(),
                    result);
            if (drawable1 != null) {
                synchronized (imageCache) {
                    imageCache.put(imageUrl, new SoftReference<Drawable>(
                            drawable1));
                }
                return drawable1;
            }
        }

        // The no-argument Handler binds to the calling thread's Looper. The callback therefore
        // runs on that thread, which must have a Looper.
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
            }
        };

        // 新建线程从网络加载图片，并存入缓存
        new Thread() {
            @Override
            public void run() {
                // When the download fails, nothing is cached and the callback never fires.
                Drawable drawable = loadImageFromUrl(imageUrl);
                if (drawable != null) {
                    synchronized (imageCache) {
                        imageCache.put(imageUrl, new SoftReference<Drawable>(
                                drawable));
                    }
                    Message message = handler.obtainMessage(0, drawable);
                    // 执行消息
                    handler.sendMessage(message);
                    // The disk copy is saved after the callback message is posted, so the callback
                    // does not wait for the file write.
                    BitmapDrawable bd = (BitmapDrawable) drawable;
                    Bitmap bm = bd.getBitmap();
                    imageFileCache.saveBitmap(bm, imageUrl);
                }
            }
        }.start();
        return null;
    }

    /**
     * Opens the connection and decodes the stream. On OutOfMemoryError it runs GC and
     * finalization, reopens the connection and decodes once more. Other failures return null, and
     * the finally block always closes the stream and disconnects.
     */
    public Drawable loadImageFromUrl(String url) {
        URL imageUrl;
        InputStream i = null;
        HttpURLConnection hp = null;
        try {
            imageUrl = new URL(url);
            hp = (HttpURLConnection) imageUrl.openConnection();
            i = hp.getInputStream();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Drawable d = null;
        try {
            d = Drawable.createFromStream(i, "src");
            i.close();
        } catch (OutOfMemoryError e) {
            System.gc();
            System.runFinalization();
            try {
                closeConnection(i, hp);
                i = null;
                hp = (HttpURLConnection) new URL(url).openConnection();
                i = hp.getInputStream();
                d = Drawable.createFromStream(i, "src");
            } catch (OutOfMemoryError e2) {
            } catch (Exception e2) {
            }
        } catch (Exception e) {
        } finally {
            closeConnection(i, hp);
        }
        return d;
    }

    /**
     * Skips null arguments and ignores errors when closing.
     */
    private static void closeConnection(InputStream in, HttpURLConnection conn) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        if (conn != null) {
            conn.disconnect();
        }
    }

    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

}
