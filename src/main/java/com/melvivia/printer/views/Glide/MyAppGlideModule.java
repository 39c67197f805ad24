package com.melvivia.printer.views.Glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module; Glide's annotation processor makes GlideApp and its companions from it.
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
