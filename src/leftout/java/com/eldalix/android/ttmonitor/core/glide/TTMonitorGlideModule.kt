/*
 * Configures Glide at startup so that its disk cache lives in the app's internal cache directory,
 * with a size cap.
 */
package com.eldalix.android.ttmonitor.core.glide

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class TTMonitorGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val cacheFactory = InternalCacheDiskCacheFactory(context, DISK_SIZE)
        builder.setDiskCache(cacheFactory)
    }

    companion object {
        /**
         * The cap is 1024 * 1024 * 10 = 10,485,760 bytes.
         */
        private const val DISK_SIZE: Long = 1024 * 1024 * 10 // 10 MB
    }
}
