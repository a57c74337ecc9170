/*
 * Shows an avatar as a circular card holding either a static image or a Lottie animation, with
 * exactly one of the two visible at a time. Callers pass a stored avatar, a station avatar or
 * appearance data. A non-empty image name loads that file through FileManager. Otherwise baby
 * avatars are shown as the animation, recoloured by LottieViewAvatarCustomizer, and dog avatars as
 * a bundled drawable. The customizer is rebuilt on every attach from the current appearance and
 * released on detach, and the card radius follows the measured width.
 */
package com.eldalix.android.ttmonitor.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.DefaultValues
import com.eldalix.android.ttmonitor.core.avatar_customization.LottieViewAvatarCustomizer
import com.eldalix.ttm.backend.common.core.files.FileManager
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.DogAvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.avatars.dao.BabyDbAvatar
import com.eldalix.ttm.backend.monitors.tasks.avatars.dao.DogDbAvatar
import com.eldalix.ttm.backend.monitors.tasks.stations.StationAvatar
import com.eldalix.ttm.backend.monitors.types.Sex

class AvatarImageView : CardView {
    val imageView: ImageView
    val lottieView: LottieAnimationView
    /**
     * This holds the last baby appearance applied. It starts as the male default and is reused
     * whenever the customizer is rebuilt.
     */
    var avatarAppearance: BabyAvatarAppearance = BabyAvatarAppearance.defaultForSex(Sex.MALE)
    var avatarCustomizer: LottieViewAvatarCustomizer

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        // Inflates the layout into this card; both child views must exist in it, or the non-null
        // assertions below throw.
        val inflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_avatar_image, this, true)
        // Zero elevation removes the card shadow so only the inflated children show.
        cardElevation = 0f
        setCardBackgroundColor(null)
        imageView = findViewById<ImageView>(R.id.imageView)!!
        lottieView = findViewById<LottieAnimationView>(R.id.lottieView)!!
        // The layout editor has no avatar data, so it gets the default drawable.
        if (isInEditMode) {
            setImageResource(R.drawable.ic_avatar_default)
        }
        // This is built from the default appearance; onAttachedToWindow replaces it with a fresh
        // instance.
        val avatarBuilder = LottieViewAvatarCustomizer.Builder()
        avatarBuilder.setLottieView(lottieView)
        avatarBuilder.customizedAvatar = avatarAppearance
        avatarCustomizer = avatarBuilder.build()
    }

    private fun setImageResource(@DrawableRes resId: Int) {
        showStaticImage()
        imageView.setImageResource(resId)
    }

    fun showBabyAvatar(sex: Sex, appearance: BabyAvatarAppearance?) {
        lottieView.visibility = View.VISIBLE
        imageView.visibility = View.GONE
        // DefaultValues.avatarAnimation must already be loaded, or the non-null assertion throws
        // here.
        lottieView.setComposition(DefaultValues.avatarAnimation!!)
        // A null appearance falls back to the default for the given sex, and the result is
        // remembered for later customizer rebuilds.
        avatarAppearance = appearance ?: BabyAvatarAppearance.defaultForSex(sex)
        avatarCustomizer.customize(avatarAppearance)
    }

    fun showDogAvatar(appearance: DogAvatarAppearance?) {
        // Dog avatars are shown only as static drawables, so the animation is hidden first.
        showStaticImage()
        if (appearance != null) {
            val breed = appearance.dogBreed
            // Drawables are picked by the position of the breed in its enum
            val drawable = when (breed.ordinal) {
                // The table assumes the breed enum's declaration order. Ordinal 0 shows the
                // generic default avatar, any ordinal above 30 throws, and reordering the enum
                // would change which picture each breed gets.
                0 -> ContextCompat.getDrawable(context, R.drawable.ic_avatar_default)
                1 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_australian_shepherd)
                2 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_australian_shepherd_brown)
                3 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_beagle)
                4 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_boerboel)
                5 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_border_colie)
                6 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_border_colie_brown)
                7 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_boxer)
                8 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_bulldog)
                9 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_bullterier)
                10 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_chihuahua)
                11 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_chow_chow)
                12 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_dalmatian)
                13 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_dalmatian_brown)
                14 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_dalmatian_reddish)
                15 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_daschund)
                16 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_doberman)
                17 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_german_shepherd)
                18 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_golden_retriever)
                19 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_golden_retriever_brown)
                20 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_husky)
                21 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_mastiff)
                22 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_mastiff_white)
                23 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_poodle)
                24 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_poodle_small)
                25 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_pug)
                26 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_rottweiler)
                27 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_shiba_inu)
                28 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_cat)
                29 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_bunny)
                30 -> ContextCompat.getDrawable(context, R.drawable.ic_avatars_parrot)
                else -> throw NoWhenBranchMatchedException()
            } as Drawable
            // setImageDrawable also switches the static image back into view.
            setImageDrawable(drawable)
        } else if (BuildConfig.isInScreenshotMode) {
            setImageResource(R.drawable.avatar_profile)
        } else {
            setImageResource(R.drawable.ic_avatar_default)
        }
    }

    fun showStaticImage() {
        lottieView.visibility = View.GONE
        imageView.visibility = View.VISIBLE
    }

    /**
     * The customizer is rebuilt on every attach because onDetachedFromWindow releases the previous
     * one, and the new one takes the appearance current at attach time.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val avatarBuilder = LottieViewAvatarCustomizer.Builder()
        avatarBuilder.setLottieView(lottieView)
        avatarBuilder.customizedAvatar = avatarAppearance
        avatarCustomizer = avatarBuilder.build()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears animation listeners and releases the customizer; a view attached again later gets
        // a fresh customizer from onAttachedToWindow.
        lottieView.removeAllAnimatorListeners()
        avatarCustomizer.release()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // A radius of half the measured width makes the card circular when width equals height;
        // for example, a 96 px wide view gets a 48 px radius.
        radius = measuredWidth.toFloat() / 2
    }

    /**
     * Screenshot mode with isBibino set forces a fixed image. Otherwise a non-empty profile image
     * name loads that file, and without one the avatar's type picks the baby animation or the dog
     * drawable. A null avatar falls back by build flag, and a non-null avatar of any other type
     * leaves the view unchanged.
     */
    fun setAvatar(baseDbAvatar: BaseDbAvatar?) {
        val imagePath = baseDbAvatar?.profileImageName
        if (BuildConfig.isInScreenshotMode) {
            if (BuildConfig.isBibino) {
                setImageResource(R.drawable.img_al_avatar)
                return
            }
        }
        if (imagePath == null || imagePath.isEmpty()) {
            if (baseDbAvatar == null) {
                if (BuildConfig.isBibino) {
                    showBabyAvatar(Sex.MALE, null)
                } else {
                    showDogAvatar(null)
                }
            } else if (baseDbAvatar is BabyDbAvatar) {
                showBabyAvatar(baseDbAvatar.sex, baseDbAvatar.appearance)
            } else if (baseDbAvatar is DogDbAvatar) {
                showDogAvatar(baseDbAvatar.appearance)
            }
        } else {
            // Drawable.createFromPath can return null when the file cannot be decoded, which
            // leaves an empty image.
            setImageDrawable(Drawable.createFromPath(FileManager.getInstance().getFileUrl(imagePath).file))
        }
    }

    /**
     * Every image setter switches to the static view before loading, so any running animation is
     * hidden.
     */
    fun setImageDrawable(drawable: Drawable?) {
        showStaticImage()
        imageView.setImageDrawable(drawable)
    }

    fun setImageURI(uri: Uri?) {
        showStaticImage()
        imageView.setImageURI(uri)
    }

    /**
     * Follows the same order as setAvatar but for a station. The appearance is cast to the type
     * that the active build flag expects. With neither flag set and no image name, the view is
     * left as it is.
     */
    fun setStationAvatar(stationAvatar: StationAvatar) {
        val path = stationAvatar.imageName
        if (path == null || path.isEmpty()) {
            val appearance = stationAvatar.appearance
            if (BuildConfig.isBibino) {
                // A missing sex defaults to male.
                val gender = stationAvatar.sex ?: Sex.MALE
                showBabyAvatar(gender, appearance as BabyAvatarAppearance)
            } else if (BuildConfig.isBarkio) {
                showDogAvatar(appearance as DogAvatarAppearance)
            }
        } else {
            setImageDrawable(Drawable.createFromPath(FileManager.getInstance().getFileUrl(path).file))
        }
    }
}
