/*
 * Lets the user edit an avatar's face in four selectable lists: hair, hair color, eyes and nose.
 * The base class's helpers build each list, fill it and pass clicks back to this class. When a
 * click passes the premium check, a new BabyAvatarAppearance is made by copying every field of
 * customizeAvatarFragment.customizedAvatar except the one being changed, and is sent to
 * updateAppearance. Each populate method rebuilds its list from its enum's values() in declaration
 * order and selects the current value. Because of that order, a list position maps straight to an
 * enum constant.
 */
package com.eldalix.android.ttmonitor.ui.settings.avatar.customization

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.settings.avatar.EditAvatarViewModel
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.items.EyeItem
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.items.HairColorItem
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.items.HairItem
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.items.NoseItem
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.Eye
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.Hair
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.HairColor
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.Nose

class FaceCustomizationPageFragment : BaseAvatarCustomizationPageFragment() {

    /**
     * Scoped to the activity, so other fragments in the same activity get this same view model and
     * its avatarChanged events.
     */
    private val viewModel: EditAvatarViewModel by activityViewModels()

    /**
     * Cached once so that building the list and looking up a clicked position both index the same
     * array, keeping positions and colors aligned.
     */
    private val hairColors = HairColor.values()
    private val hairColorAdapter = FastItemAdapter<HairColorItem>()
    private val hairAdapter = FastItemAdapter<HairItem>()
    private val eyeAdapter = FastItemAdapter<EyeItem>()
    private val noseAdapter = FastItemAdapter<NoseItem>()

    private lateinit var hairColorRecycler: RecyclerView
    private lateinit var hairRecycler: RecyclerView
    private lateinit var eyeRecycler: RecyclerView
    private lateinit var noseRecycler: RecyclerView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // All four recyclers are assigned before any initRecycler call, because populateHairItems
        // also reads hairColorRecycler; if populating ran before that assignment, the lateinit
        // access would throw.
        hairRecycler = addRecyclerSection(getString(R.string.avatar_hair))
        hairColorRecycler = addRecyclerSection(getString(R.string.avatar_hair_color))
        eyeRecycler = addRecyclerSection(getString(R.string.avatar_eyes))
        noseRecycler = addRecyclerSection(getString(R.string.avatar_nose))

        initRecycler(hairRecycler, hairAdapter, ::populateHairItems, { position ->
            if (!checkPremiumAndPrompt()) {
                val currentAvatar = customizeAvatarFragment.customizedAvatar
                // The position indexes Hair.values() because populateHairItems builds the list in
                // that same order, so position 0 is the first Hair constant.
                val hair = Hair.values()[position]
                customizeAvatarFragment.updateAppearance(
                    BabyAvatarAppearance(
                        currentAvatar.skinColor, currentAvatar.accessory, currentAvatar.accessoryColor,
                        currentAvatar.clothes, currentAvatar.clothingColor, currentAvatar.cheek,
                        currentAvatar.eye, currentAvatar.nose, hair, currentAvatar.hairColor
                    )
                )
            }
        }, { item ->
            updateHairColorVisibility(Hair.values()[hairAdapter.adapterItems.indexOf(item)])
        })

        // Hair color uses an inline populate block instead of a named method, since no other code
        // path refreshes this list.
        initRecycler(
            hairColorRecycler,
            hairColorAdapter,
            {
                hairColorAdapter.setNewList(hairColors.map { HairColorItem(it) }, false)
                // The position in the fixed hairColors array doubles as the adapter position of
                // the current color.
                hairColorAdapter.getSelectExtension()
                    .select(hairColors.indexOf(customizeAvatarFragment.customizedAvatar.hairColor))
            },
            { position ->
                if (!checkPremiumAndPrompt()) {
                    val currentAvatar = customizeAvatarFragment.customizedAvatar
                    val color = hairColors[position]
                    customizeAvatarFragment.updateAppearance(
                        BabyAvatarAppearance(
                            currentAvatar.skinColor, currentAvatar.accessory, currentAvatar.accessoryColor,
                            currentAvatar.clothes, currentAvatar.clothingColor, currentAvatar.cheek,
                            currentAvatar.eye, currentAvatar.nose, currentAvatar.hair, color
                        )
                    )
                    // HairItem is built with the hair color, so the hair list is rebuilt to show
                    // the new color. Rebuilding also selects the current hair again and rechecks
                    // whether the color section is visible.
                    populateHairItems()
                }
            })

