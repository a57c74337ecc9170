package com.eldalix.android.ttmonitor.ui.settings.avatar

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseFile
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar
import com.eldalix.ttm.backend.monitors.tasks.avatars.dao.DogDbAvatar
import java.io.ByteArrayOutputStream

/**
 * Copies the form into the pending editor, starts the save with a progress dialog, and logs
 * first-time creation.
 */
internal class SaveAvatarAction(private val fragment: AvatarEditFragment) : () -> Unit {

    override fun invoke() {
        val dialog = CommonDialog.createProgressDialog(
            fragment.requireActivity(),
            fragment.getString(R.string.avatar_saving)
        )
        dialog.show()

        // Process the changes to avatar in accordance to what user has chosen
        fragment.viewModel.editorForAvatar!!.apply {
            avatar.set(BaseDbAvatar.name, fragment.binding.etName.text.toString())
            avatar.setSex(fragment.viewModel.sex)
            avatar.avatarPreviewMode = fragment.viewModel.previewMode
            avatar.set(BaseDbAvatar.previewMode, avatar.avatarPreviewMode.name)
            fragment.viewModel.birthday?.let { calendar ->
                avatar.set(BaseDbAvatar.birthDate, calendar.timeInMillis)
            }

            // The displayed bitmap, already 720 × 720 from the crop, is re-encoded as JPEG at
            // quality 80. If the drawable is not a BitmapDrawable, profileImageFile is left
            // untouched.
            if (fragment.viewModel.imageUri != null) {
                if (fragment.binding.avatarImageView.imageView.drawable is BitmapDrawable) {
                    val drawable: Drawable = fragment.binding.avatarImageView.imageView.drawable
                    val bitmap: Bitmap = (drawable as BitmapDrawable).bitmap
                    val stream = ByteArrayOutputStream()
                    bitmap.compress(
                        Bitmap.CompressFormat.JPEG,
                        80,
                        stream
                    )
                    val bytes = stream.toByteArray()
                    val image = ParseFile(
                        "profileImage.jpg",
                        bytes
                    )
                    image.contentType = ParseFile.ContentType.jpeg
                    this.profileFile = image
                }
            }

            // Breed is stored only for dogs, then reserialized like the appearance.
            if (avatar is DogDbAvatar) {
                (avatar as DogDbAvatar).breed = fragment.binding.etBreed.text.toString()
                (avatar as DogDbAvatar).updateSerialized()
            }

            save(SaveCallback(dialog, fragment))
        }

        // Logged when the save starts, not when it succeeds, and only for new avatars with
        // logAnalytics set.
        if (fragment.navArgs.logAnalytics
            && !fragment.viewModel.editorForAvatar!!.isEditing) {
            AnalyticsEventLogger.getInstance().logEvent("parent_add_avatar")
        }
    }
}
