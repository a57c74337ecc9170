/*
 * Creates or updates one avatar on the server through the "createAvatar" or "updateAvatar" cloud
 * function, then copies the server's reply into the local avatar table. save can run in two
 * passes. When the profile image is dirty, it is uploaded first, and AvatarImageUploadCallback
 * writes the uploaded file into the avatar and calls save again. On success the image bytes are
 * stored locally and the previous image file is removed. Then a sync request and an
 * AvatarsDidChangeNotification are sent, and the caller's callback runs on the main thread.
 */
package com.eldalix.ttm.backend.monitors.tasks.avatars;

import com.google.common.io.Files;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.monitors.dao.AvatarsDao;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncManager;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.monitors.app.MonitorsCloudAccountSyncItemsConfiguration;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * avatar and profileFile are shared with AvatarImageUploadCallback, which changes both between the
 * two save passes.
 */
public class AvatarEditor<T extends DbAvatar> {
    public final T avatar;
    /**
     * Set only by the constructors: true selects "updateAvatar" and skips the "avatar_created"
     * event, false selects "createAvatar".
     */
    public final boolean existing;
    /**
     * Sent as the "uuid" parameter on create only; the no-argument constructor draws it with its
     * own randomUUID call, apart from the serverId.
     */
    public UUID uuid;

    public final AvatarsDao avatarsDao = new AvatarsDao();
    public final AvatarsCloudCode cloudCode = new AvatarsCloudCode();
    public final FileManager fileManager = new FileManager();

    /**
     * Null when the avatar has no image; dirty triggers an upload pass, and non-null data is
     * written to local storage after the server accepts the avatar.
     */
    public ParseFile profileFile;

    /**
     * New-avatar path: the random serverId set here is what toMap sends as "avatarId".
     */
    public AvatarEditor() {
        this.avatar = (T) DbAvatar.create();
        String uuid = UUID.randomUUID().toString();
        this.avatar.set(BaseDbAvatar.serverId, uuid);
        this.uuid = UUID.randomUUID();
        this.existing = false;
    }

    @ObjectiveCName("initWithAvatar:")
    public AvatarEditor(@Nonnull T avatar) {
        this.avatar = avatar;
        this.existing = true;

        if (this.avatar.getParseProfileImageFileJson() != null) {
            try {
                JSONObject jsonObject = new JSONObject(this.avatar.getParseProfileImageFileJson());
                this.profileFile = new ParseFile(jsonObject);

                String profileImageName = avatar.getProfileImageName();
                try {
                    // read the locally stored image; the result is not used
                    Files.asByteSource(fileManager.getAudioFile(profileImageName)).read();
                } catch (Exception e) {
                    // doesn't matter
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** Whether a stored avatar is edited (else a new one is made). */
    public boolean isEditing() {
        return existing;
    }

    /**
     * Example: with a dirty image, the first call uploads and returns at once; the upload callback
     * swaps in the uploaded file and calls save again, which reaches the cloud function as long as
     * that file is not dirty.
     */
    public final void save(final EditAvatarCallback callback) {
        // A newly chosen image is uploaded first; its callback saves again with the stored file.
        if (profileFile != null && profileFile.dirty) {
            profileFile.uploadInBackground(new AvatarImageUploadCallback(this, callback));
            return;
        }
        AvatarsCloudCode.EditAvatarCallback editAvatarCallback = new AvatarsCloudCode.EditAvatarCallback() {
            @Override
            public void onSuccess(@Nonnull ParseAvatar avatar) {
                // Looked up before avatarsDao.save replaces the row, so the old image name is
                // still available for deletion.
                BaseDbAvatar existingAvatar = avatarsDao.findByKey(avatar.objectId);
                // save the profile image data locally, if present
                if (profileFile != null && profileFile.data != null) {
                    // The new image is written before the old one is deleted; if either step
                    // throws, the caller gets onFailure and the avatar is neither saved locally
                    // nor synced.
                    try {
                        fileManager.saveAudio(profileFile.data, profileFile.name);

                        if (existingAvatar != null && existingAvatar.getProfileImageName() != null) {
                            fileManager.deleteAudioFile(existingAvatar.getProfileImageName());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        PlatformThreading.runOnMainThread(() -> callback.onFailure(e));
                        return;
                    }
                }

                avatarsDao.save(avatar.toDbAvatar());

                CloudAccountSyncManager.instance.sendSyncRequest(MonitorsCloudAccountSyncItemsConfiguration.avatarsSyncItem);
                MonitorComm.eventBus.post(new AvatarsDidChangeNotification());
                PlatformThreading.runOnMainThread(callback::onSuccess);

                // The count is read after the save above, so creating the first avatar logs
                // avatars_count 1.
                if (!existing) {
                    AnalyticsEventLogger logger = AnalyticsEventLogger.getInstance();
                    int numberOfAvatars = avatarsDao.loadAll().size();
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("avatars_count", numberOfAvatars);
                    logger.logEventWithParams("avatar_created", properties);
                }
            }

            @Override
            public void onFailure(@Nonnull Exception e) {
                PlatformThreading.runOnMainThread(() -> callback.onFailure(e));
            }
        };

        if (this.existing) {
            ParseCloud.callFunction("updateAvatar", ParseAvatar.toMap(this.avatar), (response, e) ->
                    this.cloudCode.handleResponse(response, e, editAvatarCallback), true);
        } else {
            // Create sends the avatar fields plus "uuid"; update sends the fields alone.
            Map<String, Object> params = ParseAvatar.toMap(this.avatar);
            params.put("uuid", this.uuid.toString());
            ParseCloud.callFunction("createAvatar", params, (response, e) ->
                    this.cloudCode.handleResponse(response, e, editAvatarCallback), true);
        }
    }


    /**
     * Caller-facing result; the cloud-function paths post it to the main thread, but a failed
     * upload calls onFailure directly from the upload callback.
     */
    public interface EditAvatarCallback {
        void onSuccess();

        void onFailure(@Nonnull Exception e);
    }
}
