package com.eldalix.android.ttmonitor.ui.settings.avatar

import androidx.appcompat.app.AlertDialog
import com.eldalix.android.ttmonitor.platform.platform_classes.camera.AfterCrashNotifier
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarEditor

class SaveCallback(
    val dialog: AlertDialog,
    val fragment: AvatarEditFragment
) : AvatarEditor.EditAvatarCallback {

    /**
     * The save is told on the network's thread: the dialog's closing and the leaving are posted
     * to the main thread, while the fragment is attached.
     */
    override fun onSuccess() {
        with(fragment) {
            if (isAdded) {
                binding.avatarImageView.post(
                    Runnable { dialog.dismiss(); leaveFragment() }
                )
            }
        }
    }

    /**
     * On failure the fragment stays open so the user can retry.
     */
    override fun onFailure(exception: Exception) {
        with(fragment) {
            if (isAdded) {
                binding.avatarImageView.post(
                    AfterCrashNotifier(dialog, this)
                )
            }
        }
    }
}
