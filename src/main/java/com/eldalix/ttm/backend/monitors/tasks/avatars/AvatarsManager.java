/*
 * Gives callers editors and the list of stored avatars. It also relays
 * AvatarsDidChangeNotification to a single listener; with Guava's EventBus the Subscribe handler
 * runs only once the instance is registered on a bus.
 */
package com.eldalix.ttm.backend.monitors.tasks.avatars;

import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.monitors.dao.AvatarsDao;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AvatarsManager<T extends DbAvatar> {

    public final AvatarsDao avatarsDao = new AvatarsDao();

    public AvatarsManagerListener listener;

    @Subscribe
    private void handleAvatarsDidChangeNotification(AvatarsDidChangeNotification notification) {
        if (listener != null) {
            listener.onAvatarsUpdated();
        }
    }

    @Nonnull
    @ObjectiveCName("editorForAvatar:")
    public AvatarEditor<T> createEditor(@Nullable T avatar) {
        // A null avatar yields the new-avatar editor, otherwise the editing one.
        return avatar == null ? new AvatarEditor<T>() : new AvatarEditor<T>(avatar);
    }

    public ArrayList<T> getAvatars() {
        // Returns loadAll's list through an unchecked double cast; elements are not converted.
        return (ArrayList<T>) (ArrayList) this.avatarsDao.loadAll();
    }
}
