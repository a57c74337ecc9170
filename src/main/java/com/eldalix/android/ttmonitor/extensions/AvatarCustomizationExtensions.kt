package com.eldalix.android.ttmonitor.extensions

import android.content.Context
import android.graphics.Color
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.ClothingColor
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.DogBreed
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.HairColor
import com.eldalix.ttm.backend.monitors.types.Sex
import com.eldalix.ttm.backend.monitors.types.SkinColor

// The avatar's colours (a placeholder palette: the art's own colours are not in the tree).
private val SKIN_COLORS = intArrayOf(0xFFF9E0D0.toInt(), 0xFFF1C6A8.toInt(), 0xFFD9A47E.toInt(), 0xFFB57B52.toInt(), 0xFF8D5A3A.toInt(), 0xFF5C3A26.toInt())
private val HAIR_COLORS = intArrayOf(0xFF3B2A20.toInt(), 0xFF4E3424.toInt(), 0xFF8A5A33.toInt(), 0xFFC0612B.toInt(), 0xFFE8C36A.toInt())
private val CLOTHING_COLORS = intArrayOf(
    0xFF8E5CC2.toInt(), 0xFFC2407A.toInt(), 0xFFF29CC0.toInt(), 0xFFF2922E.toInt(), 0xFFF2D03E.toInt(),
    0xFF7CC45A.toInt(), 0xFF2E7D32.toInt(), 0xFF7FC6F0.toInt(), 0xFF2F6FB3.toInt(), 0xFF9E9E9E.toInt(),
    0xFF555555.toInt(), 0xFFD6D6D6.toInt()
)

/** The skin's tone. */
fun SkinColor.toColorInt(): Int = SKIN_COLORS[ordinal]

fun SkinColor.toColor(): Int = toColorInt()

fun SkinColor.colorValue(): Int = toColorInt()

fun HairColor.toColorInt(): Int = HAIR_COLORS[ordinal]

/** A single colour, or the ground of a two-colour pattern. */
fun ClothingColor.primaryColor(): Int = when (this) {
    ClothingColor.GREEN_WITH_DARK_GREEN -> CLOTHING_COLORS[ClothingColor.GREEN.ordinal]
    ClothingColor.ORANGE_WITH_DARK_ORANGE -> CLOTHING_COLORS[ClothingColor.ORANGE.ordinal]
    ClothingColor.DARK_GREEN_WITH_LIGHT_GREEN -> CLOTHING_COLORS[ClothingColor.DARK_GREEN.ordinal]
    ClothingColor.WHITE_WITH_BLUE, ClothingColor.WHITE_WITH_DARK_PINK -> Color.WHITE
    else -> CLOTHING_COLORS[ordinal]
}

/** The dots of a two-colour pattern; 0 for a single colour. */
fun ClothingColor.dotsColor(): Int = when (this) {
    ClothingColor.GREEN_WITH_DARK_GREEN -> CLOTHING_COLORS[ClothingColor.DARK_GREEN.ordinal]
    ClothingColor.WHITE_WITH_BLUE -> CLOTHING_COLORS[ClothingColor.BLUE.ordinal]
    ClothingColor.WHITE_WITH_DARK_PINK -> CLOTHING_COLORS[ClothingColor.DARK_PINK.ordinal]
    ClothingColor.ORANGE_WITH_DARK_ORANGE -> 0xFFB8601A.toInt()
    ClothingColor.DARK_GREEN_WITH_LIGHT_GREEN -> CLOTHING_COLORS[ClothingColor.GREEN.ordinal]
    else -> 0
}

/** The pattern drawn over a two-colour swatch; 0 for a single colour. */
fun ClothingColor.patternResId(): Int = if (isSingle) 0 else R.drawable.ic_color_dots

/** "Boy" or "Girl". */
fun Sex.toDisplayText(): String = sexName(this)

fun sexName(sex: Sex?): String =
    MyApp.appContext.getString(if (sex == Sex.FEMALE) R.string.sex_female else R.string.sex_male)

/** The breed's animation (its resting one). */
fun DogBreed.animationFileName(context: Context): String = idleAnimation(context)
