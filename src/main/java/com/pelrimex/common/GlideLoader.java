/*
 * Wraps a Glide request manager bound to the Activity, Fragment or FragmentActivity given to the
 * constructor, and loads images into views with crop, circle or rounded-corner transforms. If the
 * host is null or the no-argument constructor is used, glideApp stays null and every method does
 * nothing. Some methods build fresh RequestOptions per call, while others change the shared
 * options field, so settings from one call can carry into later calls that use that field. pause
 * and start forward to the request manager.
 */
package com.pelrimex.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.pelrimex.app.GlideApp;
import com.pelrimex.app.GlideRequest;
import com.pelrimex.app.GlideRequests;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideLoader {

    GlideRequests glideApp = null;
    /**
     * Reused across calls by loadCenterCrop, loadFitCenter, load(int, ImageView), load(String,
     * ImageView, int) and loadRoundImage. Each of these adds its setting to this one object.
     */
    RequestOptions options = new RequestOptions();
    /**
     * Used only by the wasabeef transformations in loadCircleImage_V1 and loadRoundedCorners.
     */
    private Context context;
    public GlideLoader(){
        glideApp = null;
        context = null;
    }
    public GlideLoader(Activity activity){
        if (activity != null) {
            this.context = activity;
            glideApp = GlideApp.with(activity);
        }

    }
    public GlideLoader(Fragment fragment){
        if (fragment != null) {
            // Context comes from getActivity(), which is null if the fragment is not attached.
            this.context = fragment.getActivity();
            glideApp = GlideApp.with(fragment);
        }
    }
    public GlideLoader(FragmentActivity fragmentActivity){
        if (fragmentActivity != null) {
            this.context = fragmentActivity;
            glideApp = GlideApp.with(fragmentActivity);
        }
    }

    public void load(String url, ImageView imageView){
        if (glideApp != null) {
            // Builds fresh options, so the shared field has no effect on this overload.
            RequestOptions options = new RequestOptions();
            options.centerCrop();
            glideApp.load(url).apply(options).into(imageView);
        }
    }

    public void loadCenterCrop(String url,ImageView imageView) {
        if (glideApp != null) {
            options.centerCrop();
            load(url, imageView, options);
        }
    }

    public void loadFitCenter(String url,ImageView imageView) {
        if (glideApp != null) {
            options.fitCenter();
            load(url, imageView, options);
        }
    }

    public void load(int resID, ImageView imageView) {
        if (glideApp != null) {
            options.centerCrop();
            load(resID, imageView, options);
        }
    }

    public void load(int resID, ImageView imageView,RequestOptions options) {
        if (glideApp != null) {
            glideApp.load(resID).apply(options).into(imageView);
        }
    }

    /**
     * Uses resId for both the placeholder and the error image; fitCenter is added to the shared
     * options.
     */
    public void load(String url, ImageView imageView,int resId){
        if (glideApp != null) {
            options.fitCenter();
            glideApp.load(url).apply(options).placeholder(resId).error(resId).into(imageView);
        }
    }

    public void load(String url,ImageView imageView, RequestOptions options){
        if (glideApp != null) {
            glideApp.load(url).apply(options).into(imageView);
        }
    }

    /**
     * Caller-supplied options are applied first, then resId is set as the placeholder and the
     * error image.
     */
    public void load(String url,ImageView imageView, int resId, RequestOptions options){
        if (glideApp != null) {
            glideApp.load(url).apply(options).placeholder(resId).error(resId).into(imageView);
        }
    }

    public void loadCircleImage(String url,ImageView imageView){
        if (glideApp != null) {
            RequestOptions options = new RequestOptions();
            options.circleCrop();
            glideApp.load(url).apply(options).into(imageView);
        }
    }

    public void loadCircleImage(String url,ImageView imageView,int resId){
        if (glideApp != null) {
            RequestOptions options = new RequestOptions();
            options.circleCrop();
            glideApp.load(url).apply(options).placeholder(resId).error(resId).into(imageView);
        }
    }

    public void loadRoundImage(String url,ImageView imageView,int round){
        if (glideApp != null) {
            // Crops to the centre first, then rounds the corners with a radius of round pixels.
            options.transform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCorners(round)));
            glideApp.load(url).apply(options).into(imageView);
        }
    }

    public void loadRoundImage(String url,ImageView imageView, int round,int type){
        if (glideApp != null) {
            options.transform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCorners(round)));
            glideApp.load(url).apply(options).into(imageView);
        }
    }

    public void loadCircleImage_V1(String url,ImageView imageView,int resId){
        if (glideApp != null) {
            RequestOptions options = new RequestOptions();
            options.circleCrop();
            // Crops the image to a circle with the wasabeef transformation, using resId while
            // loading and on failure.
            GlideRequest<Drawable> drawableGlideRequest = glideApp.load(url).transform(new CropCircleTransformation(context));
            drawableGlideRequest.placeholder(resId).error(resId).into(imageView);
        }
    }

    public void loadRoundedCorners(String url,ImageView imageView,int radius){
        if (glideApp != null) {
            // Rounds all four corners with the given radius and a margin of 0.
            glideApp.load(url).transform(new RoundedCornersTransformation(context,radius,0, RoundedCornersTransformation.CornerType.ALL)).into(imageView);
        }
    }

    public void loadRoundedCorners(String url,ImageView imageView,int radius, RoundedCornersTransformation.CornerType cornerType){
        if (glideApp != null) {
            // Same as above, but only the corners named by cornerType are rounded.
            glideApp.load(url).transform(new RoundedCornersTransformation(context,radius,0, cornerType)).into(imageView);
        }
    }
    public void loadBackground(int resID, View view){
        if (glideApp != null) {
            RequestOptions options = new RequestOptions();
            options.centerCrop();
        }
    }

    public void pause(){
        if (glideApp != null) {
            // Pauses requests on this manager until start is called.
            glideApp.pauseRequests();
        }
    }

    public void start(){
        if (glideApp != null) {
            // Resumes the requests that pause stopped.
            glideApp.onStart();
        }
    }

}
