package com.eldalix.android.ttmonitor.ui.settings.avatar.customization

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R

/**
 * A process-wide singleton, so the compositions are kept until the process ends or they are
 * reassigned. Each starts as null.
 */
object CustomizationPreviewsCache {

    var firstPreview: LottieComposition? = null
    var secondPreview: LottieComposition? = null
    var thirdPreview: LottieComposition? = null
    var fourthPreview: LottieComposition? = null
    var fifthPreview: LottieComposition? = null
    var sixthPreview: LottieComposition? = null
    var seventhPreview: LottieComposition? = null

    // The seven previews under the names of the parts they show: accessory, clothes, cheek, eyes,
    // eyes awake (the light ones), hair, nose. One not loaded yet is loaded from its asset.
    var accessoryPreview: LottieComposition?
        get() = firstPreview ?: load(R.string.anim_file_clothing_accessories).also { firstPreview = it }
        set(value) { firstPreview = value }
    var clothesPreview: LottieComposition?
        get() = secondPreview ?: load(R.string.anim_file_clothing_clothes).also { secondPreview = it }
        set(value) { secondPreview = value }
    var cheekPreview: LottieComposition?
        get() = thirdPreview ?: load(R.string.anim_file_face_feature_cheek).also { thirdPreview = it }
        set(value) { thirdPreview = value }
    var eyesPreview: LottieComposition?
        get() = fourthPreview ?: load(R.string.anim_file_face_feature_eyes).also { fourthPreview = it }
        set(value) { fourthPreview = value }
    var lightEyesPreview: LottieComposition?
        get() = fifthPreview ?: load(R.string.anim_file_face_feature_eyes_awake).also { fifthPreview = it }
        set(value) { fifthPreview = value }
    var hairPreview: LottieComposition?
        get() = sixthPreview ?: load(R.string.anim_file_face_feature_hair).also { sixthPreview = it }
        set(value) { sixthPreview = value }
    var nosePreview: LottieComposition?
        get() = seventhPreview ?: load(R.string.anim_file_face_feature_nose).also { seventhPreview = it }
        set(value) { seventhPreview = value }

    private fun load(name: Int): LottieComposition? =
        LottieCompositionFactory.fromAssetSync(MyApp.appContext, MyApp.appContext.getString(name)).value
}
