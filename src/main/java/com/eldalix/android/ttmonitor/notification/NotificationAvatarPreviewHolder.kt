/*
 * Holds three Lottie drawables for the resting, noisy and moving avatar looks, each with its own
 * avatar customizer, plus a cached bitmap for each look. renderPreview draws a drawable into a
 * bitmap previewSize pixels tall, keeping the drawable's aspect ratio. The idle, awake and motion
 * properties are aliases for the same drawables and bitmaps.
 */
package com.eldalix.android.ttmonitor.notification

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import com.airbnb.lottie.LottieDrawable
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.core.avatar_customization.LottieViewAvatarCustomizer
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.AvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance

object NotificationAvatarPreviewHolder {

    /**
     * Converted from 80 dp once, when the object is first used.
     */
    private val previewSize = AndroidUtils.dpToPx(80f)
    val imageSize get() = previewSize

    private val restingDrawable = LottieDrawable()
    private val noisyDrawable = LottieDrawable()
    private val movingDrawable = LottieDrawable()

    private val restingAvatarCustomizer = LottieViewAvatarCustomizer.Builder().build()
    private val noisyAvatarCustomizer = LottieViewAvatarCustomizer.Builder().build()
    private val movingAvatarCustomizer = LottieViewAvatarCustomizer.Builder().build()

    var restingBitmap: Bitmap? = null
    var noisyBitmap: Bitmap? = null
    var movingBitmap: Bitmap? = null

    /** The names the foreground notification reads the three looks under. */
    val idleDrawable get() = restingDrawable
    val awakeDrawable get() = noisyDrawable
    val motionDrawable get() = movingDrawable
    /**
     * Delegating to the property reference makes reading or writing idleBitmap read or write
     * restingBitmap; the two lines below do the same for the other looks.
     */
    var idleBitmap: Bitmap? by ::restingBitmap
    var awakeBitmap: Bitmap? by ::noisyBitmap
    var motionBitmap: Bitmap? by ::movingBitmap

    var lastAppearance: AvatarAppearance? = null

    fun renderPreview(avatarDrawable: LottieDrawable, appearance: AvatarAppearance): Bitmap {
        // Example: a 300×200 drawable with a previewSize of 240 gives a ratio of 1.5 and a width
        // of 360.
        val animatoRes = avatarDrawable.intrinsicWidth.toFloat() / avatarDrawable.intrinsicHeight
        val width: Int = (animatoRes * previewSize).toInt()
        // In these builds the appearance must be a BabyAvatarAppearance, or this throws.
        if (BuildConfig.isBibino) {
            val babyAppearance = appearance as BabyAvatarAppearance
            // Only the noisy and moving drawables get their own customizer. Any other drawable
            // uses the resting one.
            val lottieViewAvatarCustomizer = when(avatarDrawable) {
                noisyDrawable -> noisyAvatarCustomizer
                movingDrawable -> movingAvatarCustomizer
                else -> restingAvatarCustomizer
            }
            lottieViewAvatarCustomizer.appearance = babyAppearance
            lottieViewAvatarCustomizer.applyAppearance()
        }
        val bmp = Bitmap.createBitmap(width, previewSize, Bitmap.Config.ARGB_8888)
        // Scaling by the height ratio, 240/200 = 1.2 in the example, makes the 300-wide drawable
        // exactly 360 wide, which fills the bitmap.
        val scale = bmp.height.toFloat() / avatarDrawable.intrinsicHeight
        val canvas = Canvas(bmp)
        val matrix = Matrix()
        matrix.postScale(scale,scale)
        canvas.setMatrix(matrix)
        avatarDrawable.draw(canvas)
        return bmp
    }
}
