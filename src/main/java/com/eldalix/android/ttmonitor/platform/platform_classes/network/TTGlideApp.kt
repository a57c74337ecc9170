/*
 * Configures Glide's app module so its disk cache lives in the app's internal cache directory,
 * capped at 10 * 1024 * 1024 bytes (10 MiB).
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.network

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class TTGlideApp : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, 10 * 1024 * 1024L))
    }
}
