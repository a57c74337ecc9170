package com.eldalix.ttm.backend.core.db;

import com.eldalix.ttm.backend.core.db.migrations.AbstractDatabaseMigration;
import com.eldalix.ttm.backend.core.db.migrations.AvatarBreedDatabaseMigration;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.database.model.BaseDbActivityLogEvent;
import com.eldalix.ttm.backend.database.model.BaseDbActivityLogSession;
import com.eldalix.ttm.backend.database.model.BaseDbAppLog;
import com.eldalix.ttm.backend.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.database.model.BaseDbCommand;
import com.eldalix.ttm.backend.database.model.BaseDbConnectionLog;
import com.eldalix.ttm.backend.database.model.BaseDbLullaby;
import com.eldalix.ttm.backend.database.model.BaseDbNightLightImage;
import com.eldalix.ttm.backend.database.model.BaseDbRequest;
import com.eldalix.ttm.backend.database.model.BaseDbTestTable;
import com.eldalix.ttm.backend.database.model.BaseDbUserDefaults;
import com.eldalix.ttm.backend.database.model.BaseDbUserSubscription;
import com.yahoo.squidb.data.ICursor;
import com.yahoo.squidb.data.ISQLiteDatabase;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.sql.Index;
import com.yahoo.squidb.sql.Table;

import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares the schema version, the table list and the step-by-step upgrade path.
 */
public class TTMDatabase extends AppDatabase {

    /**
     * Currently active version of the database scheme.
     */
    public static final int DB_VERSION = 13;

    public static final Logger logger = TMLog.getLogger(TTMDatabase.class, LogLevel.info.level);

    @Override
    public int getVersion() {
        return DB_VERSION;
    }

    /**
     * Each block runs when oldVersion is at or below its threshold, so an old database passes
     * through every later step in order. For example, from version 8 the steps for 8, 9, 11, 12
     * and 13 run.
     */
    @Override
    public boolean onUpgrade(@Nonnull ISQLiteDatabase database, int oldVersion, int newVersion) {
        logger.info("Db upgrade from " + oldVersion + " to " + newVersion);

        if (oldVersion <= 3) {
            tryAddColumn(BaseDbUserDefaults.userSpecific);
        }
        // The column must exist before the UPDATE below copies each avatar's breed into it as
        // JSON, e.g. {"breed":"beagle"}.
        if (oldVersion <= 4) {
            tryAddColumn(BaseDbAvatar.moreDataJson);
            final AbstractDatabaseMigration migration = new AvatarBreedDatabaseMigration(database);
            final ICursor cursor = database.rawQuery("SELECT * from avatars", new Object[]{});
            while (cursor.moveToNext()) {
                int colServerId = cursor.getColumnIndex("serverId");
                String breed = cursor.getString(cursor.getColumnIndex("breed"));
                String serverId = cursor.getString(colServerId);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("breed", breed);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Rows are matched by serverId; under SQL equality a null serverId matches no row.
                migration.database.execSQL("UPDATE avatars SET moreDataJson = ? WHERE serverId = ?", new Object[]{obj.toString(), serverId});
            }
            cursor.close();
        }
        if (oldVersion <= 6) {
            tryCreateTable(BaseDbLullaby.table);
        }
        if (oldVersion <= 7) {
            tryCreateTable(BaseDbNightLightImage.table);
        }
        if (oldVersion <= 8) {
            tryCreateTable(BaseDbConnectionLog.table);
        }
        if (oldVersion <= 9) {
            tryCreateTable(BaseDbAppLog.table);
        }
        if (oldVersion <= 11) {
            tryAddColumn(BaseDbActivityLogEvent.columnAddedInVersion11);
        }
        if (oldVersion <= 12) {
            tryAddColumn(BaseDbActivityLogSession.columnAddedInVersion12);
        }
        if (oldVersion <= 13) {
            tryAddColumn(BaseDbActivityLogSession.columnAddedInVersion13);
        }

        // Returning true tells SquidDatabase the upgrade succeeded.
        return true;
    }

    /**
     * Always returns true after the rebuild.
     */
    @Override
    public boolean onDowngrade(ISQLiteDatabase database, int oldVersion, int newVersion) {
        // Downgrades recreate the database from scratch
        if (h) {
            throw new SquidDatabase.RecreateDuringMigrationException();
        }
        if (!i && j <= 0) {
            // Taking the write lock while holding only read holds would block forever, so this
            // fails fast instead.
            if (b.getReadHoldCount() > 0 && b.getWriteHoldCount() == 0) {
                throw new IllegalStateException("Can't acquire an exclusive lock when the calling thread is in a transaction or otherwise holds a non-exclusive lock and not the exclusive lock");
            }
            b.writeLock().lock();
            try {
                F();
            } finally {
                // Released in finally, so a failed rebuild never leaves the write lock held.
                b.writeLock().unlock();
            }
        } else {
            F();
        }
        return true;
    }

    @Nonnull
    @Override
    public String getName() {
        // Changing this name points the app at a different database file.
        return "ttm.db";
    }

    @Nonnull
    @Override
    public ISQLiteOpenHelper createOpenHelper(@Nonnull String databaseName, @Nonnull OpenHelperDelegate delegate, int version) {
        // OpenHelperCreator.instance must be assigned first or this throws NullPointerException.
        return OpenHelperCreator.instance.createOpenHelper(databaseName, delegate, version);
    }

    @Nullable
    @Override
    public Table[] getTables() {
        // These tables are created on a fresh install. A table added here also needs a matching
        // step in onUpgrade for existing databases.
        return new Table[]{
                BaseDbTestTable.table,
                BaseDbRequest.table,
                BaseDbUserDefaults.table,
                BaseDbUserSubscription.table,
                BaseDbAvatar.table,
                BaseDbCommand.table,
                BaseDbActivityLogSession.table,
                BaseDbActivityLogEvent.table,
                BaseDbLullaby.table,
                BaseDbNightLightImage.table,
                BaseDbConnectionLog.table,
                BaseDbAppLog.table
        };
    }

    @Override
    public Index[] getIndexes() {
        return new Index[0];
    }
}
