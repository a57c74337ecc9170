package com.eldalix.android.ttmonitor.core.avatar_customization

import android.graphics.Bitmap
import com.airbnb.lottie.LottieComposition

/**
 * Avatar animations and rendered previews kept while a parent station runs; its stop clears them.
 */
object AvatarPreviewsCompositionCache {
    var cachedComposition: LottieComposition? = null
    var cachedPreviews: Map<String, Bitmap>? = null
    var cachedAvatars: Map<String, LottieComposition>? = null
}
