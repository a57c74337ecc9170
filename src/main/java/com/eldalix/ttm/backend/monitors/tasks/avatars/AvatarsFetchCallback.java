/*
 * Handles the full avatar list fetched at the start of sync. It queues the list in the provider's
 * pending field, then deletes local rows whose serverId is not among the returned objectIds, then
 * starts syncNext. A failed fetch fails the provider's future without touching local data.
 */
package com.eldalix.ttm.backend.monitors.tasks.avatars;

import com.eldalix.ttm.backend.monitors.dao.AvatarsDao;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public class AvatarsFetchCallback implements AvatarsCloudCode.GetAvatarsCallback {

    public final AvatarsSynchronizationProvider provider;
    public final AvatarsSynchronizationProvider syncProvider;

    public AvatarsFetchCallback(AvatarsSynchronizationProvider provider, AvatarsSynchronizationProvider syncProvider) {

        this.provider = provider;
        this.syncProvider = syncProvider;
    }


    @Override
    public void onSuccess(@Nonnull ArrayList<ParseAvatar> parseAvatars) {
        syncProvider.pending = parseAvatars;

        ArrayList<String> objectIds = new ArrayList<>();
        for (ParseAvatar parseAvatar : syncProvider.pending) {
            objectIds.add(parseAvatar.objectId);
        }
        AvatarsDao avatarsDao = syncProvider.avatarsDao;
        // Pruning runs before any avatar is saved, so avatars removed on the server disappear
        // locally even if a later image download fails.
        avatarsDao.database.deleteWhere(avatarsDao.getModelClass(), BaseDbAvatar.serverId.notIn(objectIds));

        syncProvider.syncNext();
    }

    @Override
    public void onFailure(@Nonnull Exception e) {
        provider.future.setException(e);
    }

}
