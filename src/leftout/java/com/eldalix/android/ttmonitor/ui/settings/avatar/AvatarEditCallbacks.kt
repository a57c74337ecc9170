package com.eldalix.android.ttmonitor.ui.settings.avatar

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarPreviewMode
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarsManagerListener
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import java.util.Calendar

class AvatarEditCallbacks(
    private val fragment: BaseFragment
) : DatePickerDialog.OnDateSetListener, Toolbar.OnMenuItemClickListener,
    AvatarsManagerListener {

    /**
     * The month goes straight into Calendar.MONTH, so it must be zero-based. The time of day stays
     * at the current time.
     */
    override fun onDateSet(view: com.tsongkha.spinnerdatepicker.DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        (fragment as AvatarEditFragment).apply {
            val calendar = Calendar.getInstance().apply {
                set(Calendar.YEAR, year)
                set(Calendar.MONTH, month)
                set(Calendar.DAY_OF_MONTH, dayOfMonth)
            }
            // The chosen date is stored even when there is no view to show it in.
            if (hasView()) {
                binding.etBirthday.setText(timeFormatter.formatDate(calendar.timeInMillis))
            }
            viewModel.birthday = calendar
        }
    }

    /**
     * This only works when the fragment is a ManageAvatarsFragment.
     */
    override fun onAvatarsUpdated() {
        (fragment as ManageAvatarsFragment).updateList()
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        (fragment as AvatarEditFragment).apply {
            when (item.itemId) {
                R.id.save -> {
                    // The save action is fetched before the photo check, but it runs only when the
                    // check passes.
                    val saveAction = avatarSaveAction()
                    // This throws if no editor has been set on the view model.
                    val avatar = viewModel.editorForAvatar!!.avatar
                    // Profile-image mode needs either a newly picked image or a stored image name.
                    // Otherwise the missing-photo dialog is shown and nothing is saved.
                    if (viewModel.previewMode == AvatarPreviewMode.PROFILE_IMAGE &&
                        viewModel.imageUri == null &&
                        avatar.profileImageName.isNullOrEmpty()
                    ) {

                        CommonDialog.PredefinedDialogs.show(
                            requireActivity(),
                            getString(R.string.missing_photo_dialog_title),
                            getString(R.string.missing_photo_dialog_message)
                        )
                    } else {
                        saveAction()
                    }
                }
                else -> Unit
            }
            // Every menu item is reported as handled, including ones this code ignores.
            return true
        }
    }
}
