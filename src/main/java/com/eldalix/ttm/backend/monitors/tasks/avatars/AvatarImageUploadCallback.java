/*
 * Continues AvatarEditor.save after the profile image upload. On success it stores the uploaded
 * file's JSON and name in the editor's avatar and calls save again, which this time goes to the
 * cloud function. On failure it reports a generic exception to the caller and does not retry.
 */
package com.eldalix.ttm.backend.monitors.tasks.avatars;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFileUploadCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar;

public class AvatarImageUploadCallback implements IParseFileUploadCallback {

    public final AvatarEditor editor;
    public final AvatarEditor.EditAvatarCallback callback;

    public AvatarImageUploadCallback(AvatarEditor editor, AvatarEditor.EditAvatarCallback callback) {

        this.editor = editor;
        this.callback = callback;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(ParseFile parseFile, ParseException e) {
        // The upload's own exception is replaced by a fixed message, and onFailure is called on
        // whatever thread delivers this callback.
        if (e != null || parseFile == null) {
            callback.onFailure(new Exception("Can not save profile file image on server"));
            return;
        }
        editor.profileFile = parseFile;
        // Storing the JSON lets ParseAvatar.toMap send the uploaded file's url as
        // "profileImageFile".
        editor.avatar.set(BaseDbAvatar.parseProfileImageFileJson, parseFile.toJSON().toString());
        editor.avatar.set(BaseDbAvatar.profileImageName, editor.profileFile.name);
        editor.save(callback);
    }
}
