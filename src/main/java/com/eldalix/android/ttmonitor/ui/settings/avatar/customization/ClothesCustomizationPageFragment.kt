/*
 * Lets the user pick the avatar's clothes and the colour of those clothes in two list sections. A
 * click that passes the premium check builds a new appearance that changes one field and copies
 * every other field from the current avatar, then gives it to the parent customization fragment.
 * Picking a colour reloads the clothes list, so each clothes item is built in the new colour. The
 * chosen clothes decide whether the colour section is shown.
 */
package com.eldalix.android.ttmonitor.ui.settings.avatar.customization

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.items.ClothesItem
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.items.ClothingColorItem
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.Clothes
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.ClothingColor

class ClothesCustomizationPageFragment : BaseAvatarCustomizationPageFragment() {

    /**
     * Fixed order of colours, so a position in the colour section is an index into this array.
     */
    private val clothingColors = ClothingColor.values()
    private val clothingColorAdapter = FastItemAdapter<ClothingColorItem>()
    private val clothesAdapter = FastItemAdapter<ClothesItem>()

    lateinit var clothesRecycler: RecyclerView
    /**
     * Both are set in onViewCreated. clothingColorRecycler must be set before loadClothesItems
     * runs, because loadClothesItems toggles that section through updateClothingColorVisibility.
     */
    lateinit var clothingColorRecycler: RecyclerView

    private fun updateClothingColorVisibility(clothes: Clothes) {
        if (clothes.usesClothingColor) {
            showSection(clothingColorRecycler)
        } else {
            // INVISIBLE hides the colour row but keeps its space, so switching between clothes
            // does not move the layout. If the recycler has no entry in sectionViews, nothing
            // changes.
            sectionViews[clothingColorRecycler]?.visibility = View.INVISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        clothesRecycler = addRecyclerSection(getString(R.string.avatar_dress_type))
        // Both sections are added before either initRecycler call, because the clothes loader
        // already shows or hides the colour section.
        clothingColorRecycler = addRecyclerSection(getString(R.string.avatar_dress_style))

        initRecycler(
            clothesRecycler,
            clothesAdapter,
            { loadClothesItems(this) },
            {
                // The appearance changes only when checkPremiumAndPrompt returns false. The
                // clicked position picks the clothes from Clothes.values(): position 2 gives the
                // third value, and the current colour is kept.
                if (!checkPremiumAndPrompt()) {
                    val current = customizeAvatarFragment.customizedAvatar
                    customizeAvatarFragment.updateCustomizedAvatar(
                        BabyAvatarAppearance(
                            current.skinColor,
                            current.accessory,
                            current.accessoryColor,
                            Clothes.values()[it],
                            current.clothesColor,
                            current.cheek,
                            current.eye,
                            current.nose,
                            current.hair,
                            current.hairColor
                        )
                    )
                }
            },
            {
                // Maps the item back to a Clothes value through its position. This works because
                // loadClothesItems builds the items in Clothes.values() order.
                val clothingIndex = clothesAdapter.adapterItems.indexOf(it)
                updateClothingColorVisibility(Clothes.values()[clothingIndex])
            }
        )

        initRecycler(
            clothingColorRecycler,
            clothingColorAdapter,
            {
                clothingColorAdapter.setNewList(clothingColors.map {
                    ClothingColorItem(it)
                }, false)
                // Highlights the avatar's current colour by its index in clothingColors.
                clothingColorAdapter.getSelectExtension()
                    .select(clothingColors.indexOf(customizeAvatarFragment.customizedAvatar.clothesColor))
            },
            {
                if (!checkPremiumAndPrompt()) {
                    val current = customizeAvatarFragment.customizedAvatar
                    customizeAvatarFragment.updateCustomizedAvatar(
                        BabyAvatarAppearance(
                            current.skinColor,
                            current.accessory,
                            current.accessoryColor,
                            current.clothes,
                            clothingColors[it],
                            current.cheek,
                            current.eye,
                            current.nose,
                            current.hair,
                            current.hairColor
                        )
                    )
                    // Rebuilds the clothes items so they are drawn in the colour just chosen.
                    loadClothesItems(this)
                }
            }
        )
    }

    companion object {
        /**
         * Fills the clothes list with one item for each Clothes value, all in the avatar's current
         * colour. It then selects the current clothes and sets the colour section's visibility to
         * match them.
         */
        fun loadClothesItems(fragment: ClothesCustomizationPageFragment) {
            val clothingColor = fragment.customizeAvatarFragment.customizedAvatar.clothesColor
            fragment.clothesAdapter.setNewList(Clothes.values().map { ClothesItem(it, clothingColor) }, false)

            val clothes = fragment.customizeAvatarFragment.customizedAvatar.clothes
            fragment.clothesAdapter.getSelectExtension().select(Clothes.values().indexOf(clothes))
            fragment.updateClothingColorVisibility(clothes)
        }
    }
}
