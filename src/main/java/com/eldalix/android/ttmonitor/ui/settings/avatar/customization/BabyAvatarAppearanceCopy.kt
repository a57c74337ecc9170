package com.eldalix.android.ttmonitor.ui.settings.avatar.customization

import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.Accessory
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.Cheek
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.Clothes
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.ClothingColor
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.Eye
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.Hair
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.HairColor
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.Nose
import com.eldalix.ttm.backend.monitors.types.SkinColor

/** The look with the named parts changed, the others kept (as the customization pages copy it). */
fun BabyAvatarAppearance.copy(
    skinColor: SkinColor = this.skinColor,
    accessory: Accessory = this.accessory,
    accessoryColor: ClothingColor = this.accessoryColor,
    clothes: Clothes = this.clothes,
    clothingColor: ClothingColor = this.clothingColor,
    cheek: Cheek = this.cheek,
    eye: Eye = this.eye,
    nose: Nose = this.nose,
    hair: Hair = this.hair,
    hairColor: HairColor = this.hairColor
) = BabyAvatarAppearance(skinColor, accessory, accessoryColor, clothes, clothingColor, cheek, eye, nose, hair, hairColor)
