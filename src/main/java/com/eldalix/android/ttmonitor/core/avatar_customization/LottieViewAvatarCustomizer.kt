package com.eldalix.android.ttmonitor.core.avatar_customization

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieOnCompositionLoadedListener
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance

/**
 * Dresses the baby avatar shown by Lottie animation views. The animation holds a layer for every
 * choice of each part (accessory, clothes, cheeks, eyes, nose, hair), named after the choice; the
 * layers of the chosen values stay visible, those of the other values of the same part are hidden.
 * The appearance is applied again whenever a view loads a new composition.
 */
class LottieViewAvatarCustomizer private constructor(
    private val views: List<LottieAnimationView>,
    appearance: BabyAvatarAppearance?,
    private val autoPlay: Boolean
) {
    var appearance: BabyAvatarAppearance? = appearance

    private val compositionListener = LottieOnCompositionLoadedListener { applyAppearance() }

    init {
        views.forEach { it.addLottieOnCompositionLoadedListener(compositionListener) }
        applyAppearance()
    }

    /** Applies the current appearance to every view whose composition is loaded. */
    fun applyAppearance() {
        val look = appearance ?: return
        views.forEach { view ->
            val composition: LottieComposition = view.composition ?: return@forEach
            val parts = listOf<Enum<*>>(look.accessory, look.clothes, look.cheek, look.eye, look.nose, look.hair)
            view.resolveKeyPath(KeyPath("**")).forEach { keyPath ->
                val name = keyPath.keysToString()
                parts.forEach { chosen ->
                    val other = chosen.declaringJavaClass.enumConstants.firstOrNull { it != chosen && name.contains(it.name) }
                    if (other != null && !name.contains(chosen.name)) {
                        view.addValueCallback(keyPath, LottieProperty.TRANSFORM_OPACITY, LottieValueCallback(0))
                    } else if (name.contains(chosen.name)) {
                        view.addValueCallback(keyPath, LottieProperty.TRANSFORM_OPACITY, LottieValueCallback(100))
                    }
                }
            }
            if (autoPlay && !view.isAnimating && composition.duration > 0) {
                view.playAnimation()
            }
        }
    }

    fun applyAppearance(appearance: BabyAvatarAppearance?) {
        this.appearance = appearance
        applyAppearance()
    }

    fun customize(appearance: BabyAvatarAppearance?) = applyAppearance(appearance)

    fun updateAppearance(appearance: BabyAvatarAppearance?) = applyAppearance(appearance)

    /** Stops the views' animations. */
    fun stop() {
        views.forEach { it.cancelAnimation() }
    }

    /** Stops and lets go of the views: later compositions are no longer dressed. */
    fun release() {
        stop()
        views.forEach { it.removeLottieOnCompositionLoadedListener(compositionListener) }
    }

    /** release under the name the parent station's preview calls. */
    fun dispose() = release()

    class Builder {
        private val views = ArrayList<LottieAnimationView>()
        var appearance: BabyAvatarAppearance? = null
        var customizedAvatar: BabyAvatarAppearance?
            get() = appearance
            set(value) { appearance = value }
        var autoPlay = false

        fun setAnimationView(view: LottieAnimationView) = apply { views.add(view) }
        fun setLottieView(view: LottieAnimationView) = setAnimationView(view)
        fun lottieView(view: LottieAnimationView) = setAnimationView(view)
        fun addView(view: LottieAnimationView) = setAnimationView(view)
        fun into(view: LottieAnimationView) = setAnimationView(view)

        fun build() = LottieViewAvatarCustomizer(views.toList(), appearance, autoPlay)
    }
}
