/*
 * Finishes one avatar during sync once its profile image has downloaded. On success it replaces
 * the local image file and calls saveAvatar, which moves on to the next pending avatar. A failed
 * download or any exception fails the provider's future instead, and the avatars still pending are
 * left unsynced.
 */
package com.eldalix.ttm.backend.monitors.tasks.avatars;

import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFileDownloadCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;

public class AvatarImageDownloadCallback implements IParseFileDownloadCallback {

    public final AvatarsSynchronizationProvider provider;
    public final DbAvatar existingAvatar;
    public final ParseFile file;
    public final DbAvatar newAvatar;

    public AvatarImageDownloadCallback(AvatarsSynchronizationProvider provider, DbAvatar existingAvatar, ParseFile file, DbAvatar newAvatar) {

        this.provider = provider;
        this.existingAvatar = existingAvatar;
        this.file = file;
        this.newAvatar = newAvatar;
    }

    @Override
    public void onFailure() {
        provider.future.setException(new Exception("Can not fetch avatar image data."));
    }

    @Override
    public void onSuccess(byte[] data) {
        try {
            // The old file is deleted before the new one is written, so if saveAudio throws, the
            // old image is already gone.
            if (existingAvatar != null && existingAvatar.getProfileImageName() != null) {
                provider.fileManager.deleteAudioFile(existingAvatar.getProfileImageName());
            }
            provider.fileManager.saveAudio(data, file.name);
            provider.saveAvatar(newAvatar);
        } catch (Exception e) {
            provider.future.setException(e);
        }
    }
}
