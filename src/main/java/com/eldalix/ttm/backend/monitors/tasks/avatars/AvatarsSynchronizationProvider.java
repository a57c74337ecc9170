/*
 * Downloads avatars from the server into the local table as one sync step. execute keeps the
 * future and calls "getAvatars", and AvatarsFetchCallback prunes local rows and fills pending.
 * syncNext then handles one avatar at a time, downloading its image only when the file name
 * changed. saveAvatar stores the avatar and calls syncNext again, and the download callback calls
 * saveAvatar. The future is set to null when pending runs out, or gets the first exception, which
 * stops the chain.
 */
package com.eldalix.ttm.backend.monitors.tasks.avatars;

import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.monitors.dao.AvatarsDao;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.SynchronizationProvider;
import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseFileRequest;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseRequest;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.monitors.app.MonitorsCloudAccountSyncItemsConfiguration;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvatarsSynchronizationProvider implements SynchronizationProvider  {

    public final AvatarsDao avatarsDao = new AvatarsDao();

    public final AvatarsCloudCode cloudCode = new AvatarsCloudCode();
    public final FileManager fileManager = new FileManager();

    /**
     * Assigned in execute, so syncNext and the callbacks need execute to have run first.
     */
    public SettableFuture future;

    /**
     * Queue consumed from the front by syncNext; replaced wholesale by the fetch callback.
     */
    public ArrayList<ParseAvatar> pending = new ArrayList<>();

    @Override
    public void execute(SettableFuture future) {
        this.future = future;

        AvatarsCloudCode.GetAvatarsCallback callback = new AvatarsFetchCallback(this, this);
        // Entries of the "result" array that are not JSON objects are skipped, and the rest keep
        // their order.
        ParseCloud.callFunction("getAvatars", null, (response, e) -> {
            // parse the avatars returned by the cloud function
            if (response == null) {
                callback.onFailure(e);
                return;
            }
            JSONArray results = response.optJSONArray("result");
            if (results == null) {
                callback.onFailure(new Exception("No result"));
                return;
            }
            ArrayList<ParseAvatar> parseAvatars = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject json = results.optJSONObject(i);
                if (json != null) {
                    parseAvatars.add(new ParseAvatar(json));
                }
            }
            callback.onSuccess(parseAvatars);
        }, true);

    }

    public final void syncNext() {
        // Each path ends here or in an exception, so the future completes once per run.
        if (this.pending.isEmpty()) {
            this.future.set(null);
            return;
        }

        final ParseAvatar parseAvatar = this.pending.remove(0);
        final DbAvatar avatar = parseAvatar.toDbAvatar();
        // toDbAvatar returns null when a required field is missing; that avatar is skipped, not
        // treated as an error.
        if (avatar == null) {
            syncNext();
            return;
        }

        DbAvatar existingAvatar = this.avatarsDao.findByKey(parseAvatar.objectId);

        // Example: local image "a.jpg" and server file "b.jpg" means a download; equal names mean
        // a plain save; no server file means a plain save that leaves any local image file in
        // place.
        ParseFile parseFile = avatar.getParseFile();
        // check whether parse file has been changed
        // we have to remote to download new one avatars
        boolean newFile = parseFile != null &&
                (existingAvatar == null ||
                        existingAvatar.getProfileImageName() == null ||
                        !existingAvatar.getProfileImageName().equals(parseFile.name)
                );

        if (newFile) {
            AvatarImageDownloadCallback callback = new AvatarImageDownloadCallback(this, existingAvatar, parseFile, avatar);

            ParseRequest request = new ParseFileRequest(parseFile.url, "GET");
            parseFile.httpClient.send(request.request, response -> {
                // Any status other than 200 counts as a failed download and fails the whole sync.
                byte[] data = response.code == 200 ? response.bytes : null;
                if (data != null) {
                    callback.onSuccess(data);
                } else {
                    callback.onFailure();
                }
            });
        } else {
            saveAvatar(avatar);
        }
    }

    /**
     * For avatars that need no download, syncNext calls itself without waiting, so the call stack
     * deepens with each one in a row.
     */
    public final void saveAvatar(DbAvatar avatar) {
        this.avatarsDao.save(avatar);
        syncNext();
    }

    @Override
    public CloudAccountSyncItem getSyncItem() {
        return MonitorsCloudAccountSyncItemsConfiguration.avatarsSyncItem;
    }
}
