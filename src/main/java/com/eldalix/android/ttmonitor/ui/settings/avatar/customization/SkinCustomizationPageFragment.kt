package com.eldalix.android.ttmonitor.ui.settings.avatar.customization

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.items.CheekItem
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.items.SkinToneItem
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.Cheek
import com.eldalix.ttm.backend.monitors.types.SkinColor

/**
 * The first customization page: the skin's tone and the cheeks.
 */
class SkinCustomizationPageFragment : BaseAvatarCustomizationPageFragment() {

    private val skinAdapter = FastItemAdapter<SkinToneItem>()
    private val cheekAdapter = FastItemAdapter<CheekItem>()

    private lateinit var skinRecycler: RecyclerView
    private lateinit var cheekRecycler: RecyclerView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        skinRecycler = addRecyclerSection(getString(R.string.avatar_skin))
        cheekRecycler = addRecyclerSection(getString(R.string.avatar_cheeks))

        initRecycler(skinRecycler, skinAdapter, {
            skinAdapter.setNewList(SkinColor.values().map { SkinToneItem(it) }, false)
            skinAdapter.getSelectExtension().select(customizeAvatarFragment.customizedAvatar.skinColor.ordinal)
        }, { position ->
            if (!checkPremiumAndPrompt()) {
                customizeAvatarFragment.updateAppearance(
                    customizeAvatarFragment.customizedAvatar.withSkinColor(SkinColor.values()[position])
                )
                populateCheeks()
            }
        })

        initRecycler(cheekRecycler, cheekAdapter, ::populateCheeks, { position ->
            if (!checkPremiumAndPrompt()) {
                val current = customizeAvatarFragment.customizedAvatar
                customizeAvatarFragment.updateAppearance(
                    BabyAvatarAppearance(
                        current.skinColor, current.accessory, current.accessoryColor, current.clothes,
                        current.clothingColor, Cheek.values()[position], current.eye, current.nose,
                        current.hair, current.hairColor
                    )
                )
            }
        })
    }

    /** The cheeks are shown on the chosen skin. */
    private fun populateCheeks() {
        val current = customizeAvatarFragment.customizedAvatar
        cheekAdapter.setNewList(Cheek.values().map { CheekItem(it, current.skinColor) }, false)
        cheekAdapter.getSelectExtension().select(current.cheek.ordinal)
    }
}
