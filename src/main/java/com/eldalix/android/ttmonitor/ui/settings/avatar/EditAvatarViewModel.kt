package com.eldalix.android.ttmonitor.ui.settings.avatar

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarEditor
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarPreviewMode
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarsManager
import com.eldalix.ttm.backend.monitors.types.Sex
import java.util.Calendar

/**
 * The profile being created or edited, shared by the editor and its customization screens (the
 * activity's): the avatar's editor and the values entered but not yet saved.
 */
class EditAvatarViewModel : ViewModel() {

    var editorForAvatar: AvatarEditor<DbAvatar>? = null

    var sex: Sex = Sex.MALE

    var birthday: Calendar? = null

    var previewMode: AvatarPreviewMode = AvatarPreviewMode.ILLUSTRATION

    /** A picture picked (and cropped) for the profile, not yet saved. */
    var imageUri: Uri? = null

    var hasChanges = false

    /** The look was chosen on the customization screens (a change of sex then keeps it). */
    var isAppearanceCustomized = false

    /** Told each time the customization screens change the look. */
    val avatarChanged = MutableLiveData<Unit>()

    /** An editor of the given avatar, or of a new one; the entered values start afresh. */
    fun initEditor(avatar: DbAvatar?) {
        editorForAvatar = AvatarsManager<DbAvatar>().createEditor(avatar)
        imageUri = null
        hasChanges = false
        isAppearanceCustomized = false
        birthday = null
    }
}
