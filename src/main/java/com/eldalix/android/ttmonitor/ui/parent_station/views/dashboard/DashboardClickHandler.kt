/*
 * Routes clicks from many screens through one View.OnClickListener, where the integer action code
 * decides what type target is cast to and what is done with it. Code 0 builds the dashboard
 * preview's menu, codes 2 to 12 close settings screens, and the other codes dismiss dialogs,
 * toggle fullscreen, start video, run a stored function or forward the click to a switch. The
 * action and target given at construction must match, or the click throws a cast exception.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views.dashboard

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.findNavController
import com.shehabic.droppy.DroppyMenuPopup
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.activity.ClickListenerById
import com.eldalix.android.ttmonitor.databinding.ViewVimeoPlayerWrapperBinding
import com.eldalix.android.ttmonitor.ui.dialogs.VolumeMutedPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.CustomizeAvatarFragment
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.SelectDogAppearanceFragment
import com.eldalix.android.ttmonitor.ui.settings.expert.ExpertSettingsFragment
import com.eldalix.android.ttmonitor.ui.settings.parent_station.BackgroundModeSettingsFragment
import com.eldalix.android.ttmonitor.ui.settings.parent_station.EventSettingsFragment
import com.eldalix.android.ttmonitor.ui.settings.parent_station.NightModeSettingsFragment
import com.eldalix.android.ttmonitor.ui.settings.parent_station.NotificationSettingsFragment
import com.eldalix.android.ttmonitor.ui.settings.parent_station.PSAdvancedSettingsFragment
import com.eldalix.android.ttmonitor.ui.settings.parent_station.PSSettingsFragment
import com.eldalix.android.ttmonitor.ui.settings.parent_station.SoundAlertSettingsFragment
import com.eldalix.android.ttmonitor.ui.settings.parent_station.VideoSettingsFragment
import com.eldalix.android.ttmonitor.ui.settings.parent_station.dialogs.SelectAvatarDialogFragment
import com.eldalix.android.ttmonitor.ui.share.BaseShareFragment
import com.eldalix.android.ttmonitor.ui.share.SharePhotoFragment
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.android.ttmonitor.view.VimeoPlayerWrapper
import com.eldalix.android.ttmonitor.view.VolumeWarningPopup
import com.eldalix.android.ttmonitor.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.android.ttmonitor.view.actionmenu.SwitchMenuItem

// Shared click listener: [action] selects which handler runs on [target].
class DashboardClickHandler(
    val action: Int,
    val target: Any?
) : View.OnClickListener {

    /**
     * The target is not checked before the cast, so a null or wrongly typed target fails when the
     * view is clicked, not when the handler is built.
     */
    override fun onClick(view: View) {
        // Every code outside 0 to 19, including negative ones, goes to the last branch, which
        // clicks the SwitchMenuItem's button so that the button's own listener runs.
        when (action) {
            0 -> {
                val fragment = target as DashboardSinglePreviewFragment
                // Any popup from an earlier click is dismissed first, and the new popup is stored
                // in menuPopup at the end, so the fragment tracks at most one open menu.
                fragment.menuPopup?.dismiss()
                val builder = MyDroppyMenuPopup.MyBuilder(fragment.requireActivity(), fragment.binding.btnMenu)
                // Item ids depend on the mode: VIDEO mode gives stop video (id 2) and maximize (id
                // 3), and any other mode gives start video (id 1) and maximize (id 3);
                // DashboardMenuPopupCallback receives the chosen item.
                if (fragment.monitoringMode == DashboardSinglePreviewFragment.MonitoringMode.VIDEO) {
                    builder.addItem(fragment.getString(R.string.button_stop_video), 2, R.drawable.ic_dialog_camera)
                } else {
                    builder.addItem(fragment.getString(R.string.button_start_video), 1, R.drawable.ic_dialog_camera)
                }
                builder.addItem(fragment.getString(R.string.button_maximize), 3, R.drawable.ic_dialog_maximize)
                builder.anchorDirection = MyDroppyMenuPopup.AnchorDirection.TOP_RIGHT
                // The menu is anchored top right on the menu button and shifted 8 dp on each axis,
                // converted to pixels for the current screen.
                val offsetX = AndroidUtils.dpToPx(8f)
                val offsetY = AndroidUtils.dpToPx(8f)
                builder.xOffset = offsetX
                builder.yOffset = offsetY
                builder.onItemClick = DashboardMenuPopupCallback(fragment)
                val popup = builder.build()
                // The same mode test styles the popup, so the popup's look always matches its
                // items.
                popup.setDisplayMode(
                    if (fragment.monitoringMode == DashboardSinglePreviewFragment.MonitoringMode.VIDEO) {
                        PSDisplayMode.VIDEO
                    } else {
                        PSDisplayMode.NORMAL
                    }
                )
                popup.show()
                fragment.menuPopup = popup
            }
            1 -> {
                val textView = target as AppCompatTextView
                // Precondition: the text view's context must be a FragmentActivity, because that
                // activity's fragment manager hosts the dialog under a fixed tag.
                val dialog: DialogFragment = VolumeMutedPopupDialogFragment()
                dialog.show(
                    (textView.context as FragmentActivity).supportFragmentManager,
                    "VolumeMutedPopupDialogFragment"
                )
            }
            // Codes 2 to 12 each pop the navigation back stack of one settings screen, and each
            // cast accepts only that screen's fragment type.
            2 -> (target as CustomizeAvatarFragment).findNavController().popBackStack()
            3 -> (target as SelectDogAppearanceFragment).findNavController().popBackStack()
            4 -> (target as ExpertSettingsFragment).findNavController().popBackStack()
            5 -> (target as BackgroundModeSettingsFragment).findNavController().popBackStack()
            6 -> (target as EventSettingsFragment).findNavController().popBackStack()
            7 -> (target as NightModeSettingsFragment).findNavController().popBackStack()
            8 -> (target as NotificationSettingsFragment).findNavController().popBackStack()
            9 -> (target as PSAdvancedSettingsFragment).findNavController().popBackStack()
            10 -> (target as PSSettingsFragment).findNavController().popBackStack()
            11 -> (target as SoundAlertSettingsFragment).findNavController().popBackStack()
            12 -> (target as VideoSettingsFragment).findNavController().popBackStack()
            13 -> SelectAvatarDialogFragment.navigateToAvatarEdit(target as SelectAvatarDialogFragment)
            14 -> {
                val fragment: DialogFragment = target as BaseShareFragment
                fragment.dismiss()
            }
            15 -> SharePhotoFragment.toggleFullscreen(target as SharePhotoFragment)
            // Any function that takes no arguments can be passed as the target, and it is called
            // directly.
            16 -> (target as () -> Unit)()
            17 -> {
                val wrapper = target as VimeoPlayerWrapper
                val binding: ViewVimeoPlayerWrapperBinding = wrapper.binding
                // The preview overlay and image are hidden so the player becomes visible. When
                // videoUrl is not null, playback uses videoView, and the progress bar is shown
                // only if the wrapper is not yet prepared; when videoUrl is null, vimeoPlayer
                // plays instead.
                binding.previewOverlay.visibility = View.GONE
                binding.previewImage.visibility = View.GONE
                if (wrapper.videoUrl != null) {
                    if (!wrapper.isPrepared) {
                        binding.progressBar.visibility = View.VISIBLE
                    }
                    binding.videoView.start()
                } else {
                    binding.vimeoPlayer.play()
                }
            }
            18 -> (target as VolumeWarningPopup).hide()
            19 -> {
                val popup: DroppyMenuPopup = target as MyDroppyMenuPopup
                // The menu view's click listener is replaced with ClickListenerById(5) before the
                // popup is dismissed.
                popup.menuView.setOnClickListener(ClickListenerById(5))
                popup.dismiss(false)
            }
            else -> (target as SwitchMenuItem).binding.button.performClick()
        }
    }
}
