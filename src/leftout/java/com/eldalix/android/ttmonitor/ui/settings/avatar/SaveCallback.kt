package com.eldalix.android.ttmonitor.ui.settings.avatar

import androidx.appcompat.app.AlertDialog
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarEditor

class SaveCallback(
    val dialog: AlertDialog,
    val fragment: AvatarEditFragment
) : AvatarEditor.EditAvatarCallback {

    /**
     * leaveFragment runs even if the fragment is detached. The dialog handling is posted only
     * while it is attached.
     */
    override fun onSaveSucceeded() {
        with(fragment) {
            if (isAdded) {
                binding.avatarImageView.post(
                    BabyStationStateForwarder(dialog)
                )
            }

            leaveFragment()
        }
    }

    /**
     * On failure the fragment stays open so the user can retry.
     */
    override fun onSaveFailed(exception: Exception) {
        with(fragment) {
            if (isAdded) {
                binding.avatarImageView.post(
                    AfterCrashNotifier(dialog, this)
                )
            }
        }
    }
}