        initRecycler(eyeRecycler, eyeAdapter, ::populateEyeItems, { position ->
            if (!checkPremiumAndPrompt()) {
                val currentAvatar = customizeAvatarFragment.customizedAvatar
                val eyes = Eye.values()[position]
                customizeAvatarFragment.updateAppearance(
                    BabyAvatarAppearance(
                        currentAvatar.skinColor, currentAvatar.accessory, currentAvatar.accessoryColor,
                        currentAvatar.clothes, currentAvatar.clothingColor, currentAvatar.cheek,
                        eyes, currentAvatar.nose, currentAvatar.hair, currentAvatar.hairColor
                    )
                )
            }
        })

        initRecycler(noseRecycler, noseAdapter, ::populateNoseItems, { position ->
            if (!checkPremiumAndPrompt()) {
                val currentAvatar = customizeAvatarFragment.customizedAvatar
                val nose = Nose.values()[position]
                customizeAvatarFragment.updateAppearance(
                    BabyAvatarAppearance(
                        currentAvatar.skinColor, currentAvatar.accessory, currentAvatar.accessoryColor,
                        currentAvatar.clothes, currentAvatar.clothingColor, currentAvatar.cheek,
                        currentAvatar.eye, nose, currentAvatar.hair, currentAvatar.hairColor
                    )
                )
            }
        })

        // EyeItem depends on skin color and mode, so the eye list is rebuilt whenever the view
        // model reports an avatar change.
        viewModel.avatarChanged.observe(viewLifecycleOwner) {
            populateEyeItems()
        }
    }

    private fun populateHairItems() {
        // The color is read once and given to every HairItem, so all hair previews show the same
        // current color.
        val hairColor = customizeAvatarFragment.customizedAvatar.hairColor
        hairAdapter.setNewList(Hair.values().map { HairItem(it, hairColor) }, false)
        val selectedHair = customizeAvatarFragment.customizedAvatar.hair
        hairAdapter.getSelectExtension().select(Hair.values().indexOf(selectedHair))

        // Called here so the color section's visibility follows the stored hair every time the
        // list is refilled.
        updateHairColorVisibility(selectedHair)
    }

    private fun updateHairColorVisibility(selectedHair: Hair) {
        // Any hair other than NOTHING has something to color, so the color section is shown. With
        // NOTHING the section is hidden.
        if (selectedHair != Hair.NOTHING) {
            showSection(hairColorRecycler)
        } else {
            // Hides the section through the base class's sectionViews map. The safe call makes
            // nothing happen if the recycler has no entry in the map.
            sectionViews[hairColorRecycler]?.visibility = View.GONE
        }
    }

    private fun populateEyeItems() {
        // Eye items are marked free only when the editor's mode is 0. The same flag is given to
        // every item in the list.
        var isFree = customizeAvatarFragment.mode == 0
        eyeAdapter.setNewList(Eye.values().map {
            EyeItem(it, customizeAvatarFragment.customizedAvatar.skinColor, isFree)
        }, false)
        eyeAdapter.getSelectExtension().select(Eye.values().indexOf(customizeAvatarFragment.customizedAvatar.eye))
    }

    private fun populateNoseItems() {
        noseAdapter.setNewList(Nose.values().map {
            NoseItem(it, customizeAvatarFragment.customizedAvatar.skinColor)
        }, false)
        noseAdapter.getSelectExtension().select(Nose.values().indexOf(customizeAvatarFragment.customizedAvatar.nose))
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
