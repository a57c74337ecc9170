/*
 * Turns Lottie key paths into color and opacity overrides chosen by skin color and sex, and hands
 * each override to the caller's addValueCallback instead of changing an animation itself. Each key
 * path's joined key string is tested against a fixed list of substrings, and only the first match
 * counts, so a path that matches none gets no override. Skin colors come from color resources read
 * through resourceContext, or from the SkinColor.baseColor extension. Nappy and bow colors are
 * read through MyApp.appContext.
 */
package com.eldalix.android.ttmonitor.helpers

import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.baseColor
import com.eldalix.android.ttmonitor.extensions.resourceContext
import com.eldalix.ttm.backend.app.types.Sex
import com.eldalix.ttm.backend.app.types.SkinColor

object LottieSkinColorHelper {
    fun applySkinColors(
        skinColor: SkinColor,
        sex: Sex,
        keypaths: List<KeyPath>,
        addValueCallback: (keyPath: KeyPath, property: Int, callback: LottieValueCallback<Int>) -> Unit
    ) {
        // Only the nappy and bow branches use this context; the skin branches read their colors
        // through resourceContext.
        val context = MyApp.appContext

        // Shared by every iteration; each branch assigns it before use, so nothing carries over
        // from one key path to the next.
        var value: Int
        var resource: Int
        keypaths.forEach { keyPath ->
            when{
                // The branches are checked in order, so a path whose keys contain both
                // "_LightSkin" and "_Tear" gets only the light skin color.
                keyPath.keysToString().contains("_LightSkin") -> {
                    // The when covers every SkinColor value, so every skin color has its own
                    // resource and there is no default.
                    resource = when (skinColor) {
                        SkinColor.VeryLight -> R.color.skin_very_light_color_light
                        SkinColor.Light -> R.color.skin_light_color_light
                        SkinColor.Medium -> R.color.skin_medium_color_light
                        SkinColor.LightBrown -> R.color.skin_light_brown_color_light
                        SkinColor.Brown -> R.color.skin_brown_color_light
                        SkinColor.DarkBrown -> R.color.skin_dark_brown_color_light
                    }
                    value = ContextCompat.getColor(resourceContext, resource)
                    addValueCallback(keyPath, LottieProperty.COLOR, LottieValueCallback(value))
                }
                keyPath.keysToString().contains("_BaseSkin") -> {
                    // The base tone comes from the extension rather than from a resource lookup,
                    // so it stays the same as wherever else baseColor is used.
                    value = skinColor.baseColor()
                    addValueCallback(keyPath, LottieProperty.COLOR, LottieValueCallback(value))
                }
                keyPath.keysToString().contains("_DarkSkin") -> {
                    resource = when (skinColor) {
                        SkinColor.VeryLight -> R.color.skin_very_light_color_dark
                        SkinColor.Light -> R.color.skin_light_color_dark
                        SkinColor.Medium -> R.color.skin_medium_color_dark
                        SkinColor.LightBrown -> R.color.skin_light_brown_color_dark
                        SkinColor.Brown -> R.color.skin_brown_color_dark
                        SkinColor.DarkBrown -> R.color.skin_dark_brown_color_dark
                    }
                    value = ContextCompat.getColor(resourceContext, resource)
                    addValueCallback(keyPath, LottieProperty.COLOR, LottieValueCallback(value))
                }
                keyPath.keysToString().contains("_AdditionalSkin") -> {
                    resource = when (skinColor) {
                        SkinColor.VeryLight -> R.color.skin_very_light_color_additional
                        SkinColor.Light -> R.color.skin_light_color_additional
                        SkinColor.Medium -> R.color.skin_medium_color_additional
                        SkinColor.LightBrown -> R.color.skin_light_brown_color_additional
                        SkinColor.Brown -> R.color.skin_brown_color_additional
                        SkinColor.DarkBrown -> R.color.skin_dark_brown_color_additional
                    }
                    value = ContextCompat.getColor(resourceContext, resource)
                    addValueCallback(keyPath, LottieProperty.COLOR, LottieValueCallback(value))
                }
                keyPath.keysToString().contains("_Tear") -> {
                    resource = when (skinColor) {
                        SkinColor.VeryLight -> R.color.skin_very_light_color_tear
                        SkinColor.Light -> R.color.skin_light_color_tear
                        SkinColor.Medium -> R.color.skin_medium_color_tear
                        SkinColor.LightBrown -> R.color.skin_light_brown_color_tear
                        SkinColor.Brown -> R.color.skin_brown_color_tear
                        SkinColor.DarkBrown -> R.color.skin_dark_brown_color_tear
                    }
                    value = ContextCompat.getColor(resourceContext, resource)
                    addValueCallback(keyPath, LottieProperty.COLOR, LottieValueCallback(value))
                }
                keyPath.keysToString().contains("_NappyBase") -> {
                    // The nappy color is picked by sex alone; skin color plays no part here.
                    value = when (sex) {
                        Sex.Male -> ContextCompat.getColor(context, R.color.boy_nappy_base)
                        Sex.Female -> ContextCompat.getColor(context, R.color.girl_nappy_base)
                    }
                    addValueCallback(keyPath, LottieProperty.COLOR, LottieValueCallback(value))
                }
                keyPath.keysToString().contains("_BowBase") -> {
                    // Opacity is on a 0 to 100 scale, so a male figure gets a fully hidden bow and
                    // a female figure a fully visible one.
                    addValueCallback(
                        keyPath, LottieProperty.OPACITY, LottieValueCallback(when (sex) {
                            Sex.Male -> 0
                            Sex.Female -> 100
                        })
                    )
                    // The bow uses the same resource as the nappy base, so both always show the
                    // same color.
                    value = when (sex) {
                        Sex.Male -> ContextCompat.getColor(context, R.color.boy_nappy_base)
                        Sex.Female -> ContextCompat.getColor(context, R.color.girl_nappy_base)
                    }
                    addValueCallback(keyPath, LottieProperty.COLOR, LottieValueCallback(value))
                }
                keyPath.keysToString().contains("_BowShadow") -> {
                    // The shadow only gets an opacity, 0 or a faint 10, and keeps the color from
                    // the animation.
                    addValueCallback(
                        keyPath, LottieProperty.OPACITY, LottieValueCallback(when (sex) {
                            Sex.Male -> 0
                            Sex.Female -> 10
                        })
                    )
                }
            }
        }
    }
}
