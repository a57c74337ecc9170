/*
 * Shows a rounded dialog that lists every avatar from an AvatarsManager, with the focused
 * station's current avatar marked, and adds a last entry for managing avatars. onViewCreated
 * builds this list and hands it to a FastItemAdapter on a vertical RecyclerView. It also wires the
 * clicks. Picking an avatar writes it into the focused station's baby-station settings and closes
 * the dialog. The manage entry navigates onward and logs an analytics event. The list builder and
 * the click listener share one settings object, so the choice is written to the same instance that
 * was used to mark the selection.
 */
package com.eldalix.android.ttmonitor.ui.settings.parent_station.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentPreferenceSelectAvatarDialogBinding
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment
import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationViewModel
import com.eldalix.android.ttmonitor.ui.settings.parent_station.items.ManageAvatarsItem
import com.eldalix.android.ttmonitor.ui.settings.parent_station.items.SelectAvatarItem
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarsManager
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar
import com.eldalix.android.ttmonitor.ui.parent_station.views.dashboard.DashboardClickHandler

class SelectAvatarDialogFragment : BaseDialogFragment() {

    /**
     * Created with the fragment, not with its view, so the same adapter is attached again each
     * time onViewCreated runs, and setNewList replaces its contents.
     */
    private val avatarAdapter = FastItemAdapter<AbstractItem<*>>()

    private val binding: FragmentPreferenceSelectAvatarDialogBinding by viewBinding()

    /**
     * Scoped to the hosting activity, so focusedStation is the station the activity's other
     * screens are working with.
     */
    private val viewModel: ParentStationViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style 0 is DialogFragment's normal style, and the theme supplies the rounded look. It
        // must be set before the dialog is created, which is why it is set in onCreate.
        setStyle(0, R.style.RoundedAlertDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_preference_select_avatar_dialog, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.avatarCollection.adapter = avatarAdapter
        binding.avatarCollection.layoutManager = LinearLayoutManager(requireContext())
        val avatarsManager = AvatarsManager<DbAvatar>()
        val babyStationSettings = viewModel.focusedStation.babyStationSettings

        // Available avatars, the current one marked as selected, followed by the "manage" entry
        val item = arrayListOf<AbstractItem<*>>().apply {
            // Each avatar is compared with the saved one by equality. If the saved avatar matches
            // none of them, no item is marked as selected.
            this.addAll(avatarsManager.getAvatars().map { avatarParameters ->
                SelectAvatarItem(
                    avatarParameters,
                    babyStationSettings.getAvatar() == avatarParameters
                )
            })
            // Appended after all avatars, so the manage entry always sits at the bottom of the
            // list.
            add(ManageAvatarsItem())
        }
        avatarAdapter.setNewList(item, false)

        // Returning true tells the adapter the click was handled. Items of any other type match no
        // branch and are ignored.
        avatarAdapter.onClickListener = { _, _, clickedItem, _ ->
            when (clickedItem) {
                is SelectAvatarItem -> {
                    // The choice is stored before the dialog closes, and nothing else is needed to
                    // save it.
                    babyStationSettings.setAvatar(clickedItem.avatar)
                    findNavController().navigateUp()
                }
                is ManageAvatarsItem -> {
                    findNavController().navigate(ActionOnlyNavDirections(R.id.action_selectDogDialogFragment_to_manageAvatarsFragment))
                    // The event is logged only after the navigation call has returned.
                    AnalyticsEventLogger.getInstance().logEvent("parent_manage_avatars")
                }
            }
            true
        }

        binding.title.text = getString(R.string.avatar_new_title)
        // The create button is handled by DashboardClickHandler, which is given this fragment.
        binding.createAvatarButton.setOnClickListener(DashboardClickHandler(13, this))
    }

    companion object {
        /**
         * Opens the avatar editor with no avatar and isFromParentSettings set to true. Because it
         * lives in the companion, the fragment must be passed in to reach its NavController.
         */
        fun navigateToAvatarEdit(fragment: SelectAvatarDialogFragment) {
            fragment.findNavController().navigate(
                SelectAvatarDialogFragmentDirections.actionSelectDogDialogFragmentToAvatarEditFragment(
                    null,
                    true
                )
            )
        }
    }
}
