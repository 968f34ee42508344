package com.seltemex.picturekeeperlibrary.utils.trivial;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: it makes Glide hand out the typed GlideRequests that GlideApp returns.
 */
@GlideModule
public final class PkcAppGlideModule extends AppGlideModule {
}
