package com.eldalix.ttm.backend.monitors.dao;

import com.eldalix.ttm.backend.common.dao.AbstractDao;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;
import com.eldalix.ttm.backend.monitors.tasks.avatars.dao.BabyDbAvatar;
import com.yahoo.squidb.sql.Query;

import java.util.ArrayList;

import javax.annotation.Nullable;

/**
 * Data access object for the avatars, read as the app's avatar kind (baby or pet).
 */
public class AvatarsDao extends AbstractDao<DbAvatar> {

    /**
     * The app's avatar kind; a pet app sets DogDbAvatar when it starts.
     */
    public static Class<? extends DbAvatar> modelClass = BabyDbAvatar.class;

    public static Class<? extends DbAvatar> getModelClass() {
        return modelClass;
    }

    public ArrayList<DbAvatar> getAvatars() {
        return new ArrayList<>(database.queryModels(modelClass, new Query(BaseDbAvatar.PROPERTIES)));
    }

    /** Every stored avatar; the editors and managers name it so. */
    public ArrayList<DbAvatar> loadAll() {
        return getAvatars();
    }

    @Nullable
    public DbAvatar findByKey(String serverId) {
        return getAvatar(serverId);
    }

    /**
     * The avatar with this server id, or null.
     */
    @Nullable
    public DbAvatar getAvatar(String serverId) {
        ArrayList<? extends DbAvatar> avatars = database.queryModels(modelClass,
                new Query(BaseDbAvatar.PROPERTIES).where(BaseDbAvatar.serverId.eq(serverId)).limit(1));
        return avatars.isEmpty() ? null : avatars.get(0);
    }

    @Nullable
    public DbAvatar loadFirst() {
        ArrayList<? extends DbAvatar> avatars = database.queryModels(modelClass, new Query(BaseDbAvatar.PROPERTIES).limit(1));
        return avatars.isEmpty() ? null : avatars.get(0);
    }

    /**
     * Stores the avatar over the row with its server id, or as a new row.
     */
    public void save(DbAvatar avatar) {
        DbAvatar existing = getAvatar(avatar.getServerId());
        if (existing != null) {
            avatar.setRowId(existing.getRowId());
        }
        database.persist(avatar);
    }
}
