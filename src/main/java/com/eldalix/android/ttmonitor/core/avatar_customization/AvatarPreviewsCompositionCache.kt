package com.eldalix.android.ttmonitor.core.avatar_customization

import android.graphics.Bitmap
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.eldalix.android.ttmonitor.MyApp

/**
 * Avatar animations and rendered previews kept while a parent station runs; its stop clears them.
 * The parent station's preview animations (resting, awake, motion) load from the app's assets on
 * first use.
 */
object AvatarPreviewsCompositionCache {
    var cachedComposition: LottieComposition? = null
    var cachedPreviews: Map<String, Bitmap>? = null
    var cachedAvatars: Map<String, LottieComposition>? = null

    var restingComposition: LottieComposition? = null
        get() = field ?: load("ps_resting.json").also { field = it }

    var awakeComposition: LottieComposition? = null
        get() = field ?: load("ps_awake.json").also { field = it }

    var motionComposition: LottieComposition? = null
        get() = field ?: load("ps_motion.json").also { field = it }

    private fun load(asset: String): LottieComposition? =
        LottieCompositionFactory.fromAssetSync(MyApp.appContext, asset).value
}
