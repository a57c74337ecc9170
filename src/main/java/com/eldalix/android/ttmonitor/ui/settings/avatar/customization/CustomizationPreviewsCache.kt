/*
 * Keeps one shared Lottie composition for each avatar part preview and loads it on first read, so
 * later reads reuse the parsed animation instead of reading the asset again. A preview property
 * returns its backing field if that field is set. Otherwise it loads the composition from the
 * asset named by a string resource and stores the result. A failed load gives null and leaves the
 * field empty, so the next read tries again. Writing a preview replaces the stored composition,
 * and writing null makes the next read load it anew.
 */
package com.eldalix.android.ttmonitor.ui.settings.avatar.customization

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R

object CustomizationPreviewsCache {

    /**
     * Backing fields for the preview properties below. Null means the preview is not loaded yet or
     * has been cleared.
     */
    var loadedAccessory: LottieComposition? = null
    var loadedClothes: LottieComposition? = null
    var loadedCheek: LottieComposition? = null
    var loadedEyes: LottieComposition? = null
    var loadedLightEyes: LottieComposition? = null
    var loadedHair: LottieComposition? = null
    var loadedNose: LottieComposition? = null

    // The seven previews under the names of the parts they show: accessory, clothes, cheek, eyes,
    // eyes awake (the light ones), hair, nose. One not loaded yet is loaded from its asset.
    var accessoryPreview: LottieComposition?
        get() = loadedAccessory ?: load(R.string.anim_file_clothing_accessories).also { loadedAccessory = it }
        set(value) { loadedAccessory = value }
    var clothesPreview: LottieComposition?
        get() = loadedClothes ?: load(R.string.anim_file_clothing_clothes).also { loadedClothes = it }
        set(value) { loadedClothes = value }
    var cheekPreview: LottieComposition?
        get() = loadedCheek ?: load(R.string.anim_file_face_feature_cheek).also { loadedCheek = it }
        set(value) { loadedCheek = value }
    var eyesPreview: LottieComposition?
        get() = loadedEyes ?: load(R.string.anim_file_face_feature_eyes).also { loadedEyes = it }
        set(value) { loadedEyes = value }
    var lightEyesPreview: LottieComposition?
        get() = loadedLightEyes ?: load(R.string.anim_file_face_feature_eyes_awake).also { loadedLightEyes = it }
        set(value) { loadedLightEyes = value }
    var hairPreview: LottieComposition?
        get() = loadedHair ?: load(R.string.anim_file_face_feature_hair).also { loadedHair = it }
        set(value) { loadedHair = value }
    var nosePreview: LottieComposition?
        get() = loadedNose ?: load(R.string.anim_file_face_feature_nose).also { loadedNose = it }
        set(value) { loadedNose = value }

    /**
     * The name parameter is a string resource ID whose text is the asset path. The load runs
     * synchronously and blocks the calling thread until parsing ends. The result's value is null
     * when the asset cannot be read or parsed.
     */
    private fun load(name: Int): LottieComposition? =
        LottieCompositionFactory.fromAssetSync(MyApp.appContext, MyApp.appContext.getString(name)).value
}
