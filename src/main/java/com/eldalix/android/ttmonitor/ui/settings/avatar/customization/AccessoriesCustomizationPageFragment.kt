/*
 * Builds the accessories page of the avatar customizer with two sections: every accessory, and the
 * plain clothing colors for it. A pick in either section updates the parent's customized avatar
 * through updateAppearance, but only for users who are not freemium; freemium users get the
 * premium prompt instead. Accessory items carry the current accessory color, so picking a color
 * rebuilds the accessory list, and the color section is visible only while the selected accessory
 * has a color.
 */
package com.eldalix.android.ttmonitor.ui.settings.avatar.customization

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.patternResId
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.items.AccessoryItem
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.items.ClothingColorItem
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.Accessory
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.ClothingColor

class AccessoriesCustomizationPageFragment : BaseAvatarCustomizationPageFragment() {

    companion object {

        /**
         * Rebuilds the list in Accessory.values() order, so each adapter position equals the enum
         * index the handlers use; for example the third item is always Accessory.values()[2].
         */
        private fun populateAccessories(fragment: AccessoriesCustomizationPageFragment) {
            //Accessory
            fragment.accessoryAdapter.apply {
                val newItems = mutableListOf<AccessoryItem>()
                val accessoryColor =
                    fragment.customizeAvatarFragment.customizedAvatar.accessoryColor
                Accessory.values().forEach {
                    newItems.add(AccessoryItem(it, accessoryColor))
                }
                setNewList(newItems, false)
                //select the current accessory
                val selectedAccessory = fragment.customizeAvatarFragment.customizedAvatar.accessory
                val selectedAccessoryIndex =
                    Accessory.values()
                        .indexOf(selectedAccessory)
                getSelectExtension().select(selectedAccessoryIndex)
                // Runs on every rebuild, so the color section follows the current accessory even
                // when no click happened.
                fragment.updateAccessoryColorVisibility(selectedAccessory)
            }
        }

    }

    private val clothingColors = ClothingColor.values()

    /** The colors with no pattern resource, the only ones the color list holds. */
    private val plainClothingColors = clothingColors.filter { it.patternResId() == 0 }

    private val colorAdapter = FastItemAdapter<ClothingColorItem>()

    private val accessoryAdapter = FastItemAdapter<AccessoryItem>()

    private lateinit var accessoryRecycler: RecyclerView

    private lateinit var accessoryColorRecycler: RecyclerView

    private fun updateAccessoryColorVisibility(accessory: Accessory) {
        if (accessory.hasColor) {
            showSection(accessoryColorRecycler)
        } else {
            // INVISIBLE rather than GONE, so the hidden section still keeps its space on the page.
            sectionViews[accessoryColorRecycler]?.visibility = View.INVISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //Accessory
        accessoryRecycler = addRecyclerSection(getString(R.string.avatar_accessories_type))
        accessoryColorRecycler = addRecyclerSection(getString(R.string.avatar_accessories_style))

        initRecycler(
            this,
            accessoryRecycler,
            accessoryAdapter,
            { populateAccessories(this) },
            {
                // The click handler runs even when items cannot be selected, so for freemium users
                // this shows the premium screen and leaves the avatar unchanged.
                if (!checkPremiumAndPrompt()) {
                    customizeAvatarFragment.updateAppearance(
                        customizeAvatarFragment.customizedAvatar.copy(
                            accessory = Accessory.values()[it]
                        )
                    )
                }
            },
            {
                // Runs only when an item becomes selected, and maps it back to its position and
                // accessory to show or hide the color section.
                val index = accessoryAdapter.adapterItems.indexOf(it)
                updateAccessoryColorVisibility(Accessory.values()[index])
            }
        )

        //Color
        initRecycler(
            this,
            accessoryColorRecycler,
            colorAdapter,
            {
                colorAdapter.apply {
                    setNewList(plainClothingColors.map {
                        ClothingColorItem(it)
                    }, false)
                    // The selection index comes from the same filtered color list.
                    getSelectExtension().select(plainClothingColors.indexOf(customizeAvatarFragment.customizedAvatar.accessoryColor))
                }
            },
            {
                if (!checkPremiumAndPrompt()) {
                    customizeAvatarFragment.updateAppearance(
                        customizeAvatarFragment.customizedAvatar.copy(
                            accessoryColor = plainClothingColors[it]
                        )
                    )
                    // Accessory items hold the accessory color, so they are rebuilt to show the
                    // newly picked color.
                    populateAccessories(this)
                }
            }
        )
    }
}
