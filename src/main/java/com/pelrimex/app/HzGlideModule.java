package com.pelrimex.app;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Lets Glide's annotation processor generate GlideApp, GlideRequests and GlideRequest.
 */
@GlideModule
public final class HzGlideModule extends AppGlideModule {
}
