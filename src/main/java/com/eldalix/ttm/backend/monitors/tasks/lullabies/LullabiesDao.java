/*
 * Stores lullabies in the local database, keyed by their server object id in the serverId column.
 * saveParseLullaby upserts a cloud lullaby by finding any existing row with findByIdentifier and
 * reusing its row id; the other methods list, find and delete rows.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.eldalix.ttm.backend.common.dao.AbstractDao;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbLullaby;
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby;
import com.yahoo.squidb.sql.Query;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LullabiesDao extends AbstractDao<DbLullaby> {
    public DbLullaby saveParseLullaby(@Nonnull ParseLullaby parseLullaby) {
        // Looked up before building the model so an existing row's id can be reused.
        BaseDbLullaby existingLullaby = findByIdentifier(parseLullaby.objectId);

        DbLullaby dbLullaby = new DbLullaby();
        dbLullaby.set(DbLullaby.serverId, parseLullaby.objectId);
        // The enum constant's name is stored, or null when the lullaby has no source.
        dbLullaby.set(DbLullaby.source, parseLullaby.source == null ? null : parseLullaby.source.name());
        dbLullaby.set(DbLullaby.libraryIdentifier, parseLullaby.libraryIdentifier);
        dbLullaby.set(DbLullaby.name, parseLullaby.name);
        dbLullaby.set(DbLullaby.duration, parseLullaby.duration);
        dbLullaby.set(DbLullaby.looped, parseLullaby.looped);

        // The audio columns are set only when the lullaby has a file that yields JSON; the JSON
        // text and the file name are stored side by side.
        if (parseLullaby.audioFile != null && parseLullaby.audioFile.toJSON() != null) {
            dbLullaby.set(DbLullaby.audioParseFileJson, parseLullaby.audioFile.toJSON().toString());
            dbLullaby.set(DbLullaby.audioParseFileName, parseLullaby.audioFile.name);
        }

        if (existingLullaby != null) {
            // With the row id set, persist writes over the existing row instead of adding a second
            // row with the same serverId.
            dbLullaby.setRowId(existingLullaby.getRowId());
        }

        database.persist(dbLullaby);

        return dbLullaby;
    }

    public void delete(@Nonnull DbLullaby lullaby) {
        // Matches on row id, so the model must come from or have been saved to the database.
        database.deleteWhere(DbLullaby.class, DbLullaby.rowId.eq(lullaby.getRowId()));
    }

    @Nonnull
    public ArrayList<DbLullaby> getAll() {
        return database.queryModels(DbLullaby.class, new Query(BaseDbLullaby.PROPERTIES));
    }

    @Nullable
    public DbLullaby findByIdentifier(@Nonnull String identifier) {
        Query query = new Query(BaseDbLullaby.PROPERTIES);
        query.where(DbLullaby.serverId.eq(identifier));
        // Returns null when no row matches; if several rows share the id, only the first returned
        // is used.
        query.limit(1);

        ArrayList<DbLullaby> results = database.queryModels(DbLullaby.class, query);

        if (results.isEmpty()) {
            return null;
        } else {
            return results.get(0);
        }
    }

}
